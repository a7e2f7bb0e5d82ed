package com.brinovik.ftweb.josql;

import com.brinovik.ftweb.operaciones.IOperacion;
import com.brinovik.ftweb.valores.IItemConvenio;
import com.brinovik.parametro.manager.IParametroProvider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.josql.Query;
import org.josql.QueryExecutionException;
import org.josql.QueryParseException;
import org.josql.QueryResults;

/**
 * Utilerias JoSQL
 * 
 */
public class JoSQL {

	private static Logger logger = Logger.getLogger(JoSQL.class);

	/**
	 * Seen by conditions as 'value'. It is set only by the static validate helpers and stays null
	 * otherwise.
	 */
	private Object value;
	/**
	 * Null unless the instance comes from validateWithOperacion. In that case the deprecated
	 * business getters below throw NullPointerException.
	 */
	private ZBusinessFunctions businessFunctions;
	
	/**
	 * Valor seleccionado por JoSQL
	 * 
	 * @return value
	 */
	public Object getValue() {
		return value;
	}
	
	/**
	 * Equivalente a:
	 * <p>
	 * 
	 * <pre>
	 * JoSQL.query(collection, "*", where, whereParams);
	 * </pre>
	 * 
	 * 
	 * @param collection
	 * @param where
	 * @param whereParams
	 * @return QueryResults.getResults()
	 */
	public static <T> List<T> filter(Collection<T> collection, String where, Object... whereParams) {
		// With select '*' each result row is the element itself, which is why this cast holds. An
		// empty collection still gives null here.
		return (List<T>) query(collection, "*", where, whereParams);
	}
	
	/**
	 * Ejecuta "select [select] from [clase de los elementos] where [where]" sobre la coleccion.
	 * <p>
	 * Devuelve null si la coleccion esta vacia y una lista vacia si la consulta falla.
	 * 
	 * @param collection
	 * @param select
	 * @param where
	 * @param whereParams
	 * @return QueryResults.getResults()
	 */
	public static <T> List<?> query(Collection<T> collection, String select, String where, Object... whereParams) {
		// A null collection throws NullPointerException here. An empty one returns null, not an
		// empty list, so callers must handle both null and empty.
		if (collection.isEmpty()) {
			return null;
		}
		// The class of the first element becomes the FROM target, so every element must share that
		// class. Its class loader lets JoSQL resolve the class by name.
		Class<? extends Object> clazz = collection.iterator().next().getClass();
		String className = clazz.getName();
		Query q = new Query();
		try {
			q.setClassLoader(clazz.getClassLoader());
			// select and where are pasted into the statement as they are, so each must be a valid
			// JoSQL fragment on its own.
			q.parse("select " + select + " from " + className + " where " + where);
			if (whereParams != null && whereParams.length > 0) {
				for (int i = 0; i < whereParams.length; i++) {
					// Parameters bind to the '?' tokens in order, starting at index 1.
					q.setVariable(i+1, whereParams[i]);
				}
			}
			List<?> inputList = null;
			// Only List and Set inputs are queried. Any other Collection skips execution and falls
			// through to the empty list.
			if (collection instanceof List) {
				inputList = (List) collection; 
			} else if (collection instanceof Set) {
				inputList = new ArrayList(collection);
			}
			if (inputList != null) {
				QueryResults qr = q.execute(inputList);
				return qr.getResults();
			}
		} catch (QueryParseException e) {
			logger.error(e.getMessage(), e);
		} catch (QueryExecutionException e) {
			logger.error(e.getMessage(), e);
		}
		// Reached after a parse or execution error, which is only logged, and for collections that
		// are neither List nor Set.
		return Collections.emptyList();
	}
	
	/**
	 * Ver {@link #getWithParamProvider(String, IParametroProvider, Object...)}
	 * 
	 * @param expression
	 * @param expresionParams
	 * @return
	 * @throws Exception
	 */
	public static Object get(String expression, Object... expresionParams) throws Exception {
		return getWithParamProvider(expression, null, expresionParams);
	}
	
	/**
	 * Evalua la expresion de select y devuelve el valor de la ultima columna.
	 * 
	 * @param expression
	 *            Select expression
	 * @param parametroProvider
	 * @param expresionParams
	 * @return
	 * @throws Exception
	 */
	public static Object getWithParamProvider(String expression, IParametroProvider parametroProvider, Object... expresionParams) throws Exception {
		// A single placeholder row, so each select expression is evaluated exactly once.
		List<JoSQL> myObjs = Collections.singletonList(new JoSQL());
		Query q = new Query();
		q.addFunctionHandler(new ZConversionFunctions());
		q.addFunctionHandler(new ZGeneralFunctions());
		// Business functions get no operation and no item here. Functions that read them see null,
		// and alicuotaIva throws.
		if (parametroProvider != null) {
			q.addFunctionHandler(new ZBusinessFunctions(parametroProvider, null, null));
		}
		q.parse("select " + expression + " from " + JoSQL.class.getName());
		if (expresionParams != null && expresionParams.length > 0) {
			for (int i = 0; i < expresionParams.length; i++) {
				q.setVariable(i+1, expresionParams[i]);
			}
		}
		QueryResults qr = q.execute(myObjs);
		List<?> res = qr.getResults();
		// One input row yields exactly one result row. Its columns are the select expressions, in
		// order.
		List<?> resRow = (List<?>) res.get(0);
		int i = 0;
		Object retObj = null;
		// Every column is logged, but only the last one is returned.
		for (Object o : resRow) {
			logger.debug(q.getColumns().get(i++).toString().replaceAll("\\[detail: Accessor\\:[a-zA-Z0-9\\.\\: ]+from class\\:[a-zA-Z0-9\\.\\: ]+\\]", "") + " = " + o + " (" + (o != null ? o.getClass().getSimpleName() : "null") + ")");
			retObj = o;
		}
		return retObj;
	}
	
	/**
	 * Ver {@link #validate(boolean, JoSQL, String, Object...)}
	 * 
	 * @param printLog
	 * @param condition
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public static boolean validateExpression(boolean printLog, String condition, Object... params) throws Exception {
		return validate(printLog, new JoSQL(), condition, params);
	}
	
	/**
	 * Ver {@link #validate(boolean, JoSQL, String, Object...)}
	 * 
	 * @param printLog
	 * @param value
	 * @param condition
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public static boolean validate(boolean printLog, Object value, String condition, Object... params) throws Exception {
		JoSQL josql = new JoSQL();
		josql.value = value;
		return validate(printLog, josql, condition, params);
	}
	
	/**
	 * Ver {@link #validateWithOperacion(boolean, IParametroProvider, IOperacion, IItemConvenio, Object, String, Object...)}
	 * @param printLog
	 * @return
	 */
	public static boolean validateWithOperacion(boolean printLog, IOperacion operacion, 
			IItemConvenio itemConvenio, Object value, String condition,
			Object... params) throws Exception {
		// No parameter provider, so parametro() returns null inside the condition.
		return validateWithOperacion(printLog, null, operacion, itemConvenio, value, condition, params);
	}

	/**
	 * Evalua la condicion con las funciones de negocio de la operacion y el item.
	 * 
	 * @param printLog
	 * @return
	 */
	public static boolean validateWithOperacion(boolean printLog, IParametroProvider parametroProvider,
			IOperacion operacion, IItemConvenio itemConvenio, Object value, String condition,
			Object... params) throws Exception {
		JoSQL josql = new JoSQL();
		josql.value = value;
		josql.businessFunctions = new ZBusinessFunctions(parametroProvider, operacion, itemConvenio);
		return validate(printLog, josql, condition, params);
	}
	
	/**
	 * 
	 * @param printLog
	 * @param validable
	 * @param condition
	 * @param params
	 *            It is possible to pass any Object arguments in the query parameters (for the ? tokens).
	 * @return
	 * @throws Exception
	 */	
	private static boolean validate(boolean printLog, JoSQL validable, String condition, Object... params) throws Exception {
		try {
			Object value = validable.getValue();
			// The condition runs against this one object. A non-empty result means the condition
			// holds.
			List<?> myObjs = Collections.singletonList(validable);
			Query q = new Query();
			q.addFunctionHandler(new ZConversionFunctions());
			q.addFunctionHandler(new ZGeneralFunctions());
			// Present only when the instance was built by validateWithOperacion.
			if (validable.businessFunctions != null) {
				q.addFunctionHandler(validable.businessFunctions);
			}
			q.parse("select * from " + JoSQL.class.getName() + " where " + condition);
			if (params != null && params.length > 0) {
				for (int i = 0; i < params.length; i++) {
					q.setVariable(i+1, params[i]);
				}
			}
			QueryResults qr = q.execute(myObjs);
			List<?> res = qr.getResults();
			boolean result = !res.isEmpty();
			if (printLog) {
				// The logged clause has accessor detail stripped and 'value' replaced by the
				// actual value. Only the log text changes, not the result.
				String log = (!result ? "NO " : "") + "CUMPLE: \"" + q.getWhereClause().toString().replaceAll("\\[detail: Accessor\\:[a-zA-Z0-9\\.\\: ]+from class\\:[a-zA-Z0-9\\.\\: ]+\\]", "").replaceAll("value", value != null ? value.toString() : "") + "\"" + ((params != null && params.length > 0) ? " " + Arrays.toString(params) : "");
				logger.debug(log);
				System.out.println(log);
			}
			return result;
		} catch (Exception e) {
			// Any failure is logged together with the condition and parameters, then rethrown
			// unchanged.
			logger.error("Error al evaluar la condición " + condition + " " + Arrays.toString(params), e);
			throw e;
		}
	}
	
	/**
	 * NOTA: Éste método se dejará de usar a futuro, se pueden definir simples
	 * utilidades generales (sin ningún criterio de negocio) y agregarlas como
	 * 'funciones' a las JoSQL, ver:
	 * {@link JoSQL#getWithParamProvider(String, IParametroProvider, Object...)}
	 * etc.
	 * 
	 * @return Hoy
	 */
	@Deprecated
	public Date hoy() {
		return new ZGeneralFunctions().hoy();
	}
	
	/**
	 * NOTA: Éste método se dejará de usar a futuro, se pueden definir simples
	 * utilidades generales (sin ningún criterio de negocio) y agregarlas como
	 * 'funciones' a las JoSQL, ver:
	 * {@link JoSQL#getWithParamProvider(String, IParametroProvider, Object...)}
	 * etc.
	 * 
	 * @return
	 */
	@Deprecated
	public Date now() {
		return new ZGeneralFunctions().now();
	}
	
	/**
	 * NOTA: Éste método se dejará de usar a futuro, se pueden definir simples
	 * utilidades generales (sin ningún criterio de negocio) y agregarlas como
	 * 'funciones' a las JoSQL, ver:
	 * {@link JoSQL#getWithParamProvider(String, IParametroProvider, Object...)}
	 * etc.
	 * 
	 * @return
	 */
	@Deprecated
	public Date date() {
		return new ZGeneralFunctions().date();
	}
	
	/**
	 * NOTA: Éste método se dejará de usar a futuro, se pueden definir simples
	 * utilidades generales (sin ningún criterio de negocio) y agregarlas como
	 * 'funciones' a las JoSQL, ver:
	 * {@link JoSQL#getWithParamProvider(String, IParametroProvider, Object...)}
	 * etc.
	 * 
	 * @return
	 */
	@Deprecated
	public Date time() {
		return new ZGeneralFunctions().time();
	}

	/**
	 * NOTA: Éste método se dejará de usar a futuro, ver
	 * {@link JoSQL#getWithParamProvider(String, IParametroProvider, Object...)}
	 * etc.
	 * 
	 * @return
	 */
	@Deprecated
	public BigDecimal montoPrincipal() {
		return businessFunctions.montoPrincipal();
	}
	
	/**
	 * NOTA: Éste método se dejará de usar a futuro, ver
	 * {@link JoSQL#getWithParamProvider(String, IParametroProvider, Object...)}
	 * etc.
	 * 
	 * @return
	 */
	@Deprecated
	public BigDecimal precioUnitario() {
		return businessFunctions.precioUnitario();
	}
	
	/**
	 * NOTA: Éste método se dejará de usar a futuro, ver
	 * {@link JoSQL#getWithParamProvider(String, IParametroProvider, Object...)}
	 * etc.
	 * 
	 * @return
	 */
	@Deprecated
	public boolean envioADomicilio() {
		return businessFunctions.envioADomicilio();
	}
	
}

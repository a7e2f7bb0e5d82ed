/*
 * Turns an operator name and a raw value into a Hibernate Criterion, and finds parameter-map keys
 * regardless of case. makeCondition compares the operator against the constants below, parses or
 * splits the value as that operator needs, and returns one restriction. List values given as text
 * are split on "|" through Util. An empty list becomes a constant SQL restriction instead of an IN
 * clause. Number parse failures are logged and rethrown to the caller. mustAvoidFirstSearch relies
 * on containsKeyIgnoringCase having moved the "1#SQL" entry to that exact spelling.
 */
package com.brinovik.app.manager;

import com.brinovik.seguridadHiber.util.Util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

/**
 * Every member is static, so calls share no state between them.
 */
public class ZWebQueryHelper {
	/**
	 * Separator tokens for query keys and values; the only one read here is "|", which splits list
	 * values for the in, notIn, between and notBetween operators.
	 */
	public static final String SEPARADOR_OBJETO_UNICO = ".";
	public static final String SEPARADOR_OBJETO_COLECCION = "*";
	public static final String SEPARADOR_CONSULTA_DISTINTA = ";";
	public static final String SEPARADOR_CONDICION_EXPRESION = "#";
	public static final String SEPARADOR_CONDICION_EXPRESION_PPS = "_";
	public static final String SEPARADOR_LISTA_CONDICION = "|";
	public static final String SEPARADOR_OR = "+";
	public static final String SEPARADOR_ORDER = "$";
	public static final String SEPARADOR_RESUMEN = "=";
	public static final String SEPARADOR_IGNORAR = "/";
	
	public static final String ORDER_ASC = "ASC";
	public static final String ORDER_DESC = "DESC";
	
	/**
	 * Operator names that makeCondition compares with equals, so they match only in this exact
	 * case.
	 */
	public static final String EQUAL = "equal";
	public static final String NOT_EQUAL = "notEqual";
	public static final String IN = "in";
	public static final String NOT_IN = "notIn";
	public static final String BETWEEN = "between";
	public static final String NOT_BETWEEN = "notBetween";
	public static final String LIKE_INSENSITIVE = "like";
	public static final String LIKE_INSENSITIVE_B = "likeEqual";
	public static final String NOT_LIKE_INSENSITIVE = "notLike";

	public static final String GREATER_THAN = "greaterThan";
	public static final String GREATER_THAN_EQUAL = "greaterThanEqual";
	public static final String LESS_THAN = "lessThan";
	public static final String LESS_THAN_EQUAL = "lessThanEqual";
	public static final String ROWNUM = "rownum";
	public static final String ROWNUM_PLUS = "rownumPlus";
	
	public static final String NULL = "null";
	public static final String NOT_NULL = "notNull";
	public static final String IS_NULL_OR = "isNullOR";
	public static final String IS_EMPTY = "isEmpty";
	/**
	 * Typed Object, but makeCondition compares it with equals on the operator string, so it
	 * matches the same as the String constants.
	 */
	public static final Object IS_EMPTY_OR = "isEmptyOR";
	public static final Object IS_BLANK_DB_FIELD = "isBlankDBField";
	
	public static final String EQUAL_LONG = "equalLong";
	public static final Object EQUAL_SHORT = "equalShort";
	public static final String NOT_EQUAL_LONG = "notEqualLong";
	public static final String EQUAL_BYTE = "equalByte";
	public static final String NOT_EQUAL_BYTE = "notEqualByte";
	public static final String BOOLEAN = "boolean";
	public static final String IN_LONG = "inLong";
	public static final String NOT_IN_LONG = "notInLong";
	
	public static final String SQL = "sql";
	
	/**
	 * Parameter key that mustAvoidFirstSearch looks up.
	 */
	public static final String ONE_HASH_SQL = "1#SQL";
	
	public static final String FETCH = "$fetch";
	
	public static final String OBJETO_NO_ENCONTRADO = "No se encontraron datos para mostrar.";
	
	public static final String ALIAS = "A";
	
	/**
	 * Passed to containsKeyIgnoringCase so that a matching key is re-stored under the caller's
	 * spelling.
	 */
	public static final boolean UPDATE_KEY_IF_EXISTS = true;

	/**
	 * Always-false SQL, used when an IN list is empty so that no rows match.
	 */
	private static final String NINGUNA_FILA = "1=0";
	/**
	 * Always-true SQL, used when a NOT IN list is empty so that no row is excluded.
	 */
	private static final String TODAS_LAS_FILAS = "1=1";
	
	
	/**
	 * Scans every key and compares it without regard to case, returning false for a null map or
	 * key. When updateKeyIfExists is set, the matched entry moves to the exact spelling of key, so
	 * a later get(key) finds it. Example: {"1#sql"=0} searched with "1#SQL" becomes {"1#SQL"=0}.
	 * Keys must be Strings, or the cast throws.
	 */
	public static boolean containsKeyIgnoringCase(Map parameters,
			String key, boolean updateKeyIfExists) {
		if (parameters==null || key==null) {
			return false;
		}
		
		String keyInMap;
		for(Iterator iterator = parameters.keySet().iterator(); iterator.hasNext();) {
			keyInMap = (String)iterator.next();
			if (keyInMap.equalsIgnoreCase(key)) {
				if (updateKeyIfExists) {
					Object value = parameters.get(keyInMap);

					// Removing through the iterator before the put avoids a
					// ConcurrentModificationException, and the method returns at once so the
					// iterator is not advanced after the put.
					iterator.remove();
					parameters.put(key,value);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * True only when the "1#SQL" key, in any case, holds a value whose text is "0". Integer 0 or
	 * "0" gives true, while "00" or 1 gives false.
	 */
	public static boolean mustAvoidFirstSearch(Map parameters) {
		if (containsKeyIgnoringCase(parameters, ONE_HASH_SQL, UPDATE_KEY_IF_EXISTS)) {
			// Integer.valueOf(0).toString() is "0", so the values are compared as text.
			if (Integer.valueOf(0).toString().equals(parameters.get(ONE_HASH_SQL).toString())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The first matching branch wins. Numeric operators parse the value's text with the Long,
	 * Short or Byte constructors. The comparison operators pass the value unconverted. An unknown
	 * operator yields the SQL "1=" plus the value, so 0 gives "1=0" (no rows) and 1 gives "1=1"
	 * (all rows). A NumberFormatException is logged through m_logger and rethrown, and m_logger is
	 * used nowhere else.
	 */
	public static Criterion makeCondition(
			String _campo,
			Object _objCondicion,
			String _operCondicion,
			Logger m_logger)
			throws NumberFormatException {
		try {
			// For equal, the text "null" or "notNull" in any case becomes IS NULL or IS NOT NULL
			// rather than a comparison with that text.
			if (EQUAL.equals(_operCondicion)) {
				if (_objCondicion.toString().equalsIgnoreCase("null")
						|| _objCondicion.toString().equalsIgnoreCase("null")) {
					return Restrictions.isNull(_campo);
				} else if (_objCondicion.toString().equalsIgnoreCase("notNull")
						|| _objCondicion.toString().equalsIgnoreCase("notNull")) {
					return Restrictions.isNotNull(_campo);
				} else {
					// Changes the value only for the codigo, nombre and nombreCorto properties.
					_objCondicion = formatForEqualRestriction(_campo,_objCondicion);
					return Restrictions.eq(_campo, _objCondicion);
				}
			} else if (EQUAL_LONG.equals(_operCondicion)) {
				if (_objCondicion.toString().equalsIgnoreCase("null")
						|| _objCondicion.toString().equalsIgnoreCase("null")) {
					return Restrictions.isNull(_campo);
				} else if (_objCondicion.toString().equalsIgnoreCase("notNull")
						|| _objCondicion.toString().equalsIgnoreCase("notNull")) {
					return Restrictions.isNotNull(_campo);
				} else {
					// "12" becomes 12L, while "1.5" or "abc" throws NumberFormatException, which
					// the catch below logs.
					return Restrictions.eq(_campo, new Long(_objCondicion.toString()));
				}
			} else if (EQUAL_SHORT.equals(_operCondicion)) {
				if (_objCondicion.toString().equalsIgnoreCase("null")
						|| _objCondicion.toString().equalsIgnoreCase("null")) {
					return Restrictions.isNull(_campo);
				} else if (_objCondicion.toString().equalsIgnoreCase("notNull")
						|| _objCondicion.toString().equalsIgnoreCase("notNull")) {
					return Restrictions.isNotNull(_campo);
				} else {
					return Restrictions.eq(_campo, new Short(_objCondicion.toString()));
				}
			} else if (EQUAL_BYTE.equals(_operCondicion)) {
				if (_objCondicion.toString().equalsIgnoreCase("null")
						|| _objCondicion.toString().equalsIgnoreCase("null")) {
					return Restrictions.isNull(_campo);
				} else if (_objCondicion.toString().equalsIgnoreCase("notNull")
						|| _objCondicion.toString().equalsIgnoreCase("notNull")) {
					return Restrictions.isNotNull(_campo);
				} else {
					return Restrictions.eq(_campo, new Byte(_objCondicion.toString()));
				}
				//
				// -- Informacion: selecciona todos los registros cuyo flag
				// -- _campo coincida con el valor booleano de _objCondicion
				//
			} else if (BOOLEAN.equals(_operCondicion)) {
				// Boolean.valueOf is true only for "true" in any case, so "1" or "yes" compares
				// with false.
				return Restrictions.eq(_campo, Boolean.valueOf(_objCondicion.toString()));
			} else if (NOT_EQUAL.equals(_operCondicion)) {
				// Compares the raw value, without the null keywords or the code formatting that
				// equal applies.
				return Restrictions.not(Restrictions.eq(_campo, _objCondicion));
			} else if (NOT_EQUAL_LONG.equals(_operCondicion)) {
				return Restrictions.not(Restrictions.eq(_campo, new Long(_objCondicion.toString())));
			} else if (NOT_EQUAL_BYTE.equals(_operCondicion)) {
				return Restrictions.not(Restrictions.eq(_campo, new Byte(_objCondicion.toString())));
			} else if (IN.equals(_operCondicion)) {// selecciona todos aquellos
													// registros del campo
													// _campo que se encuentren
													// en la lista que se pasa
													// en el parametro
													// _objCondicion (una
													// cadena de caracteres
													// o una coleccion). Los
													// elementos de la cadena
													// se separan por |
				return in(_campo, getVectorFromStrCondition(_objCondicion));
				
			} else if (IN_LONG.equals(_operCondicion)) {// selecciona todos
				// aquellos
				// registros del
				// campo _campo
				// que se
				// encuentren
				// en la lista
				// que se pasa
				// en el
				// parametro
				// _objCondicion
				// (una cadena
				// de
				// caracteres
				// o una
				// coleccion).
				// Los
				// elementos
				// de la
				// cadena se
				// separan por
				// |
				return in(_campo, getVectorFromLongCondition(_objCondicion));
			} else if (NOT_IN.equals(_operCondicion)) {
				return notIn(_campo, getVectorFromStrCondition(_objCondicion));
			} else if (NOT_IN_LONG.equals(_operCondicion)) {
				// Text is split and converted by Util.transformaLong, and a Collection is passed
				// through unchanged.
				return notIn(_campo, getVectorFromLongCondition(_objCondicion));
			} else if (BETWEEN.equals(_operCondicion)) {// selecciona todos
														// aquellos
														// registros del campo
														// _campo con valor
														// entre el primer
														// miembro del vector
														// que se pasa en
														// _objCondicion y
														// el ultimo
														// miembro del vector
				Vector vec = (Vector) Util.transformaString(_objCondicion.toString(), 
						SEPARADOR_LISTA_CONDICION);

				// Only the first and last elements bound the range, so "10|20|30" gives between 10
				// and 30 and "5" gives between 5 and 5. The bounds stay as Util returns them.
				return Restrictions.between(_campo, vec.firstElement(), vec.lastElement());
			} else if (NOT_BETWEEN.equals(_operCondicion)) {// selecciona todos
															// aquellos
															// registros del
															// campo _campo con
															// valor fuera del
															// rango entre el
															// primer y el
															// ultimo miembro
															// del vector que se
															// pasa en
															// _objCondicion
				Vector vec = (Vector) Util.transformaString(_objCondicion.toString(), 
						SEPARADOR_LISTA_CONDICION);

				return Restrictions.not(Restrictions.between(_campo, vec.firstElement(), vec.lastElement()));
			} else if (LIKE_INSENSITIVE.equals(_operCondicion)) {// selecciona
																	// aquellos
																	// registros
																	// del campo
																	// _campo
																	// cuyo
																	// valor
																	// comienza
																	// con
																	// _objCondicion
				return Restrictions.ilike(_campo, _objCondicion.toString() + "%");
			} else if (LIKE_INSENSITIVE_B.equals(_operCondicion)) {
				// The value is not changed, so it matches case-insensitively only with the
				// wildcards the caller supplies. "ab" matches "AB" but not "abc".
				return Restrictions.ilike(_campo,_objCondicion.toString());
			} else if (NOT_LIKE_INSENSITIVE.equals(_operCondicion)) {// selecciona
																		// aquellos
																		// registros
																		// del
																		// campo
																		// _campo
																		// cuyo
																		// valor
																		// no
																		// comienza
																		// con
																		// _objCondicion
				return Restrictions.not(Restrictions.ilike(_campo,_objCondicion.toString() + "%"));
			} else if (GREATER_THAN.equals(_operCondicion)) {// selecciona
																// aquellos
																// registros del
																// campo _campo
																// cuyo valor
																// sea mayor
																// que el
																// valor de
																// _objCondicion
				return Restrictions.gt(_campo, _objCondicion);
			} else if (GREATER_THAN_EQUAL.equals(_operCondicion)) {// selecciona
																	// aquellos
																	// registros
																	// del campo
																	// _campo
																	// cuyo
																	// valor sea
																	// mayor o
																	// igual que
																	// el valor
																	// de
																	// _objCondicion
				return Restrictions.ge(_campo, _objCondicion);
			} else if (LESS_THAN.equals(_operCondicion)) {// selecciona aquellos
															// registros del
															// campo _campo
															// cuyo valor sea
															// menor
															// que el valor de
															// _objCondicion
				return Restrictions.lt(_campo, _objCondicion);
			} else if (LESS_THAN_EQUAL.equals(_operCondicion)) {// selecciona
																// aquellos
																// registros del
																// campo _campo
																// cuyo valor
																// sea menor o
																// igual que
																// el valor de
																// _objCondicion
				return Restrictions.le(_campo, _objCondicion);
			} else if (IS_NULL_OR.equals(_operCondicion)) {
				// Matches rows whose field is null or equals the value.
				return Restrictions.or(Restrictions.isNull(_campo), Restrictions.eq(_campo, _objCondicion));
			} else if (IS_EMPTY.equals(_operCondicion)) {
				// The value is ignored here, and null or an empty string matches.
				return Restrictions.or(Restrictions.isNull(_campo), Restrictions.eq(_campo, ""));
			} else if (IS_EMPTY_OR.equals(_operCondicion)) {
				// Equal to the value, null, or an empty string.
				return Restrictions.or(
						Restrictions.eq(_campo,_objCondicion)
						,Restrictions.or(Restrictions.isNull(_campo)
										,Restrictions.eq(_campo, "")
										)
						);
			} else if (IS_BLANK_DB_FIELD.equals(_operCondicion)) {
				// Here the value is a database column name, not a value to compare.
				return isBlankField(_campo, _objCondicion.toString());
			} else if (SQL.equals(_operCondicion)) {
				// The value must be a String, or the cast throws ClassCastException, which is not
				// caught. It goes into the query as raw SQL.
				return Restrictions.sqlRestriction((String)_objCondicion);
			} else {
				return Restrictions.sqlRestriction("1=" + _objCondicion.toString());
			}
		} catch (NumberFormatException e) {
			// Logs only when the field and operator are known, and prints a null value as empty
			// text.
			if (_campo!=null && _operCondicion!=null) {	
				m_logger.warn("Búsqueda por atributo " + _campo + " " + _operCondicion + " " + 
						(_objCondicion!=null ? _objCondicion : "") + " no produjo resultados.");
			}
			// Rethrown so that the caller decides what to do, and no restriction is returned.
			throw e;
		}
	}
	
	/**
	 * Matches when the property is null, or when the raw column is empty after tabs become spaces
	 * and trim is applied. Hibernate replaces {alias} with the root entity's SQL alias. For
	 * dbField "obs" the SQL is trim( translate({alias}.obs, '\t', ' ') ) = ''. dbField is appended
	 * to the SQL unchanged.
	 */
	private static  Criterion isBlankField(String propertyName, String dbField) {
		StringBuilder condBlankField = new StringBuilder("trim( translate({alias}.")
		.append(dbField)
		.append(", '\t', ' ') ) = ''")
		;
		
		String sql = condBlankField.toString();
		return Restrictions.or(
				Restrictions.isNull(propertyName), Restrictions.sqlRestriction(sql));
	}

	/**
	 * For codigo, nombre and nombreCorto only, a Number becomes text left-padded to two
	 * characters: 5 gives "05", while 12 and 123 stay "12" and "123". Any other key or value is
	 * returned unchanged.
	 */
	private static Object formatForEqualRestriction(String key, Object value) {
		if ("codigo".equals(key) || "nombre".equals(key) || "nombreCorto".equals(key)) {
			if (value instanceof Number) {
				value = value.toString();
				if (((String)value).length() < 2) {
					value = "0" + ((String)value);
				}
			} 
		}
		return value;
	}

	/**
	 * A String is split on "|" by Util, and anything else is cast to Collection. null passes as
	 * null, which in() and notIn() treat as empty, and other types throw ClassCastException.
	 */
	private static Collection getVectorFromStrCondition(Object _objCondicion) {
		if (_objCondicion instanceof java.lang.String) {
			return Util.transformaString(_objCondicion.toString(), 
					SEPARADOR_LISTA_CONDICION);
		} else {
			return (Collection) _objCondicion;
		}
	}

	/**
	 * A null or empty list gives 1=0, so IN matches nothing instead of building an empty list.
	 */
	private static Criterion in(String campo, Collection valores) {
		if (valores == null || valores.isEmpty()) {
			return Restrictions.sqlRestriction(NINGUNA_FILA);
		}

		return Restrictions.in(campo, valores);
	}

	/**
	 * A null or empty list gives 1=1, so excluding nothing keeps every row.
	 */
	private static Criterion notIn(String campo, Collection valores) {
		if (valores == null || valores.isEmpty()) {
			return Restrictions.sqlRestriction(TODAS_LAS_FILAS);
		}
		
		return Restrictions.not(Restrictions.in(campo, valores));
	}

	/**
	 * Same as getVectorFromStrCondition, except that text is split by Util.transformaLong, and
	 * this is the only difference between inLong and in.
	 */
	private static Collection getVectorFromLongCondition(Object _objCondicion) {
		if (_objCondicion instanceof java.lang.String) {
			return Util.transformaLong(_objCondicion.toString(), 
					SEPARADOR_LISTA_CONDICION);
		} else {
			return (Collection) _objCondicion;
		}
	}
	
	
}

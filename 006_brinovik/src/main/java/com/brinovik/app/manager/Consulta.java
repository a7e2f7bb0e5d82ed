/*
 * Builds and runs a Hibernate Criteria query from a Hashtable. The table's keys encode attribute
 * paths, operators, ordering, aggregates and paging, and the matching entities come back as a
 * Vector. getObjects first uses multiconsultas to expand keys containing ";" into alternative
 * condition tables, then tries each with getObjectsSimple until one does not throw
 * ObjetoNoEncontrado. getObjectsSimple removes the special keys from the table, turns the rest
 * into restrictions via makeExpression, and leaves the page count and totals in instance fields.
 * setTotalResults copies those fields out afterwards, so it reflects only the last query run on
 * this instance.
 */
package com.brinovik.app.manager;

import com.brinovik.app.exception.ObjetoNoEncontrado;
import com.brinovik.seguridadHiber.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Conjunction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * @modelguid {9BC9BDE9-2442-4CFA-9A8F-4492968DD195}
 */
@Deprecated
public class Consulta 
{
	/**
	 * Static and false here; when true, the count projection runs even without aggregate keys.
	 */
	private static boolean	pagina = false;

	private final Session	sesion;
	/**
	 * Pre-incremented by addAlias, so the first alias is "A2"; it is never reset, so aliases keep
	 * growing across queries on the same instance.
	 */
	private int				aliasCounter	= 1;
	/**
	 * Separators makeExpression splits attribute paths on; each later piece keeps its separator as
	 * first character.
	 */
	protected HashSet		separadoresHash	= new HashSet();
	/**
	 * Recreated at the start of each getObjectsSimple so aliases never leak into another Criteria.
	 */
	private HashMap hAlias; // Almacena un ALIAS por una expresión
	/**
	 * Keys starting with "$", sorted by getOrdenCondicion.
	 */
	private List<String>	orders;
	/**
	 * Aggregate results plus "/" keys, recreated by getProjectionList.
	 */
	private Map				mTotals;
	private int				pageCount;

	private static transient Logger m_logger = Logger.getLogger(Consulta.class);

	/**
	 * @modelguid {EC4C41AC-849B-4EC1-AEE2-8636FB878DCB}
	 */
	public Consulta(Session sesion)
	{
		separadoresHash.add(".");
		separadoresHash.add("*");
		this.sesion = sesion;
	}

	/**
	 * @modelguid {8C166BCC-EF69-45D7-9A51-AD21F82C39EA}
	 * @throws ObjetoNoEncontrado
	 * @throws Exception
	 */
	@Deprecated
	public Vector getObjects(Class _class, Hashtable _atributoCondicion) throws ObjetoNoEncontrado, Exception
	{
		// multiconsultas always returns at least one table; alternatives are tried in order and
		// the first that yields rows wins.
		List lista = multiconsultas(_atributoCondicion);
		Iterator ite = lista.iterator();
		while (ite.hasNext())
		{
			Hashtable nuevoAtributoCondicion = (Hashtable) ite.next();
			try
			{
				return getObjectsSimple(_class, nuevoAtributoCondicion);
			} catch (ObjetoNoEncontrado e)
			{
				// NO HACE NADA
			} catch (NumberFormatException e)
			{
				// no hace nada por ahora
			} catch (Exception e)
			{
				// Other failures are only logged, and the next alternative is still tried.
				m_logger.error("Error", e);
			}
		}
		// Reached only when every alternative failed.
		throw new ObjetoNoEncontrado("No se encontraron datos para mostrar.");
	}

	private Vector getObjectsSimple(Class _class, Hashtable _atributoCondicion) throws ObjetoNoEncontrado, Exception
	{
		Session clientSession = sesion;
		List objetos = null;
		try
		{
			hAlias = new HashMap();
			// Both calls remove their keys from the table, so those keys are no longer there when
			// the table is enumerated below.
			Map ordenCondicion = getOrdenCondicion(_atributoCondicion);
			ProjectionList proyList = getProjectionList(_atributoCondicion);
			Criteria expBuilder = clientSession.createCriteria(_class);
			Enumeration enumKeys = _atributoCondicion.keys();
			int pageNumber = 1;
			int pageSize = 0;
			int _pageCount = 0;
			boolean useCache = false;

			// Remuevo los keySpecial antes del recorrido
			try
			{
				// A missing key makes remove return null and a non-Integer value fails the cast;
				// either way the exception is swallowed and the default stays.
				pageNumber = ((Integer) _atributoCondicion.remove(getPageNumberKey())).intValue();
			} catch (Exception e)
			{
			}
			try
			{
				pageSize = ((Integer) _atributoCondicion.remove(getPageSizeKey())).intValue();
			} catch (Exception e)
			{
			}
			try
			{
				_pageCount = ((Integer) _atributoCondicion.remove(getPageCountKey())).intValue();
			} catch (Exception e)
			{
			}
			try
			{
				// parseBoolean gives true only for "true" in any case; a missing key gives false.
				useCache = Boolean.parseBoolean((String) _atributoCondicion.remove("cache"));
			} catch (Exception e)
			{
			}

			while (enumKeys.hasMoreElements())
			{
				String auxAtributo = (String) enumKeys.nextElement();
				String auxSeparador = "";
				// Es special field ?
				// si es en múltiples campos comienza la key con un
				// número
				if (auxAtributo.lastIndexOf("_") > 0)
					auxSeparador = "_";
				else
					auxSeparador = "#";
				Object objCondicion = _atributoCondicion.get(auxAtributo);
				// ALGORITMO PARA OR
				List listaOR = Util.transformaString(auxAtributo, "+");
				List listCondicionOR = transformaString(objCondicion);
				
				Iterator iteOR = listaOR.iterator();
				Iterator iteCondicionOR = listCondicionOR.iterator();
				
				Disjunction or = Restrictions.disjunction();
				Conjunction and = Restrictions.conjunction();
				while (iteOR.hasNext())
				{
					// With several values, there must be at least as many values as attributes,
					// because each attribute consumes one.
					Object condOR = listCondicionOR.size() > 1 ? iteCondicionOR.next() : objCondicion ;
					List vec = Util.transformaString((String) iteOR.next(), auxSeparador);
					String attr = (String) vec.get(0);
					String oper = vec.size() > 1 ? (String) vec.get(vec.size() - 1) : "equal";
					Criterion expresion = ZWebQueryHelper.makeCondition( makeExpression(expBuilder, attr), condOR, oper, m_logger);
					
					if(listaOR.size() > 1)
						or.add(expresion);
					else
						and.add(expresion);
				}
				// Several attributes join as a disjunction; a single one is added as a
				// conjunction.
				if(listaOR.size() > 1)
					expBuilder.add(or);
				else
					expBuilder.add(and);
			}
			// sorry no hagas la consulta ...
			if (ZWebQueryHelper.mustAvoidFirstSearch(_atributoCondicion)){
				// Always throws, so the query is never executed.
				createNotFoundException(_class);
			}

			// si hay operadores de agregación devuelvo la suma , la cantidad total ,maximo , minimo ,etc
			// @todo - hola luego ver cuando compruebo , si ya traigo _gridPageCount
			if (pagina || proyList.getLength() > 1)
			{
				// The first projection column is the distinct id count and the rest are aliased
				// aggregates stored in mTotals. For example, count 45 with pageSize 10 gives 4 +
				// min(1, 5) = 5 pages, and count 40 gives 4.
				if (_pageCount==0 && pageSize != 0) // Cuando ya conozco cual es el countPage no necesito calcularlo
				{
					Object totals = expBuilder.setProjection(proyList).setCacheable(useCache).uniqueResult();
					Long count = null;
					if (totals instanceof Object[])
					{
						String[] cols = proyList.getAliases();
						for (int i = 1; i < cols.length; i++)
							mTotals.put(cols[i], ((Object[]) totals)[i]);
						count = (Long) ((Object[]) totals)[0]; // jala el primer entero (que es el Id)
					}
					else
						count = (Long) totals;
					if (count.intValue()==0)
						createNotFoundException(_class);
					// Clearing the projection makes list() return entities instead of the
					// aggregate row.
					expBuilder.setProjection(null);
					_pageCount = count.intValue() / pageSize + Math.min(1, count.intValue() % pageSize);
				}
			}
			else
				_pageCount = pageSize == 0 ? 0 : Math.max(_pageCount, pageNumber + 1);
			setPageCount(_pageCount);
			
			// se necesita un alias para ordenar , si no existe se crea
			int indexOrden = orders.size() == 1 ? 1 : 2;
			String key;
			String orden;
			for (Iterator it = orders.iterator(); it.hasNext();)
			{
				key = (String) it.next();
				int i = key.indexOf(".");
				if (i > 0)
				{
					String expr = key.substring(indexOrden, i);
					String alias = "";
					// Reusing an alias that makeExpression already made for the path avoids
					// joining the same association twice.
					if (!isExisteAlias(expr))
					{
						alias = addAlias(expr);
						expBuilder.createAlias(expr, alias);
					}
					else
						alias = getAlias(expr);
					orden = alias + key.substring(i);
				}
				else
					orden = key.substring(indexOrden);

				// Any value other than "ASC" in any case, including null, sorts descending.
				if ("ASC".equalsIgnoreCase((String) ordenCondicion.get(key)))
					expBuilder.addOrder(OrderTruncateDate.asc(orden));
				else
					expBuilder.addOrder(OrderTruncateDate.desc(orden));
			}

			// Joins can repeat root rows; this keeps each entity once.
			expBuilder.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
			// Reads the field set at 199, so paging applies only when more than one page is known
			// or guessed.
			if (pageSize != 0 && pageCount > 1)
			{
				// pageNumber 3 with pageSize 10 starts at row 20.
				expBuilder.setFirstResult((pageNumber - 1) * pageSize).setMaxResults(pageSize).setCacheable(useCache);
			}
			m_logger.debug(expBuilder.toString());
			// The class name and remaining conditions are attached as the Criteria comment.
			String comment = _class.getSimpleName();
			if (_atributoCondicion != null)
			{
				comment = comment.concat(" ").concat(_atributoCondicion.toString());
			}
			expBuilder.setComment(comment);

			objetos = expBuilder.list();
			if (objetos.isEmpty())
			{
				// An empty result throws unless a "1#SQL" key is present with a value other than
				// "1".
				if (!ZWebQueryHelper.containsKeyIgnoringCase(_atributoCondicion, "1#SQL", true) || _atributoCondicion.get("1#SQL").toString().equals("1"))
				{
					createNotFoundException(_class);
				}
			}
			// Only on the guessed-count path: a page shorter than pageSize means there is no next
			// page, so the extra page from 198 is dropped, e.g. 4 becomes 3.
			if (!pagina && proyList.getLength() <= 1 && (pageSize > objetos.size()))
				pageCount--;

		} catch (Exception e)
		{
			throw e;
		}
		Vector nuevo = new Vector();
		nuevo.addAll(objetos);
		return nuevo;
	}

	private List transformaString(Object condicion)
	{
		// A String condition "a+b" splits into values; any other object becomes a one-element list
		// and is never split.
		if (condicion instanceof String) return Util.transformaString(condicion.toString(), "+");
		else
		{
			Vector v = new Vector();
			//xq el string solo se puede instanciar si el objeto
			v.add(condicion);//es un String
			return v;
		}
	}

	/**
	 * Despite the name, this always throws.
	 */
	private void createNotFoundException(Class _class) throws ObjetoNoEncontrado
	{
		StringBuffer msg = new StringBuffer();
		msg.append("No se encontro ningun objeto.");
		msg.append(" Clase : ");
		msg.append(_class.getName());
		throw new ObjetoNoEncontrado(msg.toString());
	}

	/**
	 * @modelguid {3D7EE47F-CB2D-47D4-959F-88444EB4944B}
	 */
	public List multiconsultas(Hashtable _atributoCondicion)
	{
		// Each ";" key yields one table per alternative, each merged with all plain keys; keys
		// from different ";" keys are not combined with each other. For example,
		// {"nombre;apellido;#like": x, "activo": y} gives {"nombre#like": x, "activo": y} and
		// {"apellido#like": x, "activo": y}.
		Hashtable simple = new Hashtable();
		Vector multiple = new Vector();
		Vector consultas = new Vector();
		Enumeration enume = _atributoCondicion.keys();
		while (enume.hasMoreElements())
		{
			String key = (String) enume.nextElement();
			// A ";" at index 0 does not count, so such a key is treated as plain.
			if (key.indexOf(";") > 0)
			{
				List lista = multiconsultasPorKey(key);
				Iterator ite = lista.iterator();
				while (ite.hasNext())
				{
					Hashtable nuevoAtributoCondicion = new Hashtable();
					String nuevoKey = (String) ite.next();
					nuevoAtributoCondicion.put(nuevoKey, _atributoCondicion.get(key));
					multiple.add(nuevoAtributoCondicion);
				}
			}
			else
				simple.put(key, _atributoCondicion.get(key));
		}
		// With no ";" keys, the plain table alone is returned, so the list is never empty.
		if (multiple.size() > 0)
		{
			Iterator iteMul = multiple.iterator();
			while (iteMul.hasNext())
			{
				Hashtable auxMultiple = (Hashtable) iteMul.next();
				auxMultiple.putAll(simple);
				consultas.add(auxMultiple);
			}
		}
		else
			consultas.add(simple);
		return consultas;
	}

	/**
	 *@modelguid {7975E65E-0AD2-4550-A0D8-87AFB27E4877}
	 */
	private List multiconsultasPorKey(String _key)
	{
		Vector elementos = (Vector) Util.transformaString(_key, ";");
		String resto = "";
		// When the key does not end in ";", its last piece is a suffix appended to every other
		// piece. "nombre;apellido;#like" gives "nombre#like" and "apellido#like", while "a;b;"
		// gives "a" and "b".
		if (_key.lastIndexOf(";") != _key.length() - 1)
		{
			resto = (String) elementos.lastElement();
			elementos.remove(elementos.lastElement());
		}
		Vector consultas = new Vector();
		Iterator ite = elementos.iterator();
		while (ite.hasNext())
			consultas.add(((String) ite.next()) + resto);
		return consultas;
	}

	/**
	 * @modelguid {6291DAAE-3477-4AAB-B5B9-CE0A5A0ED750}
	 */
	private String makeExpression(Criteria expBuilder, String _atributo) throws HibernateException
	{
		// Single-piece paths return the attribute directly, after handling any "$fetch" suffix.
		// Longer paths get a sub-Criteria and alias per association, e.g. "cliente.nombre" on a
		// fresh instance creates alias A2 for "cliente" and returns "A2.nombre".
		String exp = "";
		List lista = Util.transformaString(_atributo, separadoresHash);
		Iterator ite = lista.iterator();
		String auxAtributo = (String) ite.next();
		String operacion = auxAtributo.substring(0, 1);
		String nuevoAtributo = auxAtributo;
		if (operacion.equals("*") || operacion.equals("."))
			nuevoAtributo = auxAtributo.substring(1);
		// influye cuando no hay enlaces ( una sola tabla)
		if (lista.size() == 1)
		{
			int iFetch = nuevoAtributo.indexOf("$fetch");
			if (iFetch > 0)
			{
				// "items$fetchSELECT" sets SELECT fetching on "items" and returns "items".
				FetchMode fm = getFetchMode(nuevoAtributo);
				nuevoAtributo = nuevoAtributo.substring(0, iFetch);
				expBuilder.setFetchMode(nuevoAtributo, fm);
			}
			return nuevoAtributo;
		}
		exp = nuevoAtributo;
		String viejoAtributo = exp;
		boolean aliasNuevo = false;
		while (ite.hasNext())
		{
			auxAtributo = (String) ite.next();
			operacion = auxAtributo.substring(0, 1);
			nuevoAtributo = auxAtributo.substring(1);
			aliasNuevo = false;
			if ((operacion.equals(".") || operacion.equals("*")) && (!isExisteAlias(exp)))
			{
				Criteria c = expBuilder.createCriteria(exp, addAlias(exp));
				if (_atributo.indexOf("$fetch") > 0)
				{
					c.setFetchMode(viejoAtributo, getFetchMode(viejoAtributo));
					viejoAtributo = nuevoAtributo;
					if (nuevoAtributo.indexOf("$fetch") > 0)
					{
						nuevoAtributo = nuevoAtributo.substring(0, nuevoAtributo.indexOf("$fetch"));
						c.setFetchMode(nuevoAtributo, getFetchMode(viejoAtributo));
					}
				}
				aliasNuevo = true;
			}
			exp = getAlias(exp) + "." + nuevoAtributo;
		}
		if (aliasNuevo)
		{
			// getAlias of an unregistered path falls back to the latest alias, so this returns the
			// newest alias plus the last attribute.
			exp = getAlias(exp) + "." + nuevoAtributo;
		}
		return exp;
	}

	/**
	 * @param campo
	 * @return el FetchMode del campo.
	 * @see FetchMode
	 */
	private FetchMode getFetchMode(String campo)
	{
		try
		{
			// Only names ending in "SELECT" get SELECT; everything else joins.
			if (!campo.endsWith("SELECT"))
				return FetchMode.JOIN;
			else
				return FetchMode.SELECT;
		} catch (Exception e)
		{
			return FetchMode.JOIN;
		}
	}

	/**
	 * @modelguid {794EF92B-8DEE-4723-94C3-9D7A2B1866DD}
	 */
	protected boolean exist(Class _class, Hashtable _atributoCondicion) throws Exception
	{
		try
		{
			// Exceptions other than ObjetoNoEncontrado propagate.
			getObjects(_class, _atributoCondicion);
		} catch (ObjetoNoEncontrado e)
		{
			return false;
		}
		return true;
	}

	/**
	 * @modelguid {E9D11065-9768-4848-BB5B-15F275A78B8C}
	 */
	protected double count(Class _class, Hashtable _atributoCondicion) throws Exception
	{
		try
		{
			double cant = 0;
			// Counts the returned Vector, so when paging keys are present only one page is
			// counted.
			Vector vec = getObjects(_class, _atributoCondicion);
			cant = vec.size();
			return cant;
		} catch (ObjetoNoEncontrado e)
		{
			return 0;
		}
	}

	/**
	 * Jala las claves de orden (las que empiezan con $) y las remueve de la condición
	 * FIXME revisar la iteraciòn
	 * @modelguid {B48D44BB-5B16-4BF6-9FBE-DDF404B6BA8E}
	 */
	private Map getOrdenCondicion(Hashtable _atributoCondicion)
	{
		Map ordenCondicion = new HashMap();
		Enumeration enume = _atributoCondicion.keys();
		orders = new ArrayList();
		while (enume.hasMoreElements())
		{
			String clave = (String) enume.nextElement();
			if (clave.startsWith("$"))
			{
				ordenCondicion.put(clave, (String) _atributoCondicion.get(clave));
				_atributoCondicion.remove(clave);
				orders.add(clave);
			}
		}
		// Lexical sort puts "$1..." before "$2...", which fixes order precedence.
		Collections.sort(orders);
		return ordenCondicion;
	}

	/**
	 * @modelguid {B48D44BB-5B16-4BF6-9FBE-DDF404B6BA8E}
	 */
	private ProjectionList getProjectionList(Hashtable _atributoCondicion)
	{
		mTotals = new HashMap();
		// Column 0 is always the distinct id count, so getLength() > 1 means aggregates were
		// requested. For example, "=importe" → "SUM" adds the sum of "importe" under alias
		// "=importe". An unrecognised function removes the key without adding a projection.
		ProjectionList proy = Projections.projectionList().add(Projections.countDistinct("id"));
		Enumeration enume = _atributoCondicion.keys();
		while (enume.hasMoreElements())
		{
			String clave = (String) enume.nextElement();
			if (clave.startsWith("="))
			{
				if (_atributoCondicion.get(clave).equals("SUM"))
					proy.add(Projections.sum(clave.substring(1)), clave);
				else if (_atributoCondicion.get(clave).equals("COUNT"))
					proy.add(Projections.countDistinct(clave.substring(1)), clave);
				else if (_atributoCondicion.get(clave).equals("AVG"))
					proy.add(Projections.avg(clave.substring(1)), clave);
				else if (_atributoCondicion.get(clave).equals("MAX"))
					proy.add(Projections.max(clave.substring(1)), clave);
				else if (_atributoCondicion.get(clave).equals("MIN"))
					proy.add(Projections.min(clave.substring(1)), clave);
				_atributoCondicion.remove(clave);
			}
			else if (clave.startsWith("/"))
			{
				// "/" keys pass through unchanged into mTotals.
				mTotals.put(clave, _atributoCondicion.get(clave));
				_atributoCondicion.remove(clave);
			}
		}
		return proy;
	}

	/*
	 * Funciones para Alias
	 */
	private String addAlias(String exp)
	{
		String alias = "A" + ++aliasCounter;
		hAlias.put(exp, alias);
		return alias;
	}

	private String getAlias(String exp)
	{
		String alias = (String) hAlias.get(exp);
		if (alias == null)
			alias = "A" + aliasCounter;
		return alias;
	}

	private boolean isExisteAlias(String exp)
	{
		return hAlias.containsKey(exp);
	}

	/**
	 *@modelguid {5F669B1D-E7F9-4335-BAD2-4136EAFBE05A}
	 */
	public String getPageCountKey()
	{
		// The page-number, page-size and page-count keys are removed from the condition table by
		// getObjectsSimple, and their values must be Integer.
		return "_gridPageCount";
	}

	/**
	 *@modelguid {64A7D841-8D95-4555-B1DF-D44C86942695}
	 */
	public String getPageNumberKey()
	{
		return "_gridPageNumber";
	}

	/**
	 * @modelguid {499837CE-0B38-4327-8EFC-9ACB2E185417}
	 */
	public String getPageSizeKey()
	{
		return "_gridPageSize";
	}

	/**
	 * @modelguid {1D1C4678-3E08-4430-B79A-12A6813CF672}
	 */
	public void setTotalResults(Map mapa)
	{
		mapa.putAll(mTotals);
		// Uses the same key as getPageCountKey, so the map can be sent back to skip recounting.
		mapa.put("_gridPageCount", new Integer(getPageCount()));
	}

	/**
	 * @return Returns the pageCount.
	 *@modelguid {514967B9-6E93-4634-ADF1-FBDE77D34C2A}
	 */
	public int getPageCount()
	{
		return pageCount;
	}

	/**
	 * @param pageCount
	 *            The pageCount to set.
	 *@modelguid {25D26F51-7B2B-4775-90BB-98888F86D460}
	 */
	public void setPageCount(int pageCount)
	{
		this.pageCount = pageCount;
	}

}

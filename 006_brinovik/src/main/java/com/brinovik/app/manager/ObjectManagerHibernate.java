/*
 * Maps the generic object-manager calls, where an entity is named by a class name String or a
 * Class object, onto Hibernate operations inherited from _RootDAO. save and delete turn a
 * HibernateException into a ValidationException with a user-facing message through
 * handleDatabaseException. find rewrites the caller's search map into the condition format
 * Consulta reads, and it writes paging values back into that map when nothing is found. Subclasses
 * supply the HibernateUtil that finish uses to commit and close the session.
 */
package com.brinovik.app.manager;

import com.ia.wf.forms.ValidationException;
import com.ia.wf.services.IObjectManager;
import com.ia.wf.services.ObjectNotFoundException;
import com.ia.wf.services.TooManyResultsException;
import com.brinovik.app.exception.ObjetoNoEncontrado;
import com.brinovik.util.Util;

import java.beans.PropertyChangeEvent;
import java.io.Serializable;
import java.sql.BatchUpdateException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;
import org.hibernate.FlushMode;
import org.hibernate.HibernateException;

public abstract class ObjectManagerHibernate extends _RootDAO
	implements IObjectManager,FTWebPropertyChangeListener
{
	// Hook for having the log4j category name customized for each object manager.
	protected transient Logger m_logger = Logger.getLogger(this.getClass());

	public abstract HibernateUtil getLocalHibernateUtil();

	protected final Class getEntity(Object entityReference) throws ClassNotFoundException
	{
		Class clase = null;
		if(entityReference instanceof String)
		{
			// A String is loaded as a fully qualified class name; any other non-Class argument
			// fails the cast below with ClassCastException.
			clase = Class.forName((String) entityReference);
		} else
		{
			clase = (Class) entityReference;
		}

		return clase;
	}

	public Object createVirgin(Object entityReference) throws Exception
	{
		this.getCurrentSession();
		Object obj = null;
		try
		{
			// Needs an accessible no-argument constructor; any failure, including an unknown class
			// name, becomes a ValidationException with an empty message.
			obj = getEntity(entityReference).newInstance();
		} catch(Exception e)
		{
			throw new ValidationException("", e);
		}
		return obj;
	}

	public Object createExisting(Object entityReference, Map keys) throws Exception
	{
		Serializable key = null;

		try
		{

			// Armo el nombre de la clase para la PK
			if(keys.entrySet().size() > 1)
			{
				// With more than one key, the entity reference must be a String, and the composite
				// key class is its name plus "PK", so "a.b.Factura" gives "a.b.FacturaPK". Each
				// map entry is then set as a bean property of that key.
				Class pk = this.getEntity(((String) entityReference) + "PK");
				key = (Serializable) pk.newInstance();

				Iterator i = keys.entrySet().iterator();

				while(i.hasNext())
				{
					Map.Entry entry = (Map.Entry) i.next();
					BeanUtils.setProperty(key, (String) entry.getKey(), entry.getValue());
				}
			} else
			{
				// With a single key, an entry under "obj" holding a Basic supplies its id;
				// otherwise the map's only value is the key, and an empty map fails here with
				// NoSuchElementException, which the catch wraps.
				Basic b = (Basic) keys.get("obj");
				if(b==null)
				{
					key = (Serializable) keys.values().iterator().next();
				}else{
					key = b.getId();
				}
			}
		} catch(Exception e)
		{
			throw new ValidationException("", e);
		}
		// MANUAL flush mode keeps pending changes in the session from being flushed by the load.
		this.getCurrentSession().setFlushMode(FlushMode.MANUAL);
		// This only matches a key that is the String "null"; it is logged and the load still goes
		// ahead.
		if(key.equals("null"))
		{
			m_logger.error("Key null al buscar "+entityReference+". Map "+keys);
		}
		// A single key is turned into a Long through its text, so Integer 42 becomes 42L; text
		// that is not a number throws NumberFormatException, which is not wrapped.
		return this.load(this.getEntity(entityReference),keys.entrySet().size() > 1 ? key : new Long(key.toString()));
	}

	public void save(Object entityReference,Object objeto) throws Exception
	{
		try
		{
			this.saveOrUpdate(objeto);
		} catch(HibernateException e)
		{
			// handleDatabaseException always throws a ValidationException, so a database failure
			// never returns normally from save.
			handleDatabaseException(e);
		} catch(Exception e)
		{
			throw new ValidationException("", e);
		}
	}

	public void save(Vector _vecParaGrabar) throws Exception
	{
		try
		{
			this.saveOrUpdate(_vecParaGrabar);
		} catch(HibernateException e)
		{
			handleDatabaseException(e);
		} catch(Exception e)
		{
			throw new ValidationException("", e);
		}
	}

	public void delete(Object entityRefence,Object objeto) throws Exception
	{
		try
		{
			this.delete(objeto);
		} catch(HibernateException e)
		{
			handleDatabaseException(e);
		} catch(Exception e)
		{
			throw new ValidationException("",e);
		}
	}

	public List getAll(Object entityReference) throws Exception
	{
		Class referenceClass = getEntity(entityReference);
		return findAll(referenceClass);
	}

	public List getAllByIds(Object entityReference,Collection ids) throws Exception
	{
		Class referenceClass = getEntity(entityReference);
		return findAllByIds(referenceClass,ids);
	}

	public List find(Object _entityReference,Map _pars) throws Exception
	{
		Class referenceClass = this.getEntity(_entityReference);
		boolean ordenado = false;
		// The caller's map is copied, so the rewrites below change only the copy; a Hashtable
		// rejects null values, so a null condition fails here with NullPointerException.
		Hashtable atributoCondicion = new Hashtable(_pars);
		Enumeration enumKeys = atributoCondicion.keys();

		while(enumKeys.hasMoreElements())
		{
			String atributo = (String) enumKeys.nextElement();

			Object objCondicion = atributoCondicion.get(atributo);

			// Any key starting with "$" is taken as an ordering entry, which stops the default
			// "$id" ascending order from being added below.
			ordenado = ordenado | atributo.startsWith("$");
			if((objCondicion instanceof Date) ||
				(objCondicion instanceof Calendar))
			{
				// An inclusive date bound becomes an exclusive bound at the start of the next day:
				// a value at 15:30 on day D becomes midnight of D+1 under a key with
				// "lessThanEqual" replaced by "lessThan", so every time on day D still matches.
				if(atributo.endsWith("lessThanEqual"))
				{
					Calendar cal;
					if(objCondicion instanceof Date)
					{
						cal = Calendar.getInstance();
						cal.setTime((Date) objCondicion);
					} else
					{
						// A Calendar is cloned so the caller's own instance is not shifted.
						cal = (Calendar) ((Calendar) objCondicion).clone();
					}
					cal.add(Calendar.DAY_OF_MONTH, 1);
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					objCondicion = objCondicion instanceof Date ? cal.getTime() : cal;
					atributoCondicion.remove(atributo);
					atributo = atributo.replaceAll("lessThanEqual","lessThan");
				}
				atributoCondicion.put(atributo,objCondicion);
			}else if(objCondicion instanceof Collection || objCondicion instanceof Map)
			{
				if(atributo.equals("resultadoFooter"))
				{
					atributoCondicion.remove(atributo);
				}
				else
				{
					Collection condiciones;
					if(objCondicion instanceof Map)
					{
						// A Map condition is replaced by its values, so the conditions are read as
						// a collection.
						condiciones = ((Map)objCondicion).values();
						atributoCondicion.put(atributo,condiciones);
					}
					else
					{
						condiciones = (Collection) objCondicion;
					}
					if(condiciones.size() == 0)
					{
						// An empty collection drops the condition, except under a key ending
						// "#in", which is kept with its empty value.
						if(!atributo.endsWith("#in"))
						{
							atributoCondicion.remove(atributo);
						}
					} else if((condiciones.iterator().next() instanceof Basic) && (atributo.toLowerCase().startsWith("id#in")))
					{
						// A collection of Basic objects under a key starting with "id#in" (any
						// case) is converted by Util.basicToINvec before being passed to Consulta.
						atributoCondicion.put(atributo,Util.basicToINvec(condiciones.iterator()));
					}
				}
			} else if(objCondicion instanceof Number || objCondicion instanceof Basic)
			{
				continue;
			} else
			{
				// Other values are compared as text: an empty string or "[]" drops the condition,
				// and the rest are uppercased unless the key ends with "sql".
				String condicion = objCondicion.toString();
				if("".equals(condicion) || "[]".equals(condicion))
				{
					atributoCondicion.remove(atributo);
				} else
				{
					if(!atributo.endsWith("sql"))
					{
						atributoCondicion.put(atributo,condicion.toUpperCase());
					}
				}
			}
		}

		//con order by

		if(!ordenado)
		{
			atributoCondicion.put("$id","ASC");
		}

		try
		{
			Consulta consulta = new Consulta(this.getCurrentSession());
			this.getCurrentSession().setFlushMode(FlushMode.MANUAL);
			Vector vec = consulta.getObjects(referenceClass,atributoCondicion);
			consulta.setTotalResults(_pars);
			m_logger.info("Busqueda de "+_entityReference+". Se encontraron :"+vec.size());
			return vec;
		} catch(ObjetoNoEncontrado e)
		{
			// When a later page comes back empty, both page values are moved back two, so page 5
			// gives 3, before ObjectNotFoundException reports that there are no more pages;
			// otherwise the page count is set to 0.
			if(_pars.containsKey("_gridPageNumber") && ((Integer) _pars.get("_gridPageNumber")).intValue() > 1)
			{
				Integer pageNumber = (Integer) _pars.get("_gridPageNumber");
				_pars.put("_gridPageCount",pageNumber.intValue() - 2);
				_pars.put("_gridPageNumber",pageNumber.intValue() - 2);
				throw new ObjectNotFoundException("No hay más páginas para mostrar.");
			}
			_pars.put("_gridPageCount",0);
			throw new ObjectNotFoundException(e.getMessage());
		} catch(TooManyResultsException e)
		{
			// The exception is replaced by one carrying a user-facing message, and the original is
			// not kept as cause.
			throw new TooManyResultsException(
				"Hay demasiados datos para mostrar, si desea verlos limite la busqueda por favor.");
		}
	}

	private Vector getObjects(Class _class,Hashtable _atributoCondicion) throws Exception
	{
		Consulta consulta = new Consulta(this.getCurrentSession());
		Vector vec = consulta.getObjects(_class,_atributoCondicion);
		// The page count from the query is stored in the same condition map under
		// "_gridPageCount".
		_atributoCondicion.put("_gridPageCount",new Integer(consulta.getPageCount()));
		return vec;
	}

	public Hashtable obtenerParametros(Object _obj) throws Exception
	{
		Hashtable parametros = new Hashtable();
		try
		{
			getCurrentSession();
			Object valorParam;
			String[] keys;
			try
			{
				keys = getLocalHibernateUtil().getEntityKeys(_obj.getClass());
			} catch(Exception e1)
			{
				// If the key lookup on the object's class throws, for example when that class has
				// no mapping of its own, the superclass is tried once.
				keys = getLocalHibernateUtil().getEntityKeys(_obj.getClass().getSuperclass());
			}
			for(int i = 0; i < keys.length; i++)
			{
				valorParam = BeanUtils.getProperty(_obj,keys[i]);
				if(valorParam != null)
				{
					// Each key value is read as text and converted to Long, so an id of "17" gives
					// the entry "id#equalLong" = 17L; a null value gives an empty string, and
					// non-numeric text throws NumberFormatException.
					valorParam = new Long(valorParam.toString());
				}
				parametros.put(keys[i] + "#" + "equalLong",(valorParam==null ? "" : valorParam));
			}
			return parametros;
		} catch(Exception e)
		{
			throw e;
		}
	}

	public Hashtable obtenerClaves(Object _obj) throws Exception
	{
		Hashtable parametros = new Hashtable();
		try
		{
			getCurrentSession();
			Object valorParam;
			String[] keys;
			try
			{
				keys = getLocalHibernateUtil().getEntityKeys(_obj.getClass());
			} catch(Exception e1)
			{
				keys = getLocalHibernateUtil().getEntityKeys(_obj.getClass().getSuperclass());
			}
			for(int i = 0; i < keys.length; i++)
			{
				valorParam = BeanUtils.getProperty(_obj,keys[i]);
				// Unlike obtenerParametros, the values are kept as the text BeanUtils returns,
				// under the plain key names.
				parametros.put(keys[i],(valorParam==null ? "" : valorParam));
			}
			return parametros;
		} catch(Exception e)
		{
			throw e;
		}
	}

	/**
	 * Analiza el caso de una constraint imposible de administrar y lanza la
	 * excepcion correspondiente
	 * 
	 * @param e
	 *                Excepcion originarial
	 * @throws ValidationException
	 *                 Nos va a interesar para saber por que se produce
	 */
	protected void handleDatabaseException(HibernateException e) throws ValidationException
	{
		m_logger.error(e.getMessage(), e);
		Exception rootException = e;

		// En un BatchUpdateException la causa real es la siguiente excepcion
		if(e.getCause() != null)
		{
			if(e.getCause() instanceof BatchUpdateException)
			{
				BatchUpdateException bue = (BatchUpdateException) e.getCause();
				// With a batch update, the database's own error is in the next exception of the
				// chain, which is used when present.
				rootException = bue.getNextException() != null ? bue.getNextException() : bue; // leo la excepcion
			}
			else
			{
				rootException = (Exception) e.getCause();
			}
		}
		handleErrorIdsDuplicados(rootException);
		// The duplicate-key check runs first, and handleDatabaseErrors always throws, so this
		// method always ends in a ValidationException.
		handleDatabaseErrors(rootException);
	}

	/**
	 * Analiza el caso de una constraint imposible de administrar y lanza la
	 * excepcion correspondiente
	 * 
	 * @param rootException
	 * @throws ValidationException
	 *                 Excepcion que indica que hay uns error de base de datos
	 */
	private void handleErrorIdsDuplicados(Exception rootException) throws ValidationException
	{

		String descDupKey = "duplicate key";
		String causa = rootException != null ? rootException.toString() : "";
		// The match is on the text of the exception, which starts with its class name, so a found
		// message is always past position 0.
		int indexErrorIdsDuplicados = causa.indexOf(descDupKey);
		// Indica el caso especifico de que la razon fue IDs repetidos
		if(indexErrorIdsDuplicados > 0)
		{
			// The reference is the text from the last space on, which is usually the constraint
			// name, for example the final word of a message ending in unique constraint "uk_x".
			String constrains = causa.substring(causa.lastIndexOf(" "));
			throw new ValidationException("",new Exception(
				"El cambio que desea realizar produce datos duplicados. Verfique y vuelva a intentar.<br/>( Referencia: "
				+ constrains + ")",rootException));
		}
	}

	/**
	 * Levanda excepcion por errores genericos de base de datos.
	 * 
	 * @param rootException
	 *                Excepcion que indica que hay uns error de base de datos
	 * @throws ValidationException
	 *                 Excepcion que enmascara al error original
	 */
	private void handleDatabaseErrors(Exception rootException) throws ValidationException
	{
		throw new ValidationException("", new Exception(
			"El cambio que desea realizar produce inconsistencias en la base de datos. Verfique y vuelva a intentar: "
			+ "<br><br>" + rootException.getMessage(),rootException));
	}

	public Map<String,Object> map(Object... keyValue)
	{
		Map<String,Object> map = new HashMap<String,Object>();
		// Arguments are read as key, value pairs, so map("a",1,"b",2) gives {a=1, b=2}; an odd
		// count throws ArrayIndexOutOfBoundsException, and a key that repeats keeps its last
		// value.
		for(int i = 0; i < keyValue.length; i += 2)
		{
			map.put((String) keyValue[i],keyValue[i + 1]);
		}
		return map;
	}

	protected void handleUnhandledException(Exception e) throws ValidationException
	{
		m_logger.error(e.getMessage(),e);
		throw new ValidationException("",new Exception("El cambio que desea realizar produce inconsistencias en la base de datos. Verfique y vuelva a intentar.",e));
	}

	public void propertyChange(PropertyChangeEvent evt) throws Exception 
	{
		// no reaction to property changes here
	}

	public void finish(Object objeto) throws Exception
	{
		// Commits the current transaction and closes the session through HibernateUtil, which
		// rolls back first when the commit fails.
		getLocalHibernateUtil().closeSession();
	}
}

package com.brinovik.app.manager;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.FlushMode;
import org.hibernate.HibernateException;
import org.hibernate.NonUniqueObjectException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.hibernate.proxy.HibernateProxyHelper;

/**
 * Clase base extendida por todos los Data Access Objects.
 *
 */
public abstract class _RootDAO {

    public static final String ERROR_ILLEGALLY_ATTEMPTED_TO_ASSOCIATE_A_PROXY_WITH_TWO_OPEN_SESSIONS = "illegally attempted to associate a proxy with two open Sessions";
    public static final String ERROR_ILLEGAL_ATTEMPT_TO_ASSOCIATE_A_COLLECTION_WITH_TWO_OPEN_SESSIONS = "Illegal attempt to associate a collection with two open sessions";

    // logger compartido por los metodos estaticos
    private static final Logger STATIC_LOGGER = Logger.getLogger(_RootDAO.class);
    /**
     * Transient and built from the runtime class, so each subclass logs under its own name; static
     * methods use STATIC_LOGGER instead.
     */
    protected transient Logger logger = Logger.getLogger(this.getClass());

    /**
     * Provee a las clases derivadas la sesion de hibernate a utilizar
     *
     * @return an instance of Session
     */
    protected abstract Session getCurrentSession();

    /**
     * Ejecuta la query HQL contra la sesion actual
     *
     * @param query
     * @return coleccion de objetos obtenidos
     * @throws HibernateException
     */
    public List find(String query) throws HibernateException {
        Session s = null;
        s = getCurrentSession();
        return (find(query, s));
    }

    /**
     * Ejecuta la query HQL contra la sesion dada
     *
     * @param query
     * @param s
     * @return coleccion de objetos obtenidos
     * @throws HibernateException
     */
    public List find(String query, Session s) throws HibernateException {
        logger.debug("find");
        Query createQuery = s.createQuery(query);
        createQuery.setComment(_RootDAO.class.getSimpleName() + " Find query string");
        return createQuery.list();
    }

    /**
     * _RootDAO findAll
     *
     * @param referenceClass
     */

    public List findAll(Class referenceClass) throws HibernateException {
        Session s = null;
        s = getCurrentSession();
        return findAll(referenceClass, s);
    }

    public List findAll(Class referenceClass, Session s) throws HibernateException {
        logger.debug("findAll");
        Criteria crit = s.createCriteria(referenceClass);
        crit.setComment(_RootDAO.class.getSimpleName() + " findAll");
        return crit.list();
    }

    public List findAllByIds(Class referenceClass, Collection ids) throws HibernateException {
        Session s = null;
        s = getCurrentSession();
        return findAllByIds(referenceClass, ids, s);
    }

    public List findAllByIds(Class referenceClass, Collection ids, Session s) throws HibernateException {
        logger.debug("findAll");

        Criteria crit = s.createCriteria(referenceClass);
        crit.setComment(_RootDAO.class.getSimpleName() + " findAllByIds");

        // Null and empty collections both fail here, because isEmpty treats null as empty; the
        // restriction below requires the mapped property to be called "id".
        if (CollectionUtils.isEmpty(ids)) {
            throw new IllegalArgumentException("Es obligatorio buscar por al menos un id.");
        }

        crit.add(Restrictions.in("id", ids));
        return crit.list();
    }

    public List getNamedQuery(String name) throws HibernateException {
        Session s = null;
        s = getCurrentSession();
        return getNamedQuery(name, s);
    }

    /**
     * Obtiene el resultado de llamada a una NamedQuery sin parametros.
     *
     * @param name El nombre de la query dentro del archivo *.hbm.xml
     * @param s La sesion de Hibernate en la cual trabajaremos
     * @return La lista de resultados (vacia si no hay resultados). La lista se
     * devuelve tal cual la construye hibernate.
     * @throws HibernateException En cualquier caso de error de hibernate.
     */
    public List getNamedQuery(String name, Session s) throws HibernateException {
        Query q = s.getNamedQuery(name);
        return q.list();
    }

    /**
     * Obtiene el resultado de llamada a una NamedQuery con parametros.
     *
     * @param name El nombre de la query dentro del archivo *.hbm.xml
     * @param parameters array con el valor de los parametros de la query
     * ordenados como fueron definidos en el mapeo
     * @return La lista de resultados (vacia si no hay resultados). La lista se
     * devuelve tal cual la construye hibernate.
     * @throws HibernateException En cualquier caso de error de hibernate.
     */
    public List getNamedQuery(String name, Serializable[] parameters) throws HibernateException {
        Session s = null;
        s = getCurrentSession();
        return getNamedQuery(name, parameters, s);
    }

    /**
     * Obtiene el resultado de llamada a una NamedQuery con parametros.
     *
     * @param name El nombre de la query dentro del archivo *.hbm.xml
     * @param parameters array con el valor de los parametros de la query
     * ordenados como fueron definidos en el mapeo
     * @param s La sesion de Hibernate en la cual trabajaremos
     * @return La lista de resultados (vacia si no hay resultados). La lista se
     * devuelve tal cual la construye hibernate.
     * @throws HibernateException En cualquier caso de error de hibernate.
     */
    public List getNamedQuery(String name, Serializable[] parameters, Session s) throws HibernateException {
        Query q = s.getNamedQuery(name);
        // configuro cada parametro en su posicion numerica con su valor
        for (int i = 0; i < parameters.length; i++) {
            setParameterValue(q, i, parameters[i]);
        }
        q.setComment(_RootDAO.class.getSimpleName() + " named query");
        return q.list();
    }

    /**
     * Metodo que asigna los parametros de la query segun su tipo
     *
     * @param query el objeto de la query
     * @param i indice del parametro
     * @param value valor del parametro
     */
    protected void setParameterValue(Query query, int i, Object value) {
        // A null value and a type not listed below are bound through the generic setParameter.
        if (value == null) {
            query.setParameter(i, null);
        } else if (value instanceof Boolean) {
            query.setBoolean(i, (Boolean) value);
        } else if (value instanceof String) {
            query.setString(i, (String) value);
        } else if (value instanceof Integer) {
            query.setInteger(i, (Integer) value);
        } else if (value instanceof Long) {
            query.setLong(i, (Long) value);
        } else if (value instanceof Float) {
            query.setFloat(i, (Float) value);
        } else if (value instanceof Double) {
            query.setDouble(i, (Double) value);
        } else if (value instanceof BigDecimal) {
            query.setBigDecimal(i, (BigDecimal) value);
        } else if (value instanceof Byte) {
            query.setByte(i, (Byte) value);
        } else if (value instanceof Calendar) {
            query.setCalendar(i, (Calendar) value);
        } else if (value instanceof Character) {
            query.setCharacter(i, (Character) value);
        } else if (value instanceof Timestamp) {
            query.setTimestamp(i, (Timestamp) value);
        } else if (value instanceof Date) {
            query.setDate(i, (Date) value);
        } else if (value instanceof Short) {
            query.setShort(i, (Short) value);
        } else {
            query.setParameter(i, value);
        }
    }

    /**
     * Por default, obtener un objeto devuelve un objeto inicializado. Para que
     * no sea asi hay que redefinir este metodo en las clases hijas.
     */
    public boolean mustBeInitialized() {
        // Subclasses return false to get back objects from load without calling initialize on
        // them.
        return true;
    }

    /**
     * load
     *
     * @param refClass
     * @param key
     */

    public Object load(Class refClass, Serializable key) throws HibernateException {
        Session s = null;
        s = getCurrentSession();
        // The loaded object is cast to Basic, so refClass must map to a Basic subclass or a
        // ClassCastException is thrown.
        Basic object = (Basic) load(refClass, key, s);
        if (object != null && mustBeInitialized()) {
            object.initialize();
        }
        return object;
    }

    public Object load(Class refClass, Serializable key, boolean chequeaIsNewSession) throws HibernateException {
        Session s = null;
        s = getCurrentSession();
        Basic object = (Basic) load(refClass, key, s);
        if (object != null && mustBeInitialized()) {
            object.initialize();
        }
        return object;
    }

    /**
     * Obtiene un objeto a partir de su id
     *
     * @param refClass Clase del objeto a obtener
     * @param key El id del objeto que estamos buscando
     * @param s La sesion de Hibernate en la cual trabajaremos
     * @return El objeto, o null si no hay un objeto con ese id
     * @throws HibernateException Si hay algun error de hibernate
     */
    public Object load(Class refClass, Serializable key, Session s) throws HibernateException {
        logger.debug("load");
        // preLoad and postLoad bracket the get on the same session and must stay paired around it.
        HibernateCacheModeHelper.preLoad(refClass, key, s);
        // get returns null when no row has this id, which is why the callers check for null before
        // initialize.
        Object result = s.get(refClass, key);
        HibernateCacheModeHelper.postLoad(s);
        return result;
    }

    /**
     * aplica los cambios a la base
     */
    public void flush() {
        Session s = getCurrentSession();
        s.flush();
        // Clear detaches every entity loaded in the session, so objects held before this call are
        // no longer tracked and lazy associations on them can no longer load through this session.
        s.clear();
    }

    /**
     * Save
     *
     * @param obj
     * @return El id del objeto, si se pudo guardar
     */

    public Serializable save(Object obj) throws HibernateException {
        Transaction t = null;
        Session s = null;
        try {
            s = getCurrentSession();
            t = s.getTransaction();
            Serializable rtn = save(obj, s);
            // The commit uses the transaction already attached to the session, so this works only
            // when the session has an active transaction.
            t.commit();
            return rtn;
        } catch (HibernateException e) {
            if (t != null) {
                t.rollback();
            }
            throw e;
        }

    }

    /**
     * Guarda el objeto indicado.
     *
     * @param obj El objeto a guardar
     * @param s La session de Hibernate en la cual trabajaremos
     * @return El id del objeto, si se pudo guardar
     * @throws HibernateException Si hubo algun error de hibernate
     */
    public Serializable save(Object obj, Session s) throws HibernateException {
        logger.debug("save");

        try {
            return s.save(obj);
        } catch (HibernateException he) {
            return tryToRepairNonUniqueObjectOrProxyWithTwoSessionsErrorsInSave(he, s, obj);
        }
    }

    /**
     * saveOrUpdate
     *
     * @param obj
     */

    public void saveOrUpdate(Object obj) throws HibernateException {
        Transaction t = null;
        Session s = null;
        try {
            s = getCurrentSession();
            t = s.getTransaction();
            // The flush mode is set on the session itself and stays in effect after this method
            // returns.
            s.setFlushMode(FlushMode.ALWAYS);
            // The instance returned by the repair is discarded here, so after a repair the
            // caller's obj is no longer the one the session tracks.
            saveOrUpdate(obj, s);
            t.commit();
        } catch (HibernateException e) {
            if (t != null) {
                t.rollback();
            }
            throw e;
        }

    }

    /**
     * Repara algunas situaciones de error de Hibernate.
     *
     * @param he El error de Hibernate
     * @param currentSession La sesion actual de Hibernate
     * @param obj El objeto que se esta guardando
     * @return El objeto asociado a la sesion luego de la reparacion
     */
    public static Object tryToRepairNonUniqueObjectOrProxyWithTwoSessionsErrorsInSaveOrUpdate(
            HibernateException he, Session currentSession, Object obj) {

        Object mergedObj = couldMerge(he, currentSession, obj);
        if (mergedObj == null) {
            // no pudo identificar y reparar el error, tiro la excepcion
            throw unrepairable(he, obj);
        }

        /* El objeto 'obj' con el que entro (que la capa superior todavia referencia!) queda detached,
         * y la instancia asociada a la sesion del guardado es 'mergedObj'.
         * Avisamos: cualquier cambio que la capa superior siga haciendo sobre 'obj' ya no se
         * guarda. */
        currentSession.saveOrUpdate(mergedObj);
        // Warns after the merged instance is attached so the log follows the replacement that
        // actually happened.
        avisarInstanciaReemplazada(obj);
        return mergedObj;
    }

    private static void avisarInstanciaReemplazada(Object obj) {
        STATIC_LOGGER.warn("Se reparo el guardado de " + classNameWithoutInitializing(obj)
                + " con un merge: la instancia recibida queda detached y la asociada a la sesion es otra. "
                + "Seguir usando la recibida rompe el guardado siguiente.");
    }

    /**
     * Es lo mismo que tryToRepairNonUniqueObjectOrProxyWithTwoSessionsErrorsInSaveOrUpdate,
     * salvo por el metodo de la sesion de hibernate a usar.
     */
    public static Serializable tryToRepairNonUniqueObjectOrProxyWithTwoSessionsErrorsInSave(
            HibernateException he, Session currentSession, Object obj) {

        Object mergedObj = couldMerge(he, currentSession, obj);
        if (mergedObj == null) {
            // no pudo identificar y reparar el error, tiro la excepcion
            throw unrepairable(he, obj);
        }

        // Ver nota en el tryToRepair...SaveOrUpdate: la instancia recibida queda detached
        // y se guarda 'mergedObj'.
        avisarInstanciaReemplazada(obj);
        // The session saves the merged instance and returns its id; obj is left detached.
        return currentSession.save(mergedObj);
    }

    /**
     * Logs and returns the same exception so the caller can write "throw unrepairable(...)" and
     * the compiler sees that branch ends.
     */
    private static HibernateException unrepairable(HibernateException he, Object obj) {
        STATIC_LOGGER.error("No se pudo reparar el error de Hibernate al grabar "
                + classNameWithoutInitializing(obj) + ". Se propaga para no perder la escritura.", he);
        return he;
    }

    private static String classNameWithoutInitializing(Object obj) {
        // The class is read without initializing a proxy, so logging cannot trigger a load or fail
        // when the proxy's session is closed.
        return obj == null ? "null" : HibernateProxyHelper.getClassWithoutInitializingProxy(obj).getName();
    }

    /**
     * Metodo que decide si es posible merge
     *
     * @param he excepcion que salto
     * @param currentSession esta sesion debe estar activa
     * @param obj objeto proxy
     * @return el objeto mergeado, o null si no corresponde el merge
     */
    private static Object couldMerge(HibernateException he, Session currentSession, Object obj) {
        // no posee informacion para decidir el merge
        if (he == null || currentSession == null || obj == null) {
            return null;
        }

        String mensaje = he.getMessage();

        // Only NonUniqueObjectException or the two-sessions messages are merged; any other
        // HibernateException gets null and is rethrown by the caller.
        if (!(he instanceof NonUniqueObjectException) && !esErrorDeDosSesionesAbiertas(mensaje)) {
            return null;
        }

        // si hubo el error, debo cambiar la instancia del objeto que tengo por
        // la que ya se encuentra en el caché de hibernate
        return currentSession.merge(obj);
    }

    /**
     * Metodo que informa si el mensaje corresponde al error de dos sesiones
     *
     * @param mensaje texto del error
     * @return true si el mensaje corresponde a ese error
     */
    private static boolean esErrorDeDosSesionesAbiertas(String mensaje) {
        // The two-sessions errors are recognised only by substring in the Hibernate message, so a
        // change in the message wording makes these errors unrepairable.
        if (mensaje == null || !(mensaje.contains(ERROR_ILLEGALLY_ATTEMPTED_TO_ASSOCIATE_A_PROXY_WITH_TWO_OPEN_SESSIONS)
                || mensaje.contains(ERROR_ILLEGAL_ATTEMPT_TO_ASSOCIATE_A_COLLECTION_WITH_TWO_OPEN_SESSIONS))) {
            return false;
        }
        return true;
    }

    /**
     * Guarda o actualiza todos los objetos no nulos contenidos en el vector
     *
     * @param _objs
     */

    public void saveOrUpdate(Vector _objs) throws HibernateException {
        Transaction t = null;
        Session s = null;
        try {
            s = getCurrentSession();
            s.setFlushMode(FlushMode.ALWAYS);
            t = s.getTransaction();
            // All non-null elements share one transaction, so a failure on any element rolls back
            // the ones before it.
            Iterator iter = _objs.iterator();
            while (iter.hasNext()) {
                Object obj = iter.next();
                if (obj != null) {
                    this.saveOrUpdate(obj, s);
                }
            }
            t.commit();
        } catch (HibernateException e) {
            if (t != null) {
                t.rollback();
            }
            throw e;
        }

    }

    /**
     * Guarda o actualiza todos los objetos contenidos en el vector objSave y
     * borra todos los contenidos en el vector objDelete
     *
     * @param objSave
     * @param objDelete
     */

    public void saveDelete(Vector objSave, Vector objDelete) throws HibernateException {
        Transaction t = null;
        Session s = null;
        try {
            s = getCurrentSession();
            s.setFlushMode(FlushMode.ALWAYS);
            t = s.getTransaction();
            // Saves run before deletes in the same transaction, and any HibernateException rolls
            // back both; null elements in either vector are skipped.
            Iterator iter = objSave.iterator();
            while (iter.hasNext()) {
                Object obj = iter.next();
                if (obj != null) {
                    this.saveOrUpdate(obj, s);
                }
            }
            iter = objDelete.iterator();
            while (iter.hasNext()) {
                Object obj = iter.next();
                if (obj != null) {
                    this.delete(obj, s);
                }
            }
            t.commit();
        } catch (HibernateException e) {
            if (t != null) {
                t.rollback();
            }
            throw e;
        }

    }

    /**
     * Guarda o actualiza el objeto indicado.
     *
     * @param obj El objeto a guardar u actualizar
     * @param s La sesion de Hibernate en la cual trabajaremos
     * @return El objeto con su id seteado, si se pudo guardar u actualizar
     * @throws HibernateException Si hubo algun error de hibernate
     */
    public Object saveOrUpdate(Object obj, Session s) throws HibernateException {
        logger.debug("saveOrUpdate");

        try {
            s.saveOrUpdate(obj);
            return obj;
        } catch (HibernateException he) {
            // After a repair the returned instance is not obj, so callers must continue with the
            // return value or their later changes are not saved.
            return tryToRepairNonUniqueObjectOrProxyWithTwoSessionsErrorsInSaveOrUpdate(he, s, obj);
        }
    }

    public void update(Object obj) throws HibernateException {
        Transaction t = null;
        Session s = null;
        try {
            s = getCurrentSession();
            t = s.getTransaction();
            update(obj, s);
            t.commit();
        } catch (HibernateException e) {
            if (t != null) {
                t.rollback();
            }
            throw e;
        }

    }

    /**
     * Actualiza el objeto indicado.
     *
     * @param obj El objeto a actualizar
     * @throws HibernateException Si hubo algun error de hibernate
     */
    public void update(Object obj, Session s) throws HibernateException {
        logger.debug("update");
        s.update(obj);
    }

    /**
     * delete
     *
     * @param obj
     */

    public void delete(Object obj) throws HibernateException {
        Transaction t = null;
        Session s = null;
        try {
            s = getCurrentSession();
            s.setFlushMode(FlushMode.ALWAYS);
            t = s.getTransaction();
            delete(obj, s);
            t.commit();
        } catch (HibernateException e) {
            if (t != null) {
                t.rollback();
            }
            throw e;
        }
    }

    /**
     * Borra todos los objetos no nulos contenidos en el vector
     *
     * @param _objs
     */

    public void delete(Vector _objs) throws HibernateException {
        Transaction t = null;
        Session s = null;
        try {
            s = getCurrentSession();
            s.setFlushMode(FlushMode.ALWAYS);
            t = s.getTransaction();
            // Null elements are skipped and the deletes commit together or are all rolled back.
            Iterator iter = _objs.iterator();
            while (iter.hasNext()) {
                Object obj = iter.next();
                if (obj != null) {
                    this.delete(obj, s);
                }

            }
            t.commit();
        } catch (HibernateException e) {
            if (t != null) {
                t.rollback();
            }
            throw e;
        }

    }

    /**
     * Elimina el objeto indicado.
     *
     * @param obj El objeto a eliminar
     * @param s La sesion de Hibernate en la cual trabajaremos
     * @throws HibernateException Si hubo algun error de hibernate
     */
    public void delete(Object obj, Session s) throws HibernateException {
        logger.debug("delete");
        s.delete(obj);
    }

    /**
     * Refresca el estado del objeto con la base de datos
     *
     * @param obj el objeto a refresh
     */
    public void refresh(Object obj, Session s) throws HibernateException {
        s.refresh(obj);
    }

    /**
     * Manipula el resultado del listado
     * para poder encontrar el nodo mas alto
     * @param l la lista a limpiar
     * @return la lista con los elementos no-nodos-mas-altos eliminados
     */
    protected List limpiarNodosMasAltos(List l) {
        // Keeps only elements whose control value equals the first element's value, comparing
        // every element against the first, not its neighbour. Example: control values A, A, B, A
        // leave A, A, A. If the first value is null, the next non-null value becomes the reference
        // and the null element is kept.
        String jerarAnt = null;
        Iterator it = l.iterator();
        while (it.hasNext()) {
            Object ce = it.next();

            String jerar = getNodoCorteControl(ce);

            if (jerarAnt == null) {
                jerarAnt = jerar;
            }
            if (jerarAnt != null && !jerarAnt.equals(jerar)) {
                // The list is changed in place, so it must support Iterator.remove.
                it.remove();
            }
        }
        return l;
    }

    /**
     * Devuelve el valor de corte de control del elemento; por defecto el
     * propio elemento. Las clases hijas pueden redefinirlo.
     */
    protected String getNodoCorteControl(Object obj) {
        // The default casts the element, so with this default every element must be a String or a
        // ClassCastException is thrown.
        return (String) obj;
    }

    /**
     * Inicializa los elementos del listado
     *
     * @param l listado de elementos a inicializar
     */
    public void inicializar(Iterable l) throws HibernateException {
        Iterator iter = l.iterator();
        while (iter.hasNext()) {
            // Every element must be a non-null Basic; a null throws NullPointerException and
            // another type throws ClassCastException.
            Basic obj = (Basic) iter.next();
            obj.initialize();
        }
    }

    /**
     * Mergea el objeto en la sesion actual.
     *
     * @param object objeto a guardar || actualizar.
     * @return objeto Guardado
     */
    public Object merge(Object object) {
        // The argument is not attached; the returned instance is the one the session manages and
        // the only one whose later changes are tracked.
        return getCurrentSession().merge(object);
    }
}

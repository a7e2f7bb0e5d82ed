package com.brinovik.common.dao;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Read-only queries for entities of type E keyed by K. Overloads taking activo decide whether rows
 * marked as deleted are included, as the find documentation describes.
 */
public interface BaseImmutableDAO<K extends Serializable, E> extends BaseDAO {

    /**
     * Find the entity for the given id.
     */
    public E findById(K id);

    /**
     * Varargs form. Calling it with no arguments passes an empty array.
     */
    public List<E> findByIds(K... id);

    public List<E> findByIds(Collection<K> ids);

    /**
     * Busca los Basics correspondientes a los IDs de objetos
     * @param ids La lista de IDs para buascar
     * @param sort La propiedad por la que se desea ordenar, puede ser null
     * @param asc true si el orden es ascendente, false para descendente
     * @return una lista de objetos Basic
     */
    public List<E> findByIds(Collection<K> ids, String sort, boolean asc);

    /**
     * Adds an alias parameter to the sorted form above.
     */
    public List<E> findByIds(Collection<K> ids, String sort, boolean asc, String alias);

    /**
     * Return all objects related to the implementation of this DAO with the given discriminator name.
     */
    public List<E> findByName(String name);

    /**
     * Return all objects related to the implementation of this DAO with the given discriminator name.
     */
    public List<E> findByName(boolean activo, String name);

    /**
     * excluirId is an extra Long filter that is independent of K.
     */
    public List<E> findByName(boolean activo, String name, Long excluirId);

    public List<E> findByNameLike(String name);

    public List<E> findByNameLike(boolean activo, String name, Map<String, Object> criterios);

    public List<E> findByNameIlike(boolean activo, String name, Map<String, Object> criterios);

    /**
     * Returns only ids, sorted by sortProperty in the given direction, so callers can page or
     * fetch the entities later.
     */
    public List<Long> findIdsByNameIlike(String name, Map<String, Object> criterios, String sortProperty, boolean sortAscending);

    /**
     * Returns ids for one property reached through alias. The distinct and incluirVacios flags are
     * passed explicitly on every call.
     */
    public List<Long> findIdsByProperty(String alias, String property, Map<String, Object> criterios, String sort, boolean asc, boolean distinct, boolean incluirVacios);

    /**
     * Te devuelve lista de IDs
     * @param criterios
     * @param expresion Podes poner "*" y cuando lo pongas lo volamos para reemplazarlo por: "\"+%+\"%\"+%+\""
     * @param nullFirst
     * @return
     */
    public List<Long> findIdsByExpression(Map<String, Object> criterios, String expresion, boolean nullFirst);

    /**
     * Te devuelve lista de IDs
     * @param criterios
     * @param expresion Podes poner "*" y cuando lo pongas lo volamos para reemplazarlo por: "\"+%+\"%\"+%+\""
     * @param nullFirst
     * @param excludeId
     * @return
     */
    public List<Long> findIdsByExpression(Map<String, Object> criterios, String expresion, boolean nullFirst, Long excludeId);

    /**
     * Same as findByName with excluirId, but with the like match.
     */
    public List<E> findByNameLike(boolean activo, String name, Long excluirId);

    /**
     * Get An entity based on it's restriction in a SQL way, like: "atributo1='valor1' AND atributo2='valor2'," this executes an sql
     * @param sqlRestriction the string of restrictions for this sql
     * @param params the parameters needed for this sql...
     * @return A list of the entity objects filtered with the restrictions
     */
    public List<E> findBySQLRestriction(String sqlRestriction, Object... params);

    /**
     * Same restriction form as above, plus the activo filter.
     */
    public List<E> findBySQLRestriction(boolean activo, String sqlRestriction, Object... params);

    public Iterator<E> iterate();

    public List<E> list();

    public List<E> list(boolean activo);

    public List<E> list(String sort, boolean asc);

    /**
     * sort and asc are read as pairs, so asc at a given index is the direction of sort at that
     * index.
     */
    public List<E> list(String[] sort, boolean[] asc);

    public List<E> list(boolean activo, String sort, boolean asc);

    public List<E> list(boolean activo, String[] sort, boolean[] asc);

    /**
     * Returns a JDBC ResultSet on the caller's connection. The caller owns it and must close it.
     */
    public ResultSet listTable(Connection con, String schema, String SQL, String whereCl, Object... params);

    /**
     * Obtiene el objeto Class de la implementacion del DAO.
     */
    public Class<E> getPersistentClass();

    /**
     * Single-criterion shortcut for the map-based find.
     */
    public List<E> find(String criterio, Object valor);

    public List<E> find(String criterio, Object valor, String sort, boolean asc);

    public List<E> find(String criterio, Object valor, String[] sort, boolean[] asc);

    /**
     * Devuelve la lista de objeto PROXYFICADOS (no se puede castear a las clases correspondientes)
     * para obtener esa lista se debe usar A MANO el metodo Hibernate.getClass(obj) asi: <pre>
     * List<E> lista = find(memento);
     * for(E a : lista){
     *     Class<? extends E> klass = (Class<? extends TipoBasic>)Hibernate.getClass(a);
     *     a = session.get(klass, a.getId());
     * }
     * @param criterios Atributos String: ", pueden buscarse por valores parciales, ej: "atributo1" => "val"
     * asocia MUCHOS a MUCHOS : "atributo2.id" => 1,2,...,30
     * asocia UNO a MUCHOS : "atributo3.id" => 1
     * asocia MUCHOS a UNO (son null safe): "atributo4.id" => 1
     * @return lista de Basic que cumplen con esos criterios
     * </pre>
     */
    public List<E> find(Map<String, Object> criterios);

    /**
     * Devuelve la lista de objeto PROXYFICADOS (no se puede castear a las clases correspondientes)
     * para obtener esa lista se debe usar A MANO el metodo Hibernate.getClass(obj) asi: <pre>
     * List<E> lista = find(memento);
     * for(E a : lista){
     *     Class<? extends E> klass = (Class<? extends TipoBasic>)Hibernate.getClass(a);
     *     a = session.get(klass, a.getId());
     * }
     * @param activo indica si se deben incluir los objetos "marcados como borrado" que no deberían aparecer al usuario.
     * @param criterios Atributos String: "%val%", asocia MUCHOS a MUCHOS : "atributo2.id" => 1,2,...,30, asocia UNO a MUCHOS : "atributo3.id" => 1, asocia MUCHOS a UNO (son null safe): "atributo4.id" => 1
     * @return lista de Basic que cumplen con esos criterios
     * </pre>
     */
    public List<E> find(boolean activo, Map<String, Object> criterios);


    /**
     * Busca un objeto puntual con esos criterios, o null si no hay alguno con esa caracteristica
     * @param criterios
     * @return el objeto de ézta Clase buscado o lanza error si hay más de uno!
     */
    public E findUnique(Map<String, Object> criterios);

    public List<E> find(Map<String, Object> criterio, String sort, boolean asc);

    public List<E> find(Map<String, Object> criterio, String[] sort, boolean[] asc);

    public List<E> find(boolean activo, Map<String, Object> criterio, String sort, boolean asc);

    /**
     * first and max select one page of the sorted result.
     */
    public List<E> find(Map<String, Object> criterios, String sort, boolean asc,int first, int max);

    /**
     * The result type is List<? extends E>, so elements may be subclasses and callers cannot add
     * to the list.
     */
    public List<? extends E> find(Map<String, Object> criterios, String campoFecha, Calendar dateInicio, Calendar dateFin);

    public List<? extends E> find(boolean activo, Map<String, Object> criterios, String campoFecha, Calendar dateInicio, Calendar dateFin);

    public List<E> find(Map<String, Object> criterios, String campoFecha, Calendar dateInicio, Calendar dateFin, String sort, boolean asc);

    public List<E> find(boolean activo, Map<String, Object> criterios, String campoFecha, Calendar dateInicio, Calendar dateFin, String sort, boolean asc);

    /**
     * Cuando se tiene una clase con subclases (discriminatorColumn) este metodo solo debe ser llamado desde la instancia de la clase
     * (la query es 'from self.persistentClass', no esta preparado para la base, soltaría un error para una instancia de subclase)
     * @return El valor de discriminator para esta en particular
     */
    public String getCurrentDiscriminatorValue();

    /**
     * S is bound to E, so only subclasses of this DAO's type are accepted.
     */
    public <S extends E> String getCurrentDiscriminatorValue(Class<S> persistentClass);

    /**
     * Preferir el equivalente con cast usando getClassFromDiscriminator
     */
    public E getClassNewInstanceFromDiscriminator(Object discriminatorValue)
    throws Exception;

    /**
     * Devuelve la clase correspondiente a ese discriminador, hay casos de instancias con discriminator preparado
     * para herencia (de clases de FT) pero que no tienen restricción de subclases y entonces estas queries revientan,
     * entonces preparamos este método para esos casos y nada más.
     * @param discriminatorValue El discriminatorValue de la tabla
     * @return La clase que a la que tendría que poder castear la instancia completa.
     */
    public Class<E> getClassFromDiscriminator(Object discriminatorValue)
    throws Exception;

    /**
     * @return Obtiene el discriminator de la subclase que completa la instancia con sub-instancia...
     * @throws Exception en caso de error
     */
    public String getDiscriminator()
    throws Exception;

    /**
     * Cuando se tiene una clase con subclases (discriminatorColumn) este metodo expresa a que subclases les pertenecen
     * estas instancias, ó sea lo puede usar la base datos.
     * @param persistentClass La clase con discriminator "preparado" que va aser utilizada
     * @return el valor de discriminator para esta query en particular
     */
    public <S extends E> String getDiscriminatorFromSubclass(Class<S> persistentClass)
    throws Exception;

    /**
     * Generic in T rather than E, so any object can be passed. The result is returned as T.
     */
    public <T> T merge(T o);


    /*****************************************************************************************
     ****************************************************************************************
     ***************************BASICO PAGINADO EN SERVER************************************
     ****************************************************************************************
     ****************************************************************************************/

    /**
     * Set maximum number of rows and (re)execute query
     * @param maxResults Max number of instances to retrieve
     */
    public void setMaxRows(int maxResults);



    /**
     *
     * @return Get max number of rows
     */
    public int getMaxRows();


    /**
     * Set first row to retrieve and (re)execute query
     * @param firstResult Position of first instance to retrieve
     */
    public void setFirstRow(int firstResult);


    /**
     *
     * @return Get number of first row
     */
    public int getFirstRow();



    /**
     * subCriteria is a raw Class, hence the suppressed warning on the parameter.
     */
    public List<E> findByCriteriaAndSubCriteriaParams(Map<String, Object> conditions, @SuppressWarnings("rawtypes") Class subCriteria,
            String subCriteriaAlias, String subCriteriaAliasAndCriteria);

}

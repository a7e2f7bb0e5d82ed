/*
 * Extends the read-only DAO contract for key K and entity E with writes: saving and deleting one
 * entity, a collection or an id, plus session control through flush, refresh, evict and clear.
 */
package com.brinovik.common.dao;

import java.io.Serializable;
import java.util.Collection;

public interface BaseMutableDAO<K extends Serializable, E> extends BaseImmutableDAO<K, E> {

    /**
     * Make an instance persistent.
     *
     * @param e
     */
    public void save(E e);

    public void save(E e, boolean skipValidations);

    public void save(Collection<? extends E> e);

    /**
     * The additional-object methods take an untyped collection, so they are not limited to E.
     */
    public void saveAditionalObjects(Collection<?> entities);

    public void delete(E e);

    public void delete(Collection<? extends E> objects);

    public void deleteById(K id);

    public void deleteAditionalObjects(Collection<?> entities);

    public void flush();

    public void refresh(Object e);

    public void evict(Object entity);

    public void clear();

}

/*
 * Extends the read-only contract with writes: saving one or many entities, with an optional
 * cascade, deleting by object, collection or id, and the session operations flush, evict, refresh
 * and clear.
 */
package com.brinovik.ftweb.domain.manager;

import com.ia.wf.forms.ValidationException;

import java.util.Collection;

public interface IBasicManager<T> extends IBasicReadOnlyManager<T> {

    void save(T obj) throws ValidationException;

    void save(T obj, boolean cascade) throws ValidationException;

    void save(Collection<? extends T> lista) throws ValidationException;

    void delete(T obj);

    void delete(Collection<? extends T> col);

    void deleteById(Long objId);

    void flush();

    void evict(Object obj);

    void refresh(T obj);

    void clear();
}

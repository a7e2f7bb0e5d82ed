/*
 * Contract for creating, loading, saving, deleting and querying objects of a kind selected by a
 * ref argument: createExisting takes a key map, find a filter map, getAllByIds an id collection.
 * Every method except finish declares UnknownObjectException besides Exception.
 */
package com.ia.wf.services;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface IObjectManager {

    public Object createVirgin(Object ref) throws UnknownObjectException, Exception;

    public Object createExisting(Object ref, Map key) throws UnknownObjectException, Exception;

    public void save(Object ref, Object object) throws UnknownObjectException, Exception;

    public void delete(Object ref, Object object) throws UnknownObjectException, Exception;

    public List getAll(Object ref) throws UnknownObjectException, Exception;

    public List getAllByIds(Object ref, Collection ids) throws UnknownObjectException, Exception;

    public List find(Object ref, Map filter) throws UnknownObjectException, Exception;

    public void finish(Object reference) throws Exception;

}

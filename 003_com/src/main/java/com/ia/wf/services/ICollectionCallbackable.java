package com.ia.wf.services;

import java.util.Collection;

/**
 * <pre>
 * Recibe las novedades de las colecciones envueltas por CollectionCallBackWrapper.
 * </pre>
 */
public interface ICollectionCallbackable {
    /**
     * Called before the change. _element is null for clear, and the argument collection for bulk
     * actions.
     */
    void collectionEvent(Collection _eventSource, Object _element, String _action);

    boolean isDirty(String collectionName);

    void setDirty(String collectionName, boolean dirty);
}

/*
 * Decorates a collection so that each mutating call (add, remove, addAll, removeAll, retainAll,
 * clear) first reports an event name and its element or argument collection to an
 * ICollectionCallbackable owner, then delegates. Queries, size and iterator go straight to the
 * wrapped collection. Dirty flags live in the owner and are only forwarded. Declaring Set adds no
 * uniqueness check; that depends on the wrapped collection.
 */
package com.ia.wf.services;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * <pre>
 * Wrapper para retornar una colección vía la capa de callback implementado en la entidad donde se recibe.
 * </pre>
 */
public class CollectionCallBackWrapper implements Collection, Set {

    public static final String	ADD_EVENT		= "add";
    public static final String	REMOVE_EVENT	= "remove";
    public static final String	ADD_ALL_EVENT	= "addAll";
    public static final String	REMOVE_ALL_EVENT	= "removeAll";
    public static final String	RETAIN_ALL_EVENT	= "retainAll";
    public static final String	CLEAR_EVENT		= "clear";
    /**
     * Must be set before any mutating call, since every callback dereferences it.
     */
    ICollectionCallbackable		bean;

    Collection					wrapee;

    /**
     * An existing wrapper is returned with its own owner, so the bean passed here is ignored and
     * wrappers never nest.
     */
    public static CollectionCallBackWrapper CollectionCallBackWrapperFactory(Collection wrapee, ICollectionCallbackable bean) {
        if (wrapee instanceof CollectionCallBackWrapper)
            return (CollectionCallBackWrapper) wrapee;
        else
            return new CollectionCallBackWrapper(wrapee, bean);
    }

    public CollectionCallBackWrapper(Collection wrapee, ICollectionCallbackable bean) {
        super();
        this.wrapee = wrapee;
        this.bean = bean;

    }

    public ICollectionCallbackable getBean() {
        return bean;
    }

    public void setBean(ICollectionCallbackable bean) {
        this.bean = bean;
    }

    public Collection getWrapee() {
        return wrapee;
    }

    public void setWrapee(Collection wrapee) {
        this.wrapee = wrapee;
    }

    /**
     * Events without an element, such as clear, report null as the element.
     */
    private void callback(String string) {
        bean.collectionEvent(wrapee, null, string);

    }

    private void callback(String string, Object obj) {
        bean.collectionEvent(wrapee, obj, string);

    }

    public int size() {
        return wrapee.size();
    }

    public void clear() {
        callback(CLEAR_EVENT); // debe llamarse antes...
        wrapee.clear();

    }

    public boolean isEmpty() {
        return wrapee.isEmpty();
    }

    public Object[] toArray() {
        return wrapee.toArray();
    }

    public boolean add(Object o) {
        // Because the owner is notified first, it sees the collection before the change, and if
        // the callback throws the collection is left untouched.
        callback(ADD_EVENT, o); // debe llamarse antes...
        return wrapee.add(o);
    }

    public boolean contains(Object o) {
        return wrapee.contains(o);
    }

    public boolean remove(Object o) {
        callback(REMOVE_EVENT, o); // debe llamarse antes...
        return wrapee.remove(o);
    }

    public boolean addAll(Collection c) {
        callback(ADD_ALL_EVENT, c); // debe llamarse antes...
        return wrapee.addAll(c);
    }

    public boolean containsAll(Collection c) {
        return wrapee.containsAll(c);
    }

    public boolean removeAll(Collection c) {
        callback(REMOVE_ALL_EVENT, c); // debe llamarse antes...
        return wrapee.removeAll(c);
    }

    public boolean retainAll(Collection c) {
        callback(RETAIN_ALL_EVENT, c); // debe llamarse antes...
        return wrapee.retainAll(c);
    }

    public Iterator iterator() {
        // Removing through this iterator changes the collection without any callback.
        return wrapee.iterator();
    }

    public Object[] toArray(Object[] a) {
        return wrapee.toArray(a);
    }

    public boolean isDirty(String collectionName) {
        return bean.isDirty(collectionName);
    }

    public void setDirty(String collectionName, boolean dirty) {
        bean.setDirty(collectionName, dirty);
    }

}

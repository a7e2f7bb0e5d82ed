/*
 * Stores values in one shared map whose keys join a caller key with a session number, so each
 * caller's items stay apart. getSessionNumber hands out the numbers; getItem and putItem read and
 * write one entry under a read-write lock. getEntriesFromCurrentSession and clearSession find a
 * session's entries by key suffix.
 */
package com.brinovik.common.utils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class GenericConcurrentCache<T> {
    private final Map<String, T> cache= new ConcurrentHashMap<>();
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    private int sessionCounter = 0;

    public GenericConcurrentCache() {
	}

    /**
     * Numbers count up from 0; when the counter reaches Integer.MAX_VALUE it resets, so 0 is
     * returned again and MAX_VALUE is never handed out.
     */
    public int getSessionNumber() {
    	synchronized (this) {
    		if(sessionCounter == Integer.MAX_VALUE)
    			sessionCounter = 0;
    		return sessionCounter++;
    	}
    }
    
    public T getItem(int sessionNumber, String key) {
        lock.readLock().lock();
        try {
        	// The key and session number are joined with "_"; the suffix predicate below depends
        	// on this layout.
        	String cacheKey = key + "_" + sessionNumber; 
            return cache.get(cacheKey);
        } finally {
            lock.readLock().unlock();
        }
    }    

    public void putItem(int sessionNumber, String key, T value) {
        lock.writeLock().lock();
        try {
        	String cacheKey = key + "_" + sessionNumber; 
            cache.put(cacheKey, value);
        } finally {
            lock.writeLock().unlock();
        }
    }   

    public List<Map.Entry<String, T>> getEntriesFromCurrentSession(int sessionNumber) {
        lock.writeLock().lock();
        try {
            return filterEntriesFromCurrentSession(sessionNumber);
        } finally {
            lock.writeLock().unlock();
        }
    }    

    public void clearSession(int sessionNumber) {
        lock.writeLock().lock();
        try {
        	List<Map.Entry<String, T>> entryList = filterEntriesFromCurrentSession(sessionNumber);
            // Collection values are emptied before removal, so any caller still holding one also
            // sees it empty.
            entryList.forEach(e -> {
            	if(e.getValue() instanceof Collection<?>) 
            		((Collection<?>)e.getValue()).clear();
            });
            cache.entrySet().removeIf(predicateIsFromCurrentSession(sessionNumber));
        } finally {
            lock.writeLock().unlock();
        }
    }    

	private List<Map.Entry<String, T>> filterEntriesFromCurrentSession(int sessionNumber) {
		List<Map.Entry<String, T>> result = cache.entrySet().stream()
		        .filter(predicateIsFromCurrentSession(sessionNumber))
		        .collect(Collectors.toList());
		return result;
	}       

	private Predicate<Map.Entry<String, T>> predicateIsFromCurrentSession(int sessionNumber) {
		// For session 7 the suffix is "_7": "orders_7" matches, but "orders_17" does not.
		String cacheKeySuffix = "_" + sessionNumber;
		return e -> e.getKey().endsWith(cacheKeySuffix);
	}        
}

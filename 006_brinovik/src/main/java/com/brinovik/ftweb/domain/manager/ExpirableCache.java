/*
 * Keeps values along with the time each was put, and treats an entry as expired once more than
 * lifeTime milliseconds have passed since then. Two maps, one of values and one of creation
 * timestamps, are kept in step by key. get and containsKey check expiry when called, and
 * cleanExpired sweeps every entry. entrySet, values and keys return the value map's live views
 * unfiltered, so expired entries still appear there until they are removed.
 */
package com.brinovik.ftweb.domain.manager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Estrucutura que almacena un tiempo de vida asociado a cada elemento.
 * No posee una tarea de limpieza automática, es por lo tanto el usuario quien debe decidir si y cuando eliminar las entradas vencidas.
 * Tampoco evita problemas de concurrencia, queda a cargo del usuario
 *
 */
public class ExpirableCache<K, V> {
    private final long lifeTime;
    private final Map<K, V> cache;
    private final Map<K, Long> creationTimeMap;

    public ExpirableCache(long lifeTime) {
        this.lifeTime = lifeTime;
        this.cache = new HashMap();
        this.creationTimeMap = new HashMap();
    }

    public ExpirableCache(long lifeTime, Map<K, V> cache, Map<K, Long> creationTimeMap) {
        this.lifeTime = lifeTime;
        this.cache = cache;
        this.creationTimeMap = creationTimeMap;
    }

    public void put(K key, V value) {
        cache.put(key, value);
        // Putting a key again resets its timestamp, which restarts its lifetime.
        creationTimeMap.put(key, System.currentTimeMillis());
    }

    public V remove(K key) {
        // Goes through get, so an expired entry returns null here; the entry is removed either
        // way.
        V v = get(key);
        cache.remove(key);
        creationTimeMap.remove(key);
        return v;
    }

    public V get(K key) {
        Long creationTime = creationTimeMap.get(key);
        // Example: with lifeTime 1000 and a put at t=5000, the entry is still live at 6000 because
        // the test is strictly greater, and at 6001 it is dropped and null is returned. A key with
        // no timestamp skips the check and falls through to the plain lookup.
        if (creationTime != null && System.currentTimeMillis() > creationTime + lifeTime) {
            cache.remove(key);
            creationTimeMap.remove(key);
            return null;
        }
        return cache.get(key);
    }

    public boolean containsKey(K key) {
        Long creationTime = creationTimeMap.get(key);
        // Unlike get, this reports expiry without removing the entry.
        if (creationTime != null && System.currentTimeMillis() > creationTime + lifeTime) {
            return false;
        } else {
            return cache.containsKey(key);
        }
    }

    public void cleanExpired() {
        long currentTime = System.currentTimeMillis();
        Iterator<Map.Entry<K, Long>> entries = creationTimeMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<K, Long> entry = entries.next();
            if (currentTime > entry.getValue() + lifeTime) {
                cache.remove(entry.getKey());
                // Removes through the iterator, so the timestamp map can change during the loop
                // without a ConcurrentModificationException.
                entries.remove();
            }
        }
    }

    public Set<Map.Entry<K, V>> entrySet() {
        return cache.entrySet();
    }

    public Collection<V> values() {
        return cache.values();
    }

    public Set<K> keys() {
        return cache.keySet();
    }
}

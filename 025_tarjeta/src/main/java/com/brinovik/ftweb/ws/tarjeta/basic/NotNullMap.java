/*
 * Wraps another AbstractMap and hands storage to it. put refuses a null key or value, and get
 * throws KeyNotInMapException when the wrapped map lacks the key. entrySet returns the wrapped
 * map's own entry set, so inherited AbstractMap methods such as size and containsKey see the same
 * entries.
 */
package com.brinovik.ftweb.ws.tarjeta.basic;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

public class NotNullMap<MapObject,K,V> extends AbstractMap<K,V> implements Map<K,V> {

	protected AbstractMap<K,V> mapImplementation;
	
	public <C extends AbstractMap<K,V>> NotNullMap(C mapObject) throws Exception{
		mapImplementation = mapObject; 
	}
	
	@Override
	public V put(K key, V value) {
		if ( ( key == null ) || ( value == null ) )
			throw new PuttingNullValueOrKeyException( "null key or value" + "key = " + key + " value = " + value );
		return mapImplementation.put(key, value);
	}
	
	@Override
	public V get(Object key) {
		if ( !this.mapImplementation.containsKey(key) )
			throw new KeyNotInMapException( "trying to access a null key: "+key.toString() );
		return this.mapImplementation.get(key);
	}

	@Override
	public Set<java.util.Map.Entry<K, V>> entrySet() {
		return mapImplementation.entrySet();
	}
	
	/**
	 * No copia ninguna entrada: sólo se admite agregar entradas desde otro
	 * mapa mediante {@link #putAll(NotNullMap)}.
	 */
	@Override
	public void putAll( Map<? extends K, ? extends V> m ) {
		if ( NotNullMap.class.isInstance(m) ) 
			return;
	}
	
	public void putAll( NotNullMap<? extends MapObject,? extends K, ? extends V> anotherNNM ){
		// Copies the other map's backing entries straight into this backing map, so this path does
		// not go through put and its null checks.
		this.mapImplementation.putAll(anotherNNM.mapImplementation);
	}

}

package com.brinovik.ftpos.plugin.compras.model;

/**
 * An option shown in the compras selection dialogs: the text the user picks (key) and what that
 * choice runs (value), usually the helper {@link java.lang.reflect.Method} to invoke.
 */
public class KeyValuePair<K, V> {

	private final K key;
	private final V value;

	public KeyValuePair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}
}

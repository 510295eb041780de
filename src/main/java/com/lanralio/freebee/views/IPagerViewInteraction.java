/*
 * Generic contract for storing a value under a key and reading it back.
 */
package com.lanralio.freebee.views;

public interface IPagerViewInteraction<K, V> {
	public void set(K key, V value);

	public V get(K key);
}

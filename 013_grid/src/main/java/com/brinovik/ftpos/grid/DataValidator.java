/*
 * Validation contract: validate takes a data value with its row and answers a boolean.
 */
package com.brinovik.ftpos.grid;

public interface DataValidator<K> {
	boolean validate(Object data, K row);
}

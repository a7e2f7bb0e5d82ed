/*
 * Single-method contract that supplies a label string through getLabel.
 */
package com.brinovik.ftpos.grid;

public interface ColumnLabel {
	String getLabel();
}

/*
 * Lists the horizontal alignments a grid cell can take, in left-to-right order.
 */
package com.brinovik.ftpos.grid.model;

public enum ZHorizontalAlignmentEnum {
	LEFT, CENTER, RIGHT;
}

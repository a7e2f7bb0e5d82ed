/*
 * Lists the vertical alignments a grid cell can take, in top-to-bottom order.
 */
package com.brinovik.ftpos.grid.model;

public enum ZVerticalAlignmentEnum {
	TOP, MIDDLE, BOTTOM;
}

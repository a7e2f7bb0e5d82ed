/*
 * Grid-row event that carries no row: its source is null.
 */
package com.brinovik.ftpos.plugin.ventas.convenio.event;

public class ConvenioViewAddBlankRow extends ConvenioViewGridRowEvent {

	public ConvenioViewAddBlankRow() {
		super(null);
	}
}

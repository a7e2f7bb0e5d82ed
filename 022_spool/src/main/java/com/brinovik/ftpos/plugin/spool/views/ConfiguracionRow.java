/*
 * Wraps one DispositivoPlantilla as a grid row, exposing its device, value type and template, and
 * records whether the template was changed through the row. Ordering is delegated to
 * DispositivoPlantilla.comparator, which is what Arrays.sort uses when ConfiguracionGridHelper
 * orders its rows.
 */
package com.brinovik.ftpos.plugin.spool.views;

import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.spool.DispositivoPlantilla;
import com.brinovik.ftweb.spool.Plantilla;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.util.Comparator;

@Grid
public class ConfiguracionRow implements Comparable<ConfiguracionRow> {

	private DispositivoPlantilla dispositivoPlantilla;
	/**
	 * Set by setPlantilla and cleared only when a new DispositivoPlantilla is assigned.
	 */
	private boolean isDirty = false;

	public ConfiguracionRow(DispositivoPlantilla dp) {
		this.dispositivoPlantilla = dp;
	}

	/**
	 * Leaves the wrapped object null. Every getter delegates to it, so setDispositivoPlantilla
	 * must be called before use.
	 */
	public ConfiguracionRow() {}

	public void setDispositivoPlantilla(DispositivoPlantilla dispositivoPlantilla) {
		this.dispositivoPlantilla = dispositivoPlantilla;
		this.isDirty = false;
	}

	public DispositivoPlantilla getDispositivoPlantilla() {
		return this.dispositivoPlantilla;
	}

	public boolean isDirty() {
		return isDirty;
	}

	public Plantilla getPlantilla() {
		return this.dispositivoPlantilla.getPlantilla();
	}

	public void setPlantilla(Plantilla plantilla) {
		this.dispositivoPlantilla.setPlantilla(plantilla);
		this.isDirty = true;
	}

	public Dispositivo getDispositivo() {
		return this.dispositivoPlantilla.getDispositivo();
	}

	public TipoValorBase getTipoValor() {
		return this.dispositivoPlantilla.getTipoValor();
	}

	public static Comparator<ConfiguracionRow> comparator = new Comparator<ConfiguracionRow>() {

		@Override
		public int compare(ConfiguracionRow o1, ConfiguracionRow o2) {
			return DispositivoPlantilla.comparator.compare(o1.getDispositivoPlantilla(), o2.getDispositivoPlantilla());
		}
	};

	@Override
	public int compareTo(ConfiguracionRow arg) {
		return ConfiguracionRow.comparator.compare(this, arg);
	}

}

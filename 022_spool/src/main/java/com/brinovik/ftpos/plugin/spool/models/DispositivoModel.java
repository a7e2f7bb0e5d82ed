/*
 * Turns a device list into display rows and rebuilds them from scratch each time the list is set.
 */
package com.brinovik.ftpos.plugin.spool.models;

import com.brinovik.ftpos.plugin.spool.views.DispositivoRow;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DispositivoModel {
    private transient Logger logger = Logger.getLogger(DispositivoModel.class);
	
	private List<Dispositivo> dispositivos;
	private final List<DispositivoRow> rows = new ArrayList<DispositivoRow>();

	public void setDispositivos(List<Dispositivo> dispositivos) {
		this.dispositivos = dispositivos;
		rows.clear();
		for (Dispositivo d : dispositivos) {
			try {
				rows.add(new DispositivoRow(d));
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	public List<Dispositivo> getDispositivos() {
		return dispositivos;
	}

	/**
	 * Returns the live list, which the next setDispositivos clears and refills.
	 */
	public List<DispositivoRow> getRows() {
		return rows;
	}
}

/*
 * Keeps the ImpressoraECF list and a matching list of ECFRow built from it, for the grid in
 * ECFView.
 */
package com.brinovik.ftpos.plugin.menufiscal.models;

import com.brinovik.ftpos.plugin.menufiscal.views.ECFRow;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ImpressoraECF;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ImpressoraECFModel {
	private transient Logger logger = Logger.getLogger(ImpressoraECFModel.class);
	private List<ImpressoraECF> ecfs;
	/**
	 * Final, so every caller of getRows holds the same list and sees each rebuild made by setEcfs.
	 */
	private final List<ECFRow> rows = new ArrayList<ECFRow>();
	
	public void setEcfs(List<ImpressoraECF> ecfs) {
		this.ecfs = ecfs;
		// Rows are rebuilt from scratch; a null list leaves them empty and then throws at the
		// loop.
		rows.clear();
		for (ImpressoraECF ecf : ecfs) {
			try {
				this.rows.add(new ECFRow(ecf));
			} catch (Exception e) {
				// A printer whose row can't be built is logged and skipped, so rows may be shorter
				// than ecfs.
				logger.error(e.getMessage(),e);
			}
		}
		
	}
	public List<ImpressoraECF> getEcfs() {
		return ecfs;
	}
	public List<ECFRow> getRows() {
		return rows;
	}

}

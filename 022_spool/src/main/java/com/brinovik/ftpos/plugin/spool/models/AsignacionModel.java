/*
 * Keeps one grid row per device-to-sale-point assignment, merging each new assignment list into
 * the existing rows instead of rebuilding them.
 */
package com.brinovik.ftpos.plugin.spool.models;

import com.brinovik.ftpos.plugin.spool.views.AsignacionRow;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.DispositivoPuesto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AsignacionModel {
	private final Set<AsignacionRow> rows = new HashSet<AsignacionRow>();
	private List<DispositivoPuesto> lstDispositivoPuesto;
	
	public List<DispositivoPuesto> getListDispositivoPuesto() {
		return lstDispositivoPuesto;
	}

	public void setListDispositivoPuesto(List<DispositivoPuesto> lstDispositivoPuesto) {
		this.lstDispositivoPuesto = lstDispositivoPuesto;
		// Snapshots and sorts the current rows with the comparator the binary search needs; rows
		// added in the loop below are not part of this snapshot.
		AsignacionRow[] lstRows = rows.size()==0 ? new AsignacionRow[0] : rows.toArray(new AsignacionRow[0]);
		Arrays.sort(lstRows, AsignacionRow.comparator);
		AsignacionRow toSearch = new AsignacionRow();
		for (DispositivoPuesto dp : lstDispositivoPuesto) {
			toSearch.setDispositivoPuesto(dp);
			int index = Arrays.binarySearch(lstRows, toSearch, AsignacionRow.comparator);
			// A negative index means no existing row compares equal, so a new row is added. A
			// match gets the new entity, which clears its dirty flag.
			if (index < 0)
				rows.add(new AsignacionRow(dp));
			else
				lstRows[index].setDispositivoPuesto(dp);
		}
	}

	public List<AsignacionRow> getRows() {
		return new ArrayList<AsignacionRow>(rows);
	}
}

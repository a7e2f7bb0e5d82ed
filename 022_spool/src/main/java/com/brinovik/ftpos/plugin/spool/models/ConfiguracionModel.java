/*
 * Holds one row per device template and merges each incoming template list into the existing rows.
 * It also reports the templates whose rows have been edited.
 */
package com.brinovik.ftpos.plugin.spool.models;

import com.brinovik.ftpos.plugin.spool.views.ConfiguracionRow;
import com.brinovik.ftweb.spool.DispositivoPlantilla;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ConfiguracionModel 
{
	private final Set<ConfiguracionRow> rows = new HashSet<ConfiguracionRow>();

	private List<DispositivoPlantilla> lstDispositivoPlantilla;

	/**
	 * Returns a copy, so changing the list does not touch the set; its order follows the HashSet
	 * and is unspecified.
	 */
	public List<ConfiguracionRow> getRows() {
		return new ArrayList<ConfiguracionRow>(rows);
	}

	public List<DispositivoPlantilla> getLstDispositivoPlantilla() {
		return lstDispositivoPlantilla;
	}

	public void setLstDispositivoPlantilla(List<DispositivoPlantilla> lstDispositivoPlantilla) {
		this.lstDispositivoPlantilla = lstDispositivoPlantilla;
		ConfiguracionRow[] lstRows = rows.size()==0 ? new ConfiguracionRow[0] : rows.toArray(new ConfiguracionRow[0]);
		// The binary search below needs this array sorted with the same comparator.
		Arrays.sort(lstRows, ConfiguracionRow.comparator);
		ConfiguracionRow toSearch = new ConfiguracionRow();
		for (DispositivoPlantilla dp : lstDispositivoPlantilla) {
			toSearch.setDispositivoPlantilla(dp);
			// A negative result adds a new row for the template; a match is given the fresh
			// template in place.
			int index = Arrays.binarySearch(lstRows, toSearch, ConfiguracionRow.comparator);
			if (index < 0)
				rows.add(new ConfiguracionRow(dp));
			else
				lstRows[index].setDispositivoPlantilla(dp);
		}
	}
	
	/**
	 * Collects the template of each row whose dirty flag is set, and returns an empty list when no
	 * row has changed.
	 */
	public List<DispositivoPlantilla> getDirtyDispositivosPlantilla() {
		List<DispositivoPlantilla> configuracionesDirty = new LinkedList<DispositivoPlantilla>();

		for (ConfiguracionRow row : rows) {
			if (row.isDirty()) {
				configuracionesDirty.add(row.getDispositivoPlantilla());
			}
		}
		return configuracionesDirty;
	}
}

/*
 * Turns a flat list of device, value-type and template rows into a pivot grid with one row per
 * device and one column per value type. crearGrilla stores the rows and runs initVars, which works
 * out the distinct devices, the sorted value types and the sorted column property names, and
 * builds the grid's columns from those names. crearRowsGrillaDinamica then fills one map per
 * device. setDirty and obtenerTipoValor let a view map an edited cell back to its row. All of
 * these read the state set by the last crearGrilla call, so it must run first.
 */
package com.brinovik.ftpos.plugin.spool.views;

import com.brinovik.ftpos.grid.DynamicColumn;
import com.brinovik.ftpos.grid.GridDynamicBuilder;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.spool.Plantilla;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

public class ConfiguracionGridHelper {

	private transient Logger logger = Logger.getLogger(ConfiguracionGridHelper.class);
	private String[] propertyNames;
	private final Map<String, String> propertyToLabels;
	private final List<SelectionListener> listeners;
	private List<ConfiguracionRow> rowsConfiguracion = null;
	private final List<TipoValorBase> tiposValor;
	private final List<Dispositivo> dispositivos;

	public ConfiguracionGridHelper() {
		propertyToLabels = new HashMap<String, String>();
		listeners = new ArrayList<SelectionListener>();
		rowsConfiguracion = null;
		tiposValor = new ArrayList<TipoValorBase>();
		dispositivos = new ArrayList<Dispositivo>();
	}

	public void addSelectionListener(SelectionListener listener) {
		this.listeners.add(listener);
	}

	public void removeListener(SelectionListener listener) {
		this.listeners.remove(listener);
	}

	public void setRows(List<ConfiguracionRow> rows) {
		this.rowsConfiguracion = rows;
	}

	/**
	 * Needs setRows to have supplied a non-null list. The key "dispositivos" sorts before every
	 * "tipoImpresion." key, so after the final sort it is always column 0. For example, value
	 * types described Cheque and Efectivo give [dispositivos, tipoImpresion.Cheque,
	 * tipoImpresion.Efectivo].
	 */
	private void initVars() {
		propertyToLabels.clear();
		propertyToLabels.put("dispositivos", "Dispositivo");
		dispositivos.clear();
		tiposValor.clear();

		ConfiguracionRow[] arrayConfiguration = rowsConfiguracion.toArray(new ConfiguracionRow[0]);
		// Sorting a copy by the rows' natural order fixes the order in which devices are first
		// met, and that order becomes the grid's row order.
		Arrays.sort(arrayConfiguration);

		for (ConfiguracionRow r : arrayConfiguration) {
			if (!dispositivos.contains(r.getDispositivo())) {
				dispositivos.add(r.getDispositivo());
			}
			if (!tiposValor.contains(r.getTipoValor())) {
				if (tiposValor.add(r.getTipoValor())) {
					propertyToLabels.put("tipoImpresion." + r.getTipoValor().getDescripcion(), r.getTipoValor()
							.getDescripcion());
				}
			}
		}

		Collections.sort(tiposValor);
		propertyNames = propertyToLabels.keySet().toArray(new String[0]);
		Arrays.sort(propertyNames);
	}

	public GridDynamicBuilder<HashMap<String, Object>> crearGrilla(Composite parent,
			List<ConfiguracionRow> rowsConfiguracion) {

		setRows(rowsConfiguracion);
		initVars();

		return new GridDynamicBuilder(parent, crearDynamicColums(), null, null, HashMap.class);
	}

	private List<DynamicColumn> crearDynamicColums() {
		List<DynamicColumn> dinamicRows = new ArrayList<DynamicColumn>();
		DynamicColumn dc = null;
		for (String name : propertyNames) {
			dc = new DynamicColumn(name, propertyToLabels.get(name), null, null, null);
			dinamicRows.add(dc);
		}
		return dinamicRows;
	}

	/**
	 * Each column after the first is paired with tiposValor.get(i - 1), so the sorted property
	 * names and the sorted value types must line up position by position. A cell with no matching
	 * row gets no key, and if several rows match, the last one wins.
	 */
	public List<HashMap<String, Object>> crearRowsGrillaDinamica() {
		List<HashMap<String, Object>> dinamicRows = new ArrayList<HashMap<String, Object>>();

		for (Dispositivo dispositivo : dispositivos) {
			HashMap<String, Object> objects = new HashMap<String, Object>();
			int index = 0;

			for (String columna : propertyNames) {
				if (index != 0) {
					TipoValorBase tipo = tiposValor.get(index - 1);
					for (ConfiguracionRow r : rowsConfiguracion) {
						if (r.getDispositivo().equals(dispositivo) && r.getTipoValor().equals(tipo)) {

							objects.put(columna, r.getPlantilla());
						}
					}
				} else {
					objects.put(columna, dispositivo);
				}
				index++;
			}
			dinamicRows.add(objects);
		}
		return dinamicRows;
	}

	/**
	 * Only the first row with this device and value type is changed. ConfiguracionRow.setPlantilla
	 * marks it dirty even when the template is null.
	 */
	public void setDirty(Dispositivo dispositivo, TipoValor tipoValor, Plantilla plantilla) {
		for (ConfiguracionRow r : rowsConfiguracion) {
			if (r.getDispositivo().equals(dispositivo) && r.getTipoValor().equals(tipoValor)) {
				r.setPlantilla(plantilla);
				break;
			}
		}
	}

	/**
	 * Maps the column property to its label, which is the value type's description, then matches
	 * descriptions ignoring case. Returns null when nothing matches.
	 */
	public TipoValor obtenerTipoValor(String selectedProperty) {
		String descTipoValor = propertyToLabels.get(selectedProperty);
		for (TipoValorBase tipoValor : tiposValor) {
			if (StringUtils.equalsIgnoreCase(descTipoValor, tipoValor.getDescripcion())) {
				return (TipoValor) tipoValor;
			}
		}
		return null;
	}

	/**
	 * Returns the live list, which callers index by grid column position minus one.
	 */
	public List<TipoValorBase> getTiposValor() {
		return tiposValor;
	}

	public List<Dispositivo> getDispositivos() {
		return dispositivos;
	}
}

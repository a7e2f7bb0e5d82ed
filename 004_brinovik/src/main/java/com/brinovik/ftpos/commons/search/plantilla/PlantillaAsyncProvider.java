/*
 * Searches templates (Plantilla) in a single pass. It builds a property map from the device-type
 * filter, the value-type filter and the node manager's parent nodes, then loads matches from the
 * manager either by name text or by that map. It then drops repeated ids and rejects templates
 * that fail an in-memory check. That check pairs the i-th device type with the i-th value type,
 * and it requires the template's creation node to be one of the parent nodes. Templates that pass
 * are wrapped as grid rows in the order the manager returned them.
 */
package com.brinovik.ftpos.commons.search.plantilla;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.spool.Plantilla;
import com.brinovik.ftweb.spool.TipoDispositivo;
import com.brinovik.ftweb.spool.TipoDispositivoPlantilla;
import com.brinovik.ftweb.spool.TipoValorPlantilla;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlantillaAsyncProvider extends AsyncProvider<PlantillaSearchGridRow> {
	private final IBasicReadOnlyManager<Plantilla> manager;
	private final INodoManager nodoManager;

	/**
	 * Filter keys. Callers store lists of TipoDispositivo and TipoValorBase under them, and search
	 * casts the values back to lists.
	 */
	public static final String TIPO_DISPOSITIVO = "tipo_dispositivo";
	public static final String TIPO_VALOR = "tipo_valor";

	public PlantillaAsyncProvider(IBasicReadOnlyManager<Plantilla> manager, INodoManager nodoManager) {
		this.manager = manager;
		this.nodoManager = nodoManager;
	}

	@Override
	protected IPaginableManager getManager() {
		return manager;
	}

	@Override
	public List<PlantillaSearchGridRow> search() {
		
		Map<String, Object> m = new HashMap<String, Object>();

		if(getFilter().get(TIPO_DISPOSITIVO) != null) {
			m.put("tipoDispositivoPlantilla.tipoDispositivo", getFilter().get(TIPO_DISPOSITIVO));
			logger.debug("PlantillaAsyncProvider - 'tipoDispositivoPlantilla.tipoDispositivo' : " + getFilter().get(TIPO_DISPOSITIVO));
		}
		if(getFilter().get(TIPO_VALOR) != null) {
			m.put("tipoValorPlantilla.tipoValor", getFilter().get(TIPO_VALOR));
			logger.debug("PlantillaAsyncProvider - 'tipoValorPlantilla.tipoValor' : " + getFilter().get(TIPO_VALOR));
		}
		// The parent-node collection goes to the query under the creation-node key. The same nodes
		// are checked again in memory further down.
		if(nodoManager != null) {
			m.put("nodoCreacion", nodoManager.getParentNodes());
		}
		List<PlantillaSearchGridRow> result = new ArrayList<PlantillaSearchGridRow>();
		logger.debug("PlantillaAsyncProvider - filtra con : " + (m.size() > 0 ? "'manager.find(m)'" : "'manager.list()'"));

		manager.setMaxRows(0);
		List<Plantilla> elementos = new ArrayList<Plantilla>();
		// A non-empty text filter takes priority and still passes the property map. Otherwise find
		// runs only when the map has entries, and an unfiltered list runs when it is empty.
		if(getFilter().getTextFilter() != null && getFilter().getTextFilter().length() > 0) {
			elementos = manager.findByNameIlike(getFilter().getTextFilter(), m);
		} else {
			elementos = m.size() > 0 ? manager.find(m, "descripcion") : manager.list("descripcion");
		}
		if(elementos.isEmpty())
			logger.debug("PlantillaAsyncProvider : No se encuentran plantillas");

		// Keeps the first template for each id by comparing it against every template already
		// kept. For example, ids 5, 7, 5 yield 5, 7.
		List<Plantilla> elementosNoDup = new ArrayList<Plantilla>();
		Boolean existe = false;
		for(Plantilla p1 : elementos) {
			existe = false;
			for(Plantilla p2 : elementosNoDup) {
				if(p1.getId().equals(p2.getId())) {
					existe = true;
				}
			}
			if(!existe) {
				elementosNoDup.add(p1);
			}
		}

		for(Plantilla elem: elementosNoDup) {
			Boolean plantillaValida = true;
			// This check runs only when both filters are set. Both lists are walked in step up to
			// the shorter length. At each index the template must link to device type i and also
			// to value type i, and it is rejected at the first pair that fails. For example,
			// device types [A, B] with value types [X] checks only A with X.
			if(getFilter().get(TIPO_DISPOSITIVO) != null && getFilter().get(TIPO_VALOR) != null) {
				List<TipoDispositivo> tds = (List<TipoDispositivo>) getFilter().get(TIPO_DISPOSITIVO);
				List<TipoValorBase> tvs = (List<TipoValorBase>) getFilter().get(TIPO_VALOR);
				for(int i = 0; i < tds.size() && i < tvs.size(); i++) {
					Boolean aplicaATdTv = false;
					TipoDispositivo td = tds.get(i);
					TipoValorBase tv = tvs.get(i);
					// Loads the template's device-type and value-type links before they are read.
					// This repeats at every index.
					manager.initialize(elem, elem.getTipoDispositivoPlantilla());
					manager.initialize(elem, elem.getTipoValorPlantilla());
					for(TipoDispositivoPlantilla tdp : elem.getTipoDispositivoPlantilla()) {
						if(tdp.getTipoDispositivo().getId().equals(td.getId())) {
							for(TipoValorPlantilla tvp : elem.getTipoValorPlantilla()) {
								if(tvp.getTipoValor().getId().equals(tv.getId())) {
									aplicaATdTv = true;
								}
							}
						}
					}
					if(!aplicaATdTv) {
						plantillaValida = false;
						break;
					}
				}
			}
			// With a node manager, a template passes only if its creation node id equals the id of
			// some non-null parent node. An empty parent-node list rejects every template.
			if(plantillaValida && nodoManager != null) {
				plantillaValida = false;
				for(Nodo nd : nodoManager.getParentNodes())
					if(nd != null && nd.getId().compareTo(elem.getNodoCreacion().getId()) == 0) {
						plantillaValida = true;
						break;
					}
			}
			if(plantillaValida) {
				PlantillaSearchGridRow row = new PlantillaSearchGridRow(elem);
				result.add(row);
				logger.debug("PlantillaAsyncProvider : se agrega plantilla : " + row.getNombre());
				if(row.getPlantilla().getContenido() != null) {
					String plantillaKey = "plantilla." + row.getId().toString();
				} else {
					logger.debug("    ---------> No tiene contenido");
					if(row.getPlantilla().getImpresionRaw() != null) {
						logger.debug("PlantillaAsyncProvider : No se sabe qué mostrar");
					}
				}
			}
		}
		if(result.isEmpty())
			logger.debug("PlantillaAsyncProvider : No hay Plantillas");
		return result;
	}

	public int getMaxSearches() {
		return 1;
	}

	@Override
	public int getBatchSize() {
		return 0;
	}

	//-------------------------------------------------------------------------------
	//		No pasar el texto del filtro a mayusculas
	//-------------------------------------------------------------------------------
	protected boolean isFilterTextUpperCased() {
		return false;
	}
}

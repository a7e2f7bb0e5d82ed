/*
 * Turns a card batch file into Lote values. obtenerValoresLote picks an importer from the
 * NodoPorEntidad's TipoFormato id, hands it this manager, then calls init and procesarArchivo.
 * generarValoresLote builds one Lote per LoteTarjeta with help from that importer and collects
 * per-row error messages instead of throwing. getEntidadTarjeta resolves a card name to an Entidad
 * through EntidadRelacion records and caches each hit for the rest of one generarValoresLote call.
 */
package com.brinovik.ftpos.lote.manager.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.lote.ImportarLoteTarjeta;
import com.brinovik.ftpos.lote.ImportarLoteTarjetaACOFAR;
import com.brinovik.ftpos.lote.ImportarLoteTarjetaMOBBEX;
import com.brinovik.ftpos.lote.ImportarLoteTarjetaPOSNET;
import com.brinovik.ftpos.lote.LoteTarjeta;
import com.brinovik.ftpos.lote.manager.ILoteTarjetaManager;
import com.brinovik.ftpos.operaciones.liquidaciones.modelo.Lote;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.domain.gestion.INodoPorEntidadManager;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IlikeFilter;
import com.brinovik.ftweb.domain.manager.SimpleReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.modelo.TipoRelacion;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class LoteTarjetaManager extends SimpleReadOnlyManager<Lote> implements ILoteTarjetaManager {

	protected final Logger logger = Logger.getLogger(this.getClass());
	
	@Autowired
	protected ICoreManager coreManager;
	
	@Autowired
	protected ITipoBasicManager<TipoRelacion> tipoRelacionManager;
	
	@Autowired
	private IBasicManager<EntidadRelacion> entidadRelacionManager;
	
	@Autowired
	protected ObjectMapper objectMapper;
	
	@Autowired
	protected INodoPorEntidadManager nodoPorEntidadManager;

	public LoteTarjetaManager() {
		super(Lote.class);
	}
	
	/**
	 * Returns null when the id matches none of the three constants, and a null id also lands
	 * there. nxe and its TipoFormato must be non-null.
	 */
	@Override
	public Map<Lote, List<String>> obtenerValoresLote(InputStream is, NodoPorEntidad nxe) {
		ImportarLoteTarjeta formato;
		TipoFormato tipoFormato = nxe.getTipoFormato();
		Long id = tipoFormato.getId();
		if (TipoFormato.LOTES_ACOFAR.equals(id)) {
			// ACOFAR input is read as characters in the platform default charset, while the other
			// two importers receive the raw byte stream.
			Reader reader = new InputStreamReader(is);
			formato = new ImportarLoteTarjetaACOFAR(this, reader, nxe);
		} else if (TipoFormato.LOTES_POSNET.equals(id)) {
			formato = new ImportarLoteTarjetaPOSNET(this, is, nxe);
		} else if (TipoFormato.LOTES_MOBBEX.equals(id)) {
			formato = new ImportarLoteTarjetaMOBBEX(this, is, nxe);
		}  else {
			logger.error("Importar lote mal configurado");
			return null;
		}

		formato.init();
		return  formato.procesarArchivo();
	}
	
	/**
	 * Each LoteTarjeta yields one map entry: its new Lote mapped to an error list, which is empty
	 * when both lookups succeed. A missing creation node or card entity only adds a message, and
	 * the row is kept either way.
	 */
	public Map<Lote, List<String>> generarValoresLote(ImportarLoteTarjeta formato, List<LoteTarjeta> lotesAgrupados, NodoPorEntidad nxe){
		Map<Lote, List<String>> valoresLote = new HashMap<>();
		
		HashMap<String,Entidad> mapEntidadesRelacion = new HashMap<>();
		
		// The session node and its parent and child nodes are read once for the whole batch. The
		// children feed the creation-node lookup, and the parents limit which card relations are
		// visible.
		Nodo nodoSesion = getCoreManager().getNodoManager().getNodoSesion();
		List<Nodo> nodosPadres = getCoreManager().getNodoManager().getParentNodes(nodoSesion);
		List<Nodo> nodosHijos = getCoreManager().getNodoManager().getChildrenNodes(nodoSesion);
		// the ente validador whose name the messages below give, read before a row's lookups load its nxe again
		initialize(nxe, nxe.getEntidad());
		
		for (LoteTarjeta lote : lotesAgrupados) {
			
			List<String> error = new ArrayList<>();
			
			// The result is cast to Lote, so crearValor must return that subclass for this type
			// id.
			Lote loteValor = (Lote) getCoreManager().getValorManager().crearValor(TipoValor.ID_LOTE_TARJETA);
			
			Nodo nodoCreacion = formato.obtenerNodoCreacion(lote, nxe, nodoSesion, nodosHijos);
			if(nodoCreacion == null) {
				String enteNombre = nxe.getEntidad()!=null ? "'" + nxe.getEntidad().getNombre() + "'" : "";
				String errorNodoInvalido = "No se pudo obtener el Nodo Creación del código '" + lote.getSocio() + "' configurado para el Ente Validador "+ enteNombre;
				error.add(errorNodoInvalido);
			}
			loteValor.setNodoCreacion(nodoCreacion);
			loteValor.setFechaEmision(lote.getFechaLote());
			loteValor.setCodificacion(formato.getCodificacion(lote));
			
			loteValor.setMontoPrincipal(lote.getImporte());
			
			try {
				// If serialisation fails, the row keeps no observaciones and gets no error entry;
				// only the log records it.
				String jsonStr = objectMapper.writeValueAsString(formato.getObservacion(lote));
				loteValor.setObservaciones(jsonStr);
			} catch (JsonProcessingException e) {
				logger.error("No se pudo convertir a json el map de properties de la observación.");
			}
			
			Entidad entidadTarjeta = getEntidadTarjeta(lote.getNombreTarjeta(), nxe, mapEntidadesRelacion, nodoSesion, nodosPadres);
			if(entidadTarjeta != null) {
				//Asocio la tarjeta al valor.
				coreManager.getGenericEntidadManager().setEntidadValor(loteValor, entidadTarjeta);
				// Set only when a card entity was found, since the importer takes that entity as
				// an argument.
				loteValor.setCodigoExterno(formato.getCodigoExterno(lote, entidadTarjeta));

			} else {
				String enteNombre = nxe.getEntidad() != null ? "'" + nxe.getEntidad().getNombre() + "'" : "";
				String errorTarjetaInvalida = "No se pudo obtener la Entidad Tarjeta del código '" + lote.getNombreTarjeta() + "' en relación al Ente Validador " + enteNombre;
				error.add(errorTarjetaInvalida);
			}
			
			valoresLote.put(loteValor, error);
		}
		
		return valoresLote;
	}
	
	/**
	 * Caches under nombreTarjeta concatenated with the session node id, so "ABC" with id 7 gives
	 * "ABC7". Only hits are stored, so an unknown name is queried again on each row that carries
	 * it.
	 */
	private Entidad getEntidadTarjeta(String nombreTarjeta, NodoPorEntidad nxe, HashMap<String,Entidad> mapEntidadesRelacion, Nodo nodoSesion, List<Nodo> nodosVisibles) {
		
		Entidad tarjeta = mapEntidadesRelacion.get(nombreTarjeta+nodoSesion.getId());
		
		if (tarjeta == null) {
			
			TipoRelacion tipoRelacion = tipoRelacionManager.findById(TipoRelacion.ID_ENTE_VALIDADOR_TARJETA);
			
			Map<String,Object> map = new HashMap<>();
			map.put("nodo", nodosVisibles);
			map.put("entidad.id", nxe.getIdEntidad());
			map.put("codigo", new IlikeFilter(nombreTarjeta));
			// Without a relation type, the query runs with no type filter.
			if (tipoRelacion != null) {
				map.put("tipoRelacion", tipoRelacion);
			}

			List<EntidadRelacion> relaciones = entidadRelacionManager.find(map);
			
			if (relaciones != null && !relaciones.isEmpty()) {
				// Sorts the result list in place by its node's codigoJerarquico, descending, and
				// takes the first: between "01" and "0102", "0102" sorts first and wins.
				relaciones.sort((o1, o2) -> o2.getNodo().getCodigoJerarquico().compareTo(o1.getNodo().getCodigoJerarquico()));
				tarjeta = relaciones.get(0).getEntidadRelacion();
				mapEntidadesRelacion.put(nombreTarjeta+nodoSesion.getId(), tarjeta);
			}else {
				logger.error("No se encontraron relaciones para el ente validador - " + nombreTarjeta);
				tarjeta = null;
			}
		}
		return tarjeta;
	}

	/**
	 * generarValoresLote reaches the core manager both through this getter and through the field,
	 * so both must refer to the same instance.
	 */
	public ICoreManager getCoreManager() {
		return coreManager;
	}

	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}

	public INodoPorEntidadManager getNodoPorEntidadManager() {
		return nodoPorEntidadManager;
	}

	public void setNodoPorEntidadManager(INodoPorEntidadManager nodoPorEntidadManager) {
		this.nodoPorEntidadManager = nodoPorEntidadManager;
	}
}

/*
 * Gathers audit events in memory under a caller-chosen key and writes them out later in one batch.
 * The first auditar call for a key creates an event, but only when all of these hold: exactly one
 * SegAccion has the upper-cased action as its alias, exactly one config matches that action with
 * operation type 7, and the node is listed for the config's module. Later calls for that key
 * record old and new attribute values. save stamps every pending event with the operation id,
 * persists the eligible ones and then clears them. The eventos map is the only state kept between
 * calls; entries stay pending until save or reset.
 */
package com.brinovik.auditoria.impl;

import com.ia.wf.forms.ValidationException;
import com.brinovik.app.manager.Basic;
import com.brinovik.auditoria.IAuditoriaManager;
import com.brinovik.auditoria.modelo.AuditAtributo;
import com.brinovik.auditoria.modelo.AuditAtributoConfig;
import com.brinovik.auditoria.modelo.AuditEvento;
import com.brinovik.auditoria.modelo.AuditModuloConfig;
import com.brinovik.auditoria.modelo.AuditModuloPorNodoConfig;
import com.brinovik.auditoria.modelo.AuditOperacionPorEventoConfig;
import com.brinovik.auditoria.modelo.AuditTransaccion;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.operaciones.modelo.OperacionBase;
import com.brinovik.seguridadHiber.model.SegAccion;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class AuditoriaManager implements IAuditoriaManager {

	protected final Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Keyed by clave. The first successful call for a key fixes the action, node, users and
	 * entity; later calls with the same key reuse that event and ignore those arguments.
	 */
	private final Map<String, AuditEvento> eventos = new HashMap<String, AuditEvento>();

	private IBasicManager<AuditTransaccion> auditTransaccionManager;

	private IBasicReadOnlyManager<SegAccion> segAccionManager;

	private IBasicReadOnlyManager<AuditOperacionPorEventoConfig> auditOperacionPorEventoConfigManager;

	public void setAuditTransaccionManager(
			IBasicManager<AuditTransaccion> auditTransaccionManager) {
		this.auditTransaccionManager = auditTransaccionManager;
	}

	public void setSegAccionManager(
			IBasicReadOnlyManager<SegAccion> segAccionManager) {
		this.segAccionManager = segAccionManager;
	}

	public void setAuditOperacionPorEventoConfigManager(
			IBasicReadOnlyManager<AuditOperacionPorEventoConfig> auditOperacionPorEventoConfigManager) {
		this.auditOperacionPorEventoConfigManager = auditOperacionPorEventoConfigManager;
	}

	public void auditar(String clave, String accion, Nodo nodo,
			SegUsuario usuarioSesion, SegUsuario usuarioAutorizante,
			Basic basic, String atributo, String valorAnterior,
			String valorNuevo) {
		AuditEvento evento = eventos.get(clave);
		// A null from crearEvento stores nothing, so the next call with the same clave repeats all
		// the configuration lookups.
		if (evento == null) {
			evento = crearEvento(accion, nodo, usuarioSesion, usuarioAutorizante, basic);
			if (evento == null) {
				return; // La auditoria está deshabilitada para el evento...
			}
			eventos.put(clave, evento);
		}
		// A null, empty or whitespace atributo only registers the event, with no attribute record.
		if (!StringUtils.isBlank(atributo)) {
			auditarAtributo(evento, atributo, valorAnterior, valorNuevo);
		}
	}

	public void save(OperacionBase operacion) {
		List<AuditTransaccion> transaccionesAPersistir = new ArrayList<AuditTransaccion>();
		// With a null operacion nothing is persisted, yet the finally block still discards every
		// pending event.
		if (operacion != null) {
			for (AuditEvento evento: eventos.values()) {
				// Every event gets the operation id, including those filtered out just below.
				evento.getAuditTransaccion().setOperacion(operacion.getId());
				// Events with no entity are kept, and so are events whose entity already has an
				// id. An entity that was never persisted (null id) drops its event.
				if (evento.getBasic() == null || evento.getBasic().getId() != null) {
					transaccionesAPersistir.add(evento.getAuditTransaccion());
					evento.setBasic(evento.getBasic()); // Pongo el id en el evento
					evento.getAuditTransaccion();
				}
			}
		}
		try {
			if (!transaccionesAPersistir.isEmpty()){
				auditTransaccionManager.save(transaccionesAPersistir);
			}

		} catch (ValidationException e) {
			// Only ValidationException is caught, logged and not rethrown. Any other exception
			// propagates, but the finally block still runs.
			e.printStackTrace();
			logger.error("Error al guardar las auditorías", e);
		} finally {
			// Running in finally means events from a failed save are lost, not retried.
			reset(); // Descarto los eventos pendientes
		}
	}

	public void reset() {
		eventos.clear();
	}

	// Privados

	private AuditEvento crearEvento(String accion, Nodo nodo,
			SegUsuario usuarioSesion, SegUsuario usuarioAutorizante,
			Basic basic) {
		// Busco la configuracion asociada al evento
		AuditOperacionPorEventoConfig config = buscarConfiguracion(accion.toUpperCase());
		if (config == null) {
			return null; // No existe configuración para esta auditoria o está deshabilitada
		}
		// Verifico que el nodo donde se está realizando la acción está habilitado...
		if (!isNodoHabilitado(nodo, config)) {
			return null; // Esta operación no esta hablilitada para la operación/evento/modulo en el nodo...
		}
		// nodo and usuarioSesion must be non-null here, because their ids are read.
		AuditEvento evento = crearTransaccion(config, nodo, usuarioSesion, usuarioAutorizante, basic);
		// Stored upper-cased to match the alias lookup, e.g. "inserta" becomes "INSERTA".
		evento.setAccion(accion.toUpperCase());
		logger.info(new StringBuilder()
				.append("Se creó un Evento de Auditoría: ")
				.append(evento.toString())
				.append(basic != null ? new StringBuilder(" sobre el objeto ").append(basic).toString() : "")
				.toString());
		return evento;
	}

	private boolean isNodoHabilitado(Nodo nodo, AuditOperacionPorEventoConfig config) {
		AuditModuloConfig moduloConfig = config.getAuditEventoPorModuloConfig().getAuditModuloConfig();
		// Loads the module's node-config collection before it is iterated below.
		auditOperacionPorEventoConfigManager.initialize(moduloConfig, moduloConfig.getAuditModuloPorNodoConfigs());
		boolean nodoHabilitado = false;
		// Nodes are compared by id. If the module lists no nodes, every node counts as disabled.
		for (AuditModuloPorNodoConfig nodoConfig : moduloConfig.getAuditModuloPorNodoConfigs()) {
			if (nodoConfig.getNodo().getId().equals(nodo.getId())) {
				nodoHabilitado = true;
				break;
			}
		}
		return nodoHabilitado;
	}

	private AuditOperacionPorEventoConfig buscarConfiguracion(String accion) {
		// Looks up SegAccion rows whose alias equals the upper-cased action.
		List<SegAccion> acciones = segAccionManager.find(segAccionManager.map("alias", accion));
		if (acciones == null || acciones.isEmpty()) {
			logger.error(new StringBuilder()
					.append("No se encontró una acción con alias ")
					.append(accion)
					.toString());
			return null;
		}
		if (acciones.size() > 1) {
			logger.error(new StringBuilder()
					.append("Se encontró más de una acción con alias ")
					.append(accion)
					.toString());
			return null;
		}
		SegAccion objAccion = acciones.get(0);
		// The config must match both the action id and the fixed operation type id 7.
		List<AuditOperacionPorEventoConfig> configs = auditOperacionPorEventoConfigManager.find(
				auditOperacionPorEventoConfigManager.map(
						"auditEventoPorModuloConfig.auditEventoConfig.accion.id", objAccion.getId(),
						"auditTipoOperacionConfig.id", 7L)); // Tipo de operación fijo
		// Unlike the other failures in this method, a missing config is not logged.
		if (configs == null || configs.isEmpty()) {
			return null;
		}
		if (configs.size() > 1) {
			logger.error(new StringBuilder()
					.append("Se encontró más de una configuración para la acción ")
					.append(accion)
					.toString());
			return null;
		}
		return configs.get(0);
	}

	private AuditEvento crearTransaccion(AuditOperacionPorEventoConfig config,
			Nodo nodo, SegUsuario usuarioSesion, SegUsuario usuarioAutorizante,
			Basic basic) {
		// Each event gets its own new transaction, stamped with the current time, the node and the
		// session user.
		AuditTransaccion transaccion = new AuditTransaccion();
		transaccion.setFechaCreacion(Calendar.getInstance());
		transaccion.setNodoCreacionAuditoria(nodo.getId());
		transaccion.setUsuarioCreacionAuditoria(usuarioSesion.getId());
		if (usuarioAutorizante != null) {
			transaccion.setUsuarioAutorizante(usuarioAutorizante.getId());
		}
		// addEvento ties the event to this transaction, which save later reaches through
		// getAuditTransaccion.
		AuditEvento evento = transaccion.addEvento();
		evento.setAuditOperacionPorEventoConfig(config);
		evento.setAuditEventoConfig(config.getAuditEventoPorModuloConfig().getAuditEventoConfig());
		evento.setBasic(basic);
		return evento;
	}

	private void auditarAtributo(AuditEvento evento, String atributo,
			String valorAnterior, String valorNuevo) {
		AuditOperacionPorEventoConfig config = evento.getAuditOperacionPorEventoConfig();
		// Loads the attribute configs before findAtributoConfig iterates over them.
		auditOperacionPorEventoConfigManager.initialize(config, config.getAuditAtributoConfigs());
		AuditAtributoConfig atributoConfig = findAtributoConfig(atributo, config);
		if (atributoConfig != null) {
			AuditAtributo auditAtributo = evento.findAtributo(atributoConfig);
			// valorAnterior is only set the first time an attribute is seen on an event; later
			// calls only overwrite valorNuevo. For example, ("precio","10","12") followed by
			// ("precio","12","15") leaves anterior 10 and nuevo 15.
			if (auditAtributo == null) {
				auditAtributo = evento.addAtributo(atributoConfig);
				auditAtributo.setValorAnterior(valorAnterior);
			}
			auditAtributo.setValorNuevo(valorNuevo);
			logger.info(new StringBuilder()
				.append("Se creó o modificó el Atributo de Auditoría: ")
				.append(auditAtributo.toString())
				.toString());
		}
	}

	private AuditAtributoConfig findAtributoConfig(String atributo,
			AuditOperacionPorEventoConfig config) {
		// The first config whose name matches exactly decides the result. A disabled match logs a
		// warning and returns null; no match returns null without logging.
		for (AuditAtributoConfig auditAtributoConfig : config.getAuditAtributoConfigs()) {
			if (auditAtributoConfig.getAtributo().equals(atributo)) {
				if (auditAtributoConfig.getHabilitado()) {
					return auditAtributoConfig;
				} else {
					logger.warn(new StringBuilder()
						.append("Atributo ")
						.append(auditAtributoConfig.getEtiqueta())
						.append(" (").append(atributo).append(") deshabilitado!")
						.toString());
				}
				return null;
			}
		}
		return null;
	}
}

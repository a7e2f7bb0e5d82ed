/*
 * Finds this machine's point of sale by asking the session with its MAC addresses, the configured
 * point of sale and a machine identifier. The current identifier is tried first, then the legacy
 * disk serial whenever the first result is null or invalid. An exception is thrown only when
 * nothing was found and neither identifier could be read.
 */
package com.brinovik.ftpos.commons.identify;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.PreferencesManager;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;
import com.brinovik.ftweb.gestion.modelo.Estado;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class PuestoVentaSerialMigrationHelper {
	
	public static PuestoVentaThin findPuestoVenta(ILocalSession session) throws ValidationException {
		
		PuestoVentaThin puestoVenta = null; 
		Set<String> macAddresses = UtilsNet.listAddress().keySet();
		// Runs before any identifier is read, so a configured code with zero or several matches
		// stops the lookup with IllegalArgumentException.
		PuestoVentaThin puestoVentaConfigurado = getPuestoVentaConfigurado(session);
		
		String machineId = UtilsNet.getDiskSerialsNumberOrNull();
		String legacyMachineId = null;
		
		if (machineId != null) {
			puestoVenta = session.getPuestoVenta(machineId, macAddresses, puestoVentaConfigurado);
		} 
		
		// si no se encontró (o no es válido) se trata de buscar por el machineId anterior
		if (debeBuscarConLlaveAnterior(puestoVenta)) {
			legacyMachineId = UtilsNet.getLegacyDiskSerialsNumber();
			// A null legacy identifier keeps the first lookup's result, so an invalid point of
			// sale can still be returned.
			if (legacyMachineId != null) {
				puestoVenta = session.getPuestoVenta(legacyMachineId, macAddresses, puestoVentaConfigurado);
			}
		}
		
		// With at least one identifier read, null is returned without error.
		if (puestoVenta == null && machineId == null && legacyMachineId == null) {
			throw new RuntimeException("No se pudieron obtener datos del hardware. Vea el log para el detalle.");
		}

		return puestoVenta;
	}
	
	static boolean debeBuscarConLlaveAnterior(final PuestoVentaThin puestoVenta) {
		if (puestoVenta == null || !puestoVenta.isValid()) {
			return true;
		}
		return false;
	}

	/**
	 * Retorna el puesto de venta (PV) configurado en la propiedad del sistema del código de puesto,
	 * o null si no hay código configurado.
	 * @param session
	 * @return
	 */
	protected static PuestoVentaThin getPuestoVentaConfigurado(ILocalSession session) {
		IPuestoVentaManager puestoManager = session.getPuestoVentaManager();
		
		// Se obtiene el puesto configurado
		final String codigoPuesto = PreferencesManager.PreferenceKey.CODIGO_PUESTO.getSystemProperty();
		
		// A blank or missing property means no configured point of sale, and both session lookups
		// receive null for it.
		if (StringUtils.isBlank(codigoPuesto)) {
			return null;
		}
		
		// Only active points of sale with this code, created by the session's node, qualify.
		// Exactly one must match.
		List<PuestoVentaThin> puestos = puestoManager.find(puestoManager.map(
				"nodoCreacion", session.getNodoSesion(),
				"estado.id", Estado.ACTIVO,
				"codigo", codigoPuesto
				));
		
		if (puestos == null || puestos.isEmpty()) {
			throw new IllegalArgumentException("No existe un Puesto con el código " + codigoPuesto);
		} else if (puestos.size() > 1) {
			throw new IllegalArgumentException("Hay más de un Puesto con el mismo código " + codigoPuesto);
		}
		
		PuestoVentaThin puestoVentaConfigurado = puestos.get(0);
		
		return puestoVentaConfigurado;
	}

}

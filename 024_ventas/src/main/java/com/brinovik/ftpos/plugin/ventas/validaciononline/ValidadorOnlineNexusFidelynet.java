/*
 * Validates Nexus Fidelynet operations on the Adesfa 3.2 base. The outcome reflects only the
 * approval code in the response header, and coverage is never applied to the convenio.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import com.brinovik.ft.adesfa.AdesfaHelper;
import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ftpos.convenio.manager.validacion.Respuesta;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;

import java.util.Collection;
import java.util.List;

/**
 * Solo valida la operacion.
 */
public class ValidadorOnlineNexusFidelynet extends ValidadorOnlineAdesfa32 {

	@Override
	protected boolean setAuthorizationCodes(OperacionValorAdapterConvenio ovaConvenio, EncabezadoMensaje encabezadoMensaje, 
			String nroReferencia, String nroReferenciaCancel, String nroReferenciaValidador, 
			Receta encabezadoReceta, Collection<ItemReceta> detalleReceta, 
			boolean revert){
		// The base call still sets the codes, but its return value is ignored.
		super.setAuthorizationCodes(ovaConvenio, encabezadoMensaje, nroReferencia, nroReferenciaCancel, 
				nroReferenciaValidador, encabezadoReceta, detalleReceta, revert);
		
		// The result depends only on whether the response header reports approval.
		return transaccionAprobada(encabezadoMensaje);
	}
	
	/**
	 * No aplica coberturas al convenio.
	 */
	@Override
	protected void aplicarCoberturasAConvenio(OperacionValorAdapterConvenio ovaConvenio,
			List<ItemReceta> detalleReceta, Respuesta problems,
			boolean soloActualizarConvenio) {
	}
	
	/**
	 * False when the header has no response, or when AdesfaHelper does not treat the general
	 * response code as approved.
	 */
	static boolean transaccionAprobada(EncabezadoMensaje encabezadoMensaje){
		final com.brinovik.ft.adesfa.Respuesta rta = encabezadoMensaje.getRta(); 
		if (rta != null
				&& AdesfaHelper.isAprobada(
						rta.getCodRtaGeneral())){
			return true;
		}
		
		return false;
	}
}

/*
 * Online recipe validator for Osep. Both local-value flags return true, so the locally computed
 * coverage percentage and total covered amount are the ones sent. After the base sets
 * authorization codes, the message id from the response header is stored as the convenio summary
 * number.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ftpos.domain.validaciononline.recetas.IValidacionRecetasManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;

import java.util.Collection;

/**
 * Envia el porcentaje de cobertura y el monto total cubierto locales, y guarda
 * el id del mensaje como numero de resumen del convenio.
 */
public class ValidadorOnlineOsep extends AbstractValidadorOnlineRecetas {
	

	@Override
	protected boolean enviarPorcentajeCoberturaLocal(
			OperacionValorAdapterConvenio ovaConvenio, IValidacionRecetasManager.TipoMensaje tipoMensaje) {
		// True for every convenio and message type.
		return true;
	}
	
	@Override
	protected boolean enviarMontoTotalCubiertoLocal(
			IValidacionRecetasManager.TipoMensaje tipoMensaje) {
		// True for every message type.
		return true;
	}
	
	@Override
	protected boolean setAuthorizationCodes(OperacionValorAdapterConvenio ovaConvenio, EncabezadoMensaje encabezadoMensaje, 
			String nroReferencia, String nroReferenciaCancel, String nroReferenciaValidador, 
			Receta encabezadoReceta, Collection<ItemReceta> detalleReceta, 
			boolean revert){
		
		final boolean res = super.setAuthorizationCodes(ovaConvenio, encabezadoMensaje, nroReferencia, nroReferenciaCancel, 
				nroReferenciaValidador, encabezadoReceta, detalleReceta, revert);
		
		final Convenio convenio = ovaConvenio.getConvenioUnico();
		// Runs on both reverting and non-reverting calls and overwrites any earlier summary
		// number.
		convenio.setNumeroResumen(encabezadoMensaje.getIdMsj());
		
		return res;
	}
	
}

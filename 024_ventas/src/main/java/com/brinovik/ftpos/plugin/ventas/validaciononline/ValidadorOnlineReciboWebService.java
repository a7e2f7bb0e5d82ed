/*
 * Receipt counterpart of the payment validator: it applies only to customer receipt vouchers and
 * skips the parent's convenio filter before the base check.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;

public class ValidadorOnlineReciboWebService extends ValidadorOnlineMedioDePagoWebService {
	
	@Override
	public boolean aplicaValidador(OperacionValorAdapter operacionValorAdapter){
		if (isReciboComprobante(operacionValorAdapter)){
			return superAplicaValidador(operacionValorAdapter);
		}
		
		return false;
	}
}

/*
 * Validates convenio payments online through a current-account card web service, on top of the
 * Adesfa base validator. After the container injects validadorManager, setup wraps it with a
 * connector helper and a configured timeout and installs the result as the recipe validation
 * manager, so the setter has to run before setup. aplicaValidador limits the validator to convenio
 * adapters that are not customer receipt vouchers, then applies the base rules. After the base
 * sets authorization codes on a non-reverting call, every valor of the convenio gets the cancel
 * reference or the plain reference as its authorization number.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ftpos.commons.validaciononline.ccorriente.ConnectorHelper;
import com.brinovik.ftpos.commons.validaciononline.ccorriente.ConnectorHelperUIDecorator;
import com.brinovik.ftpos.commons.validaciononline.ccorriente.ICuentasCorrientesTarjetaBrinovikWebService;
import com.brinovik.ftpos.commons.validaciononline.ccorriente.MedioDePagoConnectOnEnabledDecorator;
import com.brinovik.ftpos.domain.validaciononline.recetas.IValidacionRecetasManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.valores.comprobante.modelo.ReciboCliente;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;

import java.util.Collection;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.StringUtils;

public class ValidadorOnlineMedioDePagoWebService extends ValidadorOnlineAdesfa {
	
	/**
	 * Injected web service; setup passes it into the decorator, so it must be set before the
	 * post-construct step runs.
	 */
	ICuentasCorrientesTarjetaBrinovikWebService validadorManager;
	
	public ICuentasCorrientesTarjetaBrinovikWebService getValidadorManager() {
		return validadorManager;
	}

	public void setValidadorManager(ICuentasCorrientesTarjetaBrinovikWebService validadorManager) {
		this.validadorManager = validadorManager;
	}

	@PostConstruct
	void setup(){
		// Timeout comes from the parameter manager as a Long and is passed to the decorator as an
		// Integer.
		final Long timeoutParam = Parametro.getManagerInstance().getCCorrienteWSTimeOut();
		// The web service is wrapped in MedioDePagoConnectOnEnabledDecorator together with a
		// UI-decorated ConnectorHelper and the timeout, and that wrapper replaces the recipe
		// validation manager used by the base class.
		setValidacionRecetasManager(
				new MedioDePagoConnectOnEnabledDecorator(
						validadorManager, 
						new ConnectorHelperUIDecorator(new ConnectorHelper()),
						new Integer(timeoutParam.intValue())));
	}
	
	@Override
	public boolean supportsPartialDevolutions() {
		// Reports that this validator accepts partial returns.
		return true;
	}
	
	@Override
	protected boolean permiteAprobarSinItems() {
		// Reports that an approval may be given with no items.
		return true;
	}
	
	@Override
	protected boolean setAuthorizationCodes(Mensaje mensaje, boolean revert, 
			IValidacionRecetasManager.TipoMensaje tipoMensaje) {
		// The base result is dropped, so this overload reports success whatever the base returned.
		super.setAuthorizationCodes(mensaje, revert, tipoMensaje);
		return true;
	}
	
	/**
	 * Si el convenio es anulador y hay numero de referencia de anulacion, se usa ese
	 * como numero de autorizacion de los valores; si no, el numero de referencia.
	 */
	@Override
	protected boolean setAuthorizationCodes(OperacionValorAdapterConvenio ovaConvenio, EncabezadoMensaje encabezadoMensaje
		, String nroReferencia, String nroReferenciaCancel, String nroReferenciaValidador, 
		Receta encabezadoReceta, Collection<ItemReceta> detalleReceta,
		boolean revert) {
		
		final boolean res = super.setAuthorizationCodes(ovaConvenio, encabezadoMensaje, 
				nroReferencia, nroReferenciaCancel, nroReferenciaValidador, 
				encabezadoReceta, detalleReceta, revert);
		
		// When reverting, the values keep whatever the base call left on them.
		if (!revert){
			
			final Convenio convenio = ovaConvenio.getConvenioUnico();
			
			// Example: an annulling convenio with a non-blank cancel reference uses that cancel
			// reference, while an annulling convenio with a blank one, or any non-annulling
			// convenio, uses nroReferencia.
			final String codAutorizacion = convenio.isAnulador() && StringUtils.isNotBlank(nroReferenciaCancel)
					? nroReferenciaCancel : nroReferencia;
			
			// Every OperacionValor of the convenio gets the same authorization number.
			for (OperacionValor ov : ovaConvenio.getOperacionesValor()){
				ov.getValor().setNumeroAutorizacion(codAutorizacion);
			}
							
			return res;
		}
		
		return res;
	}

	@Override
	public boolean aplicaValidador(OperacionValorAdapter operacionValorAdapter){
		// Example: a convenio adapter whose single valor is a ReciboCliente voucher gets false
		// here, and so does any adapter that is not a convenio.
		if (!isReciboComprobante(operacionValorAdapter) && isConvenio(operacionValorAdapter)){
			return super.aplicaValidador(operacionValorAdapter);
		}
		
		return false;
	}
	
	/**
	 * Gives subclasses the base check without this class's convenio and receipt filter.
	 */
	protected boolean superAplicaValidador(OperacionValorAdapter ova){
		return super.aplicaValidador(ova);
	}
	
	private boolean isConvenio(OperacionValorAdapter operacionValorAdapter){
		return (operacionValorAdapter instanceof OperacionValorAdapterConvenio);
	}

	/**
	 * True only for a comprobante whose single valor is a ReciboCliente.
	 */
	protected boolean isReciboComprobante(OperacionValorAdapter operacionValorAdapter) {
		if (operacionValorAdapter.isComprobante() 
				&& operacionValorAdapter.getValorUnico() instanceof ReciboCliente){
			return true;
		}
		
		return false;
	}
	
}

/*
 * Payment validator that hands sale, annulment and cancellation of the single operation value to
 * an ILaPosManager. It applies only to card installment values whose entity is a Tarjeta and whose
 * validating node carries this validator's format, and in that case it records the validating
 * entity on the value. The overloads taking a plain OperacionValorAdapter forward to the convenio
 * versions after a type check.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import com.brinovik.ftpos.commons.lapos.ILaPosManager;
import com.brinovik.ftpos.commons.validaciononline.ValidadorHelper;
import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.convenio.manager.validacion.Respuesta;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.valores.formaPago.modelo.CuotaTarjeta;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Tarjeta;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;

import java.util.Arrays;
import java.util.List;

public class ValidadorOnlineLapos implements IValidadorPagamentoOnline{
	/**
	 * Must be injected through setLaPosManager before authorizing, reversing or cancelling, since
	 * those calls use it directly.
	 */
	private ILaPosManager laPosManager;
    private OperacionModel model;
	protected IConvenioManager convenioManager;
						
	@Override
	public IResultadoValidacion autorizar(OperacionValorAdapterConvenio ovaConvenio, Respuesta problems) {
		// The manager's boolean decides the result: true lists this adapter as authorized, and
		// false builds the result from a null list.
		boolean ok = laPosManager.venta(ovaConvenio.getOperacionValorUnico());
        return ResultadoValidacion.autorizaciones(((ok)? Arrays.asList( ovaConvenio) : null));
	}

	@Override
	public IResultadoValidacion revertir(OperacionValorAdapterConvenio ovaConvenio, Respuesta problems, IResultadoValidacion autorizacionesPrevias) {
		// Reversal mirrors authorization, using the manager's annulment and returning reversions.
		boolean ok = laPosManager.anulacion(ovaConvenio.getOperacionValorUnico());
        return ResultadoValidacion.reversiones(((ok)? Arrays.asList( ovaConvenio) : null));
	}

	@Override
	public void cancelar(OperacionValorAdapter ovaConvenio) {
		laPosManager.cancelar(ovaConvenio.getOperacionValorUnico());
	}

	@Override
	public Long getIdTipoFormato() {
		return TipoFormato.LAPOS;
	}

	@Override
	public boolean aplicaValidador(OperacionValorAdapter operacionValorAdapter) {
		Valor valor = operacionValorAdapter.getValorUnico();
		if (!(valor instanceof CuotaTarjeta)) {
	            return false;
	    }           
		// The entity resolved for the value must be a card; any other entity type rejects the
		// validator before the node lookup.
		if(!(ValidadorHelper.getEntidadPorValor(operacionValorAdapter.getValorUnico(), getConvenioManager()) instanceof Tarjeta)){
			return false;
		}
		
		NodoPorEntidad nxev = ValidadorHelper.getNodoPorEntidadValidadora(valor, getIdTipoFormato(), convenioManager);
       
		// Besides existing, the node must carry a format whose id equals getIdTipoFormato(); a
		// node with no format is rejected.
		if(nxev != null && nxev.getTipoFormato() != null && getIdTipoFormato().equals(nxev.getTipoFormato().getId())){
			ValidadorHelper.guardarEnteValidadorEnConvenio(operacionValorAdapter.getValorUnico(), (EnteValidador)nxev.getEntidad());
			return true;
		}                                                                            
	
		return false;
	}

	public void setLaPosManager(ILaPosManager laPosManager) {
		this.laPosManager = laPosManager;
	}

	public ILaPosManager getLaPosManager() {
		return laPosManager;
	}

	public OperacionModel getModel() {
		return model;
	}

	public void setModel(OperacionModel model) {
		this.model = model;
	}

	public IConvenioManager getConvenioManager() {
		return convenioManager;
	}

	public void setConvenioManager(IConvenioManager convenioManager) {
		this.convenioManager = convenioManager;
	}

	@Override
	public boolean supportsPartialDevolutions() {
		return false;
	}

	@Override
	public IResultadoValidacion autorizar(OperacionValorAdapter ovaConvenio,Respuesta problems) throws  Exception {
		if(ovaConvenio instanceof OperacionValorAdapterConvenio){
			return autorizar((OperacionValorAdapterConvenio)ovaConvenio,problems);
		}else{
			throw new Exception("Tipo no válido, espera: OperacionValorAdapterConvenio, obtiene: OperacionValorAdapter");
		}
	}

	@Override
	public IResultadoValidacion revertir(OperacionValorAdapter ovaConvenio,Respuesta problems, IResultadoValidacion autorizacionPrevia) {
		if(ovaConvenio instanceof OperacionValorAdapterConvenio){
			return revertir((OperacionValorAdapterConvenio)ovaConvenio, problems, autorizacionPrevia) ;
		}else{
			return null;
		}
	}

	@Override
	public NodoPorEntidad.Activacion getActivacion() {
		// Returns null, not a default activation.
		return null;
	}

	@Override
	public IResultadoValidacion autorizar(OperacionValorAdapter ova,
			List<ItemValor> ivs, Respuesta problems) throws Exception {
		// The item list is not used; authorization covers the whole adapter.
		return autorizar(ova, problems);
	}
}

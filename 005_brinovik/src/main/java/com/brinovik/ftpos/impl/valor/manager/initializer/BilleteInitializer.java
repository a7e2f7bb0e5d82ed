/*
 * Sets up a Billete as cash. It sets the encoding text, then loads the cash entity type and the
 * entity with id Billete.ENTIDAD_EFECTIVO under that type. It links that entity to the value and
 * finally fills its concept values. Other managers are reached through the
 * ValorInitializerManager, which must be set before initialize is called.
 */
package com.brinovik.ftpos.impl.valor.manager.initializer;

import com.brinovik.ftpos.impl.valor.manager.ValorInitializerManager;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.Efectivo;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class BilleteInitializer implements IValorInitializer {

	private ValorInitializerManager valorInitializerManager;
	
	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public void initialize(Valor v) {
		// Any other Valor type passes through unchanged.
		if(v instanceof Billete){
			Billete billete = (Billete) v;
			billete.setCodificacion("Efectivo");
			
			TipoEntidad tipoEntidadEfectivo = valorInitializerManager.getGenericEntidadManager().getTipoEntidadManager().findById(Efectivo.TIPO_ENTIDAD);
			Entidad efectivo = valorInitializerManager.getGenericEntidadManager().findHeavyById(Billete.ENTIDAD_EFECTIVO, tipoEntidadEfectivo);
			valorInitializerManager.getGenericEntidadManager().setEntidadValor(billete, efectivo);
			// Runs last, after the cash entity has been linked to the billete.
			valorInitializerManager.getConceptoManager().fillValoresConcepto(billete);
		}
	}

	@Override
	public void setValorInitializerManager(ValorInitializerManager valorInitializerManager) {
		this.valorInitializerManager = valorInitializerManager;
	}
}

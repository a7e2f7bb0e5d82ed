/*
 * Initializer resolved for NotaAnulacionVenta values. Its initialize changes nothing for any
 * input, so these values end up with only the base initialization that ValorInitializerManager
 * runs before looking up this class.
 */
package com.brinovik.ftpos.impl.valor.manager.initializer;

import com.brinovik.ftpos.impl.valor.manager.ValorInitializerManager;
import com.brinovik.ftpos.valores.comprobante.modelo.NotaAnulacionVenta;
import com.brinovik.ftpos.valores.modelo.Valor;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class NotaAnulacionVentaInitializer implements IValorInitializer {

	private ValorInitializerManager valorInitializerManager;
	
	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public void initialize(Valor v) {
		if(v instanceof NotaAnulacionVenta){
			
		}
	}

	@Override
	public void setValorInitializerManager(ValorInitializerManager valorInitializerManager) {
		this.valorInitializerManager = valorInitializerManager;
	}
}

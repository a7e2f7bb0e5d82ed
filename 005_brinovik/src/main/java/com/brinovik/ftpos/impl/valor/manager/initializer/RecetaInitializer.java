/*
 * Marks every Receta as manually authorized by setting Receta.FORMA_AUTORIZACION_MANUAL. Values of
 * any other type are left unchanged.
 */
package com.brinovik.ftpos.impl.valor.manager.initializer;

import com.brinovik.ftpos.impl.valor.manager.ValorInitializerManager;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.receta.modelo.Receta;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class RecetaInitializer implements IValorInitializer {

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public void initialize(Valor v) {
		if(v instanceof Receta){
			Receta receta = (Receta) v;
			receta.setFormaAutorizacion(Receta.FORMA_AUTORIZACION_MANUAL);
		}
	}

	/**
	 * Nothing is stored, since this initializer uses no other manager.
	 */
	@Override
	public void setValorInitializerManager(ValorInitializerManager valorInitializerManager) {
	}
}

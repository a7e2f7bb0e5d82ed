/*
 * Gives a Presupuesto a due date thirty days after the moment it is initialized. Values of other
 * types are left unchanged.
 */
package com.brinovik.ftpos.impl.valor.manager.initializer;

import com.brinovik.ftpos.impl.valor.manager.ValorInitializerManager;
import com.brinovik.ftpos.valores.comprobante.modelo.Presupuesto;
import com.brinovik.ftpos.valores.modelo.Valor;

import java.util.Calendar;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class PresupuestoInitializer implements IValorInitializer {

	private ValorInitializerManager valorInitializerManager;
	
	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public void initialize(Valor v) {
		if(v instanceof Presupuesto){
			Presupuesto presupuesto = (Presupuesto) v;
			
			Calendar fechaVencimiento = Calendar.getInstance();
			// Calendar.add rolls the month and year as needed. For example, day 15 of a 31-day
			// month becomes day 14 of the next month, keeping the current time of day.
			fechaVencimiento.add(Calendar.DAY_OF_MONTH, 30);
			presupuesto.setFechaVencimiento(fechaVencimiento);
		}
	}

	@Override
	public void setValorInitializerManager(ValorInitializerManager valorInitializerManager) {
		this.valorInitializerManager = valorInitializerManager;
	}
}

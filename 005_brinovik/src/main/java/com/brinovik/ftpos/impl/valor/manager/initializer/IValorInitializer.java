/*
 * Contract for per-type Valor initializers. Each is found by class name, created by reflection and
 * handed the manager before initialize is called.
 */
package com.brinovik.ftpos.impl.valor.manager.initializer;

import com.brinovik.ftpos.impl.valor.manager.ValorInitializerManager;
import com.brinovik.ftpos.valores.modelo.Valor;

public interface IValorInitializer {
	public void initialize(Valor v);
	
	public void setValorInitializerManager(ValorInitializerManager valorInitializerManager);
}

/*
 * Declares the manager contract used to initialize a Valor before it is handled further.
 */
package com.brinovik.ftpos.valor.manager;

import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.domain.manager.IBasicManager;

public interface IValorInitializerManager extends IBasicManager<Valor> {

	void initialize(Valor o);
}

/*
 * ISSQN tax that only names itself; NFeTributoBase supplies rate handling and calcular.
 */
package com.brinovik.ftpos.nfe.tributos.impl;

import com.brinovik.ftpos.nfe.tributos.NFeTributoBase;

public class NFeISSQN extends NFeTributoBase{
	private static final long serialVersionUID = 1L;

	@Override
	protected final void definirDescricao() {
		descricao = "ISSQN";		
	}
}

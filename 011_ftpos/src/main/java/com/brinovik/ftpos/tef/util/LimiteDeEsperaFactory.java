/*
 * Chooses the limit type: positive seconds get a deadline, while zero or negative seconds never
 * expire.
 */
package com.brinovik.ftpos.tef.util;

public class LimiteDeEsperaFactory {

	public LimiteDeEspera criaLimiteDeEspera(long tempoEmSegundos){
		if (tempoEmSegundos > 0){
			return new LimiteDeEsperaDefinido(tempoEmSegundos);
		}else{
			return new LimiteDeEsperaIndefinido();
		}
	}
	
}

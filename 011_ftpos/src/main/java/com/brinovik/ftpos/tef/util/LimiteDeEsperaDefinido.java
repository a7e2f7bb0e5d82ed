/*
 * Fixes a deadline at construction, the current time plus the given seconds; tempoExcedido is true
 * once the clock passes it.
 */
package com.brinovik.ftpos.tef.util;

public class LimiteDeEsperaDefinido implements LimiteDeEspera{

	private long tempoLimite;
	
	public LimiteDeEsperaDefinido(long tempoEmSegundos){
		this.tempoLimite = System.currentTimeMillis() + (tempoEmSegundos * 1000);
	}
	
	public boolean tempoExcedido() {
		if (this.tempoLimite < System.currentTimeMillis()){
			return true;
		}else{
			return false;
		}
	}
	
}

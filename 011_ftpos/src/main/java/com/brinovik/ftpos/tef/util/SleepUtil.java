package com.brinovik.ftpos.tef.util;

public class SleepUtil {

	/**
	 * Função para aguardar um tempo.
	 * 
	 * @param milisegundos: Milisegundos em delay.
	 */
	public static void wait( int milisegundos ) {

		// An interrupt ends the wait early and is swallowed; the thread's interrupt flag is left
		// cleared.
		try {
			
			Thread.sleep( milisegundos );
		}
		catch( InterruptedException e) {
			
		}
	}
	
	
	/**
	 * Função para aguardar um tempo em segundos.
	 * 
	 * @param seconds: Segundos em delay.
	 */
	public static void waitSec( int seconds ) {
		
		wait(seconds * 1000);
	}
	
	
	/**
	 * Função para aguardar um tempo em minutos.
	 * 
	 * @param minutos: Minutos em delay.
	 */
	public static void waitMin( int minutos ) {
		
		waitSec(minutos * 60);
	}
	
}

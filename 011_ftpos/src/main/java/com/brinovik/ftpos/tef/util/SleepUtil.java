package com.brinovik.ftpos.tef.util;

public class SleepUtil {

	/**
	 * Função para aguardar um tempo.
	 * 
	 * @param milisegundos: Milisegundos em delay.
	 */
	public static void wait( int milisegundos ) {

		// An interrupt ends the wait early; the thread's interrupt flag is set again so callers
		// can see it.
		try {
			
			Thread.sleep( milisegundos );
		}
		catch( InterruptedException e) {
			
			Thread.currentThread().interrupt();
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

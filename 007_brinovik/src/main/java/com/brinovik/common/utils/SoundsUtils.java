package com.brinovik.common.utils;

import java.awt.Toolkit;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class SoundsUtils {
	
	
	/**
	 * Emite un beep de duracion 500 milisegundos 
	 */
	public static void emitirBeep(){
		emitirBeep(false);
	}
	
	
	/**
	 *@param corto duracion corta: no utiliza Thread.sleep para demorar la duracion del beep
	 */
	public static void emitirBeep(boolean corto){
		Logger logger = Logger.getLogger(SoundsUtils.class);
		String sysPar = System.getProperty("beep");
		if(sysPar != null){
			sysPar = sysPar.trim().toUpperCase();
		}
		if(StringUtils.isBlank(sysPar) || "SOUNDCARD".equals(sysPar)){
			try{
				Toolkit.getDefaultToolkit().beep();
				if(!corto){
					Thread.currentThread().sleep(500);
				}
			}catch (Exception e) {
				logger.error("No pudo emitir beep");
			}
		}else if("BIOS".equals(sysPar)){
			try{
				System.out.print('\u0007');
				System.out.flush();
				if(!corto){
					Thread.currentThread().sleep(500);
				}
			}catch (Exception e) {
				logger.error("No pudo emitir beep");
			}
		}else if(!"NO".equals(sysPar)){
			logger.error("Valor "+sysPar+" inválido para el parametro beep. Valores posibles: SOUNDCARD|BIOS|NO");
		}
	}
	
}

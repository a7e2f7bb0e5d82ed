/*
 * Holds the outcome of an online validation as up to three lists of operation values: authorized,
 * reversed, and values left out of validation. Instances are built only through the static
 * factories. Each factory fills just its own lists and leaves the others null. The getters return
 * the stored lists exactly as given.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;

import java.util.List;

public class ResultadoValidacion implements IValidadorOnline.IResultadoValidacion
{
	public static ResultadoValidacion autorizaciones( List<? extends OperacionValorAdapter> autorizaciones ) {
		ResultadoValidacion autorizacion = new ResultadoValidacion();
		autorizacion.autorizaciones = autorizaciones;
		return autorizacion;
	}
	
	
	/**
	 * Like the single-list factory, but also records the values the caller excludes from
	 * validation; reversiones stays null.
	 */
	public static ResultadoValidacion autorizaciones( 
			List<? extends OperacionValorAdapter> autorizaciones,
			List<? extends OperacionValorAdapter> noValidar )
	{
		ResultadoValidacion autorizacion = new ResultadoValidacion();
		autorizacion.autorizaciones = autorizaciones;
		autorizacion.noValidar = noValidar;
		return autorizacion;
	}
	
	/**
	 * Only reversiones is set, so getAutorizaciones and getNoValidar return null for this result.
	 */
	public static ResultadoValidacion reversiones( List<? extends OperacionValorAdapter> reversiones ) {
		ResultadoValidacion reversion = new ResultadoValidacion();
		reversion.reversiones = reversiones;
		return reversion;
	}

	private List<? extends OperacionValorAdapter> autorizaciones;
	private List<? extends OperacionValorAdapter> reversiones;
	private List<? extends OperacionValorAdapter> noValidar;
	
	@Override
	public List<? extends OperacionValorAdapter> getAutorizaciones() { return autorizaciones; }
	@Override
	public List<? extends OperacionValorAdapter> getReversiones() { return reversiones; }
	@Override
	public List<? extends OperacionValorAdapter> getNoValidar() { return noValidar; }

	
}

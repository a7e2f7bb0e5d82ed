/*
 * Period lookups for a date and a Nodo, each typed by a Class token so the caller gets back the
 * concrete subtype T of P. PeriodoImputacionHelper calls getPeriodo first and treats a
 * NingunPeriodoException from it as "no period holds the date". It then falls back to
 * getPrimerPeriodoAbierto when that period is missing or closed.
 */
package com.brinovik.ftweb.contabilidad;

import com.brinovik.ftweb.contabilidad.exception.ErrorPeriodoException;
import com.brinovik.ftweb.contabilidad.exception.NingunPeriodoAbiertoException;
import com.brinovik.ftweb.contabilidad.exception.PeriodoCerradoException;
import com.brinovik.ftweb.contabilidad.modelo.PeriodoBase;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.Calendar;

public interface IPeriodoManager<P extends PeriodoBase> {

	/**
	 * Equivale a un Get ordinario, solo que controla que el periodo esté abierto.
	 */
	public <T extends P> T getPeriodoAbierto(
            Class<T> periodoClass, Calendar fecha, Nodo nodo)
        throws PeriodoCerradoException, NingunPeriodoAbiertoException,
        	   ErrorPeriodoException, Exception;
	
	public <T extends P> T getPeriodo(
			Class<T> periodoClass, Calendar fecha, Nodo nodo)
		throws Exception;
	
	public <T extends P> T getPrimerPeriodoAbierto(
            Class<T> periodoClass, Calendar fechaImputacion, Nodo nodo)
        throws NingunPeriodoAbiertoException, PeriodoCerradoException,
        	   ErrorPeriodoException, Exception;

	/**
	 * Checks a period of the base type P against an imputation date, and takes no Class token.
	 */
	public boolean periodoValido(P periodo, Calendar fechaImputacion);
	
}

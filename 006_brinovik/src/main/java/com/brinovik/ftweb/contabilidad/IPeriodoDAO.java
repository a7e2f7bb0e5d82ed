package com.brinovik.ftweb.contabilidad;

import com.brinovik.ftweb.contabilidad.exception.ErrorPeriodoException;
import com.brinovik.ftweb.contabilidad.exception.NingunPeriodoAbiertoException;
import com.brinovik.ftweb.contabilidad.exception.PeriodoCerradoException;
import com.brinovik.ftweb.contabilidad.modelo.PeriodoBase;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.Calendar;

/**
 * P bounds every lookup; T lets a caller pass a concrete subclass of P as periodoClass and get it
 * back with that type.
 */
public interface IPeriodoDAO<P extends PeriodoBase> {

	/**
	 * Equivale a un Get ordinario, solo que controla que el periodo esté abierto.
	 */
	public <T extends P> T getPeriodoAbierto(
            Class<T> periodoClass, Calendar fecha, Nodo nodo)
        throws PeriodoCerradoException, NingunPeriodoAbiertoException,
        	   ErrorPeriodoException, Exception;
	
	/**
	 * Declares only Exception, with none of the period-state exceptions that getPeriodoAbierto
	 * lists.
	 */
	public <T extends P> T getPeriodo(
			Class<T> periodoClass, Calendar fecha, Nodo nodo)
		throws Exception;
	
	/**
	 * Sirve para obtener un Periodo para 'imputar' una fecha a aquél.
	 */
	public <T extends P> T getPrimerPeriodoAbierto(
			Class<T> periodoClass, Calendar fechaImputacion, Nodo nodo)
		throws NingunPeriodoAbiertoException, Exception;
	
}

package com.brinovik.ftweb.contabilidad;

import com.brinovik.ftweb.contabilidad.exception.NingunPeriodoException;
import com.brinovik.ftweb.contabilidad.modelo.PeriodoBase;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.Calendar;

import org.apache.commons.lang.BooleanUtils;

/**
 * Static methods only; the private constructor prevents instances.
 */
public final class PeriodoImputacionHelper {
	
	// ***************************************************************
    // Constructor y otros:
    // **************************************************************
	
	private PeriodoImputacionHelper() {
	}
	// ***************************************************************
    // Methods:
    // **************************************************************
	
	/**
	 *
	 * @param fecha A partir de @param fecha,
	 * obtiene el Periodo al cual ésta fecha debe ser imputada:
	 * el periodo que contiene la fecha si no está cerrado; en caso
	 * contrario (o si no existe), el primer periodo abierto que
	 * devuelva el periodo manager.
	 * Nota: si la @param fecha es nula, devuelve null.
	 * Nota: asume que el periodo manager es de la misma clase que el tipo de periodoClass.
	 */
	public static <T extends P, P extends PeriodoBase> T getPeriodoParaImputacion(
			IPeriodoManager<P> periodoManager, Class<T> periodoClass,
			Calendar fecha, Nodo nodo)
		throws Exception {
		

		// With a null date the manager is never called.
		if (fecha == null)
			return null;
		
		// A period whose getCerrado is null counts as open, because BooleanUtils.isTrue(null) is
		// false.
		T periodo = getPeriodoQueContieneLaFechaOrNull(periodoManager, periodoClass, fecha, nodo);
		
		// Si se encontró un periodo que contiene la fecha y su estado
		// (abierto) lo permite, se imputa a ese periodo:
		if (periodo != null
				&& !BooleanUtils.isTrue(periodo.getCerrado()))
			return periodo;
		
    	// Si no fué posible, se busca el primer periodo abierto; ésto
    	// puede lanzar una excepción que el invocador del método luego
    	// deberá atender:
    	T nuevoPeriodoDesde = periodoManager.getPrimerPeriodoAbierto(periodoClass, fecha, nodo);
    	
    	// May be a different period from the one containing the date. Exceptions from the manager,
    	// such as having no open period, propagate.
    	return nuevoPeriodoDesde;
	}
	
	private static <T extends P, P extends PeriodoBase> T getPeriodoQueContieneLaFechaOrNull(
			IPeriodoManager<P> periodoManager, Class<T> periodoClass, Calendar fecha, Nodo nodo) 
		throws Exception{
		// Only NingunPeriodoException becomes null; any other failure from getPeriodo propagates
		// to the caller.
		try {
			return periodoManager.getPeriodo(periodoClass, fecha, nodo);
		} catch (NingunPeriodoException noHayPeriodoQueContengaLaFecha) {
			
			return null;
		}
	}
	
}

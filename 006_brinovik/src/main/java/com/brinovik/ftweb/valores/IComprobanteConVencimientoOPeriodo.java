package com.brinovik.ftweb.valores;

import java.time.temporal.ChronoUnit;
import java.util.Calendar;

/**
 * Esta interface la usan los documentos de venta y compra que tengan las dos opciones:
 * 		- fecha de vencimiento
 * 		- fecha de prestacion (por un periodo de dias)
 * 
 */
public interface IComprobanteConVencimientoOPeriodo {

	/*******************************************************************************
	 * 
	 * Es el vencimiento (en venta) o el titulado "fecha vto" en las compras.
	 */
	Calendar getFechaVencimiento();
	/**
	 * Sale documents use this as the due date; purchase documents use it as the "fecha vto" field.
	 */
	void setFechaVencimiento(Calendar fechaVencimiento);
	
	
	/*******************************************************************************
	 * 
	 * Inicio del periodo; la fecha hasta se calcula sumando los dias del periodo
	 * 
	 */
	Calendar getPeriodoFechaDesde();
	/**
	 * Only the start and the day count are stored; the end date is always derived from them.
	 */
	void setPeriodoFechaDesde(Calendar periodoFechaDesde);
	
	/**
	 * Returns null if either the start or the day count is missing.
	 */
	default Calendar getPeriodoFechaHasta() {
		if((getPeriodoFechaDesde()==null) || (getDiasPeriodo()==null))
			return null;
		
		// The clone keeps the stored start date from being moved by the add below.
		final Calendar fechaHasta = (Calendar) getPeriodoFechaDesde().clone();
		// For example, a start of March 1 with 30 days gives March 31.
		fechaHasta.add(Calendar.DAY_OF_MONTH, getDiasPeriodo().intValue());
		
		return fechaHasta;
	}
	default void setPeriodoFechaHasta(final Calendar fechaHasta) {
		// With no start date nothing is stored, and the day count keeps its old value.
		if((getPeriodoFechaDesde()==null) || (fechaHasta==null))
			return;
			
	    // Counts calendar days between the two dates, ignoring the time of day, so an end
	    // before the start gives a negative count.
	    final long dias = ChronoUnit.DAYS.between(
	    		getPeriodoFechaDesde().toInstant().atZone(getPeriodoFechaDesde().getTimeZone().toZoneId()).toLocalDate(), 
	    		fechaHasta.toInstant().atZone(fechaHasta.getTimeZone().toZoneId()).toLocalDate());
	    
	    setDiasPeriodo(dias);
	}
	
	Long getDiasPeriodo();
	void setDiasPeriodo(final Long diasPeriodo);
	
	
	/*******************************************************************************
	 * Me fijo si es un periodo valido (fecha hasta no anterior a fecha desde)
	 */
	default boolean isPeriodoValido() {
		// The end date is derived from the day count, so a null day count makes the period
		// invalid.
		final Calendar fechaDesde = getPeriodoFechaDesde();
		final Calendar fechaHasta = getPeriodoFechaHasta();
		
		// Zero days gives an end equal to the start, which is valid; a negative day count is
		// invalid.
		if(	(fechaDesde==null) ||
			(fechaHasta==null) ||
			(fechaHasta.before(fechaDesde)) )
			return false;
		
		return true;
	}
}

package com.brinovik.ftweb.josql;

import java.math.BigDecimal;

import org.josql.QueryExecutionException;

/**
 * Es el objeto para evaluar la condicion del Item
 * 
 *
 */
@Deprecated
public interface IValidable {
	
	/**
	 * JoSQL exposes getValue, montoPrincipal, precioUnitario and envioADomicilio itself without
	 * implementing this interface.
	 */
	public Object getValue();
	
	public boolean envioADomicilio();
	
	public BigDecimal montoPrincipal();
	
	public BigDecimal precioUnitario();
	
	/**
	 * Para evaluar si la operacion tiene cierto tipo de valor
	 * @param tipoValor
	 */
	public boolean tieneTipoValor(Object tipoValor) throws QueryExecutionException;
	
}

/*
 * Interface exposing an operation's invoice, its voucher value and the collection of per-value
 * operation records attached to it.
 */
package com.brinovik.ftweb.operaciones;

import com.brinovik.ftweb.operaciones.modelo.OperacionValorBase;
import com.brinovik.ftweb.valores.IFactura;
import com.brinovik.ftweb.valores.modelo.ValorBase;

import java.util.Collection;

public interface IOperacion {

	
	public IFactura getFactura();
	public ValorBase getComprobante();		 

	public Collection<? extends OperacionValorBase> getOperacionesValor();

}

/*
 * Links an operation to one value. It records whether that value is the operation's voucher, its
 * state and a stock flag. Links are equal when they share an equal operation and an equal value,
 * except that two different unsaved values never match, so new links do not collapse in a set.
 */
package com.brinovik.ftweb.operaciones.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.valores.modelo.ValorBase;

public class OperacionValorBase extends Basic
{
	private static final long serialVersionUID = -7240984457160040059L;

	/**
	 * Starts as false, so the voucher lookup in the operation can read it on a fresh link.
	 */
	private Boolean comprobante = false;
	private String modificaStock;
	private EstadoValor estado;
	private ValorBase valor;
	private OperacionBase operacion;

	public EstadoValor getEstado()
	{
		return estado;
	}	
	public void setEstado(EstadoValor estado)
	{
		this.estado = estado;
	}
	public ValorBase getValor()
	{
		return valor;
	}
	public void setValor(ValorBase valor)
	{
		this.valor = valor;
	}
	public OperacionBase getOperacion()
	{
		return operacion;
	}
	public void setOperacion(OperacionBase operacion)
	{
		this.operacion = operacion;
	}

	public Boolean getComprobante()
	{
		return comprobante;
	}	

	public void setComprobante(Boolean comprobante)
	{
		this.comprobante = comprobante;
	}

	public String getModificaStock()
	{
		return modificaStock;
	}
	public void setModificaStock(String modificaStock)
	{
		this.modificaStock = modificaStock;
	}

	public int hashCode()
	{
		// The operation must be set here, even though equals accepts a null operation. Hashing
		// only on the operation stays consistent with equals, which requires equal operations.
		return this.getOperacion().hashCode();
	}


	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof OperacionValorBase))
			return false;
		OperacionValorBase other = (OperacionValorBase) obj;
		if (this.getOperacion() == null)
		{
			if (other.getOperacion() != null)
				return false;
		}
		else if (!this.getOperacion().equals(other.getOperacion()))
		{
			return false;
		}
		if (this.getValor() == null)
		{
			if (other.getValor() != null)
				return false;
		}
		else{
			//si tengo dos valores nuevos, son distintos aunque compartan el campo idEmpresa/año/número (y todo y por idEmpresa/idEntidad/cbte/dirección)
			//éste que impide los equals se encarga de verifica eso
			if (sonValoresNuevosDistintos(this.getValor(),other.getValor())){
				return false;
			}
			if (!this.getValor().equals(other.getValor()))
				return false;
		}
		return true;
	}

	/**
	 * Dos valores nuevos (sin id) que son instancias distintas no se consideran iguales.
	 */
	private static boolean sonValoresNuevosDistintos(ValorBase valor,ValorBase otroValor){
		// For example, two separately created values with null ids are distinct even if all their
		// other fields match. The same instance, or a value that has an id, falls through to the
		// normal equals.
		if (otroValor != null && valor!=otroValor && valor.getId() == null && otroValor.getId() == null){
			return true;
		}
		return false;
	}

	public String toString()
	{
		return "OperacionValorBase [operacion=" + this.operacion + ", valor=" + this.valor
		+ ", comprobante=" + this.comprobante + "]";
	}

	@Override
	public String valorParaAuditar() {
		String toString = "OperacionValorBase [operacion=" + this.operacion + ", valor=" + this.valor
		+ ", comprobante=" + this.comprobante + "]"; 
		// Keeps the text between the first "[" and the last "]", which strips the class-name
		// wrapper and leaves "operacion=..., valor=..., comprobante=...".
		return formatearValorParaAuditar(toString.substring(toString.indexOf("[")+1, toString.lastIndexOf("]")));
	}
}

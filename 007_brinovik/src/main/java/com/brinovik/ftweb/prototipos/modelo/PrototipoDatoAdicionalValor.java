package com.brinovik.ftweb.prototipos.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.valores.modelo.ValorBase;

import java.util.Collection;

/**
 * Dato adicional de un Prototipo asociado a un Valor.
 *
 */
public class PrototipoDatoAdicionalValor extends PrototipoDatoAdicional {

	private static final long serialVersionUID = 1748200393850317264L;

	private ValorBase valor;
	
	/**
	 * Contructor sin elementos.
	 */
	protected PrototipoDatoAdicionalValor() {
		// Nada Mas
	}
	
	/**
	 * Contructor Obligatorio.
	 * 
	 * @param prototipo (Prototipo) - Prototipo al cual va a pertenecer el Dato Adicional.
	 */
	public PrototipoDatoAdicionalValor(Prototipo prototipo, ValorBase valor) {
		super(prototipo);
		this.valor = valor;
	}

	public ValorBase getValor() {
		return valor;
	}

	public void setValor(ValorBase valor) {
		this.valor = valor;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// The hash adds valor to the inherited hash, so two datos of the same prototipo under
		// different valores usually hash apart.
		int result = super.hashCode();
		result = prime * result
				+ ((getValor() == null) ? 0 : getValor().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if(!(obj instanceof PrototipoDatoAdicionalValor)) {
			return false;
		}
		
		PrototipoDatoAdicionalValor other = (PrototipoDatoAdicionalValor) obj;
		
		if (getValor() == null) {
			if (other.getValor() != null) {
				return false;
			}
		} else if (!getValor().equals(other.getValor())) {
			return false;
		}
		
		return true;
	}

	/**
	 * Compara las dos entidades que para que sean iguales, poseen el mismo prototipo padre.
	 */
	public boolean hasSameParent(PrototipoDatoAdicional da) {
		if(!(da instanceof PrototipoDatoAdicionalValor)) {
			return false;
		}
		
		PrototipoDatoAdicionalValor pdaIV = (PrototipoDatoAdicionalValor)da;
		
		// This needs prototipo and valor both non-null on this side, or NullPointerException
		// is thrown.
		if(prototipo.equals(pdaIV.getPrototipo()) && getValor().equals(pdaIV.getValor())) {
			return true; //El mismo padre
		}
	
		return false;
	}
	
	protected Collection<? extends PrototipoDatoAdicional> getDatosAdicionalesDeMiPadre() {
		return getValor().getDatosAdicionales();
	}

	public PrototipoDatoAdicional appendNewDatoAdicional() {
		// The new dato is created through the Valor under the same prototipo and inherits this
		// one's cantidadMaxima.
		PrototipoDatoAdicionalValor nuevoDatoAdicional = getValor().addDatoAdicional(prototipo);
		
		nuevoDatoAdicional.setCantidadMaxima(getCantidadMaxima());
		return nuevoDatoAdicional;
	}

	 /**
	  * Elimina el dato adicional y re numera los items siguientes para cerrar el hueco.
	  */
	 public void delete() {
			// The entry leaves the Valor before autoRenumerar runs, matching the documented
			// order: remove, then close the gap.
			this.valor.removeDatoAdicional(this);
			autoRenumerar();
	 }

	 /**
	  * El padre del dato adicional es el Valor.
	  */
	@Override
	public Basic getParent() {
		return getValor();
	}

	@Override
	public String getParentPropertyName() {
		// This must match the field and getter name valor.
		return "valor";
	}
}

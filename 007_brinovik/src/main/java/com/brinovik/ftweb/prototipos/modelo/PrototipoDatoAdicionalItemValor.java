package com.brinovik.ftweb.prototipos.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.valores.modelo.ItemValor;

import java.util.Collection;

/**
 * Dato adicional de un Prototipo asociado a un ItemValor.
 *
 */
public class PrototipoDatoAdicionalItemValor extends PrototipoDatoAdicional {

	private static final long serialVersionUID = -8655100629900045225L;

	private ItemValor itemValor;
	
	/**
	 * Contructor sin elementos.
	 */
	protected PrototipoDatoAdicionalItemValor() {
		// Nada Mas
	}
	
	/**
	 * Contructor Obligatorio.
	 * 
	 * @param prototipo (Prototipo) - Prototipo al cual va a pertenecer el Dato Adicional.
	 */
	public PrototipoDatoAdicionalItemValor(Prototipo prototipo, ItemValor itemValor) {
		super(prototipo);
		this.itemValor = itemValor;
	}

	public ItemValor getItemValor() {
		return itemValor;
	}

	public void setItemValor(ItemValor itemValor) {
		this.itemValor = itemValor;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// The hash adds itemValor to the inherited hash, so two datos of the same prototipo under
		// different ItemValor usually hash apart.
		int result = super.hashCode();
		result = prime * result
				+ ((getItemValor() == null) ? 0 : getItemValor().hashCode());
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
		if(!(obj instanceof PrototipoDatoAdicionalItemValor)) {
			return false;
		}
		
		PrototipoDatoAdicionalItemValor other = (PrototipoDatoAdicionalItemValor) obj;
		
		if (getItemValor() == null) {
			if (other.getItemValor() != null) {
				return false;
			}
		} else if (!getItemValor().equals(other.getItemValor())) {
			return false;
		}
		
		return true;
	}

	/**
	 * Compara las dos entidades que para que sean iguales, poseen el mismo prototipo padre.
	 */
	public boolean hasSameParent(PrototipoDatoAdicional da) {
		if(!(da instanceof PrototipoDatoAdicionalItemValor)) {
			return false;
		}
		
		PrototipoDatoAdicionalItemValor pdaIV = (PrototipoDatoAdicionalItemValor)da;
		
		// This needs prototipo and itemValor both non-null on this side, or NullPointerException
		// is thrown.
		if(prototipo.equals(pdaIV.getPrototipo()) && getItemValor().equals(pdaIV.getItemValor())) {
			return true; //El mismo padre
		}
	
		return false;
	}
	
	protected Collection<? extends PrototipoDatoAdicional> getDatosAdicionalesDeMiPadre() {
		return getItemValor().getDatosAdicionales();
	}

	public PrototipoDatoAdicional appendNewDatoAdicional() {
		// The new dato is created through the ItemValor under the same prototipo and inherits this
		// one's cantidadMaxima.
		PrototipoDatoAdicionalItemValor nuevoDatoAdicional = getItemValor().addDatoAdicional(prototipo);
		
		nuevoDatoAdicional.setCantidadMaxima(getCantidadMaxima());
		return nuevoDatoAdicional;
	}

	 /**
	  * Elimina el dato adicional y re numera los items siguientes para cerrar el hueco.
	  */
	 public void delete() {
			// The entry leaves the ItemValor before autoRenumerar runs, matching the documented
			// order: remove, then close the gap.
			this.itemValor.removeDatoAdicional(this);
			autoRenumerar();
	 }

	 /**
	  * El padre del dato adicional es el ItemValor.
	  */
	@Override
	public Basic getParent() {
		return getItemValor();
	}

	@Override
	public String getParentPropertyName() {
		// This must match the field and getter name itemValor.
		return "itemValor";
	}
}

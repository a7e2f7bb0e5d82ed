package com.brinovik.ftweb.prototipos.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.valores.modelo.ItemValor;
import com.brinovik.ftweb.valores.modelo.ValorBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Dato adicional de un Valor. <br>
 * En caso que el prototipo asociado sea múltiple, puede registrar varios datos adicionales. <br>
 * En otro caso solo puede tener uno.
 * @see {@link PrototipoDatoAdicionalDetalle}
 */
public abstract class PrototipoDatoAdicional extends Basic {

	/**
	 * Requerido por la interfaz {@link Serializable}
	 */
	private static final long serialVersionUID = -2696439207143057466L;

	protected Prototipo prototipo;
	protected Integer numeroLinea;

	/**
	 * LinkedHashSet keeps details in insertion order.
	 */
	protected Set<PrototipoDatoAdicionalDetalle> detalle = new LinkedHashSet<PrototipoDatoAdicionalDetalle>();

	// transient es para que no lo persista.
	protected transient int cantidadMaxima = Integer.MAX_VALUE;

	protected PrototipoDatoAdicional() {
		// usado por hibernate
	}

	/**
	 * Crea un nuevo dato adicional para el prototipo.
	 * @param prototipo
	 */
	public PrototipoDatoAdicional(Prototipo prototipo) {
		this.prototipo = prototipo;
	}

	public Prototipo getPrototipo() {
		return prototipo;
	}

	public void setPrototipo(Prototipo prototipo) {
		this.prototipo = prototipo;
	}

	/**
	 * Cada dato adicional en la entidad tiene un número de linea
	 * dentro de cada prototipo.
	 * @return un Integer
	 */
	public Integer getNumeroLinea() {
		return numeroLinea;
	}

	/**
	 * Setea el numero de linea de este DA dentro de su padre.
	 * @param numeroLinea
	 */
	public void setNumeroLinea(Integer numeroLinea) {
		this.numeroLinea = numeroLinea;
	}

	public void setCantidadMaxima(int cantidadMaxima) {
		this.cantidadMaxima = cantidadMaxima;
	}
	public int getCantidadMaxima() {
		return cantidadMaxima;
	}

	/**
	 * Vuelve a numerar todas las lineas de este dato adicional (cada prototipo tiene su numeracion)
	 */
	public void autoRenumerar() {
		// Lines start at 1 and follow the order of getDatosAdicionalesSimilares, e.g. three
		// siblings get 1, 2 and 3. This instance is renumbered too.
		int numeroLinea = 0;
		for (final PrototipoDatoAdicional pda : getDatosAdicionalesSimilares()) {
			pda.setNumeroLinea(++numeroLinea);
		}
	}

	// hace la conversion de tipos explicita, y la encapsula, para que a traves del mapeo genere la lista sola
	@SuppressWarnings("unchecked")
	public Set<? extends PrototipoDatoAdicionalDetalle> getDetalle() {
		return detalle;
	}
	@SuppressWarnings("unused") //En esta clase no se usa. Se deja porque lo usa hibernate
	private void setDetalle(Set<PrototipoDatoAdicionalDetalle> detalle) {
		this.detalle = detalle;
	}
	public PrototipoDatoAdicionalDetalle addDatoAdicionalDetalle(PrototipoDetalle prototipoDetalle) {
		final PrototipoDatoAdicionalDetalle pdaDetalle = new PrototipoDatoAdicionalDetalle(this, prototipoDetalle);
		this.detalle.add(pdaDetalle);
		return pdaDetalle;
	}
	public PrototipoDatoAdicionalDetalle addDatoAdicionalDetalle(PrototipoDetalle prototipoDetalle, String dato) {
		final PrototipoDatoAdicionalDetalle pdaDetalle = addDatoAdicionalDetalle(prototipoDetalle);
		pdaDetalle.setDato(dato);
		return pdaDetalle;
	}

	@Override
	public String toString() {
		// Requires a non-null prototipo.
		return prototipo.toString() + " - Linea:" + numeroLinea;
	}

	@Override
	public int hashCode() {
		// numeroLinea is left out of the hash, so autoRenumerar does not change the hash of an
		// element already in a hash set, though it does change equals.
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((prototipo == null) ? 0 : prototipo.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof PrototipoDatoAdicional))
			return false;
		PrototipoDatoAdicional other = (PrototipoDatoAdicional) obj;
		if (getPrototipo() == null) {
			if (other.getPrototipo() != null)
				return false;
		} else if (!getPrototipo().equals(other.getPrototipo()))
			return false;
		if (getNumeroLinea() == null) {
			if (other.getNumeroLinea() != null)
				return false;
		} else if (!getNumeroLinea().equals(other.getNumeroLinea()))
			return false;
		return true;
	}

	/**
	 * Evalúa si otro dato adicional tiene el mismo padre que este.
	 * @param otro
	 * @return true si tienen mismo padre
	 */
	public abstract boolean hasSameParent(PrototipoDatoAdicional otro);

	/**
	 * Agrega un nuevo dato adicional en similares conjuntos.
	 * @return un {@link PrototipoDatoAdicional}
	 */
	public abstract PrototipoDatoAdicional appendNewDatoAdicional();

	/**
	 * Template Method. Método utilizado por {@link #getDatosAdicionalesSimilares()}
	 */
	protected abstract Collection<? extends PrototipoDatoAdicional> getDatosAdicionalesDeMiPadre();

	/**
	 * @return sólo los datos adicionales "hermanos", es decir los que tienen
	 * el mismo padre que este (incluyéndome)
	 */
	@SuppressWarnings("unchecked")
	public Collection<? extends PrototipoDatoAdicional> getDatosAdicionalesSimilares() {
		// A fresh list, so adding to or removing from the result leaves the parent's collection
		// untouched.
		final Collection<PrototipoDatoAdicional> similares = new ArrayList<PrototipoDatoAdicional>();
		for (final PrototipoDatoAdicional pda : getDatosAdicionalesDeMiPadre()) {
			if (hasSameParent(pda)) {
				similares.add(pda);
			}
		}
		return similares;
	}

	/**
	 * @return el padre de este dato adicional
	 */
	public abstract Basic getParent();

	/**
	 * @return el nombre la propiedad del padre que alberga a este Prototipo Dato Adicional
	 */
	public abstract String getParentPropertyName();

	/**
	 * Elimina este Prototipo Dato Adicional.
	 */
	public abstract void delete();

	/**
	 * Not persisted. Starts false on each new or loaded instance.
	 */
	private transient boolean visto = false;
	public boolean isVisto() {
		return visto;
	}
	public void setVisto(boolean visto) {
		this.visto = visto;
	}

	public int getIndex() {
		// Only ItemValor and ValorBase parents are supported. Any other parent, including null,
		// throws IllegalStateException.
		Basic p = getParent();
		Set<? extends PrototipoDatoAdicional> datosAdicionales;
		if (p instanceof ItemValor) {
			datosAdicionales = ((ItemValor) p).getDatosAdicionales();
		} else if (p instanceof ValorBase) {
			datosAdicionales = ((ValorBase) p).getDatosAdicionales();
		} else 
			throw new IllegalStateException("El Valor/ItemValor " + p + " no tiene datos adicionales!");
		
		// Counts only earlier entries whose prototipo is multiple and has this prototipo's id.
		// With [A, B, A'] and A multiple, A' gets 1. Identity is checked first, so this entry
		// never counts itself, and equals is not used.
		int index = 0;
		for (PrototipoDatoAdicional pda : datosAdicionales) {
			if (pda == this)		return index;
			if (Boolean.TRUE.equals(pda.getPrototipo().isMultiple()) && pda.getPrototipo().getId().equals(this.getPrototipo().getId()))	index++;
		}
		// Reached when this instance is not in the parent's set by identity.
		throw new IllegalStateException("No se encontró este Dato Adicional " + this + " dentro del Valor/ItemValor " + p);
	}
	
	@Override
	public int compareTo(final Object o) {
		// Orders by prototipo id, then by numeroLinea; both must be non-null. An argument that is
		// not a PrototipoDatoAdicional throws ClassCastException.
		final PrototipoDatoAdicional pda = (PrototipoDatoAdicional) o;
		if (!getPrototipo().getId().equals(pda.getPrototipo().getId()))
			return getPrototipo().getId().compareTo(pda.getPrototipo().getId());
		return getNumeroLinea().compareTo(pda.getNumeroLinea());
	}

	@Override
	public String valorParaAuditar() {
		return formatearValorParaAuditar(this.toString());
	}

}

/*
 * Holds a named prototype with a state, three optional flags, a set of details and a print mode,
 * plus a transient link to a PrototipoOperacionValor. The flags and the print mode also have text
 * forms for screens, in which null is read as false or 0. Identity rests on the name alone: equals
 * compares nombre and hashCode mixes the superclass hash with nombre.
 */
package com.brinovik.ftweb.prototipos.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.modelo.Estado;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Transient;

public class Prototipo extends Basic {

	/**
	 * Requerido por la interfaz {@link Serializable}
	 */
	private static final long serialVersionUID = -796803028412527894L;

	private String nombre;
	private Estado estado;
	private Boolean multiple;
	private Boolean item;
	private Boolean cantidadEstricta;
	private Set<PrototipoDetalle> prototipoDetalle;
	private Short modoImpresion;

	/**
	 * Transient, so Java serialization leaves this link out.
	 */
	private transient PrototipoOperacionValor prototipoOperacionValor;

	/**
	 * Constructor por defecto de <b>Prototipo</b>.
	 */
	public Prototipo() {
		// The detail set starts empty, so getPrototipoDetalle returns a set rather than null until
		// a setter replaces it.
		setPrototipoDetalle(new HashSet<PrototipoDetalle>());
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public Estado getEstado() {
		return estado;
	}

	public void setEstado(Estado estado) {
		this.estado = estado;
	}

	/**
	 * The is/get pairs return the same Boolean, which can be null.
	 */
	public Boolean isMultiple() {
		return multiple;
	}
	public Boolean getMultiple() {
		return multiple;
	}
	public void setMultiple(Boolean multiple) {
		this.multiple = multiple;
	}

	public Boolean isItem() {
		return item;
	}
	public Boolean getItem() {
		return item;
	}
	public void setItem(Boolean item) {
		this.item = item;
	}

	public Boolean getCantidadEstricta() {
		return cantidadEstricta;
	}
	public Boolean isCantidadEstricta() {
		return cantidadEstricta;
	}
	public void setCantidadEstricta(Boolean cantidadEstricta) {
		this.cantidadEstricta = cantidadEstricta;
	}

	public Set<PrototipoDetalle> getPrototipoDetalle() {
		return prototipoDetalle;
	}
	public void setPrototipoDetalle(Set<PrototipoDetalle> prototipoDetalle) {
		this.prototipoDetalle = prototipoDetalle;
	}

	public PrototipoOperacionValor getPrototipoOperacionValor() {
		return prototipoOperacionValor;
	}
	public void setPrototipoOperacionValor(PrototipoOperacionValor prototipoOperacionValor) {
		this.prototipoOperacionValor = prototipoOperacionValor;
	}

	public String getEsMultiple() {
		// A null flag counts as false, so only TRUE yields "SI"; getEsItem and
		// getEsCantidadEstricta follow the same rule.
		if (multiple != null && multiple)
			return "SI";
		return "NO";
	}

	public String getEsItem() {
		if (item != null && item)
			return "SI";
		return "NO";
	}

	public String getEsCantidadEstricta() {
		if (cantidadEstricta != null && cantidadEstricta)
			return "SI";
		return "NO";
	}
	
	@Override
	public String toString() {
		// Only TRUE flags add a suffix; for example, nombre "A" with multiple TRUE and the rest
		// null gives "Prototipo: A (multiple)".
		return new StringBuilder()
			.append("Prototipo: ").append(nombre)
			.append(Boolean.TRUE.equals(multiple) ? " (multiple)" : "")
			.append(Boolean.TRUE.equals(item) ? " (item)" : "")
			.append(Boolean.TRUE.equals(cantidadEstricta) ? " (cantidadEstricta)" : "")
			.toString();
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((nombre == null) ? 0 : nombre.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// instanceof admits subclasses, and only nombre is compared, so two prototypes with the
		// same name are equal whatever their flags.
		if (!(obj instanceof Prototipo))
			return false;
		Prototipo other = (Prototipo) obj;
		if (getNombre() == null) {
			if (other.getNombre() != null)
				return false;
		} else if (!getNombre().equals(other.getNombre()))
			return false;
		return true;
	}
	
	@Override
	public String valorParaAuditar() {
		// The audit text is the full toString, including its "Prototipo: " prefix.
		return formatearValorParaAuditar(this.toString());
	}
	public Short getModoImpresion() {
		return this.modoImpresion;
	}
	public void setModoImpresion(final Short modoImpresion) {
		this.modoImpresion = modoImpresion;
	}
	// para que la pantalla muestre 0 en vez de null
	@Transient
	public String getModoImpresionString() {
		// Only a stored 1 becomes "1"; null, 0 or any other value such as 2 becomes "0".
		String modoImpresionValue = "0";
		if (getModoImpresion() != null && getModoImpresion().shortValue() == 1) {
			modoImpresionValue = "1";
		}
		return modoImpresionValue;
	}
	public void setModoImpresionString(final String modoImpresion) {
		// Any string other than "1", null included, stores 0, so a round trip through the text
		// form turns values like 2 into 0.
		Short modoImpresionValue = 0;
		if ("1".equals(modoImpresion)) {
			modoImpresionValue = 1;
		}
		setModoImpresion(modoImpresionValue);
	}
}

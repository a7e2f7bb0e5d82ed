/*
 * Phone entry that refers to a Contacto, an EntidadComercial and a TipoTelefono. Type tests narrow
 * the TipoTelefono id to short and compare it with the Short constants of TipoTelefono. toString
 * joins discado, prefijo and numero, and valorParaAuditar reuses that text. Equality first
 * requires the parent's equals, then compares prefijo, numero, entidadComercial and tipoTelefono.
 */
package com.brinovik.ftweb.gestion.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;

public class Telefono extends Basic {
	private static final long serialVersionUID = 3591144805282875006L;

	private String numero;
	
	private String prefijo;
	
	private String observacion;
	
	private String discado;
	
	private String interno;

	private Contacto contacto;
	
	private EntidadComercial entidadComercial;
	
	private TipoTelefono tipoTelefono;

	public TipoTelefono getTipoTelefono() {
		return tipoTelefono;
	}

	public void setTipoTelefono(TipoTelefono tipoTelefono) {
		this.tipoTelefono = tipoTelefono;
	}

	/**
	 * Returns false for a null argument, a missing type or a type without an id. Otherwise the id
	 * is narrowed with shortValue and compared, so a type with id 7 matches TipoTelefono.WHATSAPP.
	 * Ids outside the short range wrap when narrowed.
	 */
	public boolean isTipoTelefono(Short idTipoTelefono){
		return (idTipoTelefono != null) && (getTipoTelefono() != null) &&
				(getTipoTelefono().getId() != null) && 
				idTipoTelefono.equals(getTipoTelefono().getId().shortValue());
	}
	
	public boolean isTipoTelefonoSoporte(){
		return isTipoTelefono(TipoTelefono.SOPORTE); 
	}
	
	public boolean isTipoTelefonoWhatsapp(){
		return isTipoTelefono(TipoTelefono.WHATSAPP); 
	}
	
	public String getDiscado() {
		return discado;
	}

	public void setDiscado(String discado) {
		this.discado = discado;
	}

	public String getPrefijo() {
		return prefijo;
	}

	public void setPrefijo(String prefijo) {
		this.prefijo = prefijo;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String telefono) {
		this.numero = telefono;
	}

	public String getObservacion() {
		return observacion;
	}

	public void setObservacion(String observacion) {
		this.observacion = observacion;
	}

	public String getInterno() {
		return interno;
	}

	public void setInterno(String interno) {
		this.interno = interno;
	}

	/**
	 * Always puts one space between the three parts and turns null parts into "". Discado "0",
	 * prefijo "11" and a null numero give "0 11 ".
	 */
	public String toString(){
		return (discado==null?"":discado) + " " + (prefijo == null ? "" : prefijo) + " " + (numero == null ? "" : numero);
	}

	public Contacto getContacto() {
		return contacto;
	}

	public void setContacto(Contacto contacto) {
		this.contacto = contacto;
	}

	public EntidadComercial getEntidadComercial() {
		return entidadComercial;
	}

	public void setEntidadComercial(EntidadComercial entidadComercial) {
		this.entidadComercial = entidadComercial;
	}

	/**
	 * With a type set, returns only that type's description followed by ": ", so description D
	 * gives "D: ". Without a type it falls back to toString.
	 */
	public String getDescripcion() {
		return getTipoTelefono() != null ? getTipoTelefono().getDescripcion() + ": " : toString();
	}

	/**
	 * Mixes the parent's hash with prefijo, numero and tipoTelefono using multiplier 31. Every
	 * field used here is also compared in equals, so equal objects hash alike.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((prefijo == null) ? 0 : prefijo.hashCode());
		result = prime * result + ((numero == null) ? 0 : numero.hashCode());
		result = prime * result + ((tipoTelefono == null) ? 0 : tipoTelefono.hashCode());
		return result;
	}

	/**
	 * The parent's equals decides before the instanceof check. observacion, discado, interno and
	 * contacto never affect equality.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Chequeo clave del padre
		if (!super.equals(obj))
			return false;
		// Chequeo que instancia 
		if (!(obj instanceof Telefono))
			return false;
		// Chequeo atributos propios
		Telefono other = (Telefono) obj;
		if (prefijo == null) {
			if (other.prefijo != null)
				return false;
		} else if (!prefijo.equals(other.prefijo))
			return false;
		if (numero == null) {
			if (other.numero != null)
				return false;
		} else if (!numero.equals(other.numero))
			return false;
		if (entidadComercial == null ? other.entidadComercial != null : !entidadComercial.equals(other.entidadComercial))
			return false;
		if (tipoTelefono == null) {
			if (other.tipoTelefono != null)
				return false;
		} else if (!tipoTelefono.equals(other.tipoTelefono))
			return false;
		return true;
	}
	
	@Override
	public String valorParaAuditar() {
		return formatearValorParaAuditar(toString());
	}
}

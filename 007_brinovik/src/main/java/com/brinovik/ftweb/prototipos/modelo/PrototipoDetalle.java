/*
 * A plain bean for one part of a prototype definition. It holds the part's position (orden), the
 * rules for its value (range, regular expression, min/max length, mask, uppercase flag, default),
 * its link to a coded datum, a value list or a data master, and the obligatorio, imprimible,
 * visible, guardar and repetible flags. Equality and hashing combine the superclass result with
 * datoCodificado, estado, listaValores, maestroDatos, nombre and orden only; prototipo, the value
 * rules and the flags play no part. PrototipoDatoAdicionalDetalle sorts on orden, reads
 * prototipo's print mode, matches datoCodificado ids and filters on isImprimible.
 */
package com.brinovik.ftweb.prototipos.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.modelo.Estado;

/**
 * Representa el detalle de un prototipo, es una parte del mismo que se define en un perfil por separado, el mismo podrá ser imprimible
 * reemplazable o editable
 * @modulo Prototipos
 *
 */
public class PrototipoDetalle extends Basic  {

	private static final long serialVersionUID = 8981446382865890503L;

	/**
	 * PrototipoDatoAdicionalDetalle walks to this prototype's print mode and catches any exception
	 * when it is missing.
	 */
	private Prototipo prototipo;
	private String nombre;
	/**
	 * PrototipoDatoAdicionalDetalle.compareTo calls compareTo on this value directly, so it must
	 * be set on any detail that gets sorted.
	 */
	private Short orden;
	private Estado estado;
	private PrototipoListaValores listaValores;
	private PrototipoMaestroDatos maestroDatos;
	private String rangoDesde;
	private String rangoHasta;
	private String expresionRegular;
	private Integer longitudMinima;
	private Integer longitudMaxima;
	/**
	 * buscarDatoAdicionalDetalle compares this object's id with the requested ids; a detail with
	 * no coded datum throws there and is skipped.
	 */
	private PrototipoDatoCodificado datoCodificado;
	private String mascara;
	private String valorDefault;
	private String campo;
	
	private Boolean mayuscula;
	private Boolean obligatorio;
	/**
	 * getDatosAdicionalesImprimibles unboxes this value in an if, so null throws
	 * NullPointerException instead of counting as false.
	 */
	private Boolean imprimible;
	private Boolean visible;
	private Boolean guardar;
	private Boolean repetible;

	/**
	 * Obtiene el Prototipo en el cual esta definido el item de prototipo.
	 */
	public Prototipo getPrototipo() {
		return prototipo;
	}
	/**
	 * Modifica el prototipo en el cual esta definido el item de prototipo.
	 */
	public void setPrototipo(Prototipo prototipo) {
		this.prototipo = prototipo;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public void setOrden(Short orden) {
		this.orden = orden;
	}
	public Short getOrden() {
		return orden;
	}
	public Estado getEstado() {
		return estado;
	}
	public void setEstado(Estado estado) {
		this.estado = estado;
	}
	public PrototipoListaValores getListaValores() {
		return listaValores;
	}
	public void setListaValores(PrototipoListaValores listaValores) {
		this.listaValores = listaValores;
	}
	public PrototipoMaestroDatos getMaestroDatos() {
		return maestroDatos;
	}
	public void setMaestroDatos(PrototipoMaestroDatos maestroDatos) {
		this.maestroDatos = maestroDatos;
	}
	public String getRangoDesde() {
		return rangoDesde;
	}
	public void setRangoDesde(String rangoDesde) {
		this.rangoDesde = rangoDesde;
	}
	public String getRangoHasta() {
		return rangoHasta;
	}
	public void setRangoHasta(String rangoHasta) {
		this.rangoHasta = rangoHasta;
	}
	public String getExpresionRegular() {
		return expresionRegular;
	}
	public void setExpresionRegular(String expresionRegular) {
		this.expresionRegular = expresionRegular;
	}
	public Integer getLongitudMinima() {
		return longitudMinima;
	}
	public void setLongitudMinima(Integer longitudMinima) {
		this.longitudMinima = longitudMinima;
	}
	public Integer getLongitudMaxima() {
		return longitudMaxima;
	}
	public void setLongitudMaxima(Integer longitudMaxima) {
		this.longitudMaxima = longitudMaxima;
	}
	public Boolean getObligatorio() {
		return obligatorio;
	}
	/**
	 * Returns the same Boolean as getObligatorio, so it can be null.
	 */
	public Boolean isObligatorio() {
		return obligatorio;
	}
	public void setObligatorio(Boolean obligatorio) {
		this.obligatorio = obligatorio;
	}
	public PrototipoDatoCodificado getDatoCodificado() {
		return datoCodificado;
	}
	public void setDatoCodificado(PrototipoDatoCodificado datoCodificado) {
		this.datoCodificado = datoCodificado;
	}
	
	public Boolean getImprimible() {
		return imprimible;
	}
	/**
	 * Same field as getImprimible; a null here reaches the unboxing in
	 * getDatosAdicionalesImprimibles.
	 */
	public Boolean isImprimible() {
		return imprimible;
	}
	public void setImprimible(Boolean imprimible) {
		this.imprimible = imprimible;
	}
	public String getMascara() {
		return mascara;
	}
	public void setMascara(String mascara) {
		this.mascara = mascara;
	}
	public Boolean getMayuscula() {
		return mayuscula;
	}
	
	public void setMayuscula(Boolean mayuscula) {
		this.mayuscula = mayuscula;
	}
	
	public String getValorDefault() {
		return valorDefault;
	}

	public void setValorDefault(String valorDefault) {
		this.valorDefault = valorDefault;
	}
	
	public String getCampo() {
		return campo;
	}

	public void setCampo(String campo) {
		this.campo = campo;
	}
	public Boolean getVisible() {
		return visible;
	}

	/**
	 * Same field as getVisible, returned boxed and possibly null.
	 */
	public Boolean isVisible() {
		return visible;
	}
	
	public void setVisible(Boolean visible) {
		this.visible = visible;
	}
	
	public Boolean getGuardar() {
		return guardar;
	}

	public void setGuardar(Boolean guardar) {
		this.guardar = guardar;
	}
	
	public Boolean getRepetible() {
		return repetible;
	}

	public void setRepetible(Boolean repetible) {
		this.repetible = repetible;
	}
	
	public String toString() {
		// When datoCodificado is null it is shown as "null". Otherwise the result looks
		// like "Vencimiento: Fecha (fecha)".
		return nombre + ": " + String.valueOf(datoCodificado);
	}
	
	/**
	 * Starts from the superclass hash and folds in the six fields that equals compares,
	 * multiplying by 31 at each step. Changing any of them while the object is in a HashSet moves
	 * it to another bucket.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
				+ ((datoCodificado == null) ? 0 : datoCodificado.hashCode());
		result = prime * result + ((estado == null) ? 0 : estado.hashCode());
		result = prime * result
				+ ((listaValores == null) ? 0 : listaValores.hashCode());
		result = prime * result
				+ ((maestroDatos == null) ? 0 : maestroDatos.hashCode());
		result = prime * result + ((nombre == null) ? 0 : nombre.hashCode());
		result = prime * result + ((orden == null) ? 0 : orden.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The superclass check runs first, so two details that the superclass rejects are never
		// equal, whatever their fields.
		if (!super.equals(obj)) {
			return false;
		}
		// Uses instanceof, not a getClass comparison, so a subclass instance can pass this check.
		if (!(obj instanceof PrototipoDetalle)) {
			return false;
		}
		
		PrototipoDetalle other = (PrototipoDetalle) obj;
		if (datoCodificado == null) {
			if (other.datoCodificado != null) {
				return false;
			}
		} else if (!datoCodificado.equals(other.datoCodificado)) {
			return false;
		}
		if (estado == null) {
			if (other.estado != null) {
				return false;
			}
		} else if (!estado.equals(other.estado)) {
			return false;
		}
		if (listaValores == null) {
			if (other.listaValores != null) {
				return false;
			}
		} else if (!listaValores.equals(other.listaValores)) {
			return false;
		}
		if (maestroDatos == null) {
			if (other.maestroDatos != null) {
				return false;
			}
		} else if (!maestroDatos.equals(other.maestroDatos)) {
			return false;
		}
		if (nombre == null) {
			if (other.nombre != null) {
				return false;
			}
		} else if (!nombre.equals(other.nombre)) {
			return false;
		}
		if (orden == null) {
			if (other.orden != null) {
				return false;
			}
		} else if (!orden.equals(other.orden)) {
			return false;
		}
		return true;
	}
	@Override
	public String valorParaAuditar() {
		// The audit value goes through toString.
		return formatearValorParaAuditar(this.toString());
	}
}

/*
 * A news note whose content maps onto inherited Valor slots. The title goes in codificacion, the
 * subtitle in numeroResumen, the body in observaciones, the laboratory in entidadHeavy, the image
 * URL in numeroRendicion and the video URL in marcaEdicionX. Only cantidadMaxima has its own
 * field.
 */
package com.brinovik.ftpos.valores.noticia.modelo;

import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

public class Nota extends Valor {

	private static final long serialVersionUID = -1777064464995159840L;
	public static final Long TIPO_VALOR = 259L;
	
	private Short cantidadMaxima;

	public Nota () {
	}

	public void setTitulo(String titulo) {
		setCodificacion(titulo);
	}
	
	public String getTitulo() {
		return getCodificacion();
	}
	
	public void setBajada(String bajada) {
		setNumeroResumen(bajada);
	}
	
	public String getBajada() {
		return getNumeroResumen();
	}
	
	public void setContenido(String contenido) {
		setObservaciones(contenido);
	}
	
	public String getContenido() {
		return getObservaciones();
	}
	
	/**
	 * Takes a Nodo but the getter returns it typed as Entidad.
	 */
	public void setLaboratorio(Nodo entidad) {
		setEntidadHeavy(entidad);
	}
	
	public Entidad getLaboratorio() {
		return getEntidadHeavy();
	}

	public String getImagenURL() {
		return getNumeroRendicion();
	}
	
	public void setImagenURL(String imagen) {
		setNumeroRendicion(imagen);
	}

	public String getVideoURL() {
		return getMarcaEdicionX();
	}
	
	public void setVideoURL(String imagen) {
		setMarcaEdicionX(imagen);
	}

	public Short getCantidadMaxima() {
		return cantidadMaxima;
	}

	public void setCantidadMaxima(Short cantidadMaxima) {
		this.cantidadMaxima = cantidadMaxima;
	}

}

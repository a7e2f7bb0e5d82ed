/*
 * A news item that uses the same slot mapping as Nota, plus a link to its Publicacion. That link
 * is held both in a field and in the inherited voucher slot. The drugstore is only read here, from
 * the secondary-entity slot, so it must be set through the inherited setter.
 */
package com.brinovik.ftpos.valores.noticia.modelo;

import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

public class Noticia extends Valor {
	
	private static final long serialVersionUID = 329020408980330830L;
	public static final Long TIPO_VALOR = 264L;
	private Publicacion publicacion;
	private Short cantidad;
    
    public Noticia() {
    }
    
    /**
     * Routes every argument through the setters so the values land in the same inherited slots the
     * getters read.
     */
    public Noticia(String titulo, String bajada, String contenido, String imagenURL, String videoURL) {
    	setTitulo(titulo);
    	setBajada(bajada);
    	setContenido(contenido);
    	setImagenURL(imagenURL);
    	setVideoURL(videoURL);
    }
	
	public Publicacion getPublicacion() {
		return publicacion;
	}

	public void setPublicacion(Publicacion publicacion) {
		this.publicacion = publicacion;
		// The voucher slot is kept in step with the field, so code that reads the voucher sees the
		// publication.
		setComprobante(publicacion);
	}

	public String getTitulo() {
		return getCodificacion();
	}
	
	public void setTitulo(String titulo) {
		setCodificacion(titulo);
	}
	
	/**
	 * Has no matching setter in this class.
	 */
	public EntidadThin getDrogueria() {
		return getEntidadSecundaria();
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
	
	public Short getCantidad() {
		return cantidad;
	}

	public void setCantidad(Short cantidad) {
		this.cantidad = cantidad;
	}
	

}

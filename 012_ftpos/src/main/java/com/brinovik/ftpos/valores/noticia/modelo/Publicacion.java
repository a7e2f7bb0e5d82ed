/*
 * A publication that ties a Nota to the user responsible for it. The note is held in a field and
 * mirrored into the voucher slot, and the user id is stored as a string but exposed as a Long.
 */
package com.brinovik.ftpos.valores.noticia.modelo;

import com.brinovik.ftpos.valores.modelo.Valor;

public class Publicacion extends Valor {
	
	private static final long serialVersionUID = 664489171269356167L;
	public static final Long TIPO_VALOR = 265L;
	private Nota nota;
	private String usuarioResponsable;
	
	private String getUsuarioResponsable() {
		return usuarioResponsable;
	}

	private void setUsuarioResponsable(String usuarioResponsable) {
		this.usuarioResponsable = usuarioResponsable;
	}

	public Long getResponsable() {
		// Throws NumberFormatException if setResponsable was never called, because the stored
		// string is then null.
		return Long.valueOf(usuarioResponsable);
	}

	public void setResponsable(Long idUsuario) {
		setUsuarioResponsable(idUsuario.toString());
	}

	public Nota getNota() {
		return nota;
	}

	public void setNota(Nota nota) {
		this.nota = nota;
		setComprobante(nota);
	}
	
}

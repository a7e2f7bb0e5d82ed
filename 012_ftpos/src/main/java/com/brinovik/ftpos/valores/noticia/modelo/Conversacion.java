/*
 * Holds a conversation in the generic Valor slots: the main value sits in the voucher slot, the
 * title in the coding slot, the latest message preview in observaciones and the inactive flag in
 * repuesto. agregarMensaje is the path for recording a message. It bumps the message count, stamps
 * the current time, stores the preview and raises the sending participant's counters. The mensajes
 * set is kept apart and agregarMensaje does not touch it.
 */
package com.brinovik.ftpos.valores.noticia.modelo;

import com.brinovik.ftpos.valores.mensaje.modelo.Mensaje;
import com.brinovik.ftpos.valores.modelo.Valor;

import java.util.Calendar;
import java.util.Set;

public class Conversacion extends Valor {
	
	private static final long serialVersionUID = -3356018838207037227L;
	private Long cantidadMensajes;
	private Calendar fechaUltimoMensaje;
	private Set<Mensaje> mensajes;

	public static final Long TIPO_VALOR = 266L;

	public Conversacion() {
		// Starts at zero so the increment in agregarMensaje never unboxes a null Long.
		cantidadMensajes = 0L; 
	}

	public Valor getValorPrincipal() {
		return getComprobante();
	}
	
	public void setValorPrincipal(Valor valorPrincipal) {
		setComprobante(valorPrincipal);
	}

	public String getTitulo() {
		return getCodificacion();
	}
	
	public void setTitulo(String descripcionConversacion) {
		setCodificacion(descripcionConversacion);
	}

	public String getTipo() {
		// Needs a voucher that has a value type, otherwise this throws NullPointerException.
		return getComprobante().getTipoValor().getDescripcion();
	}
	
	public Calendar getFechaUltimoMensaje() {
		return fechaUltimoMensaje;
	}
	
	public void setFechaUltimoMensaje(Calendar fechaUltimoMensaje) {
		this.fechaUltimoMensaje = fechaUltimoMensaje;
		// The last-message date is also mirrored into the inherited additional-date slot.
		setFechaAdicional(fechaUltimoMensaje);
	}

	public String getUltimoMensaje() {
		return getObservaciones();
	}
	
	private void setUltimoMensaje(String ultimoMensaje) {
		setObservaciones(ultimoMensaje);
	}

	public Long getCantidadMensajes() {
		return cantidadMensajes;
	}
	
	private void setCantidadMensajes(Long cantidadMensajes) {
		this.cantidadMensajes = cantidadMensajes;
	}

	public Set<Mensaje> getMensajes() {
		return mensajes;
	}

	public void setMensajes(Set<Mensaje> mensajes) {
		this.mensajes = mensajes;
	}

	public Boolean getInactiva() {
		return getRepuesto();
	}
	
	public void setInactiva(Boolean activa) {
		setRepuesto(activa);
	}


	public void agregarMensaje(String texto, ConversacionParticipante remitente) {
		cantidadMensajes++;
		setFechaUltimoMensaje(Calendar.getInstance());
		// only the first 100 characters are kept as the last-message preview
		setUltimoMensaje(texto.substring(0, texto.length() >100? 100: texto.length()));
		// The sender's read count rises along with its sent count, so a participant counts its own
		// message as read.
		remitente.setCantidadMensajesEnviados(remitente.getCantidadMensajesEnviados() + 1);
		remitente.setCantidadMensajesLeidos(remitente.getCantidadMensajesLeidos() + 1);
	}

}

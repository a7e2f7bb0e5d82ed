/*
 * A participant in a conversation. setConversacion keeps the typed field and the inherited voucher
 * slot pointing at the same conversation, and the read count lives in the inherited
 * formaAutorizacion slot.
 */
package com.brinovik.ftpos.valores.noticia.modelo;

import com.brinovik.ftpos.valores.modelo.Valor;

public class ConversacionParticipante extends Valor {
	
	private static final long serialVersionUID = 1704559841453297173L;
	Conversacion conversacion;
	private Long cantidadMensajesEnviados;
	
	public ConversacionParticipante() {
		// Both counters start at zero because agregarMensaje adds one to each.
		cantidadMensajesEnviados = 0L;
		setCantidadMensajesLeidos(0L);
	}

	public static final Long TIPO_VALOR = 267L;

	public Conversacion getConversacion() {
		return conversacion;
	}

	public void setConversacion(Conversacion conversacion) {
		setComprobante(conversacion);
		this.conversacion = conversacion;
	}

	public Long getCantidadMensajesEnviados() {
		return cantidadMensajesEnviados;
	}

	public void setCantidadMensajesEnviados(Long cantidadMensajesEnviados) {
		this.cantidadMensajesEnviados = cantidadMensajesEnviados;
	}

	public Long getCantidadMensajesLeidos() {
		return getFormaAutorizacion();
	}

	public void setCantidadMensajesLeidos(Long cantidadMensajesLeidos) {
		setFormaAutorizacion(cantidadMensajesLeidos);
	}

}

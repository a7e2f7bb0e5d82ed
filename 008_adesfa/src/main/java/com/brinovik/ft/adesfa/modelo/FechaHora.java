package com.brinovik.ft.adesfa.modelo;

import javax.xml.bind.annotation.XmlElement;

/**
 * Titulo : Fecha y Hora. Base de InicioTrx y Dispensa; ambos valores se guardan como texto.
 */
public class FechaHora {

	private String Fecha;
	private String Hora;

	@XmlElement(name = "Fecha", namespace = "validartarjetans")
	public String getFecha() {
		return Fecha;
	}

	public void setFecha(String fecha) {
		Fecha = fecha;
	}

	@XmlElement(name = "Hora", namespace = "validartarjetans")
	public String getHora() {
		return Hora;
	}

	public void setHora(String hora) {
		Hora = hora;
	}
}

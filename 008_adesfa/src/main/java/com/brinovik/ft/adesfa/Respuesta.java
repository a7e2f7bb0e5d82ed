/*
 * Holds a general response code with its description and message, mapped by JAXB to three elements
 * in the "validartarjetans" namespace. It also defines named code constants.
 */
package com.brinovik.ft.adesfa;

import javax.xml.bind.annotation.XmlElement;

public class Respuesta {

    /**
     * An approval is told by its number: APROBADA_INT is the value "00" (and the card service's "0")
     * gives once parsed as a number.
     */
    public static final String APROBADA = "00";
    public static final int APROBADA_INT = 0;
    public static final String DESAPROBADA = "1";
    public static final String ADVERTENCIA = "2";
    /**
     * Like APROBADA, this code keeps a leading zero. "08".equals("8") is false even though both
     * parse to 8, so a code compared as text must match this exact form.
     */
    public static final String RECHAZADA = "08";

	private String CodRtaGeneral;
	private String Descripcion;
	private String Mensaje;
	
	/**
	 * JAXB calls the no-arg constructor when it builds a Respuesta from XML. The three-argument
	 * constructor sets all fields in one step.
	 */
	public Respuesta() {
		super();
	}
	
	public Respuesta(String codRtaGeneral, String descripcion, String mensaje) {
		super();
		this.CodRtaGeneral = codRtaGeneral;
		this.Descripcion = descripcion;
		this.Mensaje = mensaje;
	}

    @XmlElement(name = "CodRtaGeneral", namespace = "validartarjetans")
	public String getCodRtaGeneral() {
		return CodRtaGeneral;
	}
	public void setCodRtaGeneral(String codRtaGeneral) {
		CodRtaGeneral = codRtaGeneral;
	}
	
    @XmlElement(name = "Descripcion", namespace = "validartarjetans")
	public String getDescripcion() {
		return Descripcion;
	}
	public void setDescripcion(String descripcion) {
		Descripcion = descripcion;
	}
	
    @XmlElement(name = "Mensaje", namespace = "validartarjetans")
	public String getMensaje() {
		return Mensaje;
	}
	public void setMensaje(String mensaje) {
		Mensaje = mensaje;
	}
}

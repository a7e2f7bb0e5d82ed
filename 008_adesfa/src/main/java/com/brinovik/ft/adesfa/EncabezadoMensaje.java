/*
 * Holds the header of one ADESFA message as plain mutable properties that JAXB maps through the
 * getters, each to an element of the same name in the "validartarjetans" namespace. Nothing is
 * validated or defaulted, so any part that is not set stays null. Nested parts are the shared
 * model types: FechaHora for the start, Terminal, Software for both the software and the
 * validator, Prestador, and Respuesta for the answer.
 */
package com.brinovik.ft.adesfa;

import com.brinovik.ft.adesfa.modelo.FechaHora;
import com.brinovik.ft.adesfa.modelo.Prestador;
import com.brinovik.ft.adesfa.modelo.Software;
import com.brinovik.ft.adesfa.modelo.Terminal;

import javax.xml.bind.annotation.XmlElement;

/**
 * Encabezado del mensaje ADESFA: tipo, accion e identificador del mensaje, inicio de la
 * transaccion, terminal, software, validador, prestador, numeros de referencia y, en la
 * respuesta, la Rta. Los campos se escriben en el XML en este orden; los nulos se omiten.
 */
public class EncabezadoMensaje {

	private String TipoMsj;
	private String CodAccion;
	private String IdMsj;
	/**
	 * Date and hour of the transaction start, both kept as text by FechaHora.
	 */
	private FechaHora InicioTrx;
	private Terminal Terminal;
	private Software Software;
	/**
	 * Uses the same Software type as the Software field; the two are told apart in the XML only by
	 * their element names, Software and Validador.
	 */
	private Software Validador;
	private String VersionMsj;
	private String NroReferencia;
	private String NroReferenciaCancel;
	private String NroReferenciaValidador;
	private String SetCaracteres;
	private Prestador Prestador;
	/**
	 * Filled when a response is read back; when it is null, no Rta element is written.
	 */
	private Respuesta Rta;

	/**
	 * The mapping sits on the getter because the fields are private, and JAXB takes the public
	 * getter/setter pair as the property. The unannotated setter of each pair is what fills the
	 * value when a message is read.
	 */
	@XmlElement(name = "TipoMsj", namespace = "validartarjetans")
	public String getTipoMsj() {
		return TipoMsj;
	}

	public void setTipoMsj(String tipoMsj) {
		TipoMsj = tipoMsj;
	}

	@XmlElement(name = "CodAccion", namespace = "validartarjetans")
	public String getCodAccion() {
		return CodAccion;
	}

	public void setCodAccion(String codAccion) {
		CodAccion = codAccion;
	}

	@XmlElement(name = "IdMsj", namespace = "validartarjetans")
	public String getIdMsj() {
		return IdMsj;
	}

	public void setIdMsj(String idMsj) {
		IdMsj = idMsj;
	}

	@XmlElement(name = "InicioTrx", namespace = "validartarjetans")
	public FechaHora getInicioTrx() {
		return InicioTrx;
	}

	public void setInicioTrx(FechaHora inicioTrx) {
		InicioTrx = inicioTrx;
	}

	@XmlElement(name = "Terminal", namespace = "validartarjetans")
	public Terminal getTerminal() {
		return Terminal;
	}

	public void setTerminal(Terminal terminal) {
		Terminal = terminal;
	}

	/**
	 * Element name and Java type share the name Software. Inside this class the bare name Software
	 * in the getter means the imported type, not the field.
	 */
	@XmlElement(name = "Software", namespace = "validartarjetans")
	public Software getSoftware() {
		return Software;
	}

	public void setSoftware(Software software) {
		Software = software;
	}

	/**
	 * Mapped with the Software type, so a Validador element is read and written with the same
	 * child elements as Software.
	 */
	@XmlElement(name = "Validador", namespace = "validartarjetans")
	public Software getValidador() {
		return Validador;
	}

	public void setValidador(Software validador) {
		Validador = validador;
	}

	@XmlElement(name = "VersionMsj", namespace = "validartarjetans")
	public String getVersionMsj() {
		return VersionMsj;
	}

	public void setVersionMsj(String versionMsj) {
		VersionMsj = versionMsj;
	}

	@XmlElement(name = "NroReferencia", namespace = "validartarjetans")
	public String getNroReferencia() {
		return NroReferencia;
	}

	public void setNroReferencia(String nroReferencia) {
		NroReferencia = nroReferencia;
	}

	@XmlElement(name = "NroReferenciaCancel", namespace = "validartarjetans")
	public String getNroReferenciaCancel() {
		return NroReferenciaCancel;
	}

	public void setNroReferenciaCancel(String nroReferenciaCancel) {
		NroReferenciaCancel = nroReferenciaCancel;
	}

	@XmlElement(name = "NroReferenciaValidador", namespace = "validartarjetans")
	public String getNroReferenciaValidador() {
		return NroReferenciaValidador;
	}

	public void setNroReferenciaValidador(String nroReferenciaValidador) {
		NroReferenciaValidador = nroReferenciaValidador;
	}

	@XmlElement(name = "SetCaracteres", namespace = "validartarjetans")
	public String getSetCaracteres() {
		return SetCaracteres;
	}

	public void setSetCaracteres(String setCaracteres) {
		SetCaracteres = setCaracteres;
	}

	@XmlElement(name = "Prestador", namespace = "validartarjetans")
	public Prestador getPrestador() {
		return Prestador;
	}

	public void setPrestador(Prestador prestador) {
		Prestador = prestador;
	}

	/**
	 * Respuesta is in this package, unlike the other nested parts, which come from the modelo
	 * package.
	 */
	@XmlElement(name = "Rta", namespace = "validartarjetans")
	public Respuesta getRta() {
		return Rta;
	}

	public void setRta(Respuesta rta) {
		Rta = rta;
	}
}

package com.brinovik.ftpos.valores.receta.modelo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.brinovik.app.manager.BasicId;

/**
 * Contiene los datos de una linea de respuesta
 * para una consulta de receta.
 * <br/>
 * Los enviados por la cadena.
 *
 */
public class LineaConsultaReceta extends BasicId {

	private static final long serialVersionUID = 1L;

	/** El numero de linea (en la consulta). */
	@JsonProperty
	private String nroLinea;
	
	/** El codigo de la droga. */
	@JsonProperty
	private String codigoDroga;

	/** El nombre de la droga. */
	@JsonProperty
	private String droga;

	/** La cantidad prescripta (como texto, tiene el mismo formato que nos envía la cadena). */
	@JsonProperty
	private String cantidadPrescripta;
	
	/** El codigo de barras recomendado por la cadena. */
	@JsonProperty
	private String codBarrasRecomendado;

	/** El codigo alfabeta recomendado por la cadena. */
	@JsonProperty
	private String alfabetaRecomendado;

	/** El codigo troquel recomendado por la cadena. */
	@JsonProperty
	private String troquelRecomendado;
	
	/**
	 * Constructor para Json.
	 */
	protected LineaConsultaReceta() {
		
	}
	
	/**
	 * Constructor.
	 * @param nroLinea
	 * @param codigoDroga
	 * @param droga
	 * @param cantidadPrescripta
	 */
	public LineaConsultaReceta(String nroLinea, String codigoDroga, String droga, String cantidadPrescripta) {
		// The recommended barcode, alfabeta and troquel stay null until their setters are called.
		super();
		this.nroLinea = nroLinea;
		this.codigoDroga = codigoDroga;
		this.droga = droga;
		this.cantidadPrescripta = cantidadPrescripta;
	}
	
	/**
	 * This is the key that items store in nroLineaConsulta. It is compared with equals, untrimmed,
	 * so the text must match exactly.
	 */
	public String getNroLinea() {
		return nroLinea;
	}

	public void setNroLinea(String nroLinea) {
		this.nroLinea = nroLinea;
	}

	public String getCodigoDroga() {
		return codigoDroga;
	}
	
	public void setCodigoDroga(String codigoDroga) {
		this.codigoDroga = codigoDroga;
	}

	public String getDroga() {
		return droga;
	}

	public void setDroga(String droga) {
		this.droga = droga;
	}

	/**
	 * Raw text as sent. MatcheoPrescripcionHelper reads "2" as 2, and reads blank or non-numeric
	 * text such as "dos" as 1.
	 */
	public String getCantidadPrescripta() {
		return cantidadPrescripta;
	}

	public void setCantidadPrescripta(String cantidadPrescripta) {
		this.cantidadPrescripta = cantidadPrescripta;
	}
	
	/**
	 * Devuelve el codigo de barras del producto recomendado por la cadena.
	 * @return
	 *         el codigo, o null si no se envio.
	 */
	public String getCodBarrasRecomendado() {
		// When building an item's prescription text this takes precedence over droga. A blank
		// value counts as absent.
		return codBarrasRecomendado;
	}

	/**
	 * Establece el codigo de barras del producto recomendado por la cadena.
	 * @param codBarrasRecomendado
	 *        el codigo de barras a guardar o null para borrarlo.
	 */
	public void setCodBarrasRecomendado(String codBarrasRecomendado) {
		this.codBarrasRecomendado = codBarrasRecomendado;
	}

	/**
	 * Devuelve el codigo alfabeta del producto recomendado por la cadena.
	 * @return
	 *         el codigo, o null si no se envio.
	 */
	public String getAlfabetaRecomendado() {
		// Not used when building the prescription text. It only travels with the line.
		return alfabetaRecomendado;
	}

	/**
	 * Establece el codigo alfabeta del producto recomedado por la cadena.
	 * @param alfabetaRecomendado
	 *        El codigo alfabeta a guardar o null para borrarlo.
	 */
	public void setAlfabetaRecomendado(String alfabetaRecomendado) {
		this.alfabetaRecomendado = alfabetaRecomendado;
	}

	/**
	 * Devuelve el troquel del producto recomendado por la cadena.
	 * @return
	 *         el codigo, o null si no se envio.
	 */
	public String getTroquelRecomendado() {
		return troquelRecomendado;
	}

	/**
	 * Establece el troquel del producto recomendado por la cadena.
	 * @param troquelRecomendado
	 *             el troquel a guardar o null para anularlo.
	 */
	public void setTroquelRecomendado(String troquelRecomendado) {
		this.troquelRecomendado = troquelRecomendado;
	}

	@Override
	public String toString() {
		// Lists all seven fields, including nulls.
		return String.format("LineaConsultaReceta [nroLinea=%s, codigoDroga=%s, droga=%s, cantidadPrescripta=%s"
				+ ", codBarrasRecomendado=%s, alfabetaRecomendado=%s, troquelRecomendado=%s]",
				nroLinea, codigoDroga, droga, cantidadPrescripta, codBarrasRecomendado, alfabetaRecomendado, troquelRecomendado);
	}
	
}

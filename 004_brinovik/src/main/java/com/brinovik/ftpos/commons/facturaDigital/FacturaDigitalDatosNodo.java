/*
 * A plain holder that callers fill through its setters and read back through its getters, with no
 * checking or conversion of any value. Every field starts null, except usaApiPr, which starts
 * false. The only logic is existFacturaDigitalDatosNodo. It needs both the node entity and a
 * non-blank service, so data filled with everything else still counts as absent.
 */
package com.brinovik.ftpos.commons.facturaDigital;

import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import org.apache.commons.lang.StringUtils;

/**
 * What a digital-invoice query needs: the supplier's node data (service, codes, url, directory,
 * user and the node entity holding the password), the invoice asked for (type, letter, issue point,
 * number), the date range of a pending-invoices query, and whether the query goes through Api-Pr.
 */
public class FacturaDigitalDatosNodo {

	private String servicio;
	private String codigoEntidad;
	private String nombreEntidad;
	private String comando;
	private String url;
	private String directorio;
	private String usuario;
	/**
	 * This is one of the two fields that existFacturaDigitalDatosNodo requires.
	 */
	private NodoPorEntidad nodoxEntidad;
	private String tipoComprobante;
	private String letraComprobante;
	private String centroEmision;
	private String numeroComprobante;
	/**
	 * The date range is kept as text in whatever format the caller sets. Nothing here checks the
	 * format or that fechaDesde comes before fechaHasta.
	 */
	private String fechaDesde;
	private String fechaHasta;
	/**
	 * A boxed Long, so it can stay null when never set, unlike usaApiPr, which defaults to false.
	 */
	private Long idTipoOperacion;
	private boolean usaApiPr;

	/**
	 * True when the data names a service and the node entity it comes from.
	 */
	public boolean existFacturaDigitalDatosNodo() {
		// isNotBlank treats null, "" and whitespace such as "  " as missing, so a service of "  "
		// with a node set still gives false. The url, user, directory and invoice fields are not
		// checked at all.
		return nodoxEntidad != null && StringUtils.isNotBlank(servicio);
	}

	public String getServicio() {
		return servicio;
	}

	public void setServicio(String servicio) {
		this.servicio = servicio;
	}

	public String getCodigoEntidad() {
		return codigoEntidad;
	}

	public void setCodigoEntidad(String codigoEntidad) {
		this.codigoEntidad = codigoEntidad;
	}

	public String getNombreEntidad() {
		return nombreEntidad;
	}

	public void setNombreEntidad(String nombreEntidad) {
		this.nombreEntidad = nombreEntidad;
	}

	public String getComando() {
		return comando;
	}

	public void setComando(String comando) {
		this.comando = comando;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDirectorio() {
		return directorio;
	}

	public void setDirectorio(String directorio) {
		this.directorio = directorio;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public NodoPorEntidad getNodoxEntidad() {
		return nodoxEntidad;
	}

	public void setNodoxEntidad(NodoPorEntidad nodoxEntidad) {
		this.nodoxEntidad = nodoxEntidad;
	}

	public String getTipoComprobante() {
		return tipoComprobante;
	}

	public void setTipoComprobante(String tipoComprobante) {
		this.tipoComprobante = tipoComprobante;
	}

	public String getLetraComprobante() {
		return letraComprobante;
	}

	public void setLetraComprobante(String letraComprobante) {
		this.letraComprobante = letraComprobante;
	}

	public String getCentroEmision() {
		return centroEmision;
	}

	public void setCentroEmision(String centroEmision) {
		this.centroEmision = centroEmision;
	}

	public String getNumeroComprobante() {
		return numeroComprobante;
	}

	public void setNumeroComprobante(String numeroComprobante) {
		this.numeroComprobante = numeroComprobante;
	}

	public String getFechaDesde() {
		return fechaDesde;
	}

	public void setFechaDesde(String fechaDesde) {
		this.fechaDesde = fechaDesde;
	}

	public String getFechaHasta() {
		return fechaHasta;
	}

	public void setFechaHasta(String fechaHasta) {
		this.fechaHasta = fechaHasta;
	}

	public Long getIdTipoOperacion() {
		return idTipoOperacion;
	}

	public void setIdTipoOperacion(Long idTipoOperacion) {
		this.idTipoOperacion = idTipoOperacion;
	}

	public boolean isUsaApiPr() {
		return usaApiPr;
	}

	/**
	 * Left unset, the flag stays false.
	 */
	public void setUsaApiPr(boolean usaApiPr) {
		this.usaApiPr = usaApiPr;
	}
}

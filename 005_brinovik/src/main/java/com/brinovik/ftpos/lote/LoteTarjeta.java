/*
 * A mutable holder for one card batch row: operacion, socio, equipo, fechaLote, lote, card name
 * and type, comercio, a BigDecimal importe and cuotas, plus optional host, terminal and cuit data.
 * One constructor fills the first ten fields and the other fills all fifteen, while cantidad is
 * reached only through its setter. Identity rests on six fields alone (nombreTarjeta, cuotas,
 * equipo, fechaLote, lote and socio), and equals and hashCode use the same six, so instances work
 * as hash keys.
 */
package com.brinovik.ftpos.lote;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LoteTarjeta {

	private String operacion;
	private String socio;
	private String equipo;
	private Calendar fechaLote;
	private String lote;
	private String nombreTarjeta;
	private String tipoTarjeta;
	private String comercio;
	private BigDecimal importe;
	private String cuotas;
	/**
	 * Neither constructor sets this, so it stays null until setCantidad is called.
	 */
	private Integer cantidad;
	/**
	 * This field and the four below are assigned only by the fifteen-argument constructor; the
	 * ten-argument one leaves them null.
	 */
	private String modoResolucion;
	private String numeroHost;
	private String nombreHost;
	private String numeroTerminal;
	private String cuit;
	
	/**
	 * Stores each reference as given, with no copy, so a Calendar passed here stays shared with
	 * the caller and later changes to it show through.
	 */
	public LoteTarjeta(String operacion, String socio, String equipo,
			Calendar fechaLote, String lote, String nombreTarjeta,
			String tipoTarjeta, String comercio, BigDecimal importe,
			String cuotas) {
		this.operacion = operacion;
		this.socio = socio;
		this.equipo = equipo;
		this.fechaLote = fechaLote;
		this.lote = lote;
		this.nombreTarjeta = nombreTarjeta;
		this.tipoTarjeta = tipoTarjeta;
		this.comercio = comercio;
		this.importe = importe;
		this.cuotas = cuotas;
	}
	
	public LoteTarjeta(String operacion, String socio, String equipo,
			Calendar fechaLote, String lote, String nombreTarjeta,
			String tipoTarjeta, String comercio, BigDecimal importe,
			String cuotas, String modoResolucion, String numeroHost, String nombreHost,
			String numeroTerminal, String cuit) {
		this.operacion = operacion;
		this.socio = socio;
		this.equipo = equipo;
		this.fechaLote = fechaLote;
		this.lote = lote;
		this.nombreTarjeta = nombreTarjeta;
		this.tipoTarjeta = tipoTarjeta;
		this.comercio = comercio;
		this.importe = importe;
		this.cuotas = cuotas;
		this.modoResolucion = modoResolucion;
		this.numeroHost = numeroHost;
		this.nombreHost = nombreHost;
		this.numeroTerminal = numeroTerminal;
		this.cuit = cuit;
	}

	public String getOperacion() {
		return operacion;
	}

	public void setOperacion(String operacion) {
		this.operacion = operacion;
	}

	public String getSocio() {
		return socio;
	}

	public void setSocio(String socio) {
		this.socio = socio;
	}

	public String getEquipo() {
		return equipo;
	}

	public void setEquipo(String equipo) {
		this.equipo = equipo;
	}

	public Calendar getFechaLote() {
		return fechaLote;
	}

	public void setFechaLote(Calendar fechaLote) {
		this.fechaLote = fechaLote;
	}

	public String getLote() {
		return lote;
	}

	public void setLote(String lote) {
		this.lote = lote;
	}

	public String getNombreTarjeta() {
		return nombreTarjeta;
	}

	public void setNombreTarjeta(String nombreTarjeta) {
		this.nombreTarjeta = nombreTarjeta;
	}

	public String getTipoTarjeta() {
		return tipoTarjeta;
	}

	public void setTipoTarjeta(String tipoTarjeta) {
		this.tipoTarjeta = tipoTarjeta;
	}

	public String getComercio() {
		return comercio;
	}

	public void setComercio(String comercio) {
		this.comercio = comercio;
	}

	public BigDecimal getImporte() {
		return importe;
	}

	public void setImporte(BigDecimal importe) {
		this.importe = importe;
	}

	public String getCuotas() {
		return cuotas;
	}

	public void setCuotas(String cuotas) {
		this.cuotas = cuotas;
	}

	public Integer getCantidad() {
		return cantidad;
	}

	public void setCantidad(Integer cantidad) {
		this.cantidad = cantidad;
	}

	public String getModoResolucion() {
		return modoResolucion;
	}

	public void setModoResolucion(String modoResolucion) {
		this.modoResolucion = modoResolucion;
	}
	
	public String getNumeroHost() {
		return numeroHost;
	}

	public void setNumeroHost(String numeroHost) {
		this.numeroHost = numeroHost;
	}

	public String getNombreHost() {
		return nombreHost;
	}

	public void setNombreHost(String nombreHost) {
		this.nombreHost = nombreHost;
	}

	public String getNumeroTerminal() {
		return numeroTerminal;
	}

	public void setNumeroTerminal(String numeroTerminal) {
		this.numeroTerminal = numeroTerminal;
	}

	public String getCuit() {
		return cuit;
	}

	public void setCuit(String cuit) {
		this.cuit = cuit;
	}

	/**
	 * Compares the six identity fields with null-safe checks, where two nulls count as equal, and
	 * the getClass test makes a subclass instance never equal. operacion, tipoTarjeta, comercio,
	 * importe, cantidad and the host fields are ignored, so two rows that differ only in importe
	 * are equal. Calendar.equals also compares calendar settings such as the time zone, not just
	 * the instant.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null || getClass() != obj.getClass())
			return false;
		LoteTarjeta other = (LoteTarjeta)obj;
		if (nombreTarjeta == null) {
			if (other.nombreTarjeta != null)
				return false;
		} else if (!nombreTarjeta.equals(other.nombreTarjeta))
			return false;
		if (cuotas == null) {
			if (other.cuotas != null)
				return false;
		} else if (!cuotas.equals(other.cuotas))
			return false;
		if (equipo == null) {
			if (other.equipo != null)
				return false;
		} else if (!equipo.equals(other.equipo))
			return false;
		if (fechaLote == null) {
			if (other.fechaLote != null)
				return false;
		} else if (!fechaLote.equals(other.fechaLote))
			return false;
		if (lote == null) {
			if (other.lote != null)
				return false;
		} else if (!lote.equals(other.lote))
			return false;
		if (socio == null) {
			if (other.socio != null)
				return false;
		} else if (!socio.equals(other.socio))
			return false;
		return true;
	}

	/**
	 * Starts from 1 and, for each of the same six fields in the same order as equals, multiplies
	 * by 31 and adds that field's hash (0 for null), so equal rows hash alike. With all six null
	 * the result is 31 to the sixth power, 887503681.
	 */
	@Override
	public int hashCode() {
		int result = 1;
		result = 31 * result + (nombreTarjeta == null ? 0 : nombreTarjeta.hashCode());
		result = 31 * result + (cuotas == null ? 0 : cuotas.hashCode());
		result = 31 * result + (equipo == null ? 0 : equipo.hashCode());
		result = 31 * result + (fechaLote == null ? 0 : fechaLote.hashCode());
		result = 31 * result + (lote == null ? 0 : lote.hashCode());
		result = 31 * result + (socio == null ? 0 : socio.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// A new formatter on each call means no SimpleDateFormat instance is shared between
		// callers. fechaLote must be non-null here because it is dereferenced directly, and only
		// day, month and year are shown.
		SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy");
		return "LoteTarjeta [socio=" + socio + ", equipo=" + equipo
				+ ", fechaLote=" + formatDate.format(fechaLote.getTime()) + ", lote=" + lote
				+ ", nombreTarjeta=" + nombreTarjeta + ", cuotas=" + cuotas
				+ "]";
	}
	
}

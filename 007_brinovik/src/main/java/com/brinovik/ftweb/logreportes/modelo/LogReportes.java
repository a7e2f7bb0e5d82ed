/*
 * Records one report or process run: its name, parameters, execution info, output path and url,
 * type, state code, schedule time, process id and log type. The state is stored as a String
 * holding one of the Integer codes below, and getEstadoReporteDescripcion turns it into a label.
 * Equality and hashCode rest on the inherited Basic part plus creation node, creation date, report
 * name, parameters and pid, so the other fields can change without altering equality.
 */
package com.brinovik.ftweb.logreportes.modelo;

import com.brinovik.ftweb.app.manager.Basic;

import java.util.Calendar;

public class LogReportes extends Basic {

	private static final long serialVersionUID = -443548476755413067L;

	/**
	 * The codes are Integers while estado is a String; comparisons go through toString, so estado
	 * must hold 0, 1 or 2 as text to get a label.
	 */
	public static final Integer ESTADO_EN_PROCESO = 0;

	public static final Integer ESTADO_FINALIZADO = 1;

	public static final Integer ESTADO_ERROR = 2;

	public static final String ESTADO_EN_PROCESO_DESC = "En Proceso";

	public static final String ESTADO_FINALIZADO_DESC = "Finalizado";

	public static final String ESTADO_ERROR_DESC = "Error";

	private String nombreReporte;

	private String parametros;

	private String infoEjecucion;

	private String path;

	private String tipo;

	private String estado;

	private Calendar programado;

	private String url;

	private Long pid;

	private Short tipoLog;

	@Override
	public Long getId() {
		return super.getId();
	}

	public String getNombreReporte() {
		return nombreReporte;
	}

	public void setNombreReporte(String nombreReporte) {
		this.nombreReporte = nombreReporte;
	}

	public String getParametros() {
		return parametros;
	}

	public void setParametros(String parametros) {
		this.parametros = parametros;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public Calendar getProgramado() {
		return programado;
	}

	public void setProgramado(Calendar programado) {
		this.programado = programado;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Long getPid() {
		return pid;
	}

	public void setPid(Long pid) {
		this.pid = pid;
	}

	public Short getTipoLog() {
		return tipoLog;
	}

	public void setTipoLog(Short tipoLog) {
		this.tipoLog = tipoLog;
	}

	/**
	 * For example, estado "2" gives Error, while null, an empty string or any other text gives an
	 * empty label rather than an exception.
	 */
	public String getEstadoReporteDescripcion() {
		if (ESTADO_EN_PROCESO.toString().equals(getEstado())) {
			return ESTADO_EN_PROCESO_DESC;
		} else {
			if (ESTADO_ERROR.toString().equals(getEstado())) {
				return ESTADO_ERROR_DESC;
			} else {
				if (ESTADO_FINALIZADO.toString().equals(getEstado())) {
					return ESTADO_FINALIZADO_DESC;
				} else {
					return "";
				}
			}
		}
	}
	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		// Both the super part and the field part are recomputed on each call.
		int result = super.hashCode();
		StringBuffer hc = new StringBuffer();
		hc.append(getNodoCreacion() == null ? "":getNodoCreacion().hashCode());
		hc.append(getFechaCreacion() == null ? "":getFechaCreacion().hashCode());
		hc.append(nombreReporte == null ? "":nombreReporte.hashCode());
		hc.append(parametros == null ? "":parametros.hashCode());
		hc.append(pid == null ? "":pid.hashCode());
		result = prime * result + hc.toString().hashCode();
		
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Exact class comparison means an instance of a subclass is never equal to a plain
		// LogReportes.
		if (getClass() != obj.getClass())
			return false;
		LogReportes other = (LogReportes) obj;
		// The same five values that hashCode uses are compared here, each in a null-safe way, so
		// equal objects also produce equal field hashes.
		if (getNodoCreacion() == null) {
			if (other.getNodoCreacion()!= null)
				return false;
		} else if (!getNodoCreacion().equals(other.getNodoCreacion()))
			return false;
		if (getFechaCreacion() == null) {
			if (other.getFechaCreacion()!= null)
				return false;
		} else if (!getFechaCreacion().equals(other.getFechaCreacion()))
			return false;
		if (nombreReporte == null) {
			if (other.nombreReporte != null)
				return false;
		} else if (!nombreReporte.equals(other.nombreReporte))
			return false;
		if (parametros == null) {
			if (other.parametros != null)
				return false;
		} else if (!parametros.equals(other.parametros))
			return false;
		if (pid == null) {
			if (other.pid != null)
				return false;
		} else if (!pid.equals(other.pid))
			return false;
		return true;
	}


	public String getInfoEjecucion() {
		return infoEjecucion;
	}

	public void setInfoEjecucion(String infoEjecucion) {
		this.infoEjecucion = infoEjecucion;
	}
	

}

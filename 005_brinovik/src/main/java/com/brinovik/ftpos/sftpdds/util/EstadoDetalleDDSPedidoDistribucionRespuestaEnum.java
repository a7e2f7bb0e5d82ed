/*
 * Defines the detail (per-row) status codes of a distribution-order response, with short string
 * codes in place of the numbers used by the header enum. getEstadoPorCodigo maps a raw code string
 * back to its constant, and code and description are mutable through setters.
 */
package com.brinovik.ftpos.sftpdds.util;

public enum EstadoDetalleDDSPedidoDistribucionRespuestaEnum {
	CORRECTO("", "Correcto"),
	FALTA("F", "Falta"),
	INEXISTENTE("I", "Inexistente"),
	FACTURACION_PARCIAL("D", "Diferencia (Facturación Parcial)"),
	DESCUENTO_INVALIDO("01", "Descuento Invalido"),
	MATERIAL_BLOQUEADO("02", "Material Bloqueado");
	
	private String codigo;

	private String descripcion;

	private EstadoDetalleDDSPedidoDistribucionRespuestaEnum(String codigo, String descripcion) {
		this.codigo = codigo;
		this.descripcion = descripcion;
	}
	
	/**
	 * Matching is exact and case-sensitive with no trimming: "F" returns FALTA, but "f" and " F"
	 * return null. "01" returns DESCUENTO_INVALIDO while "1" matches nothing, so leading zeros
	 * must be kept.
	 */
	public static EstadoDetalleDDSPedidoDistribucionRespuestaEnum getEstadoPorCodigo(String codigo) {
		if(codigo == null)
			return null;
		
		if(codigo.equals(EstadoDetalleDDSPedidoDistribucionRespuestaEnum.CORRECTO.getCodigo())) {
			return EstadoDetalleDDSPedidoDistribucionRespuestaEnum.CORRECTO;
		}
		else if(codigo.equals(EstadoDetalleDDSPedidoDistribucionRespuestaEnum.FALTA.getCodigo())){
			return EstadoDetalleDDSPedidoDistribucionRespuestaEnum.FALTA;
		}
		else if(codigo.equals(EstadoDetalleDDSPedidoDistribucionRespuestaEnum.INEXISTENTE.getCodigo())) {
			return EstadoDetalleDDSPedidoDistribucionRespuestaEnum.INEXISTENTE;
		}
		else if(codigo.equals(EstadoDetalleDDSPedidoDistribucionRespuestaEnum.FACTURACION_PARCIAL.getCodigo())) {
			return EstadoDetalleDDSPedidoDistribucionRespuestaEnum.FACTURACION_PARCIAL;
		}
		else if(codigo.equals(EstadoDetalleDDSPedidoDistribucionRespuestaEnum.DESCUENTO_INVALIDO.getCodigo())) {
			return EstadoDetalleDDSPedidoDistribucionRespuestaEnum.DESCUENTO_INVALIDO;
		}
		else if(codigo.equals(EstadoDetalleDDSPedidoDistribucionRespuestaEnum.MATERIAL_BLOQUEADO.getCodigo())) {
			return EstadoDetalleDDSPedidoDistribucionRespuestaEnum.MATERIAL_BLOQUEADO;
		}
		// Any string that matches no constant, and null input, both end here as null.
		return null;
	}

	/**
	 * @return the codigo
	 */
	public String getCodigo() {
		return codigo;
	}

	/**
	 * @param codigo the codigo to set
	 */
	public void setCodigo(String codigo) {
		// Changes the code shared by every use of this constant, and later lookups compare against
		// the new value.
		this.codigo = codigo;
	}

	/**
	 * @return the descripcion
	 */
	public String getDescripcion() {
		return descripcion;
	}

	/**
	 * @param descripcion the descripcion to set
	 */
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
}

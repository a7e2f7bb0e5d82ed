/*
 * Defines the header status codes of a distribution-order response, each constant holding a
 * numeric code from 0 to 7 and a readable description. getEstadoPorCodigo turns a raw code back
 * into its constant by testing the constants one by one in declaration order. Both fields have
 * setters, so a constant's code and description can be changed at run time, and a later lookup
 * sees the changed values.
 */
package com.brinovik.ftpos.sftpdds.util;

public enum EstadoCabeceraDDSPedidoDistribucionRespuestaEnum {
	PROCESADO(0l, "Procesado"),
	CLIENTE_INEXISTENTE(1l, "Cliente Inexistente"),
	CLIENTE_INHABILITADO(2l, "Cliente Inhabilitado"),
	CREDITO_EXEDIDO(3l, "Credito excedido"),
	CLAVE_ERRONEA(4l, "Clave errónea"),
	YA_TRASMITIDO(5l, "Ya transmitido"),
	ERROR_VERSION(6l, "Error Versión"),
	ERROR_FORMATO(7l, "Error Formato");
	
	private Long codigo;

	private String descripcion;

	private EstadoCabeceraDDSPedidoDistribucionRespuestaEnum(Long codigo, String descripcion) {
		this.codigo = codigo;
		this.descripcion = descripcion;
	}
	
	/**
	 * Compares with Long.equals, so it matches on the numeric value and not on object identity: 3L
	 * returns CREDITO_EXEDIDO, and 8L or -1L match nothing. A null code returns null straight
	 * away, so no equals call is made on null.
	 */
	public static EstadoCabeceraDDSPedidoDistribucionRespuestaEnum getEstadoPorCodigo(Long codigo) {
		if(codigo == null)
			return null;
		
		if(codigo.equals(EstadoCabeceraDDSPedidoDistribucionRespuestaEnum.PROCESADO.getCodigo())) {
			return EstadoCabeceraDDSPedidoDistribucionRespuestaEnum.PROCESADO;
		}
		else if(codigo.equals(EstadoCabeceraDDSPedidoDistribucionRespuestaEnum.CLIENTE_INEXISTENTE.getCodigo())){
			return EstadoCabeceraDDSPedidoDistribucionRespuestaEnum.CLIENTE_INEXISTENTE;
		}
		else if(codigo.equals(EstadoCabeceraDDSPedidoDistribucionRespuestaEnum.CLIENTE_INHABILITADO.getCodigo())) {
			return EstadoCabeceraDDSPedidoDistribucionRespuestaEnum.CLIENTE_INHABILITADO;
		}
		else if(codigo.equals(EstadoCabeceraDDSPedidoDistribucionRespuestaEnum.CREDITO_EXEDIDO.getCodigo())) {
			return EstadoCabeceraDDSPedidoDistribucionRespuestaEnum.CREDITO_EXEDIDO;
		}
		else if(codigo.equals(EstadoCabeceraDDSPedidoDistribucionRespuestaEnum.CLAVE_ERRONEA.getCodigo())) {
			return EstadoCabeceraDDSPedidoDistribucionRespuestaEnum.CLAVE_ERRONEA;
		}
		else if(codigo.equals(EstadoCabeceraDDSPedidoDistribucionRespuestaEnum.YA_TRASMITIDO.getCodigo())) {
			return EstadoCabeceraDDSPedidoDistribucionRespuestaEnum.YA_TRASMITIDO;
		}
		else if(codigo.equals(EstadoCabeceraDDSPedidoDistribucionRespuestaEnum.ERROR_VERSION.getCodigo())) {
			return EstadoCabeceraDDSPedidoDistribucionRespuestaEnum.ERROR_VERSION;
		}
		else if(codigo.equals(EstadoCabeceraDDSPedidoDistribucionRespuestaEnum.ERROR_FORMATO.getCodigo())) {
			return EstadoCabeceraDDSPedidoDistribucionRespuestaEnum.ERROR_FORMATO;
		}
		// A code outside the constants gives null rather than an exception, so callers must check
		// the result before they use it.
		return null;
	}

	/**
	 * @return the codigo
	 */
	public Long getCodigo() {
		return codigo;
	}

	/**
	 * @param codigo the codigo to set
	 */
	public void setCodigo(Long codigo) {
		// Each enum constant is a single shared instance, so this changes the code for every user
		// of the constant; getEstadoPorCodigo reads getCodigo, so later lookups match the new
		// value.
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

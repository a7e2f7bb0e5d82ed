package com.brinovik.ftpos.plugin.compras;

/**
 * Operaciones disponibles en compras.
 * 
 */
public enum OperacionCompras {
	
	/**
	 * Reposición de existencia de productos
	 */
	REPOSICION_SUGERIDA(154l,"Reposición sugerida","com.brinovik.ftpos.plugin.compras.PerspectiveCompras.PedidoSugerido"),	
	
	PEDIDOS_ACTIVOS(158l,"Pedidos activos","com.brinovik.ftpos.plugin.compras.PerspectiveCompras.PedidoActivo"),
	/**
	 * Recepción de mercancía sobre pedido
	 */
	RECIBIR_PEDIDO_PENDIENTE(31l,"Recibir pedidos pendientes","com.brinovik.ftpos.plugin.compras.PerspectiveCompras.PedidoPendiente"),
	/**
	 * Ingreso de factura de compra
	 */
	INGRESAR_FACTURA_DE_COMPRA(229l,"Ingresar factura de compra","com.brinovik.ftpos.plugin.compras.PerspectiveCompras.ControlFactura"),
	/**
	 * Consulta múltiple de pedidos
	 */
	CONSULTA_MULTIPLE_DE_PEDIDOS(159l,"Consulta multiple de pedidos","com.brinovik.ftpos.plugin.compras.PerspectiveCompras.ConsultaPedido"),	
	/**
	 * Reclamos y devoluciones a proveedores
	 */
	RECLAMOS_Y_DEVOLUCIONES_A_PROVEEDORES(307l,"Reclamos y devoluciones a proveedores","com.brinovik.ftpos.plugin.compras.PerspectiveCompras.DevolucionPedido");
	
	
	private final Long id; 
	
	/** Descripcion de la operacion */
	private final String descripcion;
	
	/**
	 * Identificador de la perspective que debe asociarse a esta operacion.
	 */
	private final String contextId;
	
	/** Devuelve el identificador de Tipo Operacion. */
	public Long getId() {
		return id;
	}
	
	/** Descripcion de la operacion */
	public String getDescripcion() {
		return descripcion;
	}
	
	/**
	 * Permite obtener un identificador de operacion.
	 * */
	public String getSegKey(){
		// Builds the security key from the numeric id, for example REPOSICION_SUGERIDA gives
		// "TIPO_OPERACION_154".
		return "TIPO_OPERACION_"+getId();
	}
	
	/**
	 * Identificador de la perspectiva/sitio que debe ejecutarse con esta operacion.
	 */
	public String getContextId() {
		return contextId;
	}
	
	/**
	 * Each contextId is the PerspectiveCompras ID followed by a suffix naming the view.
	 */
	OperacionCompras(Long id, String desc, String contextId){
		this.id = id;
		this.descripcion = desc;
		this.contextId = contextId;
	}
	
	/**
	 * Linear scan over all constants; the first with an equal id wins, so ids must stay unique.
	 * Returns null for an unknown or null id.
	 */
	public static OperacionCompras getById(Long id){
		for(OperacionCompras oc: OperacionCompras .values()){
			if(oc.getId().equals(id))
				return oc;
		}
		return null;
	}

}

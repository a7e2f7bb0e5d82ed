package com.brinovik.ftpos.permisos.modelo;

/**
 * Las acciones de esta enumeracion deben estar agregadas en seg_accion
 * 
 */
public enum Acciones {
	/**
	 * Perspective constants override toString with the dotted form of their name, e.g.
	 * "COM.BRINOVIK.FTPOS.PLUGIN.CAJA.PERSPECTIVECAJA". name() and valueOf still use the underscore
	 * form, so valueOf on the dotted text throws IllegalArgumentException.
	 */
	COM_BRINOVIK_FTPOS_PLUGIN_AUTOCONSULTA_PERSPECTIVEAUTOCONSULTA {
		public String toString() {
			return "COM.BRINOVIK.FTPOS.PLUGIN.AUTOCONSULTA.PERSPECTIVEAUTOCONSULTA";
		}
	},
	COM_BRINOVIK_FTPOS_PLUGIN_CAJA_PERSPECTIVECAJA {
		public String toString() {
			return "COM.BRINOVIK.FTPOS.PLUGIN.CAJA.PERSPECTIVECAJA";
		}
	},
	COM_BRINOVIK_FTPOS_PLUGIN_COMPRAS_PERSPECTIVECOMPRAS {
		public String toString() {
			return "COM.BRINOVIK.FTPOS.PLUGIN.COMPRAS.PERSPECTIVECOMPRAS";
		}
	},
	/**
	 * Cambia el stock pendiente del puesto de venta
	 */
	RECALCULARSTOCKPENDIENTE,
	/**
	 * Reemplaza las unidades recibidas de un movimiento de depósito.
	 */
	REEMPLAZARUNIDADESRECIBIDAS,
	COM_BRINOVIK_FTPOS_PLUGIN_EXPEDICION_PERSPECTIVEEXPEDICION {
		public String toString() {
			return "COM.BRINOVIK.FTPOS.PLUGIN.EXPEDICION.PERSPECTIVEEXPEDICION";
		}
	},
	COM_BRINOVIK_FTPOS_PLUGIN_BROWSER_PERSPECTIVEZWEB {
		public String toString() {
			return "COM.BRINOVIK.FTPOS.PLUGIN.BROWSER.PERSPECTIVEZWEB";
		}
	},
	COM_BRINOVIK_FTPOS_PLUGIN_EMPLOYEE_PERSPECTIVEEMPLOYEE {
		public String toString() {
			return "COM.BRINOVIK.FTPOS.PLUGIN.EMPLOYEE.PERSPECTIVEEMPLOYEE";
		}
	},
	/**
	 * Para el modulo workShops
	 */
	ENROLARUSUARIO,
	COM_BRINOVIK_FTPOS_PLUGIN_MAIL_PERSPECTIVEMAIL{
		public String toString(){
			return "COM.BRINOVIK.FTPOS.PLUGIN.MAIL.PERSPECTIVEMAIL";
		}
	},
	COM_BRINOVIK_FTPOS_PLUGIN_SPOOL_PERSPECTIVESPOOL{
		public String toString(){
			return "COM.BRINOVIK.FTPOS.PLUGIN.SPOOL.PERSPECTIVESPOOL";
		}
	},
	COM_BRINOVIK_FTPOS_PLUGIN_STOCK_PERSPECTIVESTOCK {
		public String toString() {
			return "COM.BRINOVIK.FTPOS.PLUGIN.STOCK.PERSPECTIVESTOCK";
		}
	},
	/**
	 * Constants without a body keep the default toString, so their text is the constant name with
	 * underscores, e.g. "STOCKACEROMASIVO" or "EDITAR_COMPROBANTES_F11". Only constants that
	 * override toString produce dots.
	 */
	STOCKACEROMASIVO,
	REEMPLAZARSTOCK,
	SUMARSTOCK,
	STOCKACERO,
	ALTADECLIENTES,
	EDITARCLIENTE,
	EDITARENTIDAD,
	/**
	 * Ver el historico de comprobantes realizados por un cliente.
	 */
	HISTORICODECONSUMOS,
	/**
	 * Ver el conjunto de compras de un cliente agrupado por mes y también por mes por ítem.
   * Ver el conjunto de compras con vales sin consolidar de clientes sin alta
	 */
	HISTORICOPORMES,
	/**
	 * No utilizar a nivel de puesto dar de Alta a la acción para trabajar a nivel de sistema
	 */
	EDITARUNITARIOACARGOCONVENIOS,
	/**
	 * No utilizar a nivel de puesto dar de Alta a la acción para trabajar a nivel de sistema
	 */
	EDITARUNITARIOBRUTO,
	/**
	 * No utilizar a nivel de puesto dar de Alta a la acción para trabajar a nivel de sistema
	 */
	EDITARUNITARIOGENTILEZA,
	EDITARNUMEROAUTORIZACION,
	EDITARESTADORECETA,
	EDITAR_COMPROBANTES_F11,
	COM_BRINOVIK_FTPOS_PLUGIN_VENTAS_PERSPECTIVEVENTAS{
		public String toString(){
			return "COM.BRINOVIK.FTPOS.PLUGIN.VENTAS.PERSPECTIVEVENTAS";
		}
	},
	CUPONPARACAMBIO,
	NOTADECREDITO,
	PERMITENCCONMODIFICACIONDEFP,
	PERMITENCGLOBAL,
	PERMITENCGLOBALTEMPORAL,
	REIMPRIMIRCOMPROBANTE,
	VALEDEPRODUCTO,
	CANTIDADAREPONER,
	/**
	 * Permite ver mas de maxcmp comprobantes por lectura en la historia de comprobantes
	 */
	MAS_COMPROBANTES,
	/**
	 * Permite realizar cambio de formas de pago sobre cmp
	 */
	CAMBIARFP,
	/**
	 * Permite ingresar el %dto General
	 */
	DESCUENTOSGENERALES,
	/**
	 * Permite ingresar el %dto por ren
	 */
	DESCUENTOSPORRENGLON,
	/**
	 * Para editar descuentos de una forma de pago, bonificaciones.
	 */
	EDITARDESCUENTO,
	IMPORTEMAXIMOPERMITIDO,
	ACTIVARPROTOTIPO,
	VALIDACIONCENTRALSINVINCULO,
	PERMITEALTAUSUARIOPADRON,
	PERMITEREALIZARRECIBO,
	APLICARCOBERTURAALTERNATIVA,
	CAMBIARPOSICIONCOLUMNAS,
	NOTADECREDITODIRECTA,
	PRESUPUESTO,
	PRESUPUESTOLIQUIDACION,
	RECIBIRMOVIMIENTOSDEPOSITOS,
	REMITO,
	BORRARENCARGO,
	/**
	 * Permite editar el estado de una entrega
	 */
	PEE,	
	/**
	 * Permite editar el importe de una entrega
	 */
	PEEI,
	/**
	 * Permite editar la descripción de una entrega
	 */
	PEED,
	/**
	 * Borrado de un presupuesto por permiso del usuario
	 */
	BORRARPRESUPUESTO,
	/**
	 * Edición del total de un presupuesto por permiso del usuario
	 */
	EDITARPRESUPUESTO,
	/**
	 * Reimpresión de un presupuesto por permiso del usuario
	 */
	REIMPRIMIRPRESUPUESTO,
	/**
	 * Para particularizar que si se intenta modificar la cantidad de un articulo con descuento aparezca una advertencia en la 
	 * finalización del comprobante y se dificulte registrar el comprobante hasta avisar al supervisor.
	 */
	MODIFICACANTIDADCONDESCUENTO,
	/**
	 * para permitir que se modifiquen los valores de un comprobante para una forma de pago.
	 */
	MODIFICARVALORESPORFP,
	/**
	 * para poder borrar comprobantes pendientes y sus comprobantes relacionados, borrando duplicados de vales cuando corresponda.
	 */
	BORRARCOMPPENDIENTEYASOCIADOS,
	/**
	 * Para poder borrar un Vale.
	 */
	BORRARVALE,
	/**
	 * Para poder reimprimir un Vale.
	 */
	REIMPRIMIRVALE,
	/**
	 * Para poder rescatar un Vale de otro puesto de venta
	 */
	RESCATARVALE,
  /**
   * Para permitir resolver un vale ingresando la fecha de resolución manualmente.
   */
  RESOLVERVALE,
  /**
   * Permite el uso del destino de borrado CMPVARIOS de TipoValeDestino
   */
  BORRARCMPVARIOS,
  /**
   * Para permitir transferir un vale o compra entre sucursales.
   */
  TRANSFERENCIAENTRESUCURSALES,
  /**
   * Para permitir confirmar una operazión de venta.
   */
  CONFIRMAROPERACIONVENTA,
  /**
   * Para permitir aprobar las notas de credito pendientes
   */
  AUTORIZAR_NOTA_DE_CREDITO,
  /**
   * This is a second browser perspective, separate from PERSPECTIVEZWEB above. Its dotted text
   * ends in WWW instead of ZWEB, so the two never compare equal.
   */
  COM_BRINOVIK_FTPOS_PLUGIN_BROWSER_PERSPECTIVEWWW{
	  	public String toString(){
	  		return "COM.BRINOVIK.FTPOS.PLUGIN.BROWSER.PERSPECTIVEWWW";
	  	}
  },
  /**
   * Report actions have no toString override either, so each one's text is exactly its name, e.g.
   * "RPT_PEDIDO_SUGERIDO".
   */
  RPT_PEDIDO_SUGERIDO,
  RPT_PEDIDO_ACTIVO,
  RPT_PEDIDO_RECIBIDO,
  RPT_PEDIDO_RECIBIDO_UBICACION,
  RPT_PEDIDO_RECIBIDO_TOTALES,
  RPT_PEDIDO_RECIBIDO_DETALLADO,
  RPT_PEDIDO_CM,
  RPT_RECLAMOS,
  RPT_RECLAMOS_TXT,
  RPT_PEDIDO_RECIBIDO_TIPO_GRUPO,
RPT_PEDIDO_RECIBIDO_POR_REMITO,
/**
 * Esta acción es utilizada para discriminar a que usuarios se les concede la posibilidad 
 * de ingresar a editar pedidos sugeridos ingresados desde el area de compras cuando se admita esta posibilidad.
 */
INGRESAR_A_PEDIDO_SUGERIDO_EN_EDICION,
/**
 * Acción utilizada para impresión de prospectos.
 */
IMPRESIONPROSPECTOS,
/**
 * Para poder ingresar el parametro de pentro o fuera del horario en el reporte de ajuste de stock.
 */
RPT_AJUSTE_INVENTARIO,
/**
 * Diferencia de Inventario.
 */
RPT_DIFERENCIA_INVENTARIO,
/**
 * Muestra un inventario.
 */
RPT_INVENTARIO,
/**
 * Muestra los movimientos detallados de un stock.
 */
RPT_EVOLUCION_DETALLADA_STOCK,
/**
 * Recibir movimientos de un deposito.
 */
RPT_RECIBIR_MOVIMIENTOS_DEPOSITOS,
/**
 * Ver movimientos de un artículo.
 */
RPT_CONSULTA_MOVIMIENTOS,
/**
 * Genera una presupuesto para consulta interna.
 */
RPT_PRESUPUESTO_INTERNO,
/**
 * Genera una etiquetas para un articulo.
 */
RPT_GENERAR_ETIQUETAS_PRODUCTO,
/**
 * Genera una etiquetas para un articulo con tamaño seis por cuatro
 */
RPT_GENERAR_ETIQUETAS_PRODUCTO_6X4,
/**
 * Genera una etiquetas para un articulo con tamaño seis por cuatro con redondeo de cinco
 */
RPT_GENERAR_ETIQUETAS_PRODUCTO_6X4_CON_REDONDEO,
/**
 * Genera etiquetas para un articulo con tamaño de 53mm*15mm (fuente 18) de etidata
 */
RPT_GENERAR_ETIQUETAS_PRODUCTO_ETIDATA_485X169,
/**
 * Genera etiquetas para un artículo con tamaño de 4.80cm*2.50cm de zebra
 */
RPT_GENERAR_ETIQUETAS_PRODUCTO_ZEBRA_480X250,
/**
 * Genera etiquetas para un artículo sin imprimir el precio,
 * con tamaño de 4.80cm*2.50cm de zebra.
 */
RPT_GENERAR_ETIQUETAS_PRODUCTO_SIN_IMP_ZEBRA_480X250,
RPT_PRODUCTOS_PRECIOS,
/**
 * Impresión de Etiquetas
 */
RPT_GENERAR_ROTULOS_PRODUCTO,
/**
 * Para flagear al cajero de la sucursal.
 */
CAJERO,
/**
 * Para disparar la impresion de comprobantes manuales en facturacion electronica.
 */
AMC,
/**
 * Para poder vender con stock negativo.
 */
VENTA_STOCK_NEGATIVO,
/**
 * Para poder vender unidad trazables con stock negativo.
 */
VENTA_STOCK_NEGATIVO_UNIDAD_TRAZABLE,
ROLLBACK,
/**
 * Para cambiar la forma de pago y lograr imprimir el ticket con la nueva forma de pago.
 */
CAMBIAR_FORMA_PAGO,
/**
 * Muestra el resumen de caja
 */
RPT_RESUMEN_CAJA,
/**
 * Ingresa/Egresa efectivo sin utilizar comprobantes
 */
MOVIMIENTO_EFECTIVO,
/**
 * Vende utilizando una forma de pago que trae saldo cuando "F6" no muestra stock actual
 */
VENTA_ROTA_STOCK,
/**
 * Para la creación de un cliente que se utilizará en un comprobante sin que exista una sesión de F3
 */
ALTACLIENTE,
/**
 * Para la modificación de un cliente que se utilizará en un comprobante sin que exista una sesión de F3
 */
MODIFICACIONCLIENTE,
/**
 * Acción creada para discriminar si la entidad sobre la cual es llamada una acción está protegida y amerita contar con los privilegios suficientes para trabajar sobre ella, 
 * especialmente crítica para el Área de Compras
 */
ENTIDADES_PROTEGIDAS,
/**
 * Imprime la hojas de rutas
 */
RPT_HOJA_DE_RUTA,
/**
 * Permite Desbloquear una recepción de articulos de pedidos.
 */
DESBLOQUEO_RECEPCION_PEDIDO,
/**
 * Add new constants before the semicolon, with a comma after this one. Inserting a constant
 * anywhere but the end shifts ordinal() and compareTo order for every constant after it.
 */
VALIDAR_RECETA_SIN_ASOCIAR_PRESCRIPCION
;
	
}

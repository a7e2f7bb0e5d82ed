/*
 * Defines the catalogue of operation type ids as boxed Long constants, groups some of them into
 * fixed id lists, and gives each operation type instance boolean tests against those lists or
 * against its load mode. Most tests pass the id inherited through getId() and one list to
 * containsNullSafe, which answers false when either is null. isTipoOperacionPagos and
 * isTipoOperacionCobros ignore the id and compare modoCarga with the MODO_CARGA_* codes instead.
 * Each instance also holds the sets of TipoOperaValorBase and TipoOperEntidad linked to the type,
 * a discriminator, a quick code and two deprecated stock and balance markers that fall back to
 * IGUAL when unset. No method here requires a particular call order.
 */
package com.brinovik.ftweb.operaciones.tipoOperacion.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;
import com.brinovik.ftweb.contabilidad.modelo.TipoOperEntidad;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Extends TipoBasic, whose getId() supplies the id every list-based test below checks. This class
 * adds the id constants, load-mode codes, grouped id lists, the linked sets, a few plain
 * properties and the tests over them. It implements Serializable, so an instance and the objects
 * its fields reference are written together by Java serialization.
 */
public class TipoOperacionBase extends TipoBasic implements Serializable {

	

	/**
	 * Fixes the version of the serialized form: streams written with a different value fail to
	 * deserialize with InvalidClassException, so changing it breaks reading instances stored
	 * earlier.
	 */
	private static final long serialVersionUID = 3558076068015454995L;
	
	/**
	 * Operation type ids are boxed Long values, not compile-time constants. They are therefore
	 * assigned in textual order during class initialisation, and they must be compared with
	 * equals, as List.contains does. An == test would only match by chance for values inside the
	 * small Long cache (-128 to 127), and 349 is already outside it.
	 */
	public static final Long ID_TZ_VALIDAR_VENTA = 349L;
	public static final Long ID_ARMAR_RESUMEN_CLIENTE = 350L;
	public static final Long ID_ARMAR_RESUMEN_FARMACIA = 351L;
	
	public static final Long ID_TZ_ANULAR_VENTA = 374L;
	public static final Long ID_TZ_VALIDAR_RECIBO = 375L;
	public static final Long ID_TZ_ANULAR_RECIBO = 376L;

	public static final Long ID_RESUMEN_DE_ENTIDAD_AGRUPADORA = 383L;
	
	
	/**
	 * The three card document ids 145, 200 and 201 are also members of
	 * IDS_PERMITEN_IMPUTACION_CDC_Y_PRORRATEO. The list refers to these fields, so a changed value
	 * here is picked up by the list automatically.
	 */
	public static final Long ID_INGRESAR_FACTURA_TARJETA = 145L;
	
	public static final Long ID_INGRESAR_NOTA_DE_DEBITO_TARJETA = 200L;

	public static final Long ID_INGRESAR_NOTA_DE_CREDITO_TARJETA = 201L;
	
	
	public static final Long ID_UNIFICAR_CUOTA_TARJETA = 514L;
	
	public static final Long ID_INGRESAR_LOTE_TARJETA_MANUAL = 127L;
	
	public static final Long ID_CONFIRMAR_LOTE_TARJETA = 24L;
	
	public static final Long ID_ARMAR_LOTE_TARJETA = 23L;

	public static final Long ID_NO_HAY_OPERACION = -666L;
	
	public static final Long ID_AGRUPAR_TX_EN_FACTURA = 990L;
	
	public static final Long ID_ASOCIAR_FACTURA_OS_A_PRESENTACION = 991L;

	
	public static final Long ID_CUPON_CAMBIO_POS = 183L;

	public static final Long ID_IGNORAR_VENTA_FISCAL = 380L;
	
	public static final Long ID_IGNORAR_ANULACION_FISCAL = 381L;
	
	/**
	 * The receipt ids 184 and 565 together make up IDS_OPERACIONES_INGRESAR_RECIBO, which
	 * isTipoOperacionIngresarRecibo checks. The cancellation ids 356 and 566 are not in that list.
	 */
	public static final Long ID_INGRESAR_RECIBO_CLIENTE = 184L;
	
	public static final Long ID_INGRESAR_RECIBO_CLIENTE_POR_COMPROBANTES = 565L;
	
	public static final Long ID_ANULAR_RECIBO_CLIENTE = 356L;
	
	public static final Long ID_ANULAR_RECIBO_CLIENTE_POR_COMPROBANTES = 566L;
	
	public static final Long ID_EDITAR_COMPROBANTES = 554L;
	
	public static final Long ID_NO_USAR_PAGOS = 500L;
	public static final Long ID_NO_USAR_COBROS = 150L;
	
	
	
	public static final Long ID_ENVIAR = 169L;
	public static final Long ID_RECIBIR  = 170L;
	public static final Long ID_RESPONDER  = 171L;
	public static final Long ID_BORRAR = 172L;
	
	//Operaciones de grupo Ingreso Egreso de efectivo
	public static final Long ID_INGRESO_PERSONAL = 216L;
	public static final Long ID_EGRESO_PERSONAL  = 217L;	
	
	public static final Long ID_ARMAR_INFORMEZ = 77L;
	public static final Long ID_ARMAR_INFORMEX = 249L;
	public static final Long ID_AUTORIZAR_COMPROBANTE = 522L;
	public static final Long ID_PREAUTORIZAR_COMPROBANTE = 509L;
	public static final Long ID_ARMAR_INFORME_DE_VENTAS_DIARIO = 512L;
	public static final Long ID_CONFIRMAR_INFORME_VENTAS_DIARIO = 513L;
	public static final Long ID_TIPO_VALORES_COMPROBANTES_DE_CAJA = 707L;
	//Facturación electrónica. Ids del TipoValor de factura de Compra y factura de Venta posible.
	public static final Long ID_IVA_COMPRAS_FACTURACION_ELECTRONICA = 568L;
	public static final Long ID_IVA_VENTAS_FACTURACION_ELECTRONICA = 569L;
	public static final Long ID_TIPO_VALORES_COMPROBANTES_OBRAS_SOCIALES = 706L;

	public static final Long ID_TIPO_VALORES_COMPRAS_PROVEEDORES = 705L;
	
	
	public static final Long ID_REIMPRIMIR_INFORMEZ = 251L;
	public static final Long ID_REIMPRIMIR_INFORMEX = 250L;
	public static final Long ID_ARMAR_INFORME_AFIP = 511L;

	
	public static final Long ID_POS_REIMPRIMIR_COMPROBANTES = 354L;
	public static final Long ID_POS_REIMPRIMIR_TEMPORALES = 379L;
	public static final Long ID_PROGRAMAR_CONTROLADOR_FISCAL = 252L;

	public static final Long ID_ARMAR_REPOSICION_CONTINUA = 154L;
	public static final Long ID_CFG_ARMAR_REPOSICION_CONTINUA = 173L;
	public static final Long ID_CFG_TIPO_DE_VALORES_PENDIENTES_DE_ENTREGA = 613L;
	public static final Long ID_CFG_ESTADOS_A_DESCARTAR = 570L;
	
	public static final Long ID_CONFIRMAR_REPOSICION_CONTINUA = 156L;
	public static final Long ID_ARMAR_PEDIDO = 155L;
	public static final Long ID_ACTUALIZAR_PEDIDO_A_PROVEEDOR = 221L;
	public static final Long ID_BORRAR_PEDIDOS_ACTIVOS = 222L;
	public static final Long ID_CONFIRMAR_PEDIDOS_ACTIVOS = 224L;
	public static final Long ID_PROCESAR_FALTAS = 225L;
	public static final Long ID_ARMAR_PEDIDO_PROVEEDOR_SUGERIDO_WEB = 457L;
	public static final Long ID_ARMAR_PEDIDO_PROVEEDOR_TC = 517L;
	public static final Long ID_EMITIR_TRANSFERENCIA_SUCURSAL_TC = 518L;
	@Deprecated
	public static final Long ID_RECIBIR_PEDIDO_PENDIENTE = 228L;//Este no va más
	public static final Long ID_RECIBIR_PEDIDO_PENDIENTE_NUEVO = 490L;
	public static final Long ID_INGRESO_Y_CONTROL_FACTURAS = 229L;
	public static final Long ID_INGRESO_Y_CONTROL_TRANSFERENCIAS = 248L;

	public static final Long ID_POS_CANCELAR_TICKET_CONCOMITANCIA = 268L;
	
	
	public static final Long ID_INGRESAR_LIQUIDACION_MANDATO_PROV = 608L;
	public static final Long ID_INGRESAR_NOTA_DE_CREDITO_PROVEEDOR = 134L;
	public static final Long ID_INGRESAR_NOTA_DE_DEBITO_PROVEEDOR = 135L;
	public static final Long ID_INGRESAR_NOTA_DE_CREDITO_POR_RECUPERO = 147L;
	/**
	 * The lowercase l suffix used here and on several ids below is the same long literal suffix as
	 * L; the value is still boxed to a Long.
	 */
	public static final Long ID_INGRESAR_NOTA_DE_DEBITO_POR_RECUPERO = 635l;
	public static final Long ID_INGRESAR_RECLAMO_A_PROVEEDOR = 230L;
	public static final Long ID_INGRESAR_DEVOLUCION_A_PROVEEDOR = 302L;
	public static final Long ID_SOLICITUD_DEVOLUCION_A_PROVEEDOR = 304L;
	public static final Long ID_INGRESAR_RETIRO_DE_PROVEEDOR = 308L;
	public static final Long ID_INGRESAR_SOLICITUD_NOTA_DE_CREDITO = 337L;
	public static final Long ID_INGRESAR_SOLICITUD_FACTURA_DE_COMPRA = 338L;
	public static final Long ID_CFG_RECLAMOS_DEVOLUCIONES_Y_RETIROS = 307L;
	//Reclamos
	public static final Long ID_INFORMAR_RECLAMO = 312L;
	//Retiros
	public static final Long ID_INFORMAR_RETIRO = 334L;
	//Devoluciones
	public static final Long ID_INFORMAR_DEVOLUCION = 335L;
	//Solicitud Nota de credito
	public static final Long ID_INFORMAR_SOLICITUD_NOTA_DE_CREDITO = 346L;
	//Solicitud factura de compra
	public static final Long ID_INFORMAR_SOLICITUD_FACTURA_DE_COMPRA = 347L;

	public static final Long ID_RESOLVER_POR_REMITO = 300L;
	public static final Long ID_RESOLVER_POR_NOTA_DE_DEVOLUCION = 234L;
	public static final Long ID_RESOLVER_POR_NOTA_DE_CREDITO = 232L;
	public static final Long ID_RESOLVER_POR_DEVOLUCION_DE_TRANSFERENCIA = 233L;
	public static final Long ID_RESOLVER_POR_FACTURA_DE_COMPRA = 299L;
	public static final Long ID_RESOLVER_POR_TRANSFERENCIA_DE_SUCURSAL = 235L;
	public static final Long ID_IGNORAR_RECLAMO_A_PROVEEDOR = 231L;
	public static final Long ID_IGNORAR_DEVOLUCION_A_PROVEEDOR = 303L;
	public static final Long ID_IGNORAR_RETIRO_DE_PROVEEDOR = 336L;
	//Ignorar Solicitud Nota de credito
	public static final Long ID_IGNORAR_SOLICITUD_NOTA_DE_CREDITO = 340L;
	//Ignorar Solicitud Factura de compra
	public static final Long ID_IGNORAR_SOLICITUD_FACTURA_DE_COMPRA = 341L;
	
	public static final Long ID_IMPORTAR_TICKET_SENA = 53L;
	public static final Long ID_IMPORTAR_ANULACION_SENA = 54L;
	public static final Long ID_ARMAR_AJUSTE_DE_STOCK = 277L;
	public static final Long ID_CONFIRMAR_AJUSTE_DE_STOCK = 278L;
	
	public static final Long ID_INVENTARIO = 279L;
	
	public static final Long ID_ARMAR_PLANTILLA_DE_STOCK = 283L;
	public static final Long ID_CONFIRMAR_CONTROL_DE_DIFERENCIAS = 281L;	
	public static final Long ID_CONFIRMAR_REEMPLAZO_DE_INVENTARIO = 282L;
	public static final Long ID_CONFIRMAR_STOCK_A_CERO = 284L;
	public static final Long ID_CONFIRMAR_SUMA_DE_STOCK = 280L;
	public static final Long ID_DIFERENCIAS_DE_INVENTARIO = 285L;
	//id de presupuesto interno
	public static final Long ID_PRESUPUESTO_INTERNO = 571l;
	public static final Long ID_RECIBIR_MOVIMIENTOS_DEPOSITOS = 579l;
	public static final Long ID_CONSULTA_MULTIPLE_MOVIMIENTOS = 590L;
	
	public static final Long ID_STOCK_COMPRA = 600L;
	public static final Long ID_STOCK_VENTA = 601L;
	public static final Long ID_TIPO_VALORES_MOSTRAR_STOCK = 604L;
	public static final Long ID_DEVOLVER_RECETA_A_FARMACIA = 588L;
	public static final Long ID_DEMORAR_RECETA = 589L;

	public static final Long ID_INGRESAR_PRESENTACION_MANUAL_OBRA_SOCIAL = 120L;
	public static final Long ID_DEPOSITAR_CHEQUE_DE_TERCEROS = 121L;
	
	public static final Long ID_INGRESAR_FACTURA_BANCO = 123L;
	
	public static final Long ID_TRANSFERENCIA_SALIENTE = 125L;
	public static final Long ID_TRANSFERENCIA_ENTRANTE = 126L;
	
	public static final Long ID_INGRESAR_RESUMEN_DE_MOVIMIENTOS_BANCARIOS = 101L;
	public static final Long ID_PAGAR_COMP_LIQ_GASTOS_VARIOS = 92L;
	
	
	//caja
	public static final Long ID_PAGAR_FACTURA_DE_BANCO = 109L;//Pagar factura de banco
	/**
	 * Ids 121, 122 and 148 form the deposit list and 124 forms the extraction list, which
	 * isTipoOperacionDeposito and isTipoOperacionExtraccion use. Ids 103 and 149 name bank deposit
	 * and withdrawal movements but belong to neither list, so both tests return false for them.
	 */
	public static final Long ID_DEPOSITAR_EFECTIVO    = 122L;
	public static final Long ID_EXTRAER_EFECTIVO = 124L;
	public static final Long ID_DEPOSITAR_CHEQUE_PROPIO = 148L;
	public static final Long ID_INGRESAR_MOVIMIENTO_BANCARIO_DEPOSITO = 103L;
	public static final Long ID_INGRESAR_MOVIMIENTO_BANCARIO_EXTRACCION = 149L;
	//Fin caja
	
	public static  final  List<Long> IDS_TIPO_OPERACION_DEPOSITO = Arrays.asList (
		ID_DEPOSITAR_CHEQUE_DE_TERCEROS,
		ID_DEPOSITAR_CHEQUE_PROPIO,
		ID_DEPOSITAR_EFECTIVO
	);
	
	/**
	 * A one-element list holding 124. Every id list in this class is built with Arrays.asList, so
	 * its size is fixed: add and remove throw UnsupportedOperationException.
	 */
	public static  final  List<Long> IDS_TIPO_OPERACION_EXTRACCION = Arrays.asList (
		ID_EXTRAER_EFECTIVO
	);

	/**
	 * Id 2 is not in IDS_OPERACIONES_FISCAL_VENTA, which lists the POS ticket id 700 instead, so
	 * isTipoOperacionFiscalVenta returns false for a type with id 2.
	 */
	public static final Long ID_VENTA_CON_TICKET = 2L;
	
	public static final Long ID_VENTA_CON_FACTURA= 30L;
	
	public static final Long ID_NOTA_DE_CREDITO= 12L;
	
	public static final Long ID_NOTA_DE_CREDITO_A_CLIENTE= 27L;
	
	public static final Long ID_ANULACION_FISCAL= 40L;
	
	public static final Long ID_VENTA_CON_TICKET_POS= 700L;
	
	public static final Long ID_VENTA_CON_TICKET_ENVIO_DOMICILIO_POS= 257L;
	
	public static final Long ID_VENTA_CON_TICKET_TEMPORAL= 324L;
	public static final Long ID_VENTA_CON_TICKET_PENDIENTE= 325L;
	
	public static final Long ID_VENTA_CON_FACTURA_POS= 701L;
	
	public static final Long ID_VENTA_CON_FACTURA_MIPYME= 471L;
	
	public static final Long ID_VENTA_CON_FACTURA_ENVIO_DOMICILIO_POS= 265L;

	public static final Long ID_VENTA_CON_FACTURA_ENVIO_DOMICILIO_MIPYME= 488L;
	
	public static final Long ID_VENTA_CON_FACTURA_POS_TEMPORAL= 326L;
	public static final Long ID_VENTA_CON_FACTURA_MIPYME_TEMPORAL= 477L;
	
	public static final Long ID_VENTA_CON_FACTURA_POS_PENDIENTE= 327L;
	public static final Long ID_VENTA_CON_FACTURA_MIPYME_PENDIENTE= 476L;
	public static final Long ID_NOTA_DE_CREDITO_POS= 702L;
	
	public static final Long ID_NOTA_DE_CREDITO_MIPYME= 473L;
	
	public static final Long ID_NOTA_DE_CREDITO_ENVIO_DOMICILIO_POS= 353L;
	
	public static final Long ID_NOTA_DE_CREDITO_ENVIO_DOMICILIO_MIPYME= 489L;
	
	public static final Long ID_NOTA_DE_CREDITO_POS_TEMPORAL= 328L;
	
	public static final Long ID_NOTA_DE_CREDITO_MIPYME_TEMPORAL= 479L;
	
	public static final Long ID_NOTA_DE_CREDITO_POS_PENDIENTE= 329L;
	/**
	 * The ignore ids 330, 331 and 359 are listed in IDS_OPERACIONES_NOTA_CREDITO_POS together with
	 * ID_IGNORAR_VENTA_FISCAL. As a result, isOperacionNotaCreditoPos returns true for them,
	 * although they are not credit note operations by name.
	 */
	public static final Long ID_IGNORAR_VENTA_CON_TICKET_TEMPORAL_PENDIENTE= 330L;
	
	public static final Long ID_IGNORAR_VENTA_CON_FACTURA_TEMPORAL_PENDIENTE= 331L;
	public static final Long ID_IGNORAR_TRANSFERENCIA_POS_TEMPORAL_PENDIENTE = 359L;
	
	public static final Long ID_POS_EMITIR_REMITO_TEMPORAL = 515L;

	public static final Long ID_POS_ANULAR_REMITO_TEMPORAL = 516L;

	public static final Long ID_POS_EMITIR_REMITO_TC_P_TEMP = 525L;
	public static final Long ID_POS_EMITIR_REMITO_TC_P_DEF = 526L;
	public static final Long ID_POS_EMITIR_REMITO_TC = 607L;
	
	public static final Long ID_EMITIR_FACTURA_ELECTRONICA_CLIENTE = 238L;
	public static final Long ID_VALIDAR_FACTURA_ELECTRONICA = 239L;
	public static final Long ID_EMITIR_NOTA_DEBITO_ELECTRONICA_CLIENTE = 242L;
	public static final Long ID_VALIDAR_NOTA_DEBITO_ELECTRONICA = 243L;
	public static final Long ID_EMITIR_NOTA_CREDITO_ELECTRONICA_CLIENTE = 245L;
	public static final Long ID_VALIDAR_NOTA_CREDITO_ELECTRONICA = 246L;
	
	public static final Long ID_EMITIR_FACTURA_ELECTRONICA_OBRA_SOCIAL = 432L;
	public static final Long ID_EMITIR_FACTURA_ELECTRONICA_MANDATARIA = 433L;
	public static final Long ID_EMITIR_FACTURA_ELECTRONICA_TARJETA = 434L;
	public static final Long ID_EMITIR_FACTURA_ELECTRONICA_PROVEEDOR = 531L;
	public static final Long ID_EMITIR_NOTA_DE_DEBITO_ELECTRONICA_OBRA_SOCIAL = 435L;
	public static final Long ID_EMITIR_NOTA_DE_DEBITO_ELECTRONICA_MANDATARIA = 436L;
	public static final Long ID_EMITIR_NOTA_DE_DEBITO_ELECTRONICA_TARJETA = 437L;
	public static final Long ID_EMITIR_NOTA_DE_DEBITO_ELECTRONICA_PROVEEDOR = 532L;
	public static final Long ID_EMITIR_NOTA_DE_CREDITO_ELECTRONICA_OBRA_SOCIAL = 438L;
	public static final Long ID_EMITIR_NOTA_DE_CREDITO_ELECTRONICA_MANDATARIA = 439L;
	public static final Long ID_EMITIR_NOTA_DE_CREDITO_ELECTRONICA_TARJETA = 440L;
	public static final Long ID_EMITIR_NOTA_DE_CREDITO_ELECTRONICA_PROVEEDOR = 533L;
	
	//MiPyME
	public static final Long ID_VALIDAR_FACTURA_MIPYME = 492L;
	public static final Long ID_VALIDAR_NOTA_DEBITO_MIPYME = 494L;
	public static final Long ID_VALIDAR_NOTA_CREDITO_MIPYME = 496L;
	
	public static final Long ID_EMITIR_FACTURA_MIPYME_CLIENTE = 491L;
	public static final Long ID_EMITIR_NOTA_DEBITO_MIPYME_CLIENTE = 493L;
	public static final Long ID_EMITIR_NOTA_CREDITO_MIPYME_CLIENTE = 495L;
	
	public static final Long ID_EMITIR_FACTURA_MIPYME_OBRA_SOCIAL = 497L;
	public static final Long ID_EMITIR_NOTA_DE_DEBITO_MIPYME_OBRA_SOCIAL = 499L;
	public static final Long ID_EMITIR_NOTA_DE_CREDITO_MIPYME_OBRA_SOCIAL = 506L;
	
	public static final Long ID_EMITIR_FACTURA_MIPYME_TARJETA = 498L;
	public static final Long ID_EMITIR_NOTA_DE_DEBITO_MIPYME_TARJETA = 508L;
	public static final Long ID_EMITIR_NOTA_DE_CREDITO_MIPYME_TARJETA = 507L;

	public static final Long ID_EMITIR_FACTURA_MIPYME_PROVEEDOR = 534L;
	public static final Long ID_EMITIR_NOTA_DE_DEBITO_MIPYME_PROVEEDOR = 535L;
	public static final Long ID_EMITIR_NOTA_DE_CREDITO_MIPYME_PROVEEDOR = 536L;
	

	public static final Long ID_CLONAR_NOTA_DE_CREDITO_PENDIENTE_TEMPORAL=332L;
	
	public static final Long ID_CLONAR_ANULACION_DE_TRANSFERENCIA_PENDIENTE_TEMPORAL=363L;

	public static final Long ID_CLONAR_TICKET_PENDIENTE_TEMPORAL = 385L;	
	
	public static final Long ID_CLONAR_FACTURA_PENDIENTE_TEMPORAL = 406L;
	
	public static final Long ID_CLONAR_TRANSFERENCIA_PENDIENTE_TEMPORAL = 407L;
	
	public static final Long ID_EMITIR_PREVENDA = 334L;
	
	public static final Long ID_NOTA_MANUAL = 269L;
	public static final Long ID_IMPRIMIR_CUPOM_FISCAL_NOTA_MANUAL = 270L;
	
	public static final Long ID_NOTA_DE_DEBITO = 240L;
	
	public static final Long ID_NOTA_DE_DEBITO_MIPYME = 474L;
	
	public static final Long ID_EMITIR_PRESUPUESTO = 253L;
	public static final Long ID_IGNORAR_PRESUPUESTO = 397L;

	public static final Long ID_EMITIR_PRESUPUESTO_TC = 595L;
	public static final Long ID_FUSIONAR_PRESUPUESTOS_INGRESADOS = 628L;
	
	public static final Long ID_EMITIR_REMITO = 254L;
	public static final Long ID_EMITIR_VALE = 256L;
	public static final Long ID_EMITIR_VALE_TEMPORAL= 266L;
	public static final Long ID_ENTREGAR_VALE = 321L;
	public static final Long ID_RETIRAR_VALE = 626L;
	public static final Long ID_EMITIR_TRANSFERENCIA_SUCURSAL= 255L;
	public static final Long ID_EMITIR_TRANSFERENCIA_SUCURSAL_ENVIO_DOMICILIO= 360L;
	
	public static final Long ID_EMITIR_TRANSFERENCIA_SUCURSAL_TEMPORAL= 358L;
	public static final Long ID_EMITIR_TRANSFERENCIA_SUCURSAL_PENDIENTE= 357L;

	/**
	 * Id 333 and the three other transfer cancellation ids, 365, 364 and 362, are also members of
	 * IDS_OPERACIONES_NOTA_CREDITO_POS. IDS_OPERACIONES_TRANSFERENCIA_SUCURSAL holds just 255 and
	 * 333.
	 */
	public static final Long ID_ANULAR_TRANSFERENCIA_SUCURSAL= 333L;
	
	public static final Long ID_ANULAR_TRANSFERENCIA_SUCURSAL_ENVIO_DOMICILIO= 365L;
	
	public static final Long ID_ANULAR_TRANSFERENCIA_SUCURSAL_TEMPORAL = 364L;
	
	public static final Long ID_ANULAR_TRANSFERENCIA_SUCURSAL_PENDIENTE = 362L;
	
	public static final Long ID_EMITIR_TRANSFERENCIA_POR_VALE = 592L;
	
	public static final Long ID_EMITIR_CHEQUE_PROPIO = 95L;

	public static final Long ID_IMPRIMIR_SUMA_COMPROBANTES = 189L;
	
	public static final Long ID_EMITIR_EVENTO = 322L; 
	
	
	public static final Long ID_EMITIR_ENCARGO_A_CLIENTE = 368l; 

	public static final Long ID_EMITIR_ENCARGO_INTERNO = 370l; 
	
	public static final Long ID_EMITIR_ENCARGO_POR_DEMANDA_NO_SATISFECHA = 371l;

	public static final Long ID_ANULAR_ENCARGO_CLIENTE = 369l; 

	public static final Long ID_ANULAR_ENCARGO_INTERNO = 382l; 
	
	public static final Long ID_CFG_GENERAR_EVENTO_PREPARACION = 413L;
	public static final Long ID_CFG_GENERAR_EVENTO_DEVOLUCION = 597L;

	public static final Long ID_EMITIR_CUMPLIMIENTO_DE_STOCK = 620L;
	
	public static final Long ID_CFG_STOCK_RESERVADO = 598L;
	
	public static final Long ID_CFG_STOCK_RESERVADO_PRESUPUESTO = 603L;

	public static final Long ID_CFG_STOCK_PEDIDOS_PENDIENTE_RECEPCION = 615L;

	public static final Long ID_CFG_STOCK_PEDIDOS_ACTIVOS = 616L;

	public static final Long ID_CFG_COMPROBANTES_VENTA = 617L;
	public static final Long ID_CFG_COMPROBANTES_TX = 618L;

	public static final Long ID_GENERAR_CANASTO = 519L;
	public static final Long ID_IGNORAR_CANASTO = 521L;
	
	public static final Long ID_EMITIR_PRESUPUESTO_LICITACION = 563L;
	
	public static final Long ID_TOMAR_PRESUPUESTO = 447L;	
	public static final Long ID_TOMAR_PRESUPUESTO_INTERNO = 573L;
	public static final Long ID_LIBERAR_PRESUPUESTO = 448L;	
	public static final Long ID_LIBERAR_PRESUPUESTO_INTERNO = 574L;
		
	/**
	 * genera movimiento de stock de tipo deposito
	 */
	public static final Long ID_GENERAR_MOVIMIENTO_A_DEPOSITO = 577l;
	/**
	 * genera movimiento de stock de tipo en transito
	 */
	public static final Long ID_GENERAR_MOVIMIENTO_A_EN_TRANSITO = 578l;
	/**
	 * genera presupuesto interno
	 */
	public static final Long ID_GENERAR_PRESUPUESTO_INTERNO = 571L;
	
	public static final Long ID_GENERAR_MOVIMIENTO_DEVOLUCION_A_DEPOSITO = 575l;
		
	public static final Long ID_INGRESAR_CARGA_DE_MERCADERIA = 602L;
	
	public static final Long ID_INGRESAR_COSTO_MERCADERIA_VENDIDA = 633L;
	
	public static final Long ID_ABRIR_RENDICION_DE_CAJA = 703L;	
	
	public static final Long ID_CERRAR_RENDICION_DE_CAJA = 704L;	
	
	public static final Long ID_CFG_COMPROBANTES_DE_CAJA = 323L;
	public static final Long ID_CFG_COMPROBANTES_MODULO_CAJA = 567L;

	public static final Long ID_PIE_INGRESO_EFECTIVO = 185L;	
	
	public static final Long ID_PEE_EGRESO_EFECTIVO = 186L;
	
	public static final Long ID_PMEC_MOVIMIENTO_ENTRE_CAJAS = 888888888L;	
		
	public static final Long ID_INGRESAR_ENTRADA_DE_EFECTIVO = 128L;
	
	public static final Long ID_INGRESAR_SALIDA_DE_EFECTIVO = 129L;
	
	public static final Long ID_COBRAR_COMPROBANTE_DE_CAJA = 445l;
	
	public static final Long ID_POS_ENVIO_A_CAJA = 611l;
	
	public static final Long ID_POS_ENVIO_DE_CAJA = 612l;
	
	public static final Long ID_COBRAR_COMPROBANTE_DE_CAJA_AFECTA_CAJA = 614l;
	
	public static final Long ID_ASIGNAR_ENVIO_AFECTA_CAJA = 258L;
	public static final Long ID_ASIGNAR_ENVIO_NC_AFECTA_CAJA = 465L;
	public static final Long ID_DESASIGNAR_ENVIO_AFECTA_CAJA = 259L;
	public static final Long ID_DESASIGNAR_ENVIO_NC_AFECTA_CAJA = 467L;
	public static final Long ID_RENDICION_ENVIO_AFECTA_CAJA = 260L;	
	public static final Long ID_RENDIR_ENVIO_NC_AFECTA_CAJA = 462L;
	
	public static final Long ID_ASIGNAR_ENVIO = 261L;
	public static final Long ID_DESASIGNAR_ENVIO = 262L;
	public static final Long ID_RENDICION_ENVIO = 263L;
	public static final Long ID_RENDIR_ENVIO_NC = 461L;
	
	public static final Long ID_EMITIR_HOJA_RUTA = 316l;
	
	public static final Long ID_CFG_VALIDA_ONLINE = 319l;
	
	public static final Long ID_CAMBIAR_EFECTIVO_POR_TARJETA = 377l;
	public static final Long ID_CAMBIAR_TARJETA_POR_EFECTIVO = 378l;

	public static final Long ID_RETIRO_DE_EFECTIVO_INTEGRADO = 458L;
	
	public static final Long ID_NOTA_INGRESAR = 387l;
	public static final Long ID_NOTA_ELIMINAR = 398l;
	public static final Long ID_PUBLICACION_INGRESAR = 388l;
	public static final Long ID_NOTICIA_LEER = 389l;
	public static final Long ID_NOTICIA_CONFIRMAR = 908l;
	public static final Long ID_NOTICIA_IGNORAR = 390l;
	public static final Long ID_PUBLICACION_ELIMINAR = 396l;
	//Conversaciones
	public static final Long ID_CONVERSACION_CREAR = 399l;
	
	public static final Long ID_EDITAR_PEDIDO = 909l;
	public static final Long ID_CONFIRMAR_PEDIDO = 910l;
	public static final Long ID_SUGERIR_PEDIDO = 911l;
	public static final Long ID_ENVIAR_PEDIDO = 912l;
	public static final Long ID_CLONAR_PEDIDO = 913l;
	
	
	/**
	 * Unlike the ids, these direction markers are public static but not final, so their values can
	 * be reassigned at run time. IGUAL ("=") is the value getModificaStock and getModificaSaldo
	 * return when their field is null.
	 */
	public static String AUMENTA = "+";

	public static String DISMINUYE = "-";

	public static String IGUAL = "=";
	
	/**
	 * AUMENTA_NEW and DISMINUYE_NEW use the symbols "*" and "/", which differ from AUMENTA and
	 * DISMINUYE. No method in this class reads them.
	 */
	public static String AUMENTA_NEW = "*";

	public static String DISMINUYE_NEW = "/";

	
	public static final Long ID_EDITAR = 900l;
	public static final Long ID_DESHACER = 901l;

	public static final Long ID_CFG_LIBRO_IVA_COMPRA = 902L;
	public static final Long ID_CFG_LIBRO_IVA_VENTA = 903L;
	
	public static final Long ID_CFG_LIBRO_RET_PER = 113L;
		
	
	/**
	 * Starts as null, unlike tiposOperEntidad, so callers must check for null until
	 * setTiposOperaValor has run. The upper-bounded wildcard lets a set of any TipoOperaValorBase
	 * subtype be stored. Through the getter, however, nothing except null can be added to it.
	 */
	private Set<? extends TipoOperaValorBase> tiposOperaValor;
	
	/**
	 * Starts as an empty HashSet with initial capacity 0, so getTiposOperEntidad returns a
	 * non-null set unless a caller has passed null to the setter.
	 */
	private Set<TipoOperEntidad> tiposOperEntidad =new HashSet<TipoOperEntidad>(0);
	
	/**
	 * Returns the stored set itself, not a copy, so changes made through the returned set change
	 * this object's state.
	 */
	public Set<TipoOperEntidad> getTiposOperEntidad() {
		return tiposOperEntidad;
	}

	/**
	 * Replaces the reference as given, null included. Later changes to the caller's set show
	 * through this object.
	 */
	public void setTiposOperEntidad(Set<TipoOperEntidad> tiposOperEntidad) {
		this.tiposOperEntidad = tiposOperEntidad;
	}
	
	public Set<? extends TipoOperaValorBase> getTiposOperaValor() {
		return tiposOperaValor;
	}

	/**
	 * Stores the reference without copying. A set typed for a narrower subtype, for example Set of
	 * some TipoOperaValorBase subclass, is accepted because the field uses the wildcard type.
	 */
	public void setTiposOperaValor(Set<? extends TipoOperaValorBase> tiposOperaValor) {
		this.tiposOperaValor = tiposOperaValor;
	}
	
	/**
	 * Deprecated stock direction code, read through getModificaStock, which maps null to IGUAL.
	 */
	@Deprecated
	private String modificaStock;
	
	
	/**
	 * Deprecated balance direction code, read through getModificaSaldo with the same null-to-IGUAL
	 * fallback.
	 */
	@Deprecated
	private String modificaSaldo;
	
	/**
	 * Plain stored value with no logic in this class; it stays null until set.
	 */
	private Long discriminador;

	/**
	 * Load-mode code. isTipoOperacionPagos and isTipoOperacionCobros compare it case-sensitively
	 * with the MODO_CARGA_* strings, so a value such as "pag" matches neither test.
	 */
	private String modoCarga;

	/**
	 * Quick code, stored exactly as given; nothing in this class reads it apart from its getter.
	 */
	private String codigoRapido;
	

	
	/**
	 * Never returns null. An unset field yields IGUAL; otherwise it returns the stored text
	 * exactly as set, which can be any string and not just one of the direction markers.
	 */
	@Deprecated
	public String getModificaStock() {
		if (modificaStock == null){
			return IGUAL;
		}else{
			return modificaStock;		
		}
	}

	/**
	 * Accepts any string, null included. Because the getter reports null as IGUAL, readers cannot
	 * tell a field set to null from one that was never set.
	 */
	@Deprecated
	public void setModificaStock(String modificaStock) {
		this.modificaStock = modificaStock;
	}

	/**
	 * Applies the same null-to-IGUAL fallback as getModificaStock, here to the balance marker.
	 */
	@Deprecated
	public String getModificaSaldo() {
		if (modificaSaldo == null){
			return IGUAL;
		}else{
			return modificaSaldo;			
		}
	}

	@Deprecated
	public void setModificaSaldo(String modificaSaldo) {
		this.modificaSaldo = modificaSaldo;
	}
	
	public Long getDiscriminador() {
		return this.discriminador;
	}
	
	public void setDiscriminador(Long discriminador) {
		this.discriminador = discriminador;
	}

	public String getModoCarga() {
		return modoCarga;
	}

	public void setModoCarga(String modoCarga) {
		this.modoCarga = modoCarga;
	}

	public void setCodigoRapido(String codigoRapido) {
		this.codigoRapido = codigoRapido;
	}

	public String getCodigoRapido() {
		return codigoRapido;
	}
	
	/**
	 * Load-mode codes compared by isTipoOperacionPagos and isTipoOperacionCobros. Like the
	 * direction markers, they are not final.
	 */
	public static String MODO_CARGA_GENERICA = "GEN";
	
	public static String MODO_CARGA_PERSONALIZADA = "PER";

	public static String MODO_CARGA_IMPORTADA = "IMP";

	/**
	 * "PAG" and "PAGM" both count as payment, and "COB" and "COBM" both count as collection.
	 * "GEN", "PER", "IMP" and "RPT" pass neither test.
	 */
	public static String MODO_CARGA_PAGO = "PAG";
	
	public static String MODO_CARGA_COBRO = "COB";
	
	public static String MODO_CARGA_PAGO_MULTIPLE = "PAGM";
	
	public static String MODO_CARGA_COBRO_MULTIPLE = "COBM";

	public static String MODO_CARGA_REPORTE = "RPT";

	public static final Long ID_AJUSTAR_SALDO = 110L;
	
	//Operación Servicio
	public static final Long ID_INGRESAR_FACT_SERVICIO = 85L;
	
	//Operación Nota de Crédito Servicio
	public static final Long ID_INGRESAR_NOTA_CRED_SERVICIO = 140L;
	
	//Operación Nota de Débito Servicio
	public static final Long ID_INGRESAR_NOTA_DEB_SERVICIO = 213L;
	
	//Operación Gastos Varios
	public static final Long ID_INGRESAR_GASTOS_VARIOS = 86L;
	
	//Operación Crédito Gastos Varios
	public static final Long ID_INGRESAR_CRED_GASTOS_VARIOS = 215L;
	
	public static final Long ID_INGRESAR_NOTA_DE_RECUPERO = 214L;
	
	
	//Crédito / Deuda Intercompany
	public static final Long ID_INGRESAR_CREDITO_INTERCOMPANY = 386L;
	
	public static final Long ID_CREDITOS_INTERCOMPANY = 392L;
	
	public static final Long ID_INGRESAR_DEUDA_INTERCOMPANY = 394L;
	
	public static final Long ID_DEUDAS_INTERCOMPANY = 395L;
	
	
	public static final Long ID_CREDITOS_INTERCOMPANY_PROVEEDOR = 421L;
	public static final Long ID_CREDITOS_INTERCOMPANY_SERVICIOS = 422L;
	public static final Long ID_CREDITOS_INTERCOMPANY_GASTOS_VARIOS = 423L;
	public static final Long ID_CREDITOS_INTERCOMPANY_GASTOS_VARIOS_MULTIPLE = 449L;
	public static final Long ID_CREDITOS_INTERCOMPANY_SERVICIOS_MULTIPLE = 451L;
	public static final Long ID_DEUDAS_INTERCOMPANY_OBRA_SOCIAL = 424L;
	public static final Long ID_DEUDAS_INTERCOMPANY_TARJETA = 425L;
	public static final Long ID_DEUDAS_INTERCOMPANY_TARJETA_MULTIPLE = 452L;
	public static final Long ID_DEUDAS_INTERCOMPANY_CLIENTE = 426L;
	public static final Long ID_DEUDAS_INTERCOMPANY_MANDATARIA = 453L;
	public static final Long ID_DEUDAS_INTERCOMPANY_ENTIDAD_AGRUPADORA = 454L;
	
	public static final Long ID_POS_VALIDA_ANMAT_TICKET = 414L;
	public static final Long ID_POS_VALIDA_ANMAT_FACTURA = 415L;
	
	public static final Long ID_POS_VALIDA_ANMAT_FACTURA_MIPYME = 486L;
	
	public static final Long ID_POS_VALIDA_ANMAT_NOTA_DE_CREDITO = 416L;

	public static final Long ID_POS_VALIDA_ANMAT_NOTA_DE_CREDITO_MIPYME = 487L;
	
	public static final Long ID_POS_VALIDA_ANMAT_REMITO = 417L;
	public static final Long ID_POS_VALIDA_ANMAT_VALE = 418L;
	public static final Long ID_POS_VALIDA_AFIP_FACTURA = 419L;
	
	public static final Long ID_POS_VALIDA_AFIP_FACTURA_MIPYME = 483L;
	
	public static final Long ID_POS_VALIDA_AFIP_NOTA_DE_CREDITO = 420L;
	
	public static final Long ID_POS_VALIDA_AFIP_NOTA_DE_CREDITO_MIPYME = 484L;
	
	public static final Long ID_POS_VALIDA_AFIP_NOTA_DE_DEBITO = 428L;

	public static final Long ID_POS_VALIDA_AFIP_NOTA_DE_DEBITO_MIPYME = 485L;
	
	public static final Long ID_PAGAR_COMP_LIQ_PROVEEDOR = 14L;
	
	public static final Long ID_PAGAR_COMP_LIQ_FACTURA_SERVICIOS = 91L;
	
	//Operaciones multiples
	public static final Long ID_PAGAR_COMP_LIQ_FACTURA_SERVICIOS_MULTIPLE = 160L;
	
	/**
	 * Ids 160 and 161 are in IDS_OPERACIONES_MULTIPLES_ENTIDADES, while the single-entity payment
	 * ids 91 and 92 are not, so only the multiple variants pass isTipoOperacionMultiplesEntidades.
	 */
	public static final Long ID_PAGAR_COMP_LIQ_GASTOS_VARIOS_MULTIPLE = 161L;
	
	public static final Long ID_RETIRO_DE_PAGO = 475L;
	
	public static final Long ID_COBRAR_COMP_LIQ_CLIENTE = 444L;
	
	public static final Long ID_COBRAR_COMP_LIQ_OBRA_SOCIAL = 16L;
	
	public static final Long ID_COBRAR_COMP_LIQ_TARJETA = 26L;
	
	public static final Long ID_COBRAR_COMP_LIQ_TARJETA_MULTIPLE = 144L;
	
	public static final Long ID_COBRAR_COMP_LIQ_MANDATARIA = 138L;
	
	public static final Long ID_COBRAR_COMP_LIQ_ENTIDAD_AGRUPADORA = 450L;
	
	public static final Long ID_INGRESAR_VALOR_COBRO_PROVEEDOR = 165L;
	
	public static final Long ID_VENTA_CON_FACTURA_POS_IMPORTADA= 580L;
	public static final Long ID_NOTA_DE_CREDITO_POS_IMPORTADA= 581L;
	public static final Long ID_VENTA_CON_FACTURA_POS_P_INGR	= 582L;
	public static final Long ID_NOTA_DE_CREDITO_POS_P_INGR		= 583L;
	public static final Long ID_VENTA_CON_FACTURA_POS_P_TEMP	= 584L;
	public static final Long ID_VENTA_CON_TICKET_POS_P_TEMP		= 585L;
	public static final Long ID_NOTA_DE_CREDITO_POS_P_TEMP		= 586L;

	//Factura OS mandataria
	public static final Long ID_INGRESAR_FACTURA_DE_OS_MANDATARIA = 146L;

	public static final Long ID_IGNORAR_PRESENTACION_SIN_RECETAS = 621L;
	public static final Long ID_EDITAR_PRESENTACION_SIN_RECETAS = 623L;

	/**
	 * Holds all fifteen intercompany ids declared above it, and isTipoOperacionIntercompany checks
	 * membership in it. The list must stay below those declarations: a list built before a boxed
	 * constant is assigned would capture null in that constant's place.
	 */
	public static final List<Long> IDS_INTERCOMPANY = Arrays.asList (
		ID_INGRESAR_CREDITO_INTERCOMPANY,
		ID_CREDITOS_INTERCOMPANY,
		ID_INGRESAR_DEUDA_INTERCOMPANY,
		ID_DEUDAS_INTERCOMPANY,
		ID_CREDITOS_INTERCOMPANY_PROVEEDOR,
		ID_CREDITOS_INTERCOMPANY_SERVICIOS,
		ID_CREDITOS_INTERCOMPANY_GASTOS_VARIOS,
		ID_CREDITOS_INTERCOMPANY_GASTOS_VARIOS_MULTIPLE,
		ID_CREDITOS_INTERCOMPANY_SERVICIOS_MULTIPLE,
		ID_DEUDAS_INTERCOMPANY_OBRA_SOCIAL,
		ID_DEUDAS_INTERCOMPANY_TARJETA,
		ID_DEUDAS_INTERCOMPANY_TARJETA_MULTIPLE,
		ID_DEUDAS_INTERCOMPANY_CLIENTE,
		ID_DEUDAS_INTERCOMPANY_MANDATARIA,
		ID_DEUDAS_INTERCOMPANY_ENTIDAD_AGRUPADORA
	);

	/**
	 * Six ids for operations that span several entities: 160, 161, 144, 452, 449 and 451. Ids 452,
	 * 449 and 451 are also in IDS_INTERCOMPANY, so both isTipoOperacionMultiplesEntidades and
	 * isTipoOperacionIntercompany return true for them.
	 */
	public static final List<Long> IDS_OPERACIONES_MULTIPLES_ENTIDADES = Arrays.asList (
		ID_PAGAR_COMP_LIQ_FACTURA_SERVICIOS_MULTIPLE,
		ID_PAGAR_COMP_LIQ_GASTOS_VARIOS_MULTIPLE,
		ID_COBRAR_COMP_LIQ_TARJETA_MULTIPLE,
		ID_DEUDAS_INTERCOMPANY_TARJETA_MULTIPLE,
		ID_CREDITOS_INTERCOMPANY_GASTOS_VARIOS_MULTIPLE,
		ID_CREDITOS_INTERCOMPANY_SERVICIOS_MULTIPLE
	);
	
	/**
	 * Nine document entry ids, covering services, miscellaneous expenses, bank and card documents;
	 * permiteImputacionCDCYProrrateo returns true for exactly these. Id 214,
	 * ID_INGRESAR_NOTA_DE_RECUPERO, is not among them.
	 */
	public static final List<Long> IDS_PERMITEN_IMPUTACION_CDC_Y_PRORRATEO = Arrays.asList (
		ID_INGRESAR_FACT_SERVICIO,
		ID_INGRESAR_NOTA_CRED_SERVICIO,
		ID_INGRESAR_NOTA_DEB_SERVICIO,
		ID_INGRESAR_GASTOS_VARIOS,
		ID_INGRESAR_CRED_GASTOS_VARIOS,
		ID_INGRESAR_FACTURA_BANCO,
		ID_INGRESAR_FACTURA_TARJETA,
		ID_INGRESAR_NOTA_DE_DEBITO_TARJETA,
		ID_INGRESAR_NOTA_DE_CREDITO_TARJETA
	);
	
	//Id de operaciones de ingreso de recibos
	public static final List<Long> IDS_OPERACIONES_INGRESAR_RECIBO = Arrays.asList (
		ID_INGRESAR_RECIBO_CLIENTE,
		ID_INGRESAR_RECIBO_CLIENTE_POR_COMPROBANTES
	);
	
	//Operaciones AFIP que no generan eventos de trazabilidad
	public static final List<Long> IDS_OPERACIONES_SIN_EVENTOS_TRAZABILIDAD = Arrays.asList (
		ID_POS_VALIDA_AFIP_FACTURA,
		ID_POS_VALIDA_AFIP_FACTURA_MIPYME,
		ID_POS_VALIDA_AFIP_NOTA_DE_CREDITO,
		ID_POS_VALIDA_AFIP_NOTA_DE_CREDITO_MIPYME,
		ID_POS_VALIDA_AFIP_NOTA_DE_DEBITO,
		ID_POS_VALIDA_AFIP_NOTA_DE_DEBITO_MIPYME
	);
	
	/**
	 * Fifteen ids: seven POS and MiPyME credit note ids, four ignore ids and four branch transfer
	 * cancellation ids. isOperacionNotaCreditoPos therefore answers for this broader group, not
	 * for credit notes alone.
	 */
	public static final List<Long> IDS_OPERACIONES_NOTA_CREDITO_POS = Arrays.asList (
		ID_NOTA_DE_CREDITO_POS,
		ID_NOTA_DE_CREDITO_MIPYME,
		ID_NOTA_DE_CREDITO_ENVIO_DOMICILIO_POS,
		ID_NOTA_DE_CREDITO_ENVIO_DOMICILIO_MIPYME,
		ID_NOTA_DE_CREDITO_POS_TEMPORAL,
		ID_NOTA_DE_CREDITO_MIPYME_TEMPORAL,
		ID_NOTA_DE_CREDITO_POS_PENDIENTE,
		ID_IGNORAR_VENTA_FISCAL,
		ID_IGNORAR_VENTA_CON_TICKET_TEMPORAL_PENDIENTE,
		ID_IGNORAR_VENTA_CON_FACTURA_TEMPORAL_PENDIENTE,
		ID_IGNORAR_TRANSFERENCIA_POS_TEMPORAL_PENDIENTE,
		ID_ANULAR_TRANSFERENCIA_SUCURSAL,
		ID_ANULAR_TRANSFERENCIA_SUCURSAL_ENVIO_DOMICILIO,
		ID_ANULAR_TRANSFERENCIA_SUCURSAL_TEMPORAL,
		ID_ANULAR_TRANSFERENCIA_SUCURSAL_PENDIENTE
	);
	//Ids de los tipos operacion que son las primeras operaciones de venta temporal
	public static final List<Long> IDS_OPERACIONES_PRIMERA_OPERACION_VENTA_TEMPORAL = Arrays.asList (
		ID_VENTA_CON_TICKET_TEMPORAL,
		ID_VENTA_CON_FACTURA_POS_TEMPORAL,
		ID_VENTA_CON_FACTURA_MIPYME_TEMPORAL,
		ID_EMITIR_TRANSFERENCIA_SUCURSAL_TEMPORAL
	);
	
	/**
	 * Eight ids: POS and MiPyME invoices and credit notes, each in direct and home delivery form.
	 * Temporary, pending and imported variants such as 326 or 580 are left out, so
	 * isTipoOperacionElectronicasPosibles returns false for them.
	 */
	public static final List<Long> IDS_OPERACIONES_ELECTRONICAS_POSIBLES = Arrays.asList (
		ID_VENTA_CON_FACTURA_POS,
		ID_VENTA_CON_FACTURA_MIPYME,
		ID_NOTA_DE_CREDITO_POS,
		ID_NOTA_DE_CREDITO_MIPYME,
		ID_VENTA_CON_FACTURA_ENVIO_DOMICILIO_POS,
		ID_VENTA_CON_FACTURA_ENVIO_DOMICILIO_MIPYME,
		ID_NOTA_DE_CREDITO_ENVIO_DOMICILIO_POS,
		ID_NOTA_DE_CREDITO_ENVIO_DOMICILIO_MIPYME
	);
	
	/**
	 * Ids 256 and 266, so for isTipoOperacionEmitirVale the temporary vale counts the same as the
	 * direct one.
	 */
	public static final List<Long> IDS_OPERACIONES_EMITIR_VALE = Arrays.asList (
		ID_EMITIR_VALE,
		ID_EMITIR_VALE_TEMPORAL
	);
	
	/**
	 * Seven ids: the POS ticket 700, the invoices 701 and 471, the credit notes 702 and 473, and
	 * the debit notes 240 and 474.
	 */
	public static final List<Long> IDS_OPERACIONES_FISCAL_VENTA = Arrays.asList (
		ID_VENTA_CON_TICKET_POS,
		ID_VENTA_CON_FACTURA_POS,
		ID_VENTA_CON_FACTURA_MIPYME,
		ID_NOTA_DE_CREDITO_POS,
		ID_NOTA_DE_CREDITO_MIPYME,
		ID_NOTA_DE_DEBITO,
		ID_NOTA_DE_DEBITO_MIPYME
	);
	
	/**
	 * Just the emit and cancel ids 255 and 333. The home delivery, temporary and pending transfer
	 * variants (360, 358 and 357) are not in it.
	 */
	public static final List<Long> IDS_OPERACIONES_TRANSFERENCIA_SUCURSAL = Arrays.asList (
		ID_EMITIR_TRANSFERENCIA_SUCURSAL,
		ID_ANULAR_TRANSFERENCIA_SUCURSAL
	);
	

	
	/**
	 * True when the inherited id is one of the nine in IDS_PERMITEN_IMPUTACION_CDC_Y_PRORRATEO.
	 * For example, id 123 gives true, id 214 gives false, and a null id gives false rather than a
	 * NullPointerException.
	 */
	public boolean permiteImputacionCDCYProrrateo()
	{
		return containsNullSafe(IDS_PERMITEN_IMPUTACION_CDC_Y_PRORRATEO, this.getId());
	}
	
	/**
	 * Looks the id up in IDS_INTERCOMPANY; for example, 424 returns true and 14 returns false.
	 */
	public boolean isTipoOperacionIntercompany()
	{
		return containsNullSafe(IDS_INTERCOMPANY, this.getId());
	}
	
	/**
	 * Decided by modoCarga and not by the id: "PAG" or "PAGM" gives true, and anything else, null
	 * included, gives false.
	 */
	public boolean isTipoOperacionPagos()
	{
		// Calling equals on the constant rather than on getModoCarga() keeps a null mode from
		// throwing.
		if(!MODO_CARGA_PAGO.equals(this.getModoCarga()) && !MODO_CARGA_PAGO_MULTIPLE.equals(this.getModoCarga())) //Si no es pago
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Mirrors isTipoOperacionPagos for "COB" and "COBM". A type with id 444 but mode "GEN" gives
	 * false, because the id is never consulted.
	 */
	public boolean isTipoOperacionCobros()
	{
		if(!MODO_CARGA_COBRO.equals(this.getModoCarga()) && !MODO_CARGA_COBRO_MULTIPLE.equals(this.getModoCarga())) //Si no es cobro
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Looks the id up in IDS_OPERACIONES_MULTIPLES_ENTIDADES; for example, 144 returns true and 26
	 * returns false.
	 */
	public boolean isTipoOperacionMultiplesEntidades()
	{
		return containsNullSafe(IDS_OPERACIONES_MULTIPLES_ENTIDADES, this.getId());
	}
	
	/**
	 * True when either the deposit or the extraction test holds; with the current lists, that
	 * means ids 121, 122, 148 or 124.
	 */
	public boolean isTipoOperacionDepositoOExtraccion()
	{
		// The deposit test runs first. Because of the short-circuiting &&, the extraction test
		// runs only when the deposit test has failed.
		if (!isTipoOperacionDeposito() && !isTipoOperacionExtraccion())
		{
			return false;
		}
		return true;
	}

	/**
	 * Checks the id against the three deposit ids; for example, 122 gives true and 103 gives
	 * false.
	 */
	public boolean isTipoOperacionDeposito()
	{
		return containsNullSafe(IDS_TIPO_OPERACION_DEPOSITO,this.getId() );
	}
	
	/**
	 * Checks the id against the one-element extraction list, so 124 is the only id that gives
	 * true.
	 */
	public boolean isTipoOperacionExtraccion()
	{
		return containsNullSafe(IDS_TIPO_OPERACION_EXTRACCION,this.getId() );
	}
	
	/**
	 * True for the six AFIP POS validation ids 419, 483, 420, 484, 428 and 485. ANMAT validation
	 * ids such as 414 are not in the list and give false.
	 */
	public boolean isOperacionSinEventosTrazabilidad()
	{
		return containsNullSafe(IDS_OPERACIONES_SIN_EVENTOS_TRAZABILIDAD, this.getId());
	}
	
	/**
	 * True for any of the fifteen ids in IDS_OPERACIONES_NOTA_CREDITO_POS, including the ignore
	 * and transfer cancellation types.
	 */
	public boolean isOperacionNotaCreditoPos()
	{
		return containsNullSafe(IDS_OPERACIONES_NOTA_CREDITO_POS, this.getId());
	}
	
	/**
	 * True for 324, 326, 477 and 358. Id 328, the temporary POS credit note, is not in the list
	 * and gives false.
	 */
	public boolean isPrimeraOperacionVentaTemporal()
	{
		return containsNullSafe(IDS_OPERACIONES_PRIMERA_OPERACION_VENTA_TEMPORAL, this.getId());
	}
		
	/**
	 * True for 184 and 565; the cancellation id 356 gives false.
	 */
	public boolean isTipoOperacionIngresarRecibo()
	{
		return containsNullSafe(IDS_OPERACIONES_INGRESAR_RECIBO, this.getId());
	}
	
	/**
	 * Checks the id against the eight ids of IDS_OPERACIONES_ELECTRONICAS_POSIBLES; for example,
	 * 701 gives true and 326 gives false.
	 */
	public boolean isTipoOperacionElectronicasPosibles()
	{
		return containsNullSafe(IDS_OPERACIONES_ELECTRONICAS_POSIBLES, this.getId());
	}
	
	/**
	 * True for 256 and 266; 321, delivering a vale, gives false.
	 */
	public boolean isTipoOperacionEmitirVale()
	{
		return containsNullSafe(IDS_OPERACIONES_EMITIR_VALE, this.getId());
	}
	
	/**
	 * True for the seven ids of IDS_OPERACIONES_FISCAL_VENTA; the plain ticket and invoice ids 2
	 * and 30 give false.
	 */
	public boolean isTipoOperacionFiscalVenta()
	{
		return containsNullSafe(IDS_OPERACIONES_FISCAL_VENTA, this.getId());
	}
	
	/**
	 * True only for 255 and 333.
	 */
	public boolean isTipoOperacionTransferenciaSucursal()
	{
		return containsNullSafe(IDS_OPERACIONES_TRANSFERENCIA_SUCURSAL, this.getId());
	}
	
	/**
	 * Shared lookup behind every list-based test above; it is public static, so other code can
	 * call it with any list. A null id or a null list yields false instead of throwing. Otherwise
	 * the result comes from List.contains, which matches by equals, so a Long 701 created at run
	 * time matches the constant even though the two are different objects.
	 */
	public static boolean containsNullSafe(List<Long> idsList, Long id)
	{
		// The && chain stops at the first null, so contains is never called on a null list.
		if(id != null && idsList != null && idsList.contains(id))
		{
			return true;
		}
		else 
		{
			return false;
		}
	}
	
	
	
}

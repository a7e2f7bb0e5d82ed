package com.brinovik.ftweb.app.manager;

/**
 * Keys for configuration values, grouped by the scope named in the section comments (per caja, per
 * sucursal, general). Declaration order fixes ordinal() and the order of values(), so inserting or
 * moving a constant shifts the ordinal of every later one. The constant name is what valueOf()
 * resolves, so renaming a key makes valueOf() with the old name throw IllegalArgumentException.
 */
public enum Parametros {
	// por caja
	CAJA_TIEMPO_EXCEDIDO_COMPROBANTE,

	// por sucursal
	ENVIO_A_DOMICILIO_AFECTA_CAJA,
	ENVIO_A_DOMICILIO_TMAX_PREPARACION,
	ENVIO_A_DOMICILIO_TMAX_EXPEDICION,
	ENVIO_A_DOMICILIO_TMAX_ASIGNACION,
	ENVIO_A_DOMICILIO_TMAX_RENDICION,
	ENVIO_A_DOMICILIO_INCLUYE_TRANSFERENCIAS,

	// generales
	VERSION_MINIMA_ZWEB,
	VERSION_MINIMA_TYS,
	VERSIONES_INESTABLES_ZWEB,
	VERSIONES_INESTABLES_TYS,
	URL_DEFAULT,
	URLS_PERMITIDAS,
	URL_NOTICIAS,
	URL_WIKI,

	/**
	 * Deprecated keys stay in the enum, so values() still returns them and valueOf() still
	 * resolves their names. Only references in code raise a compiler warning.
	 */
	@Deprecated
	URL_ZWEB_OAUTH,

	@Deprecated
	URL_ZWEB_API_REST,
	
	URL_API_OS,
	URL_API_PM,
	URL_API_PR,
	URL_API_PR_CONCENTRADOR,
	URL_SERVER_LOCAL,
	URL_SERVER_CONCENTRADOR,
	URL_AFIP_QR_RG4892,

	/**
	 * Escala de impresión del código QR expresada como un entero. 100%
	 * significa 3x3cm. Si no se especifica (valor nulo), se imprime a 100%.
	 */
	ESCALA_IMPRESION_QR_RG4892,

	BORRAR_ARCHIVO_TEMPORAL,
	NODO_GRUPO_DEFAULT_ABM_CLIENTES,
	ESPACIOS_EN_BLANCO_POR_CENTIMETRO,
	ACCION_AL_CONFIRMAR,
	/**
	 * The ids of AccionAlModificarTemporal are 1, 2 and 3. AccionAlModificarTemporal.getById turns
	 * one of them back into its constant and rejects any other value.
	 */
	MODIFICAR_TEMPORAL, // default de AccionAlModificarTemporal
	/**
	 * The possible moments are the constants of CuandoAutorizaNotaDeCredito, whose javadoc links
	 * back to this key.
	 */
	CUANDO_AUTORIZA_NOTA_DE_CREDITO,
	LAPOS_PLAN,
	LAPOS_CODIGOCOMERCIO,
	LAPOS_DIRECTORY,
	LAPOS_TIMEOUT,
	/**
	 * The trailing underscore is part of the constant's name, so valueOf() only resolves it when
	 * written exactly this way.
	 */
	IMPRESION_,
	ADESFA_TIMEOUT,

	CANTIDAD_PRODUCTO, FICHA_PRODUCTO_VER_CAMPO_INYECTABLE,

	CANTIDAD_DE_STOCKS, PERMITIR_COMPROBANTE_IMPORTE_CERO, UTILIZA_MILLAJE, IMPRIME_TICKET, USA_PADRON_MEDICOS_LOCAL,

	/**
	 * Indicador que deshabilitar la opción de vender sin obra social si se
	 * encuentra la obra social pero no el plan en ZWeb.
	 */
	VER_OBRAS_SOCIALES_SIN_CODIGO_RAPIDO,

	TIEMPO_DE_TRAZADO, AMBIENTE_TZ, TRAZABILIDAD, ENTIDAD_AGRUPADORA_SIN_ASIGNAR,

    /*
     * Indica si la validación de tarjetas para hacer un recupero de saldo centralizado tiene que ser OBLIGATORIA
     */
    SALDO_CENTRALIZADO_VALIDACION_TARJETA,
	
	TIPO_MATRICULA_PROFESIONAL,

	/**
	 * Determina que datos del cajero se imprimen en el comprobante de venta.
	 */
	IMPRIMIR_CAJERO_EN_COMPROBANTE_DE_VENTA,

	/*
	 * config de impresion en comprobante de venta
	 */
	IMPRIMIR_TOTAL_A_CARGO_AFILIADO,
	IMPRIMIR_PORCENTAJE_A_CARGO_OBRA_SOCIAL,
	IMPRIMIR_PRECIO_FINAL_POR_ITEM,
	IMPRIMIR_A_CARGO_AFILIADO_POR_ITEM,
	IMPRIMIR_IMPORTE_A_ABONAR,
	IMPRIMIR_PUNTAJE_EN_COMPROBANTE_DE_VENTA,
	IMPRIMIR_RECETA_COMO_DNFH_FARMACIA,
	IMPRIMIR_NOMBRE_VENDEDOR_EN_COMPROBANTE_DE_VENTA,

	IMPRIMIR_PUNTAJES_EN_TIQUET,
	
	
	/*
	 * CAJA
	 */
	IMPRIMIR_SALDO_CTA_CTE_TICKET,
	TEXTO_RECARGOS,
	SEPARA_RECARGOS,
	ABONA_CON,
	

	/**
	 * Imprimir las prormociones al pie del comprobante de venta
	 */
	IMPRIMIR_PROMOCIONES_TYS_PIE,
	
	/**
	 * S/N para valor por defecto.
	 */
	IMPRIMIR_CODIGO_BARRAS_TYS_PIE,
	
	CODIGO_BARRA_PLANTILLA,

	/**
	 * Web service de la ARBA usado por la AR para percepciones e
	 * identificación de las contrapartes de casos de perceción.
	 * 
	 * @see IntegracionARBAManager
	 */
	ARBA_WS, ARBA_WS_ZWEB, ARBA_USUARIO, ARBA_CLAVE,

	// percepcion IIBB

	// retencion a todos los clientes
	/**
	 * Base de la retencion (EstadoIIBB)
	 */
	BASE_RETENCION_IIBB,
	BASE_PERCEPCION_IIBB,
	
	/**
	 * Alicuota para liquidaciones a contribuyentes.
	 */
	ALICUOTA_RETENCION_IIBB_DEFAULT,

	ALICUOTA_RETENCION_IIBB_FAIL,

	/**
	 * Alicuota para liquidaciones a contribuyentes.
	 */
	ALICUOTA_PERCEPCION_IIBB_DEFAULT,

	ALICUOTA_PERCEPCION_IIBB_FAIL,
	

	
	/*
	 * utilizacion de la Aplicacion para ARBA
	 */
	ARBA_A122R_TOKEN_URL, 
	ARBA_A122R_API_URL, 
	ARBA_A122R_CLIENT_ID, 
	ARBA_A122R_CLIENT_SECRET,
	/**
	 * determina si la aplicacion esta Deshabilitada, habilitada – Homologacion o habilitada – Produccion
	 */
	ARBA_A122R_AMBIENTE,

	
	
	/*
	 * parametros para percepcion IIBB en CABA
	 */
	/**
	 * Base de la retencion (EstadoIIBB)
	 */
	BASE_RETENCION_IIBB_CABA,
	/**
	 * Alicuota para liquidaciones a contribuyentes.
	 */
	ALICUOTA_RETENCION_IIBB_CABA_DEFAULT,

	ALICUOTA_RETENCION_IIBB_CABA_FAIL,


	/**
	 * Base de la percepcion (EstadoIIBB)
	 */
	BASE_PERCEPCION_IIBB_CABA,
	/**
	 * Alicuota para liquidaciones a contribuyentes.
	 */
	ALICUOTA_PERCEPCION_IIBB_CABA_DEFAULT,

	ALICUOTA_PERCEPCION_IIBB_CABA_FAIL,

	
	/*
	 * parametros para percepcion IIBB en entre rios
	 */
	/**
	 * Base de la retencion (EstadoIIBB)
	 */
	BASE_RETENCION_IIBB_ENTRE_RIOS,
	/**
	 * Alicuota para liquidaciones a contribuyentes.
	 */
	ALICUOTA_RETENCION_IIBB_ENTRE_RIOS_DEFAULT,

	ALICUOTA_RETENCION_IIBB_ENTRE_RIOS_FAIL,


	/**
	 * Base de la percepcion (EstadoIIBB)
	 */
	BASE_PERCEPCION_IIBB_ENTRE_RIOS,
	/**
	 * Alicuota para liquidaciones a contribuyentes.
	 */
	ALICUOTA_PERCEPCION_IIBB_ENTRE_RIOS_DEFAULT,

	ALICUOTA_PERCEPCION_IIBB_ENTRE_RIOS_FAIL,

	
	
	/*
	 * parametros para percepcion IIBB en Mendoza
	 */
	/**
	 * Base de la retencion (EstadoIIBB)
	 */
	BASE_RETENCION_IIBB_MENDOZA,
	/**
	 * Alicuota para liquidaciones a contribuyentes.
	 */
	ALICUOTA_RETENCION_IIBB_MENDOZA_DEFAULT,

	ALICUOTA_RETENCION_IIBB_MENDOZA_FAIL,

	/**
	 * Alicuota para liquidaciones a contribuyentes.
	 */
	ALICUOTA_RETENCION_IIBB_MENDOZA_CONTRIBUYENTE_LOCAL,
	
	/**
	 * Alicuota para liquidaciones a contribuyentes.
	 */
	ALICUOTA_RETENCION_IIBB_MENDOZA_CONTRIBUYENTE_CONVENIO_MULTILATERAL,
	
	
	/**
	 * Base de la percepcion (EstadoIIBB)
	 */
	BASE_PERCEPCION_IIBB_MENDOZA,
	/**
	 * Alicuota para liquidaciones a contribuyentes.
	 */
	ALICUOTA_PERCEPCION_IIBB_MENDOZA_DEFAULT,

	ALICUOTA_PERCEPCION_IIBB_MENDOZA_FAIL,

	/**
	 * Alicuota para liquidaciones a contribuyentes.
	 */
	ALICUOTA_PERCEPCION_IIBB_MENDOZA_CONTRIBUYENTE_LOCAL,
	
	/**
	 * Alicuota para liquidaciones a contribuyentes.
	 */
	ALICUOTA_PERCEPCION_IIBB_MENDOZA_CONTRIBUYENTE_CONVENIO_MULTILATERAL,
	
	
	
	/*
	 * parametros para percepcion IIBB en SALTA
	 */
	/**
	 * Base de la retencion (EstadoIIBB)
	 */
	BASE_RETENCION_IIBB_SALTA,
	/**
	 * Alicuota para liquidaciones a contribuyentes.
	 */
	ALICUOTA_RETENCION_IIBB_SALTA_DEFAULT,

	ALICUOTA_RETENCION_IIBB_SALTA_FAIL,

	/**
	 * Alicuota para liquidaciones a contribuyentes.
	 */
	ALICUOTA_RETENCION_IIBB_SALTA_CONTRIBUYENTE_LOCAL,
	
	/**
	 * Alicuota para liquidaciones a contribuyentes.
	 */
	ALICUOTA_RETENCION_IIBB_SALTA_CONTRIBUYENTE_CONVENIO_MULTILATERAL,
	
	/**
	 * Alicuota para liquidaciones a contribuyentes.
	 */
	ALICUOTA_RETENCION_IIBB_SALTA_CONTRIBUYENTE_INSCRIPTO_CONSTRUCCION,
	
	/**
	 * Alicuota para liquidaciones a contribuyentes.
	 */
	ALICUOTA_RETENCION_IIBB_SALTA_CONTRIBUYENTE_NO_INSCRIPTO,
		
	/**
	 * Base de la percepcion (EstadoIIBB)
	 */
	BASE_PERCEPCION_IIBB_SALTA,
	/**
	 * Alicuota para liquidaciones a contribuyentes.
	 */
	ALICUOTA_PERCEPCION_IIBB_SALTA_DEFAULT,

	ALICUOTA_PERCEPCION_IIBB_SALTA_FAIL,

	/**
	 * Alicuota para liquidaciones a contribuyentes.
	 */
	ALICUOTA_PERCEPCION_IIBB_SALTA_CONTRIBUYENTE_LOCAL,
	
	/**
	 * Alicuota para liquidaciones a contribuyentes.
	 */
	ALICUOTA_PERCEPCION_IIBB_SALTA_CONTRIBUYENTE_CONVENIO_MULTILATERAL,
	
	/**
	 * Alicuota para liquidaciones a contribuyentes.
	 */
	ALICUOTA_PERCEPCION_IIBB_SALTA_CONTRIBUYENTE_INSCRIPTO_CONSTRUCCION,
	
	/**
	 * Alicuota para liquidaciones a contribuyentes.
	 */
	ALICUOTA_PERCEPCION_IIBB_SALTA_CONTRIBUYENTE_NO_INSCRIPTO,

	
	
	/**
	 * parametro que indica si la farmacia es gran contribuyente
	 * en IIBB de la ciudad de Buenos Aires
	 */
	ES_GRAN_CONTRIBUYENTE_IIBB_CABA,
	
	
	// parametros zutil para resguardo de RTFC de CABA
	/**
	 * medicinal PDF CABA
	 */
	ALICUOTA_PERCEPCION_IIBB_RTFC_CABA_MEDICINAL,
	
	/**
	 * no medicinal PDF CABA
	 */
	ALICUOTA_PERCEPCION_IIBB_RTFC_CABA_NO_MEDICINAL,
	
	/**
	 * no medicinal PDF CABA - solo para Grandes contribuyentes
	 */
	ALICUOTA_PERCEPCION_IIBB_RTFC_CABA_NO_MEDICINAL_GRAN_CONTRIBUYENTE,

	// parametros zutil para resguardo de RTFC de entre rios
	/**
	 * medicinal PDF entre rios
	 */
	ALICUOTA_PERCEPCION_IIBB_RTFC_ENTRE_RIOS_MEDICINAL,
	/**
	 * no medicinal PDF entre rios
	 */
	ALICUOTA_PERCEPCION_IIBB_RTFC_ENTRE_RIOS_NO_MEDICINAL,

	// parametros zutil para resguardo de RTFC de Mendoza
	/**
	 * medicinal PDF mendoza
	 */
	ALICUOTA_PERCEPCION_IIBB_RTFC_MENDOZA_MEDICINAL,
	/**
	 * no medicinal PDF mendoza
	 */
	ALICUOTA_PERCEPCION_IIBB_RTFC_MENDOZA_NO_MEDICINAL,

	
	/**
	 * Base de la retencion (EstadoIIBB)
	 */
	BASE_RETENCION_IIBB_MISIONES,
	BASE_PERCEPCION_IIBB_MISIONES,
	ALICUOTA_RETENCION_IIBB_MISIONES,
	ALICUOTA_PERCEPCION_IIBB_MISIONES,

	/*
	 * Retencion de Ganancias
	 */
	/**
	 * Base a partir de la cual se realizan las retenciones de ganancias
	 * (solamente para inscriptos)
	 */
	MONTO_RETENCION_IG_MINIMO,
	
	/**
	 * Criterio para utilizar en conceptos de alquileres no inscriptos en ganancias.
	 */
	MONTO_RETENCION_IG_MINIMO_ALQUILERES_NO_INCRIPTO,

	/**
	 * Base de la retencion (EstadoIVA)
	 */
	BASE_RETENCION_IVA,
	/**
	 * Alicuota para liquidaciones de tipo M.
	 */
	ALICUOTA_RETENCION_FACTURAS_M,

	/*
	 * Otros porcentajes generales
	 */
	/**
	 * Alicuota para retencion de SUSS (m, c y b).
	 */
	ALICUOTA_RETENCION_SUSS,
	
	/**
	 * Base acumulativo mensual de la retencion de suss
	 */
	BASE_RETENCION_SUSS_ACUM_MENSUAL,

	/**
	 * Alicuota para retencion de liquidaciones de servicios a
	 * responsables inscriptos (ALI37).
	 */
	ALICUOTA_RETENCION_IVA_SERVICIOS_RI,

	/**
	 * Base acumulativo mensual de la retencion de iva en servicios
	 */
	BASE_RETENCION_IVA_SERVICIOS_ACUM_MENSUAL,
	
	/**
	 * determina si mostrar el boton en cliente o por teclado para crear un cliente nuevo con datos pocos datos.
	 */
	MOSTRAR_BOTAO_NOVO_CLIENTE,

	/**
	 * Indica si el usuario es de brasil o no
	 */
	USA_TS_BRASIL,
	
	USA_TS_MINAS_LEGAL,
	
	USA_TS_CUPOM_MANIA_RJ,
	
	USA_TS_NOTA_LEGAL_DF,
	
	USA_TS_PARAIBA_LEGAL,
	
	/**
	 * Entidad por defecto cuando se pide banco en la impresión de cheques pero no se definió la cuenta con el banco.
	 */
	ENTIDAD_BANCO_NAO_DEFINIDO_DEFAULT,

	CPF_RESPONSAVEL_TECNICO,
	FE_AMBIENTE, FE_SERVICIO, FE_FACTURADOR, FE_CARPETA_CERTIFICADO,
        DDJJ_CARPETA_CERTIFICADO, FE_MONTO_OBLIGADO_RECEPCION_FCE,

	/**
	 * Deprecated like URL_ZWEB_OAUTH: it is still listed by values() and still resolvable by name.
	 */
	@Deprecated
	FE_WS_ZWEB,

//	PARAMETROS DE OPERACION GLOBALES
	VENTA_STOCK_NEGATIVO, VENTA_STOCK_CONTROLAR_ROTACION, MODO_RECEPCION, CALCULO_STOCK,
		/**
	     * Habilita el ingreso y egreso de empleados sólo si se utiliza un Scanner de huella digital
	     */
		INGRESO_EGRESO_EMPLEADOS_SOLO_CON_SCANNER_HUELLA,
	
	/**
	 * Nodos visibles para realizar las interconsultas de stock
	 */
	NODOS_INTERCONSULTA_STOCK,
	/**
	 * Nodos visibles para la centralización de compras
	 */
	NODOS_COMPRAS_CENTRALIZADAS,
	/**
	 * Nodo que contiene la sesión de las cuentas corrientes
	 */
    NODO_SESION_CUENTAS_CORRIENTES,
	
	
	
	/**
	 * Indica si se guardan en auditoría los cambios realizados en productos o matrices con AC_ZWEB 
	 */
	ACTIVAR_AUDITORIA_ZWEB, ACTIVAR_AUDITORIA_TYS, CRITERIO_REPOSICION_DEFECTO,
	/**
	 * Indicador que indica si se puede vender sin seleccionar cliente o no
	 * @see VentaManager
	 */
	PERMITE_VENDER_SIN_SELECCIONAR_CLIENTE,
	PERMITE_MODIFICAR_VENDEDOR_ANULACION,
	/**
	 * Para guardar ultimo numero de renglon libro recetario Mendoza.
	 */
	ULT_NRO_RENGLON_LIBRO_RECETARIO_MENDOZA,
	
	/**
	 * Guarda el tiempo de rechazo de validaciones de tarjetas similares, en minutos.
	 */
	TIEMPO_DE_RECHAZO_DE_VALIDACIONES_SIMILARES_DE_TARJETA_EN_MINUTOS,
	
	/**
	 * Indica si se debe mostrar en color rojo los productos deshabilitados cuando ingresa por codigo de barra
	 * en menu venta de zweb o en el ABM de tys. 
	 */
	MOSTRAR_PRODUCTOS_DESHABILITADOS_TYS_POR_CODIGO_DE_BARRA,
	
	/**
	 * Guarda el parametro que indica cuanto tiempo se usara para consultar productos en Api OS.
	 */
	TIEMPO_AUTO_CONSULTA_PRODUCTOS,
	
	/**
	 * Puesto Motor Operaciones Intersucursal
	 */
	PUESTO_MOTOR_OPERACIONES_INTERSUCURSAL,
	
	/**
	 * Generar operacion intersucursal
	 * - Siempre
	 * - pregunta
	 * - never
	 */
	GENERAR_OPERACION_INTERSUCURSAL,
	
	/**
	 * Tipo de Comprobante a generar en la Operacion Intersucursal
	 */
	TC_TIPO_VALOR_A_GENERAR_EN_OPERACION_INTERSUCURSAL,
	
	/**
	 * Config de Stock para el Depósito Origen y Destino
	 */
	REPONER_PRODUCTO_TRANSFERENCIA,
	
	/**
	 * Indica si se debe tener en cuenta el stock pendiente para hacer la venta o no.
	 */
	TENER_CUENTA_STOCK_PENDIENTE,
	
	/**
	 * Al generar Operaciones Intersucursales se indica si se debe ignorar los items editados o no.
	 */
	IGNORAR_EDITADOS,
	
	/**
	 * Indica si se deben unificar los renglones de cada transferencia que tengan mismo producto. Este es para ser el valor por defecto y luego se pisa en la entidad DepositoTransferencia.
	 */
	UNIFICAR_RENGLONES_MISMO_PRODUCTO,
	
	/**
	 * Indica si se deben eliminar los renglones sin reposicion en las transferencias. Este es para ser el valor por defecto y luego se pisa en la entidad DepositoTransferencia.
	 */
	ELIMINAR_RENGLONES_SIN_REPOSICION,
	
	/*Indica la url del servicio para sacar turnos*/
	URL_ZTURNOS,
	
	/**
	 * Indica si se encuentra activo el uso de promociones en TyS
	 * @see TecnologiaSoporteManager
	 */
	ACTIVAR_PROMOCIONES_TYS,
	/**
	 * Indica si se debe acumular varios productos en uno solo en el comprobante de venta, al ser seleccionados unos tras otro. 
	 */
	ACUMULA_PRODUCTOS,
	
	// Importación de archivos planos
	DIAS_LIMPIEZA_SPOOL, DIAS_LIMPIEZA_SPOOL_IMPRESOS,
	
	/*
	 * Fecha de último procesamiento del Pre-diagnóstico de PMs
	 */
	ULTIMA_FECHA_PROCESAMIENTO_PS,
	
	/**
	 * Busqueda de consistencias
	 */
	DESPACHO_CONSIS, 
	
	/*
	 * Parametro en donde se puede generar la habilitacion del tipo de zona comportamiento para identificar si 
	 * es droguería o farmacia.
	 */
	COMPORTAMIENTO_TZ, 
	
	PAUSAR_TRAZABILIDAD_EN_VENTAS,
	
	/*
	 * URL para correr microstrategy
	 */
	URL_MICROSTRATEGY,
	
	
	/*
	 * parametro para config de recepcion de pedidos si genera reclamo o no
	 */
	DIFERENCIA_GENERA_RECLAMO,
	
	/**
	 * Determina si al cancelar los comprobantes en CDS sin envío se debe generar
	 * nuevamente el comprobante.
	 */
	REFACTURAR_DESPUES_DE_ANULAR,
	
	/*
	 * Parametros de conexion con el WS Afip para la DDJJ
	 */
	DDJJ_SERVICIO,
	/*
	 * Parametros de WS Afip para la DDJJ
	 */
	DDJJ_AMBIENTE, 
      USA_PRECIOS_FTW,
	  /*
	   * Se utiliza la caja tesoreria por defecto
	   */
	  CAJA_TESORERIA_DEFAULT,
	  /*
	   * Dias validez devoluciones
	   */
	  DIAS_VALIDEZ_DEVOLUCIONES,
	  FORZAR_CONTROL_MERCADERIA,
	  TARJETA_WS_TIMEOUT,
	  CODIGO_CONTRATO_HONORARIO_FARMACIA,
	  /*Parametro para el select sobre los clientes del historico*/
	  DIAS_A_MOSTRAR_HISTORICO_CLIENTE,
	  
	  /*Los numeros de puestos que utilizaran el ServicioRobotSalida separados por comas (,)*/
	  ROBOT_PUESTOS_SALIDA_,
	  
	  /*A traves de la interface del puesto se podra matchear el robot a un rango de numeros de salida*/
	  ROBOT_PUESTO_INTERFACE,
	  
	  ROBOT_MIN_UNIDADES_PEDIDO_BAJA_PRIORIDAD,
	  
	  ROBOT_SALIDA_DE_ENVIOS_A_DOMICILIO,
	  
	  FRECUENCIA_EJECUCION_SERVICIOS,
	  FRECUENCIA_EJECUCION_SERVICIOS_BAJA_PRIORIDAD,
	  URL_FTP_DDS,
	  DIRECTORIO_ARCHIVOS_EXTERNOS,
	  
	  REPONE_AJUSTE_STOCK,
	  
	  LINEA_PRODUCTO_WONDERSOFT,
	  
	  FE_CANT_CBTES_CAEA_POR_FALLA,
	  /*Parametro que indica la cantidad de segundos de timeout para la conexion con el WS de la AFIP*/
	  FE_TIMEOUT,
	  
	  /*Parametro que indica que acción tomar al fallar una autorización. 
	   * REINTENTAR  - se vuelve a intentar en el momento.
	   * PARAR 	   - se detiene el intento de autorización de todos los comprobantes.
	   * SALTEAR_Y_SEGUIR - se salta el comprobante que falló y se sigue con el proximo.
	   */
	  FE_ACCION_AL_FALLAR_AUTORIZACION,
	  
	  FE_PISAR_FECHA_EMISION_AL_AUTORIZAR,
	  
	  /*Se almacenan los valores para el reporte de Logistica*/
	  REPORTE_LOGISTICA,
	  
	  /*configuracion de aviso y bloqueo para el alivio de caja*/
	  AVISO_ALIVIO_CAJA,
	  BLOQUEO_ALIVIO_CAJA,
	  
	  /*Configuración para permitir el alivio automático de caja*/
	  MONTO_FALTANTE_DE_CAJA,
	  
	  /*Configuración del motivo de movimiento para el alivio automático de caja*/
	  MOTIVO_MOVIMIENTO_FALTANTE,
          /*Configuración del motivo de movimiento para la entraga del sobrante de caja*/
	  MOTIVO_MOVIMIENTO_SOBRANTE,
	  /*Configuración importe Max para Cliente Eventual*/
	  IMPORTE_MAXIMO_CLIENTE_EVENTUAL,
	  
	  /**
	   * Indica si el uso de depositos multiples es utilizado
	   */
	  USO_MULTIPLES_DEPOSITOS,
	  /**
	   * Activa los movimientos entre depositos
	   */
	  MOVIMIENTOS_ENTRE_DEPOSITOS,
	  
	  /**
	   * Parametro que indica si se utiliza o no la funcionalidad de stock reservado.
	   */
	  USO_STOCK_RESERVADO,
	  
	  /**
	   * Indica si se puede pasar un Comprobante Borrador a Presupuesto o no.
	   */
	  USO_STOCK_RESERVADO_PRESUPUESTO,
	  
	  /**
	   * Dias a mostrar en Evolucion Detallada de Stock.
	   */
	  DIAS_A_MOSTRAR_EN_EVOLUCION_DETALLADA_DE_STOCK,
	  
	  /**
	   * Tiempo en segundos de refresco automatico en las colas del turnero, si es 0 no funcionara el refresco automatico.
	   */
	  TIEMPO_REFRESCO_COLAS_TURNERO,
	  
	  
	  TURNOS_REQUIERE_USUARIO,
	  
	  CONTROL_AUTOSELECCIONAR_LOTES,
	  
	  CANTIDAD_COMPROBANTES,
	  
	  SEGMENTA_VALORES_A_INCLUIR,
      
      /**
       * Indica si permites o no tomar estaciones que ya están tomadas para otro PK.
       */
      PERMITE_TOMAR_ESTACION_TOMADA_PK,
      
      STOCK_EN_PROVEEDOR_COMPRAR_CON_STOCK_INSUFICIENTE,
      
      /**
       * Activa la Carga automática de lotes en SC.
       */
      CARGA_LOTES_AUTOMATICO,
      
      /**
       * Permite mostrar el tooltip con vista más super detalla del precio de venta.
       */
      TOOLTIP_COMPLETO_PRECIO_VENTA,
      
      // Se parametriza los estados.
      ESTADOS_COMPROBANTES_A_PAGAR,
      
      API_PM_TIMEOUT,
      
      /*Parametro que indica si debe refrescar el pie en la caja o no. En ese parametro se almacena el tiempo en seg.*/
      CAJA_FRECUANCIA_REFRESCO,
      /*Se usa por el control de cheq. ident sobre la configuracion de aceptar cheq ident pasado +x dias*/
      DIAS_FECHA_EMISION,
      
      /*Parametros del Motor de etiquetas*/
      MOTOR_ETIQUETAS_FECHA,
      MOTOR_ETIQUETAS_CLASIFICADOR,
      MOTOR_ETIQUETAS_PLANTILLA,
      PUESTO_MOTOR_IMPRESION_ETIQUETAS,
      MOTOR_ETIQUETAS_PLANTILLA_PROMO,
      LONGITUD_LOTE_ETIQUETAS,
      MOTOR_ETIQUETAS_IMPRIMIR,//SIEMPRE,NINGUNA,ADVERTIR
      
      /* config de centro electronico */
      CENTRO_ELEC_POR_DEFECTO,
      MOSTRAR_TX_HISTORICO_VC,
      
      ENVIO_MAIL_A_CLIENTE_REEMPLAZA_IMPRESION,
      ENVIO_MAIL_REMITENTE,
      ENVIO_MAIL_PAGOS,

      CONTROL_DE_PRODUCTOS_LECTURAS_MINIMAS,
      
      // Posibilitar imprimir los datos de una prescripcion.
      IMPRIMIR_DATOS_PRESCRIPCION,
      ETIQUETA_GONDOLA,
      
      /** otorgar bloqueo permanente de clientes **/
      CANTIDAD_DIAS_FACTURAS_POR_BLOQUEO,
      
      CANTIDAD_DIAS_MAXIMA_RECLAMOS_SIN_RESOLVER,
      
      PORCENTAJE_CAMBIO_A_EMBALAJE,
      
      // Tipos de grupo por defecto para las consultas
      TIPO_GRUPO_VENTAS,
      TIPO_GRUPO_COMPRAS,
      TIPO_GRUPO_INVENTARIOS,
      /**
       * This semicolon closes the list of keys, so new keys go before it. The nested option enums
       * that follow are implicitly static and need no Parametros instance.
       */
      TIPO_GRUPO_AUTOCONSULTA;
      
      /**
	 * Acción posible a realizarce cuando se edita un comprobante temporal.
	 */
	public enum AccionAlModificarTemporal {
		/**
		 * Each action carries a fixed Short id (1, 2, 3) that does not depend on ordinal(), so
		 * reordering these constants leaves the ids unchanged. The ids must stay unique because
		 * getById returns the first match.
		 */
		NADA((short) 1),
		/**
		 * Agrega nuevos ítems al comprobante.
		 */
		AGREGAR_ITEMS((short) 2),
		TODO((short) 3);
		
		private final Short id;
		
		private AccionAlModificarTemporal(final Short id) {
			this.id = id;
		}
		
		public Short getId() {
			return this.id;
		}
		
		/**
		 * @param id <code>Short</code> con el Id acción al modificar el temporal.
		 * @return Retorna acción al modificar el temporal.
		 */
		public static AccionAlModificarTemporal getById(final Short id) {
			for (final AccionAlModificarTemporal accion : AccionAlModificarTemporal.values()) {
				// equals is called on the constant's id, which is never null in this enum. A null
				// argument therefore matches nothing and ends in the exception below rather than a
				// NullPointerException.
				if (accion.getId().equals(id)) {
					return accion;
				}
			}
			// An unknown id is an error, never a silent null. For example, getById((short) 4)
			// throws IllegalArgumentException with the id in the message.
			throw new IllegalArgumentException("AccionAlModificarTemporal id inválido: " + id);
		}
	}

	public enum AccionAlConfirmar {
		USAR_USUARIO_LOGUEADO((short) 1),
		PEDIR_USUARIO((short) 2),
		PEDIR_USUARIO_Y_CLAVE((short) 3),
		/**
		 * DEFAULT is the only option without an id. getId() returns null for it, and getById can
		 * never return it.
		 */
		DEFAULT(null);
		/*permite identificar al enum que indica DEFAULT*/
		private final Short id;
		
		private AccionAlConfirmar(final Short id) {
			this.id = id;
		}
		
		public static AccionAlConfirmar getById(final Short id) {
			for (final AccionAlConfirmar accion : AccionAlConfirmar.values()) {
				// Skipping null ids keeps DEFAULT out of the search. Without this check, an id
				// matching none of the first three would reach DEFAULT and throw
				// NullPointerException instead of the IllegalArgumentException below.
				if(accion.getId() != null)
					if (accion.getId().equals(id)) {
						return accion;
					}
			}
			// Reached for a null argument as well as for any id other than 1, 2 or 3.
			throw new IllegalArgumentException("AccionAlConfirmar id inválido: " + id);
		}
		
		/**
		 * Null for DEFAULT, so callers comparing ids must allow for it.
		 */
		public Short getId() {
			return this.id;
		}
		
	}
	
	public enum CuponPreparacion {
		NUNCA, TEMPORAL, DEFINITIVO, PRIMERA_EMISION
	}
	
	/**
	 * Indica, si es que corresponde, cuándo se envía una nota de crédito a la
	 * {@link WSAfipManager}.
	 * 
	 * @see Parametros#CUANDO_AUTORIZA_NOTA_DE_CREDITO
	 */
	public enum CuandoAutorizaNotaDeCredito {
		NUNCA, TEMPORAL, DEFINITIVA, SIEMPRE
	}

	/**
	 * Indica los diferentes webservices de afip disponibles.
	 */
	public enum AfipWebService {
		AFIP_WS, HOMOLOGACION, PRODUCCION
	}

	/**
	 * A partir de esta configuración se toma si es preguntar, o reponer
	 * directamente los productos que no fueron recibidos en un pedido
	 */
	public enum ReponerProductoTx {
		SIEMPRE, PREGUNTA, NUNCA
	}
	
	/**
	 * Holds the three options listed for GENERAR_OPERACION_INTERSUCURSAL, where the javadoc's
	 * "never" is NUNCA. It repeats the constant names of ReponerProductoTx but is a separate type,
	 * so a value of one cannot be used where the other is expected.
	 */
	public enum GenerarOperacionIntersucursal {
		SIEMPRE, PREGUNTA, NUNCA
	}
	
	
	public enum Server {
		/**
		 * Acceder por IP local del Server
		 */
		LOCAL,
		/**
		 * Acceder por Url de Concentrador
		 */
		CONCENTRADOR;
	}
	
	public enum Trazabilidad {
		TRAZAINFORMA, TRAZA, NADA;
		
	}
       
	public enum ModoRecepcionPedido {
		PREGUNTA,
		// no cierra sin recibir todo
		FALTA,
		// pide por producto
		PRODUCTO;
	}
	
	public enum EnvioMailPagos {
		PAGOS, ENTREGAS
	}
	
	/**
	 * The trailing comma after the last constant is legal Java. Adding fields or methods to this
	 * enum needs a semicolon after the last constant.
	 */
	public enum CriterioReposicionDefecto {
		UNO_A_UNO,
		/**
		 * Recibe sin stock pendiente.
		 */
		SIN_REPOSICION,
		/**
		 * Intenta reponer la méta teniendo en cuenta los lotes seleccionados.
		 * UNA_MIN_X_LOTE_ESTRICTO != UN_MIN_X_1_LOTE_MAXIMO != UN_MIN_X_LOTES_NECESARIOS_ESTRICTO
		 */
		UN_MIN_X_LOTE_ESTRICTO, UN_MIN_X_1_LOTE_MAXIMO, UN_MIN_X_LOTES_NECESARIOS_ESTRICTO,
		/**
		 * Pide más stock "virtual" pero intenta reponer la méta teniendo en cuenta los lotes seleccionados.
		 */
		D_STOCK_X_LOTES_NECESARIOS_ESTRICTO,
	}
	
	public enum AmbienteTZ{
		PRODUCCION, TESTING
	}

	public enum ImprimirPuntajesEnTiquet{
		PUNTOS, ACUMULADOS, TODO, NADA
	}

	public enum FEFacturador {
		SIEMPRE,
		PREGUNTA,
		NUNCA;
	}

	public enum MostrarProductosDeshabilitadosTySPorCodigoDeBarra {
		MOSTRAR_EN_COLOR, NO_MOSTRAR, MOSTRAR;
	}

	public enum ComportamientoTz {
		FARMACIA,
		DROGUERIA,
		LABORATORIO;
	}
	
	public enum WSAfipServicio{
		WSMTXCA, WSFEV1, DDJJ;
	}
	
	/**
	 * Shares HOMOLOGACION and PRODUCCION with AfipWebService but is a separate type without
	 * AFIP_WS, so values do not convert between them by assignment.
	 */
	public enum WSAfipAmbiente {
		HOMOLOGACION, PRODUCCION;
	}
	
	/**
	 * The same three states the ARBA_A122R_AMBIENTE javadoc describes: disabled, homologation and
	 * production.
	 */
	public enum ArbaA122RAmbiente {
		DESHABILITADO, HOMOLOGACION, PRODUCCION;
	}

	
	
	public enum DespachoConsis {
		NUNCA, TEMPORAL, DEFINITIVO
	}
	
	public enum CalculoStock {
		INMEDIATO, POSTPROCESO
	}
	
	/**
	 * The same three actions described for FE_ACCION_AL_FALLAR_AUTORIZACION. Only the comment on
	 * PARAR is javadoc; the other two are block comments and do not appear in generated
	 * documentation.
	 */
	public enum FEAccionFallaAut {
		/*
		 * Si falla la autorización vuelve a intentar
		 */
		REINTENTAR,
		/**
		 * Si se produce un error se detiene el procesamiento del lote.
		 */
		PARAR,
		/*
		 * Si falla la autorización se saltea el comprobante y sigue con el siguiente
		 */
		SALTEAR_Y_SEGUIR;
	}
}

package com.brinovik.ftpos.spool.impl.epson2G;

/**
 * Constantes relacionadas al protocolo de comunicación de las impresoras Epson de segunda generación
 */
public interface EpsonConstants {


	// Códigos de error
	public static final int ERROR_NINGUNO = 0;


	// Tipos de Comprobantes
	public static final int ID_TIPO_COMPROBANTE_NINGUNO = 0;

	// No Fiscales Homologados
	public static final int ID_TIPO_COMPROBANTE_TIQUET = 1;
	/**
	 * Document type codes are strings of two or three digits, not numbers, so compare them as text
	 * and keep them apart from the int IDs.
	 */
	public static final String TIPO_COMPROBANTE_TIQUET = "83";

	// Factura
	public static final int ID_TIPO_COMPROBANTE_TIQUE_FACTURA = 2;
	/**
	 * The four letter variants A, B, C and M share the single internal ID 2, so the ID alone does
	 * not say which letter was used; only the string code does.
	 */
	public static final String TIPO_COMPROBANTE_TIQUE_FACTURA_A = "81";
	public static final String TIPO_COMPROBANTE_TIQUE_FACTURA_B = "82";
	public static final String TIPO_COMPROBANTE_TIQUE_FACTURA_C = "111";
	public static final String TIPO_COMPROBANTE_TIQUE_FACTURA_M = "118";

	// Nota de Crédito
	public static final int ID_TIPO_COMPROBANTE_TIQUE_NOTA_DE_CREDITO = 3;
	/**
	 * Credit notes have a plain code besides the A, B, C and M variants, and all five sit under ID
	 * 3.
	 */
	public static final String TIPO_COMPROBANTE_TIQUE_NOTA_DE_CREDITO = "110";
	public static final String TIPO_COMPROBANTE_TIQUE_NOTA_DE_CREDITO_A = "112";
	public static final String TIPO_COMPROBANTE_TIQUE_NOTA_DE_CREDITO_B = "113";
	public static final String TIPO_COMPROBANTE_TIQUE_NOTA_DE_CREDITO_C = "114";
	public static final String TIPO_COMPROBANTE_TIQUE_NOTA_DE_CREDITO_M = "119";

	// Nota de Débito
	public static final int ID_TIPO_COMPROBANTE_TIQUE_NOTA_DE_DEBITO = 4;
	/**
	 * Debit note letter variants likewise share ID 4.
	 */
	public static final String TIPO_COMPROBANTE_TIQUE_NOTA_DE_DEBITO_A = "115";
	public static final String TIPO_COMPROBANTE_TIQUE_NOTA_DE_DEBITO_B = "116";
	public static final String TIPO_COMPROBANTE_TIQUE_NOTA_DE_DEBITO_C = "117";
	public static final String TIPO_COMPROBANTE_TIQUE_NOTA_DE_DEBITO_M = "120";

	// DNFH Homologados
	public static final int ID_TIPO_COMPROBANTE_DNFH_GENERICO = 21;
	/**
	 * Homologated DNFH IDs use the 20s and non-fiscal document IDs the 50s; a new type should stay
	 * in its group's range.
	 */
	public static final String TIPO_COMPROBANTE_DNFH_GENERICO = "910";
	public static final int ID_TIPO_COMPROBANTE_DNFH_INTERNAL_USE = 22;
	public static final String TIPO_COMPROBANTE_DNFH_INTERNAL_USE = "950";

	// Documentos No Fiscales
	public static final int ID_TIPO_COMPROBANTE_DNFH_VALORIZADO_REMITO_R = 51;
	/**
	 * This is the only non-fiscal document code with two digits; the others have three.
	 */
	public static final String TIPO_COMPROBANTE_DNFH_VALORIZADO_REMITO_R = "91";

	public static final int ID_TIPO_COMPROBANTE_DNFH_VALORIZADO_REMITO_X = 52;
	public static final String TIPO_COMPROBANTE_DNFH_VALORIZADO_REMITO_X = "901";

	public static final int ID_TIPO_COMPROBANTE_DNFH_VALORIZADO_RECIBO_X = 53;
	public static final String TIPO_COMPROBANTE_DNFH_VALORIZADO_RECIBO_X = "902";

	public static final int ID_TIPO_COMPROBANTE_DNFH_VALORIZADO_PRESUPUESTO_X = 54;
	public static final String TIPO_COMPROBANTE_DNFH_VALORIZADO_PRESUPUESTO_X = "903";

	public static final int ID_TIPO_COMPROBANTE_DNFH_VALORIZADO_DONACION = 55;
	public static final String TIPO_COMPROBANTE_DNFH_VALORIZADO_DONACION = "907";

	
	// Tipos de Documento
	public static final int ID_TIPO_DOCUMENTO_NINGUNO = 0;
    /**
     * Document type IDs run 1 to 7, with 0 meaning none.
     */
    public static final int ID_TIPO_DOCUMENTO_DNI = 1;
    public static final int ID_TIPO_DOCUMENTO_CUIL = 2;
    public static final int ID_TIPO_DOCUMENTO_CUIT = 3;
    public static final int ID_TIPO_DOCUMENTO_CEDULA_IDENTIDAD = 4;
    public static final int ID_TIPO_DOCUMENTO_PASAPORTE = 5;
    public static final int ID_TIPO_DOCUMENTO_LIB_CIVICA = 6;
    public static final int ID_TIPO_DOCUMENTO_LIB_ENROLAMIENTO = 7;
    

	// Condicion Frente al IVA
	public static final int ID_RESPONSABILIDAD_IVA_NINGUNO = 0;

	// Responsabilidad ante el IVA: Fiscal
	public static final int ID_RESPONSABILIDAD_IVA_RESPONSABLE_INSCRIPTO = 1;
	/**
	 * The IDs skip 2, so they are not contiguous and cannot be used as array positions.
	 */
	public static final int ID_RESPONSABILIDAD_IVA_NO_RESPONSABLE = 3;

	// Responsabilidad ante el IVA: No Fiscal 
	public static final int ID_RESPONSABILIDAD_IVA_MONOTRIBUTISTA = 4;
	/**
	 * IDs 4 to 11 form the non-fiscal group; 1 and 3 above form the fiscal one.
	 */
	public static final int ID_RESPONSABILIDAD_IVA_CONSUMIDOR_FINAL = 5;
	public static final int ID_RESPONSABILIDAD_IVA_EXENTO = 6;
	public static final int ID_RESPONSABILIDAD_IVA_NO_CATEGORIZADO = 7;
	public static final int ID_RESPONSABILIDAD_IVA_MONOTRIBUTISTA_SOCIAL = 8;
	public static final int ID_RESPONSABILIDAD_IVA_CONTRIBUYENTE_EVENTUAL = 9;
	public static final int ID_RESPONSABILIDAD_IVA_CONTRIBUYENTE_EVENTUAL_SOCIAL = 10;
	public static final int ID_RESPONSABILIDAD_IVA_MONOTRIBUTO_INDEPENDIENTE_PROMOVIDO = 11;
	
	
	// Modificadores de Item
	public static final int ID_MODIFICADOR_AGREGAR_ITEM = 200;
	/**
	 * Item modifiers come in pairs from 200 through 211: each even value adds an item kind and the
	 * next odd value cancels it.
	 */
	public static final int ID_MODIFICADOR_ANULAR_ITEM = 201;
	public static final int ID_MODIFICADOR_AGREGAR_ITEM_RETORNO_ENVASES = 202;
	public static final int ID_MODIFICADOR_ANULAR_ITEM_RETORNO_ENVASES = 203;
	public static final int ID_MODIFICADOR_AGREGAR_ITEM_BONIFICACION = 204;
	public static final int ID_MODIFICADOR_ANULAR_ITEM_BONIFICACION = 205;
	public static final int ID_MODIFICADOR_AGREGAR_ITEM_DESCUENTO = 206;
	public static final int ID_MODIFICADOR_ANULAR_ITEM_DESCUENTO = 207;
	public static final int ID_MODIFICADOR_AGREGAR_ITEM_ANTICIPO = 208;
	public static final int ID_MODIFICADOR_ANULAR_ITEM_ANTICIPO = 209;
	public static final int ID_MODIFICADOR_AGREGAR_ITEM_DESCUENTO_ANTICIPO = 210; //anticipo con descuento
	public static final int ID_MODIFICADOR_ANULAR_ITEM_DESCUENTO_ANTICIPO = 211;


	// Modificadores
	public static final int ID_MODIFICADOR_DESCUENTO = 400;
	public static final int ID_MODIFICADOR_AJUSTE = 401;
	public static final int ID_MODIFICADOR_AJUSTE_NEGATIVO = 402;


	// Modificadores de Auditoria
	public static final int ID_MODIFICADOR_AUDITORIA_DETALLADA = 500;
	/**
	 * Audit modifiers use the 500 range, apart from item modifiers (200) and general modifiers
	 * (400).
	 */
	public static final int ID_MODIFICADOR_AUDITORIA_RESUMIDA = 501;


	// Tipos de modificador
	public static final int ID_MODIFICADOR_AGREGAR = 200;
	/**
	 * ID_MODIFICADOR_AGREGAR and ID_MODIFICADOR_ANULAR equal ID_MODIFICADOR_AGREGAR_ITEM and
	 * ID_MODIFICADOR_ANULAR_ITEM, so a comparison by value cannot tell the generic constants from
	 * the item ones.
	 */
	public static final int ID_MODIFICADOR_ANULAR = 201;


	// Tasas de Impuestos
	public static final int ID_TASA_IVA_NINGUNO = 0;
	/**
	 * Rate IDs are not contiguous (0, 1, 4, 5) and 999 covers any other rate, so an ID cannot be
	 * derived from the percentage.
	 */
	public static final int ID_TASA_IVA_EXENTO = 1;
	public static final int ID_TASA_IVA_10_50 = 4;
	public static final int ID_TASA_IVA_21_00 = 5;
	public static final int ID_TASA_IVA_OTRA = 999;

	// Tipo de Impuesto
	public static final int ID_IMPUESTO_NINGUNO = 0;
	/**
	 * Fixed and percentage internal taxes get separate IDs, and DatosJornadaEnCurso keeps a
	 * separate total for each.
	 */
	public static final int ID_IMPUESTO_INTERNO_FIJO = 1;
	public static final int ID_IMPUESTO_INTERNO_PORCENTUAL = 2;

	// Códigos internos
	public static final int ID_CODIGO_INTERNO = 1;
	/**
	 * These reuse 1 and 2, values other groups here also use, so only the constant name tells the
	 * kind apart.
	 */
	public static final int ID_CODIGO_MATRIX = 2;
	

	/*
	 * Códigos de Unidad de Medida
	 */
	// Sin descripción
	public static final int AFIP_CODIGO_UNIDAD_MEDIDA_SIN_DESCRIPCION = 0;
	// Kilogramos
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_KILOGRAMO = 1;
    // Metros
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_METROS = 2;
    // Metros cuadrados
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_METRO_CUADRADO = 3;
    // Metro cúbico
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_METRO_CUBICO = 4;
    // Litros
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_LITROS = 5;
    // Unidades
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_UNIDAD = 7;
    // Pares
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_PAR = 8;
    // Docenas
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_DOCENA = 9;
    // Quilates
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_QUILATE = 10;
    // Millares
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_MILLAR = 11;
    // Mega u. int. act. antib.
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_MEGA_U_INTER_ACT_ANTIB = 12;
    // Unidades Internacionales de Act. Inmunog.
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_UNIDAD_INT_ACT_INMUNG = 13;
    // Gramo
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_GRAMO = 14;
    // Milímetro
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_MILIMETRO = 15;
    // Milímetro cúbico
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_MILIMETRO_CUBICO = 16;
    // Kilómetro
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_KILOMETRO = 17;
    // Hectolitro
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_HECTOLITRO = 18;
    // Mega u. int. act. inmunog.
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_MEGA_UNIDAD_INT_ACT_INMUNG = 19;
    // Centímetro
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_CENTIMETRO = 20;
    // Kilogramo activo
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_KILOGRAMO_ACTIVO = 21;
    // Gramo activo
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_GRAMO_ACTIVO = 22;
    // Gramo base
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_GRAMO_BASE = 23;
    // Uiacthor
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_UIACTHOR = 24;
    // Jgo./pqt./mazo de naipes
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_JGO_PQT_MAZO_NAIPES = 25;
    // mUiacthor
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_MUIACTHOR = 26;
    // centímetro cúbico
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_CENTIMETRO_CUBICO = 27;
    // uiactant
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_UIACTANT = 28;
    // tonelada
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_TONELADA = 29;
    // decámetro cúbico
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_DECAMETRO_CUBICO = 30;
    // hectómetro cúbico
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_HECTOMETRO_CUBICO = 31;
    // kilómetro cúbico
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_KILOMETRO_CUBICO = 32;
    // microgramo
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_MICROGRAMO = 33;
    // nanogramo
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_NANOGRAMO = 34;
    // picogramo
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_PICOGRAMO = 35;
    // mUiactant
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_MUIACTANT = 36;
    // uiactig
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_UIACTIG = 37;
    // miligramo
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_MILIGRAMO = 41;
    // mililitro
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_MILILITRO = 47;
    // curie
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_CURIE = 48;
    // milicurie
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_MILICURIE = 49;
    // microcurie
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_MICROCURIE = 50;
    // U. int. act. hormonal
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_U_INTER_ACT_HORMONAL = 51;
    // Mega u. int. act. hormonal
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_MEGA_U_INTER_ACT_HORMONAL = 52;
    // Kilogramo base
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_KILOGRAMO_BASE = 53;
    // Gruesa
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_GRUESA = 54;
    // mUIactig
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_MUIACTIG = 55;
    
    /**
     * Unit codes have gaps (6, 38 to 40, 42 to 46, 56 to 60), so they cannot be treated as a dense
     * range.
     */
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_KILOGRAMO_BRUTO = 61;
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_PACK = 62;
    public static final int AFIP_CODIGO_UNIDAD_MEDIDA_HORMA = 63;
    


	/*
	 * Códigos de tipos de Otros Tributos
	 */
    // Percepción de impuestos Nacionales
	public static final int AFIP_CODIGO_OTROS_TRIBUTOS_IMPUESTOS_NACIONALES = 1;
    // Percepción de impuestos Provinciales
    public static final int AFIP_CODIGO_OTROS_TRIBUTOS_IMPUESTOS_PROVINCIAL = 2;
    // Percepción de impuestos Municipales
    public static final int AFIP_CODIGO_OTROS_TRIBUTOS_IMPUESTO_MUNICIPAL = 3;
    // Impuestos Internos
    public static final int AFIP_CODIGO_OTROS_TRIBUTOS_IMPUESTO_INTERNOS = 4;
    // Ingresos Brutos
    public static final int AFIP_CODIGO_OTROS_TRIBUTOS_INGRESOS_BRUTOS = 5;
    // Percepción de IVA
    public static final int AFIP_CODIGO_OTROS_TRIBUTOS_PERCEPCION_DE_IVA = 6;
    // Percepción de Ingresos Brutos
    public static final int AFIP_CODIGO_OTROS_TRIBUTOS_PERCEPCION_DE_INGRESOS_BRUTOS = 7;
    // Percepción por Impuestos Municipales
    public static final int AFIP_CODIGO_OTROS_TRIBUTOS_PERCEPCION_POR_IMPUESTOS_MUNICIPALES = 8;
    // Otras Percepciones
    public static final int AFIP_CODIGO_OTROS_TRIBUTOS_OTRAS_PERCEPCIONES = 9;
    // Otros
    public static final int AFIP_CODIGO_OTROS_TRIBUTOS_OTROS = 99;


    /*
     * Códigos de formas de pago
     */
 	// Carta de crédito documentario	
    public static final int AFIP_CODIGO_FORMA_DE_PAGO_CARTA_DE_CREDITO_DOCUMENTARIO = 1;
    
 	// Cartas de crédito simple	
    public static final int AFIP_CODIGO_FORMA_DE_PAGO_CARTAS_DE_CREDITO_SIMPLE = 2;
    
 	// Cheque	
    public static final int AFIP_CODIGO_FORMA_DE_PAGO_CHEQUE = 3;
    
 	// Cheques cancelatorios	
    public static final int AFIP_CODIGO_FORMA_DE_PAGO_CHEQUES_CANCELATORIOS = 4;
    
 	// Crédito documentario	
    public static final int AFIP_CODIGO_FORMA_DE_PAGO_CREDITO_DOCUMENTARIO = 5;
    
 	// Cuenta corriente	
    public static final int AFIP_CODIGO_FORMA_DE_PAGO_CUENTA_CORRIENTE = 6;
    
 	// Depósito	
    public static final int AFIP_CODIGO_FORMA_DE_PAGO_DEPOSITO = 7;
    
 	// Efectivo	
    public static final int AFIP_CODIGO_FORMA_DE_PAGO_EFECTIVO = 8;
    
 	// Endoso de cheque	
    public static final int AFIP_CODIGO_FORMA_DE_PAGO_ENDOSO_DE_CHEQUE = 9;
    
 	// Factura de crédito	
    public static final int AFIP_CODIGO_FORMA_DE_PAGO_FACTURA_DE_CREDITO = 10;
    
 	// Garantías bancarias	
    public static final int AFIP_CODIGO_FORMA_DE_PAGO_GARANTIAS_BANCARIAS = 11;
    
 	// Giros	
    public static final int AFIP_CODIGO_FORMA_DE_PAGO_GIROS = 12;
    
 	// Letras de cambio	
    public static final int AFIP_CODIGO_FORMA_DE_PAGO_LETRAS_DE_CAMBIO = 13;
    
 	// Medios de Pago de Comercio Exterior	
    public static final int AFIP_CODIGO_FORMA_DE_PAGO_MEDIOS_DE_PAGO_DE_COMERCIO_EXTERIOR = 14;
    
 	// Orden de pago documentaria	
    public static final int AFIP_CODIGO_FORMA_DE_PAGO_ORDEN_DE_PAGO_DOCUMENTARIA = 15;
    
 	// Orden de pago simple	
    public static final int AFIP_CODIGO_FORMA_DE_PAGO_ORDEN_DE_PAGO_SIMPLE = 16;
    
 	// Pago contra reembolso	
    public static final int AFIP_CODIGO_FORMA_DE_PAGO_PAGO_CONTRA_REEMBOLSO = 17;
    
 	// Remesa docuementaria	
    public static final int AFIP_CODIGO_FORMA_DE_PAGO_REMESA_DOCUMENTARIA = 18;
    
 	// Remesa simple	
    public static final int AFIP_CODIGO_FORMA_DE_PAGO_REMESA_SIMPLE = 19;
    
 	// Tarjeta de crédito	
    public static final int AFIP_CODIGO_FORMA_DE_PAGO_TARJETA_DE_CREDITO = 20;
    
 	// Tarjeta de débito	
    public static final int AFIP_CODIGO_FORMA_DE_PAGO_TARJETA_DE_DEBITO = 21;
    
 	// Ticket	
    public static final int AFIP_CODIGO_FORMA_DE_PAGO_TICKET = 22;
    
 	// Transferencia bancaria	
    public static final int AFIP_CODIGO_FORMA_DE_PAGO_TRANSFERENCIA_BANCARIA = 23;
    
 	// Transferencia no bancaria	
    public static final int AFIP_CODIGO_FORMA_DE_PAGO_TRANSFERENCIA_NO_BANCARIA = 24;
    
 	// Otros medios de pago	
    public static final int AFIP_CODIGO_FORMA_DE_PAGO_OTROS_MEDIOS = 99;
    
	
  	//Estado del Comprobante en Progreso
    public static final int DOC_EN_PROGRESO = 1003;
    
    //Subestados del Comprobante
    public static final int SUBESTADOS = 1006;
    
    //Jornada Fiscal
    public static final int JORNADA_FISCAL = 1007;
    
  	//Estado de la memoria de transacciones
    public static final int ESTADO_MEM_TRANSACCIONES = 1009;
    
  	//Estado de la memoria fiscal
    public static final int ESTADO_MEM_FISCAL = 1011;
    
  	//Modo Técnico
    public static final int MODO_TECNICO = 1012;
    
  	//Estado de los certificados digitales
    public static final int ESTADO_CERTIFICADOS_DIGITALES = 1013;
    
    //Modo de Funcionamiento del Equipo
    public static final int MODO_FUNCIONAMIENTO_EQUIPO = 1015; 
    
    
  	//Estado del slip/Recibos
    public static final int ESTADO_ESTACION_RECIBOS = 7001;
    
  	//Estado del Journal
    public static final int ESTADO_ESTACION_JOURNAL = 7003;
    
  	//Slip Sensor de Validación
    public static final int ESTADO_ESTACION_SLIP_SENSOR_VALIDACION = 7004;
    
  	//Slip Sensor TOF
    public static final int ESTADO_ESTACION_SLIP_SENSOR_TOF = 7005;
    
  	//Slip Sensor BOF
    public static final int ESTADO_ESTACION_SLIP_SENSOR_BOF = 7006;
    
  	//Slip de Validación Sensor Espera
    public static final int ESTADO_ESTACION_SLIP_VALIDACION_SENSOR_ESPERA = 7008;
    
  	//Estación Seleccionada
    public static final int ESTADO_ESTACION_SELECCIONADA = 7010;
    
  	//Estado del Cajón de Dinero
    public static final int ESTADO_CAJON_DINERO = 7012;
    
  	//Estado de la Tapa
    public static final int ESTADO_TAPA = 7013;
    
  	//Impresora con Error
    public static final int IMPRESORA_CON_ERROR = 7014;
    
    //Impresora en Linea
    public static final int IMPRESORA_EN_LINEA = 7015; 
    
    //Estado de Conexión
    public static final int ESTADO_CONEXION = 9003;

    /**
     * Length limits: a description may exceed an answer, and a command has room for a full
     * description twice over.
     */
    public static final int MAX_ANSWER = 200;
	public static final int MAX_DESCRIPTION = 500;
	public static final int MAX_COMMAND = 1000;
	
	
	// IDs de los comandos
	public static final String ITEM_TICKET = "0A02";
	/**
	 * Command IDs are four hex-digit strings; every item command ends in 02 and differs in the
	 * first pair.
	 */
	public static final String ITEM_FACTURA = "0B02";
	public static final String ITEM_CREDITO = "0D02";
	public static final String ITEM_DNFHG = "0E02";
	public static final String ITEM_DNFH = "1002";
	/**
	 * Shares its first pair, 0E, with ITEM_DNFHG but ends in 06 instead of 02.
	 */
	public static final String CIERRE_DNFHG = "0E06";
	
}

/*
 * Turns report parameter keys into readable labels. A key listed in the enum gets its fixed label,
 * and any other key that contains underscores is split into capitalised words.
 */
package com.brinovik.ftweb.logreportes.modelo;

public enum KeyMappingEnum {
	AGRUPAR_FE_B("agruparFeB","Agrupar Fe B"),
	AFECTAR_Z("afectarZ","Afectar Z"),
	ANUL_NO_FISCAL("anulNoFiscal","Ocultar Anulaciones No Fiscales"),
	CODIGO_JERARQUICO("codigoJerarquico","Codigo Jerarquico"),
	DETALLAR_FACTURAS("detallar","Detallar Facturas"),
	/**
	 * FEC_DESDE and FECHA_DESDE share the label Fecha Desde, and FEC_HASTA and FECHA_HASTA share
	 * Fecha Hasta, so a label does not map back to a single key.
	 */
	FEC_DESDE("fecDesde","Fecha Desde"),
	FEC_E_DESDE("fecEDesde","Fecha Emision Desde"),
	FEC_L_DESDE("fechaLDesde","Fecha L Desde"),
	FEC_HASTA("fechasta","Fecha Hasta"),
	FEC_E_HASTA("fecEHasta","Fecha Emision Hasta"),
	FEC_L_HASTA("fechaLHasta","Fecha L Hasta"),
	FECHA_DESDE("fechaDesde","Fecha Desde"),
	FECHA_HASTA("fechaHasta","Fecha Hasta"),
	IMP_PARAM_REPORT("impParamReport","Ocultar Parametros Generacion"),
	IMP_PARAM_USER("impParamUser","Ocultar Parametros Seleccion"),
	INCLUIR_OTROS("incluirotros","Incluir Otros"),
	MOSTRAR_ANULACIONES("mostrar_anulaciones","Mostrar Anulaciones"),
	MOSTRAR_MOVEFE("Mostrar_movefe","Mostrar Movimiento Efectivo"),
	MOSTRAR_OSP("Mostrar_osp","Mostrar Obras Sociales"),
	NODO_SESION_ID("nodoSesionId","Nodo Id"),
	NODO_NAME("nodo_name","Nombre Nodo"),
	NODO_DIRECCION("nododireccion","Direccion"),
	NODO_RAZON_SOCIAL("nodorazonsocial", "Razon Social"),
	NODO_TELEFONO("nodotelefono","Telefono"),
	SIN_RENDICION("sinrendicion","Sin Rendicion"),
	TIPO_GRUPO_ID("tipogrupo_id","Tipo Grupo Id"),
	TIPO_GRUPO_NAME("tipogrupo_name","Tipo Grupo Nombre"),
	TIPO_VALOR_ID("tipo_valor_id","Tipo Valor Id"),
	TIPO_VALOR_NAME("tipo_valor_name","Tipo Valor Nombre"),
	TIPOS_VALOR("tiposValor","Tipos Valor"),
	USUARIO_SESION("usuarioSesionId","Usuario Sesion"),
	VALOR_DISCRIMINACION("valorDiscriminacion","Valor a Discriminar"),
	VALOR_ID("valor_id","Valor Id"),
	VALOR_NAME("valor_name","Valor Nombre"),
	ZETA("zeta","Detalle De Tickets"),
	ZETA_NC("zetanc","Detalle de NC");
	
	private final String originalKey;
	private final String modifiedKey;

	private KeyMappingEnum(String originalKey, String modifiedKey) {
		this.originalKey = originalKey;
		this.modifiedKey = modifiedKey;
	}

	public String getOriginalKey() {
		return originalKey;
	}

	public String getModifiedKey() {
		return modifiedKey;
	}
	
	/**
	 * Matching ignores case, so MOSTRAR_OSP finds Mostrar_osp and yields Mostrar Obras Sociales.
	 * No label holds an underscore, so the fallback below only runs on keys that no constant
	 * matched. A null key gets through the loop but throws NullPointerException at contains.
	 */
	public static String modifyKey(String key) {
		for (KeyMappingEnum mapping : KeyMappingEnum.values()) {
			if (mapping.getOriginalKey().equalsIgnoreCase(key)) {
				key = mapping.getModifiedKey();
			}
		}
		if (key.contains("_")) {
			key = modifyRemainingKey(key);
		}
		return key;
	}

	/**
	 * Each non-empty piece between underscores gets an upper-case first letter and a lower-case
	 * rest. Empty pieces from doubled or leading underscores are skipped, and trim drops the final
	 * space, so __cuenta_ID becomes Cuenta Id.
	 */
	public static String modifyRemainingKey(String key) {
		StringBuilder result = new StringBuilder();

		for (String word : key.split("_")) {
			if (word.length() > 0) {
				result.append(Character.toUpperCase(word.charAt(0)));
				result.append(word.substring(1).toLowerCase());
				result.append(" ");
			}
		}
		return result.toString().trim();
	}
}

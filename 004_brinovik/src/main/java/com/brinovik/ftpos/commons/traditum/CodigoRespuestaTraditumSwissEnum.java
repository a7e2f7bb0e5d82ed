/*
 * Pairs each response code, a letter and three digits such as B000 or M648, with a readable
 * description, and supports lookup in both directions. Each constant holds its code and text. A
 * static block fills a map keyed by code once the class loads. getByCodigo reads that map, so a
 * raw code string from a reply can be turned back into its constant.
 */
package com.brinovik.ftpos.commons.traditum;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum CodigoRespuestaTraditumSwissEnum {
	AUTORIZADA("B000", "Autorizada"),
	AUTORIZACION_PARCIAL("B001", "Autorizacion Parcial"),
	AFILIADO_DADO_DE_BAJA("M002", "Afiliado dado de baja"),
	MOROSO("M003","Moroso actualizado despues de la fecha de consulta"),
	AFILIADO_INHABILITADO("M004", "Afiliado Inhabilitado"),
	PRESTACION_INEXISTENTE("M005", "Prestación inexistente"),
	COBERTURA_INEXISTENTE("M009", "Cobertura inexistente"),
	COBERTURA_DADA_DE_BAJA("M010", "Cobertura dada de baja"),
	NO_CORRESPONDE_POR_CARENCIAS("M011", "No corresponde por carencias"),
	REQUIERE_AUTORIZACION("M012", "Requiere autorizacion"),
	AFILIADO_ALCANZO_EL_TOPE("M013", "Afiliado alcanzo el tope"),
	PLAN_NO_CUBRE_MAT_COMPLEMENTARIO("M014", "Plan no cubre Mat.complementario"),
	PRESTADOR_DEMANDANTE_SOLO_DE_CARTILLA("M015", "Prestador demandante solo puede ser de cartilla"),
	PRESTADOR_INEXISTENTE("M018", "Prestador inexistente"),
	PRESTaCION_SIN_CONVENIO("M020", "Prestac.s/convenio para plan"),
	PRESTACION_SIN_VALOR("M021", "Prestación sin valor en el convenio"),
	SANATORIO_NO_PERTENECE_A_CARTILLA("M023", "El sanatorio no pertenece a la cartilla del plan"),
	SANATORIO("M025", "El sanatorio no tiene definida la prestacion para los convenios del plan"),
	TOPE_DIARIO_SUPERADO("M030", "Tope Diario - Req.HC"),
	TOPE_MENSUAL_SUPERADO("M031", "Tope Mensual- Req.HC"),
	PRESTADOR_INHABILITADO("M032", "Prestador Inhabilitado"),
	CREDENCIAL_INEXISTENTE("M035", "Credencial inexistente"),
	CREDENCIAL_NO_VIGENTE("M037", "Credencial no vigente"),
	CREDENCIAL_DE_OTRA_ENTIDAD("M039", "Credencial es de otra entidad"),
	PRESTADOR_NO_PERENECE_A_CARTILLA("M054", "El prestador no pertenece a la cartilla del plan"),
	AUTORIZACION_INEXISTENTE("M080", "Autorizacion inexistente"),
	PRESTADOR_NO_HABILITADO_EN_TERMINAL("M271", "Prestador no habilitado a operar en esa terminal"),
	CREDENCIAL_INHABILITADA("M401", "Credencial inhabilitada"),
	RECHAZO_TOTAL("M635", "Rechazo Total"),
	FUNCIONALIDAD_NO_HABILITADA("M642", "Funcionalidad No Habilitada"),
	NO_CUMPLE_REGLAS_NOMENCLADOR("M645", "No cumple las reglas del nomenclador"),
	PRESENTE_POR_PLANILLA("M647", "Presente por Planilla"),
	ERROR_GENERICO("M648", "Error genérico");
	private final String codigo;
	private final String descripcion;
	/**
	 * Declared after the constants so that the static block below finds the map already created.
	 * It is filled once and only read afterwards.
	 */
	private static final Map<String, CodigoRespuestaTraditumSwissEnum>  lookup = new HashMap<String, CodigoRespuestaTraditumSwissEnum>();

	static{
		// EnumSet.allOf visits the constants in declaration order, and put overwrites, so if two
		// constants ever shared a code, the later one would be returned.
		for(CodigoRespuestaTraditumSwissEnum s: EnumSet.allOf(CodigoRespuestaTraditumSwissEnum.class)){
			lookup.put(s.getCodigo(), s);
		}
	}
	private CodigoRespuestaTraditumSwissEnum(String codigo, String descripcion) {
		this.codigo = codigo;
		this.descripcion = descripcion;
	}
	
	public String getCodigo() {
		return codigo;
	}
	
	public String getDescripcion() {
		return descripcion;
	}
	
	/**
	 * Matching is exact and case-sensitive: "M003" returns MOROSO, while "m003", " M003" or any
	 * code not listed returns null. A null argument returns null before the map is consulted, so
	 * callers must check the result for null.
	 */
	public static CodigoRespuestaTraditumSwissEnum getByCodigo(String codigo){
		if (codigo == null){
			return null;
		}
	    return lookup.get(codigo);
	}
}

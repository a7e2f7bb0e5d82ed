/*
 * Describes the six fixed-width fields of one bank retenciones record, each with a codigo, label,
 * data kind, width and format note. TAMANO_TOTAL is the total record width and COD is a numeric
 * code for this record kind. Several constants share a codigo, so lookup by position (obterEnum)
 * and lookup by codigo (obterTipoEnum) can give different constants.
 */
package com.brinovik.ftweb.contabilidad.enumerador;

import java.util.ArrayList;
import java.util.Arrays;

public enum RetencionesBancariasEnum {
	
	/**
	 * Codigo values repeat: 1 for CBU and CUIT, and 2 for FECHA_RETENCION, TIPO_MONEDA and
	 * TIPO_CUENTA.
	 */
	CBU(1, "CBU Cuenta", "Numérico", 22, "CBU valida"),
	CUIT(1, "Cuit contribuyente Retenido", "Numérico", 13, "Formato 99-99999999-9"),
	FECHA_RETENCION (2, "Fecha Retención", "Fecha", 10, "Formato dd/mm/aaaa. Debe corresponder al periodo declarado"),
	TIPO_MONEDA (2, "Tipo de Moneda", "Numérico", 1, "1=Pesos, 2=Dólares"),
	TIPO_CUENTA(2, "Tipo de Cuenta", "Numérico", 1, "1=Caja Ahorro, 2= Cta. Cte."),
	IMPORTE_RETENCION (5, "Importe de Retención", "Numérico", 10, "Con separador decimal, o Completar con ceros a la izquierda. Para periodos anteriores al 01/04/2014 debe ser distinto de 0, si el importe es negativo indica una devolución.");
	
	/**
	 * This is the sum of the widths: 22+13+10+1+1+10 = 57.
	 */
	public static final int TAMANO_TOTAL = 57;
	public static final int COD = 3;
	
	private int codigo;
	private String descripcion;
	private String formato;
	private int tamano;
	private String observacion;

    // enum constructor - cannot be public or protected
    RetencionesBancariasEnum(int codigo, String descripcion, String formato, int tamano, String observacion)
    {
        this.codigo = codigo;
        this.descripcion = descripcion;
        this.formato = formato;
        this.tamano = tamano;
        this.observacion = observacion;
    }
    
    public static ArrayList<RetencionesBancariasEnum> obterLista(){
    	ArrayList<RetencionesBancariasEnum> list = new ArrayList<RetencionesBancariasEnum>(Arrays.asList(RetencionesBancariasEnum.values()));
    	
    	return list;
    }
    
    /**
     * Uses position and ignores codigo. For example, obterEnum(2) gives CUIT although CUIT's
     * codigo is 1. Zero maps to CBU, and values outside 0..6 throw ArrayIndexOutOfBoundsException.
     */
    public static RetencionesBancariasEnum obterEnum(int pId){
    	if(pId > 0){
    		pId --;
    	}
    	
    	return RetencionesBancariasEnum.values()[pId];
    }
    
    /**
     * Returns the first match in declaration order, so 1 yields CBU, 2 yields FECHA_RETENCION and
     * 5 yields IMPORTE_RETENCION. Any other value yields null.
     */
    public static RetencionesBancariasEnum obterTipoEnum(int pId){
    	
    	for(RetencionesBancariasEnum tipo : RetencionesBancariasEnum.values()){
    		if(tipo.getCodigo() == pId){
    			return tipo;
    		}
    	}
    	
    	return null;
    }

	public int getCodigo() {
		return codigo;
	}

	/**
	 * Changing a field of a shared enum constant affects every caller and also changes what
	 * obterTipoEnum matches.
	 */
	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getFormato() {
		return formato;
	}

	public void setFormato(String formato) {
		this.formato = formato;
	}

	public int getTamano() {
		return tamano;
	}

	public void setTamano(int tamano) {
		this.tamano = tamano;
	}

	public String getObservacion() {
		return observacion;
	}

	public void setObservacion(String observacion) {
		this.observacion = observacion;
	}
}

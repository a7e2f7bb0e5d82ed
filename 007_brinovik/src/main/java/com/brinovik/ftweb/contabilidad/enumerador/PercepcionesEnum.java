/*
 * Describes the seven fixed-width fields of one percepciones record. Each constant carries a
 * 1-based codigo, a label, a data kind, a width in characters and a format note. TAMANO_TOTAL is
 * the sum of all widths, and COD is a numeric code for this record kind. The static helpers return
 * every constant, one constant by position, or one constant by codigo.
 */
package com.brinovik.ftweb.contabilidad.enumerador;

import java.util.ArrayList;
import java.util.Arrays;

public enum PercepcionesEnum {

	CUIT(1, "Cuit contribuyente Retenido", "Numérico", 13, "Formato 99-99999999-9"),
	FECHA_RETENCION (2, "Fecha Retención", "Fecha", 10, "Formato dd/mm/aaaa. Debe corresponder al periodo declarado"),
	TIPO_COMPROBANTE(3, "Tipo de Comprobante", "Texto", 1, "Valores F=Factura, R=Recibo , C=Nota Crédito, D =Nota Debito"),
	LETRA_COMPROBANTE(4, "Letra Comprobante", "Texto", 1, "Valores A,B,C, o “ ” (blanco)"),
	NUMERO_SUCURSAL(5, "Numero Sucursal", "Numérico", 4, "Mayor o igual a cero. Completar con ceros a la izquierda"),
	NUMERO_EMISION(6, "Numero Emisión", "Numérico", 8, "Mayor a cero. Completar con ceros a la izquierda"),
	IMPORTE_PERCEPCION(7, "Importe de Retención", "Numérico", 11, "Con separador decimal, o. Mayor a cero, excepto para notas de crédito: que debe ser negativo. Completar con ceros a la izquierda. En las notas de crédito el signo negativo ocupará la primera posición a la izquierda."); 
	
	/**
	 * This is the sum of the widths: 13+10+1+1+4+8+11 = 48.
	 */
	public static final int TAMANO_TOTAL = 48;
	public static final int COD = 1;
	
    private int codigo;
	private String descripcion;
	private String formato;
	private int tamano;
	private String observacion;

    // enum constructor - cannot be public or protected
    PercepcionesEnum(int codigo, String descripcion, String formato, int tamano, String observacion)
    {
        this.codigo = codigo;
        this.descripcion = descripcion;
        this.formato = formato;
        this.tamano = tamano;
        this.observacion = observacion;
    }
    
    /**
     * Each call returns a new mutable list in declaration order, so changes to it do not affect
     * the enum.
     */
    public static ArrayList<PercepcionesEnum> obterLista(){
    	ArrayList<PercepcionesEnum> list = new ArrayList<PercepcionesEnum>(Arrays.asList(PercepcionesEnum.values()));
    	
    	return list;
    }
    
    /**
     * Treats pId as a 1-based position, so 1 gives CUIT and 7 gives IMPORTE_PERCEPCION. Zero is
     * not decremented and also maps to CUIT. A negative value or one above 7 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static PercepcionesEnum obterEnum(int pId){
    	if(pId > 0){
    		pId --;
    	}
    	
    	return PercepcionesEnum.values()[pId];
    }
    
    /**
     * Scans the constants in declaration order for a matching codigo and returns null when none
     * matches.
     */
    public static PercepcionesEnum obterTipoEnum(int pId){
    	
    	for(PercepcionesEnum tipo : PercepcionesEnum.values()){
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
	 * Enum constants are single shared instances, so this setter and the others change the value
	 * for every user in the JVM.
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

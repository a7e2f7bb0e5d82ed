/*
 * Describes the five fixed-width fields of one retenciones record, each with a codigo, label, data
 * kind, width and format note. TAMANO_TOTAL is the total record width and COD is a numeric code
 * for this record kind. Codigos run 1 to 5 in declaration order, so for those values obterEnum and
 * obterTipoEnum return the same constant.
 */
package com.brinovik.ftweb.contabilidad.enumerador;

import java.util.ArrayList;
import java.util.Arrays;

public enum RetencionesEnum {
	
	CUIT(1, "Cuit contribuyente Retenido", "Numérico", 13, "Formato 99-99999999-9"),
	FECHA_RETENCION (2, "Fecha Retención", "Fecha", 10, "Formato dd/mm/aaaa. Debe corresponder al periodo declarado"),
	NUMERO_SUCURSAL(3, "Numero Sucursal", "Numérico", 4, "Mayor o igual a cero. Completar con ceros a la izquierda"),
	NUMERO_EMISION(4, "Numero Emisión", "Numérico", 8, "Mayor a cero. Completar con ceros a la izquierda"),
	IMPORTE_RETENCION(5, "Importe de Retención", "Numérico", 10, "Debe ser mayor a cero. Con separador decimal, o Completar con ceros a la izquierda");
	
	/**
	 * This is the sum of the widths: 13+10+4+8+10 = 45.
	 */
	public static final int TAMANO_TOTAL = 45;
	public static final int COD = 2;
	
	private int codigo;
	private String descripcion;
	private String formato;
	private int tamano;
	private String observacion;

    // enum constructor - cannot be public or protected
    RetencionesEnum(int codigo, String descripcion, String formato, int tamano, String observacion)
    {
        this.codigo = codigo;
        this.descripcion = descripcion;
        this.formato = formato;
        this.tamano = tamano;
        this.observacion = observacion;
    }
    
    public static ArrayList<RetencionesEnum> obterLista(){
    	ArrayList<RetencionesEnum> list = new ArrayList<RetencionesEnum>(Arrays.asList(RetencionesEnum.values()));
    	
    	return list;
    }
    
    /**
     * The position is 1-based, so 3 gives NUMERO_SUCURSAL. Zero also gives CUIT, and values below
     * 0 or above 5 throw ArrayIndexOutOfBoundsException.
     */
    public static RetencionesEnum obterEnum(int pId){
    	if(pId > 0){
    		pId --;
    	}
    	
    	return RetencionesEnum.values()[pId];
    }
    
    /**
     * Returns null rather than throwing when no codigo matches, for example for 0 or 6.
     */
    public static RetencionesEnum obterTipoEnum(int pId){
    	
    	for(RetencionesEnum tipo : RetencionesEnum.values()){
    		if(tipo.getCodigo() == pId){
    			return tipo;
    		}
    	}
    	
    	return null;
    }

	public int getCodigo() {
		return codigo;
	}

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

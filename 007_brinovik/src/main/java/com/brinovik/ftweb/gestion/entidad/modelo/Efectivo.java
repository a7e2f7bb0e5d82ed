/*
 * Efectivo is a cash entity of type 12 that reports no balance-holding entity and an empty class
 * name.
 */
package com.brinovik.ftweb.gestion.entidad.modelo;

/**
 * Representa el efectivo.
 */
public class Efectivo extends Entidad {
	
	private static final long serialVersionUID = 6155107607276007684L;
	
	public static final Long TIPO_ENTIDAD = new Long(12L);
	
	@Override
	public Long getIdTipoEntidad() {
		return TIPO_ENTIDAD;
	}
	
	public String getClassName() {
		return "";
	}

	@Override
    public Entidad getEntidadSaldable() {
    	// Cash has no balance-holding entity, so this returns null.
    	return null;
    } 
}

/*
 * Lightweight Entidad subclass that reports itself as the thin version and holds a one-letter tipo
 * caja code, which getTipoCaja turns into a display label. Its entity type id comes from the
 * attached tipo entidad object, and for caja-type entities the creation node is reported as the
 * saldable node.
 */
package com.brinovik.ftweb.gestion.entidad.modelo;

public class EntidadThin extends Entidad {
	private static final long serialVersionUID = -1904842542636847618L;
	
	/**
	 * Transient, so it is not serialized; when null or empty, getTipoCaja returns null.
	 */
	private transient String codigoTipoCaja;
	
	public EntidadThin(){
		
	}
	public void setCodigoTipoCaja(String codigoTipoCaja){
		this.codigoTipoCaja = codigoTipoCaja;
	}
	
	@Override
	public String getTipoCaja(){
		if(codigoTipoCaja == null || codigoTipoCaja.isEmpty() ){
			return null;
		}
		
		if( "C".equals( codigoTipoCaja ) ){
			return "CAJA";
		}
		if( "E".equals( codigoTipoCaja ) ){
			return "ENCARGADO";
		}
		if( "P".equals( codigoTipoCaja ) ){
			return "LÍNEA PERIODO";
		}
		if( "R".equals( codigoTipoCaja ) ){
			return "LÍNEA RENDICION";
		}
		if( "A".equals( codigoTipoCaja ) ){
			return "ADMINISTRACION (SOLO WEB)";
		}
		// Unrecognised codes pass through unchanged, e.g. "X" yields "X".
		return codigoTipoCaja;
	}
	
	@Override
	public Long getIdTipoEntidad(){
		return this.getTipoEntidad().getId();
	}
	
	@Override
	public Nodo getNodoSaldable() {
		// For caja-type entities the creation node is used; otherwise the parent's rule applies.
		if( this.isTipoEntidadCaja() ){
			return this.getNodoCreacion();
		} else {
			return super.getNodoSaldable();
		}
	}

	@Override
	public boolean isThinVersion() {
		return true;
	}
}

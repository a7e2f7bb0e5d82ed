/*
 * Records one audited event and links it to its event config, operation config and transaction. It
 * owns the set of AuditAtributo children created through addAtributo and found again by
 * findAtributo. setBasic copies the audited entity's id and audit text into entidad and
 * descripcionEntidad. The entity reference, the node, the users and accion are transient, so Java
 * serialization skips them, while the copied text stays.
 */
package com.brinovik.auditoria.modelo;

import com.brinovik.app.manager.Basic;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class AuditEvento implements Serializable {
		
	private static final long serialVersionUID = 5670508106568219959L;

	private Long id;
	private AuditOperacionPorEventoConfig auditOperacionPorEventoConfig;
	private AuditEventoConfig auditEventoConfig;
	private AuditTransaccion auditTransaccion;

	/**
	 * Not serialized, while entidad and descripcionEntidad keep what setBasic copied from it.
	 */
	private transient Basic basic; 

	private String entidad;
	private String descripcionEntidad;
	
	/**
	 * Starts empty, so addAtributo and findAtributo work before any setter call.
	 */
	private Set<AuditAtributo> auditAtributos = new HashSet<AuditAtributo>(0);



	private transient Long nodoCreacionAuditoria;
	private transient Long usuarioCreacionAuditoria;
	private transient Long usuarioAutorizante;

	private transient String accion;
	
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public AuditOperacionPorEventoConfig getAuditOperacionPorEventoConfig() {
		return auditOperacionPorEventoConfig;
	}
	public void setAuditOperacionPorEventoConfig(
			AuditOperacionPorEventoConfig auditOperacionPorEventoConfig) {
		this.auditOperacionPorEventoConfig = auditOperacionPorEventoConfig;
	}
	public AuditEventoConfig getAuditEventoConfig() {
		return auditEventoConfig;
	}
	public void setAuditEventoConfig(
			AuditEventoConfig auditEventoConfig) {
		this.auditEventoConfig = auditEventoConfig;
	}
	
	public AuditTransaccion getAuditTransaccion() {
		return auditTransaccion;
	}
	public void setAuditTransaccion(AuditTransaccion auditTransaccion) {
		this.auditTransaccion = auditTransaccion;
	}
	public String getEntidad() {
		return entidad;
	}
	public void setEntidad(String entidad) {
		this.entidad = entidad;
	}
	public String getDescripcionEntidad() {
		return descripcionEntidad;
	}
	public void setDescripcionEntidad(String descripcionEntidad) {
		this.descripcionEntidad = descripcionEntidad;
	}
	public Basic getBasic() {
		return basic;
	}
	/**
	 * A null argument clears only the reference and leaves entidad and descripcionEntidad as they
	 * were. Otherwise entidad becomes the id's text, or null when the id is null, and
	 * descripcionEntidad becomes valorParaAuditar().
	 */
	public void setBasic(Basic basic) {
		this.basic = basic;
		if (basic==null) {
			return;
		}
		setEntidad(basic.getId()!=null ? basic.getId().toString() : null);
		setDescripcionEntidad(basic.valorParaAuditar());
	}
	public Set<AuditAtributo> getAuditAtributos() {
		return auditAtributos;
	}
	public void setAuditAtributos(Set<AuditAtributo> auditAtributos) {
		this.auditAtributos = auditAtributos;
	}
	public Long getNodoCreacionAuditoria() {
		return nodoCreacionAuditoria;
	}
	public void setNodoCreacionAuditoria(Long nodoCreacionAuditoria) {
		this.nodoCreacionAuditoria = nodoCreacionAuditoria;
	}
	public Long getUsuarioCreacionAuditoria() {
		return usuarioCreacionAuditoria;
	}
	public void setUsuarioCreacionAuditoria(Long usuarioCreacionAuditoria) {
		this.usuarioCreacionAuditoria = usuarioCreacionAuditoria;
	}
	public Long getUsuarioAutorizante() {
		return usuarioAutorizante;
	}
	public void setUsuarioAutorizante(Long usuarioAutorizante) {
		this.usuarioAutorizante = usuarioAutorizante;
	}
	

	
	
	/**
	 * Builds a child with its back-reference to this event and the given config, adds it to the
	 * set, and returns it for the caller to fill.
	 */
	public AuditAtributo addAtributo(AuditAtributoConfig atributoConfig) {
		AuditAtributo atributo = new AuditAtributo();
		atributo.setAuditEvento(this);
		atributo.setAuditAtributoConfig(atributoConfig);
		auditAtributos.add(atributo);
		return atributo;
	}
	
	
	/**
	 * Scans the set in order and returns the first attribute whose config equals the argument, or
	 * null. HashSet order is unspecified, so if several match, which one is returned is not fixed.
	 */
	public AuditAtributo findAtributo(AuditAtributoConfig atributoConfig) {
		Iterator iterator = auditAtributos.iterator();
		
		while(iterator.hasNext()) {
			AuditAtributo atributo = (AuditAtributo)iterator.next();
			if (atributo.getAuditAtributoConfig().equals(atributoConfig)) {
				return atributo;
			}
		}
		return null;
	}
	
	/**
	 * Each missing part is left out. With only accion "X" set, the result is "AuditEvento [,
	 * accion=X]".
	 */
	@Override
	public String toString() {
		return new StringBuilder("AuditEvento [")
				.append(auditTransaccion!=null ? auditTransaccion : "")
				.append(accion!=null ? new StringBuilder(", accion=")
										.append(accion)
										.toString() 
										: "")
				.append(auditOperacionPorEventoConfig!=null ? 
						new StringBuilder(", operacion=")
						.append(auditOperacionPorEventoConfig.getAuditTipoOperacionConfig().getNombre())
						.toString() :
						"")
				.append("]")
				.toString();
	}
	public String getAccion() {
		return accion;
	}
	public void setAccion(String accion) {
		this.accion = accion;
	}
}

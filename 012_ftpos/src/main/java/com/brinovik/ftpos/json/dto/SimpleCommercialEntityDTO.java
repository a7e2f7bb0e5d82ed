/*
 * Reduces an entity to the shared entity fields held by the parent plus a CUIT and a company name.
 * Three source models feed it. EntidadComercial and CuentaBancaria copy both extra fields, while
 * the plain Entidad path fills only the parent fields.
 */
package com.brinovik.ftpos.json.dto;

import com.brinovik.ftweb.gestion.entidad.modelo.CuentaBancaria;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;

public class SimpleCommercialEntityDTO extends SimpleEntityDTO{
	
	String cuit;
	String companyName;
	
	protected SimpleCommercialEntityDTO() {
		super();
	}
	
	public SimpleCommercialEntityDTO(EntidadComercial commercialEntity) {
 	  super(commercialEntity.getId(), commercialEntity.getCodigo(), commercialEntity.getNombre(), commercialEntity.getNombreCorto(), commercialEntity.getTipoEntidad());
 	  this.cuit = commercialEntity.getCuit();
 	  this.companyName=commercialEntity.getRazonSocial();
	}
	
	/**
	 * Only the parent fields are set; cuit and companyName stay null for this source.
	 */
	public SimpleCommercialEntityDTO(Entidad entity) {
		super(entity.getId(), entity.getCodigo(), entity.getNombre(), entity.getNombreCorto(), entity.getTipoEntidad());
	}
	
	/**
	 * A bank account is mapped like a commercial entity, with CUIT and company name read from the
	 * account itself.
	 */
	public SimpleCommercialEntityDTO(CuentaBancaria bankAccount) {
		super(bankAccount.getId(), bankAccount.getCodigo(), bankAccount.getNombre(), bankAccount.getNombreCorto(), bankAccount.getTipoEntidad());
		this.cuit = bankAccount.getCuit();
 	  this.companyName=bankAccount.getRazonSocial();
	}

	/**
	 * @return the cuit
	 */
	public String getCuit() {
		return cuit;
	}

	/**
	 * @param cuit the cuit to set
	 */
	protected void setCuit(String cuit) {
		this.cuit = cuit;
	}

	/**
	 * @return the companyName
	 */
	public String getCompanyName() {
		return companyName;
	}

	/**
	 * @param companyName the companyName to set
	 */
	protected void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
}

/*
 * User entity that takes a password twice through non-persisted UI fields, upper-cases both, and
 * on validate copies the entered value into the persisted clave before passing on to the base
 * validation. It also holds discount and courtesy limits and a mail address, prints as its
 * description or alias, and can force-load its user-node collection.
 */
package com.brinovik.seguridadHiber.model;

import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.seguridadHiber.model.mapeo.base.BaseSegUsuario;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;

public class SegUsuario
	extends BaseSegUsuario
{

	private static final long serialVersionUID = 6985175649084270183L;

	private String reingreseClave;
	private String claveUI;

	public boolean validate() throws ValidationException {

		// For a new user (null id), at least one of the two password fields must be non-blank,
		// otherwise the first error is thrown.
		if (this.getId() == null){
			if(!StringUtils.isNotBlank(this.claveUI) && !StringUtils.isNotBlank(this.reingreseClave)){
				throw new ValidationException( "", new Exception( MessagesManager.tra("Al crear un usuario nuevo debe indicar 'Clave' y 'Reingrese Clave' válidas e iguales") ));
			}else{
				if(reingreseClave != null)
					reingreseClave.equals(this.claveUI);
				super.setClave(this.claveUI);
			}								
		}
	
		// Both blank leaves clave untouched, so an existing user keeps the stored password.
		// Otherwise the two values must match exactly: because the setters upper-case, "abc" and
		// "ABC" match, while "ABC" against a null or blank re-entry throws the second error.
		if(StringUtils.isBlank(this.claveUI) && StringUtils.isBlank(this.reingreseClave)){
				
		}else{
			if(StringUtils.isNotBlank(this.claveUI) || StringUtils.isNotBlank(this.reingreseClave)){
				if(this.reingreseClave != null && this.reingreseClave.equals(this.claveUI)){
					super.setClave(this.claveUI);
				}else{
					throw new ValidationException( "", new Exception( MessagesManager.tra("Los campos 'Clave' y 'Reingrese Clave' deben ser iguales") ));
				}				
			}
		}
		
		// Reached only when the checks above pass; by then clave has been set from claveUI if any
		// password was given.
		return super.validate();
	}

	private final boolean cargoClave=false;

	/**
	 * Limits are nullable BigDecimals with no bounds check in this class.
	 */
	private BigDecimal maximoDescuentoItem;

	private BigDecimal maximoDescuentoFP;

	private BigDecimal maximoGentileza;
	
	private String mail;

	/**
	 * @return	String	Clave en mayuscula para mostrar en la UI - no lo persiste
	 */
	public String getClaveUI() {
		return this.claveUI;
	}
	
	/**
	 * @param	claveUI String clave para mostrar en la UI, se almacena en mayuscula - no se persiste
	 */
	public void setClaveUI(String claveUI) {
		// Null or blank input is stored unchanged; any other text is upper-cased with the default
		// locale, here and in setReingreseClave.
		if(StringUtils.isNotBlank(claveUI)){
			this.claveUI = claveUI.toUpperCase();
		}else{
			this.claveUI = claveUI;
		}	
	}

	/** 
	 * @return	String	Clave para reingresar y validarla - no se persiste.
	 */
	public String getReingreseClave() {
		return this.reingreseClave;
	}
	
	/** 
	 * @param	reingreseClave	Clave para reingresar y validarla en la UI - no se persiste.
	 */
	public void setReingreseClave(String reingreseClave) throws Exception {
		if(StringUtils.isNotBlank(reingreseClave)){
			this.reingreseClave = reingreseClave.toUpperCase();
		}else{
			this.reingreseClave = reingreseClave;
		}	
	}
	
	/**
	 * Muestra el nombre del Usuario no su clave
	 */
	public String toString(){
		// A null or whitespace-only description falls back to the alias, which may itself be null.
		if( ( super.getDescripcion() != null ) && !StringUtils.isBlank( super.getDescripcion() ) ){
			return super.getDescripcion();
		}else{
			return super.getAlias();
		}
	}
	

	public void initialize() throws HibernateException {
		if(!Hibernate.isInitialized(super.getObjUsuarioNodo()))
			Hibernate.initialize(super.getObjUsuarioNodo()) ;
	}


	public BigDecimal getMaximoDescuentoItem() {
		return maximoDescuentoItem;
	}

	public void setMaximoDescuentoItem(BigDecimal maximoDescuentoItem) {
		this.maximoDescuentoItem = maximoDescuentoItem;
	}

	public BigDecimal getMaximoDescuentoFP() {
		return maximoDescuentoFP;
	}

	public void setMaximoDescuentoFP(BigDecimal maximoDescuentoFP) {
		this.maximoDescuentoFP = maximoDescuentoFP;
	}

	public BigDecimal getMaximoGentileza() {
		return maximoGentileza;
	}

	public void setMaximoGentileza(BigDecimal maximoGentileza) {
		this.maximoGentileza = maximoGentileza;
	}
	
	public String getMail(){
		return mail;
	}
	
	public void setMail(String mail){
		this.mail = mail;
	}

}

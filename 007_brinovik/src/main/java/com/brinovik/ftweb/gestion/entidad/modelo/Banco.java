/*
 * Banco is a commercial entity that adds a branch code, a branch name and a set of bank accounts,
 * and reports entity type 5. Its initialize step first runs the parent's initialization and then
 * loads the account set through Hibernate.
 */
package com.brinovik.ftweb.gestion.entidad.modelo;

import java.util.HashSet;
import java.util.Set;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;

public class Banco extends EntidadComercial{
    
	private static final long serialVersionUID = 6364893109367809355L;
	public static final String BANCO = "banco";
    
    private String codigoSucursal;
    private String sucursal;
    /**
     * Starts as an empty set, so the getter returns non-null until a setter passes null.
     */
    private Set<?> cuentasBancaria = new HashSet();

    public void setCuentasBancaria(Set<?> cuentaBancaria) {
        this.cuentasBancaria = cuentaBancaria;
    }

    public Set<?> getCuentasBancaria() {
        return cuentasBancaria;
    }
    
    public String getSucursal() {
        return sucursal;
    }

    public void setSucursal(String _sucursal) {
        this.sucursal = _sucursal;
    }

    public String getCodigoSucursal() {
        return codigoSucursal;
    }

    public void setCodigoSucursal(String _codigoSucursal) {
        this.codigoSucursal = _codigoSucursal;
    }

    public void initialize() throws HibernateException {
        super.initialize();
        // Loads the account collection only when Hibernate reports it is not yet loaded.
        if (!Hibernate.isInitialized(getCuentasBancaria())) { 
            Hibernate.initialize(getCuentasBancaria());
        }
    }

    public String getPropertyName(Object source) {
       return super.getPropertyName(source);
    }
    
	public static final Long TIPO_ENTIDAD = new Long(5L);

	@Override
	public Long getIdTipoEntidad() {
		return TIPO_ENTIDAD;
	}

	/**
	 * Returns the inherited entidadSaldable field as it stands.
	 */
	public Entidad getEntidadSaldable() {
		return this.entidadSaldable;
	}

}

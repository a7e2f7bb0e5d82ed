/*
 * CuentaBancaria is a bank account entity that holds a draw limit, a maximum amount, a currency,
 * an account type, a CBU and a set of chequebooks, and it is tied to a Banco. It reports entity
 * type 6. The tax id and the company name are not stored on the account; they are read through
 * from the linked bank. Because of that, those getters need a bank to be set first.
 */
package com.brinovik.ftweb.gestion.entidad.modelo;

import com.brinovik.ftweb.contabilidad.modelo.Moneda;
import com.brinovik.ftweb.gestion.modelo.TipoCuentaBancaria;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Transient;

public class CuentaBancaria extends Entidad {

    private BigDecimal limiteGiro;
    private BigDecimal importeMaximo;
    private Moneda moneda;
    /**
     * The field is public, so callers can bypass setBanco, and the getters below read it directly.
     */
    public Banco banco;
    private TipoCuentaBancaria tipoCuentaBancaria;

    /**
     * Raw set that starts empty; the setter may replace it with any set, including null.
     */
    private Set chequeras = new HashSet();
	private String cbu;

    // CONSTRUCTORES   /////////////////////////////////////////////////////////

    /** Default Constructor */
    public CuentaBancaria() {
        super();
    }

    // GETTERS AND SETTERS   ///////////////////////////////////////////////////

    public Banco getBanco() {
        return this.banco;
    }

    public void setBanco(Banco _banco) {
        this.banco = _banco;
    }    

    public TipoCuentaBancaria getTipoCuentaBancaria() {
        return tipoCuentaBancaria;
    }

    public void setTipoCuentaBancaria(TipoCuentaBancaria _tipoCuentaBancaria) {
        this.tipoCuentaBancaria = _tipoCuentaBancaria;
    }

    public Set getChequeras() {
        return this.chequeras;
    }

    public BigDecimal getLimiteGiro() {
        return limiteGiro;
    }

    public void setLimiteGiro(BigDecimal _limiteGiro) {
        this.limiteGiro = _limiteGiro;
    }

    public BigDecimal getImporteMaximo() {
        return importeMaximo;
    }

    public void setImporteMaximo(BigDecimal _importeMaximo) {
        this.importeMaximo = _importeMaximo;
    }

    public Moneda getMoneda() {
        return moneda;
    }

    public void setMoneda(Moneda _moneda) {
        this.moneda = _moneda;
    }

    public void setChequeras(Set chequeras) {
        this.chequeras = chequeras;
    }

	public static final Long TIPO_ENTIDAD = new Long(6L);

	@Override
	public Long getIdTipoEntidad() {
		return TIPO_ENTIDAD;
	}

    /** 
     * Muestra el nombre de la Cuenta Bancaria y su banco
     */
    @Override
    public String toString() {
        // String.valueOf turns a null name into "null" instead of throwing. For example, a name
        // "Corriente" with bank B gives "Corriente " followed by B's toString, or "Corriente null"
        // when no bank is set.
        return new StringBuilder(String.valueOf(getNombre())).append(' ').append(getBanco()).toString();
    }

    public String getCbu() {
		return cbu;
	}

	public void setCbu(String cbu) {
		this.cbu = cbu;
	}
	
	@Transient
	public String getCuit() {
		// Throws NullPointerException when no bank is set. @Transient keeps this property from
		// being mapped as a persistent column.
		return this.getBanco().getCuit();
	}
	
	@Transient
	public String getRazonSocial() {
		return this.getBanco().getRazonSocial();
	}
	
}

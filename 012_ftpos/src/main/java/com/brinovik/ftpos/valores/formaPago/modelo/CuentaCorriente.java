/*
 * Current-account payment. It keeps the account number in codificacion, the client in the main
 * entity and an optional payment-plan installment in the secondary entity. From that installment
 * it reports whether the payment is made in installments and which plan it belongs to.
 */
package com.brinovik.ftpos.valores.formaPago.modelo;

import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.contabilidad.modelo.FormaPagamento;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.CuotaPlanPago;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.PlanPago;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;

import org.hibernate.HibernateException;

public class CuentaCorriente extends AbstractFormaDePago {
	private static final long serialVersionUID = 8499222534411290437L;
	
	public final static Long TIPO_VALOR = TipoValor.ID_CUENTA_CORRIENTE;
	public final static Long TOTAL_NETO = 85l;

	/**
	 * The account number shares the inherited codificacion field, so setting one changes the
	 * other.
	 */
	public String getNumeroCuentaCorriente() {
		return super.getCodificacion();
	}

	public void setNumeroCuentaCorriente(String numeroCuentaCorriente) {
		super.setCodificacion(numeroCuentaCorriente);
	}


	public Cliente getCliente() {
		return (Cliente)super.getEntidadHeavy();
	}

	public void setCliente(Cliente _cliente) {
		super.setEntidadHeavy(_cliente);
	}

	/**
	 * Returns the light form of the secondary entity, which holds the installment set through
	 * setCuotaPlanPago.
	 */
	public EntidadThin getCuotaPlanPago() {
		return getEntidadSecundaria();
	}

	public CuotaPlanPago getCuotaPlanPagoHeavy() {
		return (CuotaPlanPago)getEntidadSecundariaHeavy();
	}

	public void setCuotaPlanPago(CuotaPlanPago cuotaPlanPago) {
		setEntidadSecundariaHeavy(cuotaPlanPago);
	}

	/**
	 * Returns null when no installment is set; otherwise returns the plan of the installment,
	 * which it fetches twice.
	 */
	public PlanPago getPlanPago() {
		return getCuotaPlanPagoHeavy() != null ? getCuotaPlanPagoHeavy().getPlanPago() : null;
	}

	/**
	 * True only when a secondary entity exists and is typed as a plan installment; an account
	 * without an installment returns false.
	 */
	public boolean isPagoEnCuotas() {
		if(getEntidadSecundaria()!=null && getEntidadSecundaria().isTipoEntidadCuotaPlanPago()) {
			return true;
		}
		return false;
	}

	public void initialize() throws HibernateException {
		super.initialize();
		super.getTipoValor().initialize();
	}


	public FormaPagamento getFormaPagamento() {
		return FormaPagamento.CONTA_CORRENTE;
	}

	public boolean isCuentaCorriente() {
		return true;
	}

}

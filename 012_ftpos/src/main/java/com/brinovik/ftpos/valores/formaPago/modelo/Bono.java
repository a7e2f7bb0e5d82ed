/*
 * Payment by bond, mapped to BONUS on the ticket, which also stores the holder's affiliate number.
 */
package com.brinovik.ftpos.valores.formaPago.modelo;

import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.contabilidad.modelo.FormaPagamento;

import org.hibernate.HibernateException;

/**
 * Bond payment.
 */
public class Bono extends AbstractFormaDePago {
	private static final long serialVersionUID = 452784411579194312L;
	
	public final static Long TIPO_VALOR = TipoValor.ID_BONO;
	public final static Long TOTAL_NETO = new Long(22l);
	
	/**
	 * Stored only on this class and free-form; nothing here checks its format or presence.
	 */
	private String numeroAfiliado;

	/**
	 * Same order as in the other payment types: the base state is initialized before its value
	 * type.
	 */
	public void initialize() throws HibernateException {
		super.initialize();
		super.getTipoValor().initialize();
	}


	public FormaPagamento getFormaPagamento() {
		return FormaPagamento.BONUS;
	}
	
	public String getNumeroAfiliado() {
		return numeroAfiliado;
	}

	public void setNumeroAfiliado(String numeroAfiliado) {
		this.numeroAfiliado = numeroAfiliado;
	}

	public boolean isBono() {
		return true;
	}
	

}

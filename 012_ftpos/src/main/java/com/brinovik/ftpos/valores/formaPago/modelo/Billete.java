/*
 * Cash payment: the tender that prints as DINHEIRO on the ticket and answers true to isBillete,
 * with no account to settle against.
 */
package com.brinovik.ftpos.valores.formaPago.modelo;

import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.contabilidad.modelo.FormaPagamento;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;

import org.hibernate.HibernateException;

public class Billete extends AbstractFormaDePago {
	private static final long serialVersionUID = 3475301187226860488L;
	
	public final static Long TIPO_VALOR = TipoValor.ID_BILLETE;
	
	public final static String CODIFICACION_EFECTIVO = "EFECTIVO";
	public final static Long ENTIDAD_EFECTIVO = 141l;
	public final static Long TOTAL_NETO = 21l;

	/**
	 * The superclass is initialized first and only then its value type, since the value type is
	 * reached through the state the superclass sets up.
	 */
	public void initialize() throws HibernateException {
		super.initialize();
		super.getTipoValor().initialize();
	}
	
	public String getClassName() {
		return "";
	}


	/**
	 * Cash has no balance-bearing entity, so callers get null here and must not dereference it.
	 */
	public EntidadThin getEntidadSaldable() {
		return null;
	}

	public FormaPagamento getFormaPagamento() {
		return FormaPagamento.DINHEIRO;
	}

	public boolean isBillete() {
		return true;
	}

}

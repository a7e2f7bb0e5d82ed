/*
 * Third-party cheque payment. Its bank, clearing time and cheque number are stored in the generic
 * agreement fields it inherits (entity, period days, codificacion) rather than in fields of its
 * own. Only the cheque type and origin account number are held locally.
 */
package com.brinovik.ftpos.valores.formaPago.modelo;

import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.contabilidad.modelo.FormaPagamento;
import com.brinovik.ftweb.gestion.entidad.modelo.Banco;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.TipoCheque;

import org.hibernate.HibernateException;

public class ChequeTerceros extends AbstractFormaDePago {
	private static final long serialVersionUID = 1377548821067125017L;
	
	public final static Long TIPO_VALOR = TipoValor.ID_CHEQUE_TERCEROS;
	public final static Long TOTAL_NETO = 24l;
	
	private String numeroCuentaOrigen;
	private TipoCheque tipoCheque;

	public void initialize() throws HibernateException {
		super.initialize();
		super.getTipoValor().initialize();
	}

	public TipoCheque getTipoCheque() {
		return tipoCheque;
	}

	public void setTipoCheque(TipoCheque tipoCheque) {
		this.tipoCheque = tipoCheque;
	}

	/**
	 * The main entity doubles as the bank; this cast fails if the entity was set to something that
	 * is not a Banco.
	 */
	public Banco getBanco() {
		return (Banco)getEntidadHeavy();
	}

	public void setBanco(Banco _banco) {
		setEntidad(_banco);
	}

	/**
	 * Clearing hours are kept in the inherited day-period field, so whatever reads diasPeriodo
	 * sees this same number.
	 */
	public Long getHorasClearing() {
		return getDiasPeriodo();
	}

	public void setHorasClearing(Long _horasClearing) {
		setDiasPeriodo(_horasClearing);
	}


	/**
	 * Reads the cheque number back from the text codificacion; a non-numeric value such as "12A"
	 * makes the Long constructor throw NumberFormatException.
	 */
	public Long getNumero() {
		// setNumero(null) deja la codificacion en null
		if(getCodificacion()==null) {
			return null;
		}
		return new Long(getCodificacion());
	}

	/**
	 * Writes the number as its decimal text, e.g. 1234 becomes "1234", so that getNumero can parse
	 * it back.
	 */
	public void setNumero(Long _numero) {
		if(_numero!=null) {
			setCodificacion(_numero.toString());
		} else {
			setCodificacion(null);
		}
	}

	public String getNumeroCuentaOrigen() {
		return numeroCuentaOrigen;
	}

	public void setNumeroCuentaOrigen(String _numeroCuentaOrigen) {
		this.numeroCuentaOrigen = _numeroCuentaOrigen;
	}

	/**
	 * Delegates to the bank entity, so getEntidad() must not be null when this is called.
	 */
	public EntidadThin getEntidadSaldable() {
		return (EntidadThin)getEntidad().getEntidadSaldable();
	}

	public FormaPagamento getFormaPagamento() {
		return FormaPagamento.CHEQUE;
	}

	public boolean isCheque() {
		return true;
	}
}

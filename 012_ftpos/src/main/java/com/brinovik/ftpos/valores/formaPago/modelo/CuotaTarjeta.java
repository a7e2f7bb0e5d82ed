/*
 * Card installment payment. The main entity holds either a TarjetaCuota or a plain Tarjeta. When
 * it holds a TarjetaCuota, the card and the plan installment are taken from it in preference to
 * the main and secondary entities. Coupon, batch and reference numbers are stored in the inherited
 * summary and authorization fields, and the card number in codificacion.
 */
package com.brinovik.ftpos.valores.formaPago.modelo;

import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.ftweb.contabilidad.modelo.FormaPagamento;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.CuotaPlanPago;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.PlanPago;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Tarjeta;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.TarjetaCuota;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;

import java.util.Collection;

import org.hibernate.HibernateException;

@SuppressWarnings("unchecked")
public class CuotaTarjeta extends AbstractFormaDePago {
	private static final long serialVersionUID = 6774136811881739075L;
	
	public final static Long TIPO_VALOR = TipoValor.ID_CUOTA_TARJETA;
	
	private String codigoEquipoAutorizacion;
	private String codigoAutorizacion;
	/**
	 * Being transient, this flag is not serialized, so it comes back false after deserialization.
	 */
	private transient boolean pendienteCompletarCompra; // no necesita ser persistido

	public String getNumeroTarjeta() {
		return super.getCodificacion();
	}

	public void setNumeroTarjeta(String numeroTarjeta) {
		super.setCodificacion(numeroTarjeta);
	}

	/**
	 * Always true, whatever installment data is set.
	 */
	public boolean isPagoEnCuotas() {
		return true;
	}

	/**
	 * When the main entity is a TarjetaCuota, returns the card it belongs to; otherwise the main
	 * entity itself is cast to Tarjeta.
	 */
	public Tarjeta getEntidadPrincipal() {

		if(getTarjetaCuota()!=null) {
			return getTarjetaCuota().getTarjeta();
		}
		try {
			Entidad entidad = getEntidadHeavy();
			return (Tarjeta)entidad;
		} catch (Exception e) {
			System.out.println(e.getMessage()); //TODO: EXPLOTO
			return (Tarjeta)getEntidadHeavy();
		}
	}

	public EntidadThin getCuotaPlanPago() {
		return super.getEntidadSecundaria();
	}

	/**
	 * An installment held by the TarjetaCuota wins over the one in the secondary entity.
	 */
	public CuotaPlanPago getCuotaPlanPagoHeavy() {
		if(getTarjetaCuota()!=null) {
			return getTarjetaCuota().getCuotaPlanPago();
		}
		return (CuotaPlanPago)getEntidadSecundariaHeavy();
	}

	public PlanPago getPlanPago() {
		return getCuotaPlanPagoHeavy() != null ? getCuotaPlanPagoHeavy().getPlanPago() : null;
	}

	/**
	 * instanceof is false for null, so this returns null both when no entity is set and when the
	 * entity is a plain Tarjeta.
	 */
	public TarjetaCuota getTarjetaCuota() {
		if(!(super.getEntidadHeavy() instanceof TarjetaCuota)) {
			return null;
		} else {
			return (TarjetaCuota)super.getEntidadHeavy();
		}
	}

	public void setTarjetaCuota(TarjetaCuota _tarjetaCuota) {
		super.setEntidadHeavy(_tarjetaCuota);
	}

	public void initialize() throws HibernateException {
		super.initialize();
		super.getTipoValor().initialize();
	}

	/**
	 * The balance is settled against the same card that getEntidadPrincipal resolves.
	 */
	public Tarjeta getEntidadSaldable() {
		return getEntidadPrincipal();
	}


	/**
	 * Coupon number and batch number both read and write numeroResumen, so setting one overwrites
	 * the other.
	 */
	public String getNumeroCupon() {
		return getNumeroResumen();
	}

	public void setNumeroCupon(String numeroCupon) {
		setNumeroResumen(numeroCupon);
	}

	public String getCodigoEquipoAutorizacion() {
		return codigoEquipoAutorizacion;
	}

	public void setCodigoEquipoAutorizacion(String codigoEquipoAutorizacion) {
		this.codigoEquipoAutorizacion = codigoEquipoAutorizacion;
	}

	public String getCodigoAutorizacion() {
		return codigoAutorizacion;
	}

	public void setCodigoAutorizacion(String codigoAutorizacion) {
		this.codigoAutorizacion = codigoAutorizacion;
	}


	public boolean isPendienteCompletarCompra() {
		return pendienteCompletarCompra;
	}

	public void setPendienteCompletarCompra(boolean pendienteCompletarCompra) {
		this.pendienteCompletarCompra = pendienteCompletarCompra;

	}

	public FormaPagamento getFormaPagamento() {
		return FormaPagamento.CARTAO;
	}

	  public boolean isCuotaTarjeta() {
	  	return true;
	  }

	/**
	 * Shares numeroResumen with the coupon number.
	 */
	public void setNumeroLote(String numeroLote) {
		setNumeroResumen(numeroLote);

	}

	public String getNumeroLote() {
		return getNumeroResumen();
	}

	/**
	 * The reference code is kept in the inherited authorization number.
	 */
	public void setCodigoReferencia(String codigoReferencia) {
		setNumeroAutorizacion(codigoReferencia);
	}

	public String getCodigoReferencia() {
		return getNumeroAutorizacion();
	}

	/**
	 * Does a full superclass copy, then a second copy that is given the codificacion name. The
	 * property names that either call did not copy are merged into the collection returned by the
	 * first call.
	 */
	@Override
	public Collection<String> copyPropertiesFrom(BasicNodo source) {
		Collection<String> notCopiedProperties = super.copyPropertiesFrom(source);
		notCopiedProperties.addAll(super.copyPropertiesFrom(source, new String[]{"codificacion"}));
		return notCopiedProperties;
	}


}

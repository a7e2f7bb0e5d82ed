/*
 * Abstract base for treasury operations built on OperacionLiquida. It holds the set of
 * OperacionValor links used as payment forms. It also keeps a credit-in-favour amount with its
 * liquidation item, and a transient link to an automatic bank-movement operation. Totals and
 * concept values come from the comprobante, which must be set before those methods are called.
 * getEstado and getEstadoParcialmente return null here; the stored estado fields are protected for
 * subclasses.
 */
package com.brinovik.ftpos.operaciones.tesoreria;

import com.brinovik.ftpos.operaciones.liquidaciones.modelo.ItemLiquidacion;
import com.brinovik.ftpos.operaciones.liquidaciones.modelo.OperacionLiquida;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

public abstract class OperacionTesoreria extends OperacionLiquida  {
	/**
	 * Starts at zero, so the getter returns a usable amount before any set.
	 */
	private BigDecimal creditoAFavor = BigDecimal.ZERO;
	protected boolean inicializado = false;
	protected boolean rubrosChequeados = false;
	protected boolean letraChequeadas = false;

	private ItemLiquidacion itemLiquidacionCreditoAFavor;

	/**
	 * Transient, so Java serialization skips it and a deserialized operation holds null here.
	 */
	protected transient Operacion operacionAutomaticaIngresarMovBancario;
	
	protected EstadoValor estado;
	protected EstadoValor estadoParcialmente;

	@Override
	public void setEstado(EstadoValor estado) {
		this.estado = estado;
	}

	public void setEstadoParcialmente(EstadoValor estadoParcialmente) {
		this.estadoParcialmente = estadoParcialmente;
	}



	/**
	 * Sums getMontoNeto over the items whose value type is not intercompany debt or credit; no
	 * items gives ZERO. For example, a normal item of 100 and an intercompany credit of 40 total
	 * 100.
	 */
	public BigDecimal getTotalALiquidarIntercompany(){
		// los que no son crédito o deuda
		return getComprobante().getItemsLiquidacion().stream().filter(item->!TipoValor.isTipoValorDeudaOCreditoIntercompany(item.getValor().getTipoValor().getId()))
				.map(item->item.getValor().getMontoNeto())
				.reduce(BigDecimal.ZERO, BigDecimal::add);
	}

	// no modifica el total de la operación
	public void setTotalOperacion(Double total) {
	}

	public Operacion getOperacionAutomaticaIngresarMovBancario() {
		return operacionAutomaticaIngresarMovBancario;
	}

	public void setOperacionAutomaticaIngresarMovBancario(Operacion operacionAutomaticaIngresarMovBancario) {
		this.operacionAutomaticaIngresarMovBancario = operacionAutomaticaIngresarMovBancario;
	}

	@Override
	public Long getIdTipoOperacion() {
		// A missing tipo yields id 0 rather than null.
		if(this.getTipoOperacion() == null )
			return new Long("0");
		return this.getTipoOperacion().getId();
	}

	/**
	 * Duplicate links are judged by OperacionValor's equals and hashCode.
	 */
	private Set<OperacionValor> operacionesValorFmaPago = new HashSet<>();

	public OperacionTesoreria() {
		super();
	}

	public Set<OperacionValor> getOperacionesValorFmaPago() {
		return operacionesValorFmaPago;
	}

	/**
	 * Stores the caller's set itself, so later changes through either reference show in both.
	 */
	public void setOperacionesValorFmaPago(Set<OperacionValor> operacionesValorParaCobrar) {
		this.operacionesValorFmaPago = operacionesValorParaCobrar;
	}

	/**
	 * A new set is built on each call. A Valor shared by several links appears once, and a link
	 * without a value adds null.
	 */
	public Set<Valor> getValoresDeOperacionesValorDeLasFmaPago() {
		Set<Valor> valores = new HashSet<Valor>();
		for (OperacionValor operacionValorActual : this.operacionesValorFmaPago) {
			valores.add(operacionValorActual.getValor());
		}
		return valores;
	}

	/**
	 * Delegates to the comprobante, so it needs one set.
	 */
	public Set<ValorConcepto> getValoresConcepto() {
		return this.getComprobante().getValoresConcepto();
	}

	@Override
	public EstadoValor getEstado() {
		return null;
	}

	public EstadoValor getEstadoParcialmente() {
		return null;
	}

	public BigDecimal getCreditoAFavor() {
		return creditoAFavor;
	}

	public void setCreditoAFavor(BigDecimal creditoAFavor) {
		this.creditoAFavor = creditoAFavor;
	}

	public ItemLiquidacion getItemLiquidacionCreditoAFavor() {
		return itemLiquidacionCreditoAFavor;
	}

	public void setItemLiquidacionCreditoAFavor(ItemLiquidacion credito) {
		this.itemLiquidacionCreditoAFavor = credito;
	}

}

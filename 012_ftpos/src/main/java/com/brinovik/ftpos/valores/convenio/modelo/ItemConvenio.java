package com.brinovik.ftpos.valores.convenio.modelo;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.ftweb.contrato.modelo.ContratoConvenio;
import com.brinovik.ftweb.valores.IItemConvenio;

import java.math.BigDecimal;
import java.util.Collection;

/**
 * Item de un Convenio: la cobertura y el descuento que el ente pagador aplica sobre el item del
 * comprobante con el mismo numeroOcurrencia.
 */
public class ItemConvenio extends ItemValor implements IItemConvenio {

	private static final long serialVersionUID = 3511604624286043553L;

	private BigDecimal precioUnitarioBase;
	private BigDecimal porcentajeCobertura;
	private BigDecimal montoTotalCubierto;
	private BigDecimal porcentajeDescuento;
	private BigDecimal descuentoAfiliado;
	private BigDecimal descuentoPrecioBase;
	private String codigoAutorizacion;
	private ItemValor itemValorModificado;

	private transient ContratoConvenio contratoConvenioAplicado;
	private transient boolean coberturaPorPorcentaje;
	private transient boolean descuentoPorPorcentaje;
	private transient BigDecimal descuentoAfiliadoCorridaAnterior;

	public Convenio getConvenio() {
		return (Convenio) getValor();
	}

	/**
	 * El item del comprobante al que este item cubre o descuenta.
	 */
	public ItemValor getItemValorModificado() {
		return itemValorModificado;
	}

	public void setItemValorModificado(ItemValor itemValorModificado) {
		this.itemValorModificado = itemValorModificado;
	}

	public BigDecimal getPrecioUnitarioBase() {
		return precioUnitarioBase;
	}

	public void setPrecioUnitarioBase(BigDecimal precioUnitarioBase) {
		this.precioUnitarioBase = precioUnitarioBase;
	}

	/**
	 * Besides what ItemValor copies, the base price its coverage is computed on: the voiding copy of a
	 * convenio (a credit note's) prices its items as the original did. A copy (the sale passed to another kind of
	 * voucher) also keeps the discount the payer gave on the item, as its convenio keeps its concepts' amounts: the
	 * voucher's total and its cash take it off.
	 */
	@Override
	public Collection<String> copyPropertiesFrom(BasicNodo source) {
		Collection<String> notCopiedProperties = super.copyPropertiesFrom(source);
		notCopiedProperties.addAll(copyPropertiesFrom(source, "descuentoAfiliado", "porcentajeCobertura", "montoTotalCubierto"));
		if (source instanceof ItemConvenio) {
			setPrecioUnitarioBase(((ItemConvenio) source).getPrecioUnitarioBase());
		}
		return notCopiedProperties;
	}

	/**
	 * Si el precio del item del comprobante pasa a ser el precio unitario base de este item.
	 */
	public boolean debeCopiarPrecioDelComprobante() {
		return true;
	}

	public BigDecimal getPorcentajeCobertura() {
		return porcentajeCobertura;
	}

	public void setPorcentajeCobertura(BigDecimal porcentajeCobertura) {
		this.porcentajeCobertura = porcentajeCobertura;
	}

	public BigDecimal getMontoTotalCubierto() {
		return montoTotalCubierto;
	}

	public void setMontoTotalCubierto(BigDecimal montoTotalCubierto) {
		this.montoTotalCubierto = montoTotalCubierto;
	}

	/**
	 * Monto cubierto sin IVA cuando el comprobante detalla IVA (letra A), si no con IVA.
	 */
	public BigDecimal getMontoTotalCubiertoSinIvaPlantilla() {
		if (getDetallarIVAConvenio()) {
			return getMontoSinIvaArredondeado(getMontoTotalCubierto());
		}
		return getMontoTotalCubierto();
	}

	public BigDecimal getPorcentajeDescuento() {
		return porcentajeDescuento;
	}

	public void setPorcentajeDescuento(BigDecimal porcentajeDescuento) {
		this.porcentajeDescuento = porcentajeDescuento;
	}

	public BigDecimal getDescuentoAfiliado() {
		return descuentoAfiliado;
	}

	public void setDescuentoAfiliado(BigDecimal descuentoAfiliado) {
		this.descuentoAfiliado = descuentoAfiliado;
	}

	public BigDecimal getDescuentoAfiliadoSinIva() {
		return getMontoSinIvaArredondeado(getDescuentoAfiliado());
	}

	public BigDecimal getDescuentoAfiliadoCorridaAnterior() {
		return descuentoAfiliadoCorridaAnterior;
	}

	public void setDescuentoAfiliadoCorridaAnterior(BigDecimal descuentoAfiliadoCorridaAnterior) {
		this.descuentoAfiliadoCorridaAnterior = descuentoAfiliadoCorridaAnterior;
	}

	public BigDecimal getDescuentoPrecioBase() {
		return descuentoPrecioBase;
	}

	public void setDescuentoPrecioBase(BigDecimal descuentoPrecioBase) {
		this.descuentoPrecioBase = descuentoPrecioBase;
	}

	/**
	 * Cantidad por precio unitario base, menos el monto cubierto.
	 */
	public BigDecimal getNeto() {
		return getCantidad().multiply(getPrecioUnitarioBase())
				.subtract(BigDecimalUtils.nullValue(getMontoTotalCubierto()));
	}

	public String getCodigoAutorizacion() {
		return codigoAutorizacion;
	}

	public void setCodigoAutorizacion(String codigoAutorizacion) {
		this.codigoAutorizacion = codigoAutorizacion;
	}

	public ContratoConvenio getContratoConvenioAplicado() {
		return contratoConvenioAplicado;
	}

	public void setContratoConvenioAplicado(ContratoConvenio contratoConvenioAplicado) {
		this.contratoConvenioAplicado = contratoConvenioAplicado;
	}

	public boolean isCoberturaPorPorcentaje() {
		return coberturaPorPorcentaje;
	}

	public void setCoberturaPorPorcentaje(boolean coberturaPorPorcentaje) {
		this.coberturaPorPorcentaje = coberturaPorPorcentaje;
	}

	public boolean isDescuentoPorPorcentaje() {
		return descuentoPorPorcentaje;
	}

	public void setDescuentoPorPorcentaje(boolean descuentoPorPorcentaje) {
		this.descuentoPorPorcentaje = descuentoPorPorcentaje;
	}

	/**
	 * Copia de los importes del item, sin el convenio al que pertenece.
	 */
	protected ItemConvenio clonar() {
		ItemConvenio ic = new ItemConvenio();
		ic.setCantidad(this.getCantidad());
		ic.setCodigoExterno(this.getCodigoExterno());
		ic.setPorcentajeCobertura(this.getPorcentajeCobertura());
		ic.setObservacion(this.getObservacion());
		ic.setPrecioCosto(this.getPrecioCosto());
		ic.setMontoTotalCubierto(this.getMontoTotalCubierto());
		ic.setPrecioUnitarioBase(this.getPrecioUnitarioBase());
		ic.setPrescriptoPorGenerico(this.getPrescriptoPorGenerico());
		ic.setProducto(this.getProducto());
		ic.setUnidad(this.getUnidad());
		ic.setDescuentoGeneral(this.getDescuentoGeneral());
		ic.setDescuentoAfiliado(this.getDescuentoAfiliado());
		ic.setDescCoseg1(this.getDescCoseg1());
		ic.setDescCoseg2(this.getDescCoseg2());
		return ic;
	}
}

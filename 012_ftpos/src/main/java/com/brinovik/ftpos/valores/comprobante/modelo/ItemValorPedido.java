/*
 * Holds, for one ItemValor, a set of expected figures and a set of invoiced figures (base, four
 * discounts, two quantities, net and claim amount), together with optional links to an invoice and
 * to a remito Valor. The isFacturado and isRecibido flags are not stored: each one is computed
 * from whether its link is set. All numeric fields are BigDecimal references that start as null,
 * so callers must check for null before doing arithmetic. copyPropertiesFrom copies only a fixed
 * list of named properties through the inherited overload.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.ftweb.gestion.producto.modelo.NodoCondicionProveedor;

import java.math.BigDecimal;
import java.util.Collection;

public class ItemValorPedido extends Basic {

	private static final long serialVersionUID = -6009612746744944244L;
	
	/**
	 * Null until an invoice is linked. isFacturado checks only this reference.
	 */
	private Factura factura;	
	/**
	 * Null until a remito is linked. isRecibido checks only this reference.
	 */
	private Valor remito;	
	//Item Valor Propio
	private ItemValor itemValor;
	private String origen;
	
	// cantidades, descuentos y netos esperados
	private BigDecimal baseFacturada;
	private BigDecimal baseEsperada;
	private BigDecimal descuento1Esperado;
	private BigDecimal descuento2Esperado;
	private BigDecimal descuento3Esperado;
	private BigDecimal descuento4Esperado;	
	private BigDecimal cantidad1Esperado;
	private BigDecimal cantidad2Esperado;

	
	// cantidades, descuentos y netos facturados
	private BigDecimal descuento1Facturado;
	private BigDecimal descuento2Facturado;
	private BigDecimal descuento3Facturado;
	private BigDecimal descuento4Facturado;	
	private BigDecimal cantidad1Facturado;
	private BigDecimal cantidad2Facturado;
	/**
	 * Has no expected counterpart and is left out of the copyPropertiesFrom list.
	 */
	private BigDecimal netoFacturado;	

	private BigDecimal montoReclamo;

	/**
	 * A Boolean wrapper, so it can be null as well as true or false. Unboxing it without a null
	 * check throws.
	 */
	private Boolean reclamaMonto;

	private Boolean condicionManual;

	private BigDecimal pvpFactura;

	// campos de selección
	private BigDecimal faltas;
	
	/**
	 * Not named in copyPropertiesFrom, so it is never copied from another node.
	 */
	private NodoCondicionProveedor condicionProveedor;
	
	

	public BigDecimal getFaltas() {
		return faltas;
	}

	public void setFaltas(BigDecimal faltas) {
		this.faltas = faltas;
	}

	/**
	 * Leaves every field null. Only subclasses and code in the same package can call it.
	 */
	protected ItemValorPedido() {}
	
	/**
	 * Sets only itemValor. The figures, links and flags all start null.
	 */
	public ItemValorPedido(ItemValor itemValor) {
		this.itemValor = itemValor;
	}
	public ItemValor getItemValor() {
		return itemValor;
	}

	public void setItemValor(ItemValor itemValor) {
		this.itemValor = itemValor;
	}

	public void setFactura(Factura factura) {
		this.factura = factura;
	}

	public Factura getFactura() {
		return factura;
	}

	/**
	 * The result depends only on whether an invoice is linked, not on any of the invoiced figures
	 * being filled in.
	 */
	public boolean isFacturado() {
		if (factura != null) {
			return true;
		}
		return false;
	}

	public void setRemito(Valor remito) {
		this.remito = remito;
	}

	public Valor getRemito() {
		return remito;
	}
	
	/**
	 * Works like isFacturado but checks the remito link.
	 */
	public boolean isRecibido() {
		if (remito != null) {
			return true;
		}
		return false;
	}

	public void setOrigen(String origen) {
		this.origen = origen;
	}

	public String getOrigen() {
		return origen;
	}

	public BigDecimal getBaseFacturada() {
		return baseFacturada;
	}

	public void setBaseFacturada(BigDecimal baseFacturada) {
		this.baseFacturada = baseFacturada;
	}

	public BigDecimal getDescuento1Esperado() {
		return descuento1Esperado;
	}

	public void setDescuento1Esperado(BigDecimal descuento1Esperado) {
		this.descuento1Esperado = descuento1Esperado;
	}

	public BigDecimal getDescuento2Esperado() {
		return descuento2Esperado;
	}

	public void setDescuento2Esperado(BigDecimal descuento2Esperado) {
		this.descuento2Esperado = descuento2Esperado;
	}

	public BigDecimal getDescuento3Esperado() {
		return descuento3Esperado;
	}

	public void setDescuento3Esperado(BigDecimal descuento3Esperado) {
		this.descuento3Esperado = descuento3Esperado;
	}

	public BigDecimal getDescuento4Esperado() {
		return descuento4Esperado;
	}

	public void setDescuento4Esperado(BigDecimal descuento4Esperado) {
		this.descuento4Esperado = descuento4Esperado;
	}

	public BigDecimal getCantidad1Esperado() {
		return cantidad1Esperado;
	}

	public void setCantidad1Esperado(BigDecimal cantidad1Esperado) {
		this.cantidad1Esperado = cantidad1Esperado;
	}

	public BigDecimal getCantidad2Esperado() {
		return cantidad2Esperado;
	}

	public void setCantidad2Esperado(BigDecimal cantidad2Esperado) {
		this.cantidad2Esperado = cantidad2Esperado;
	}

	public BigDecimal getDescuento1Facturado() {
		return descuento1Facturado;
	}

	public void setDescuento1Facturado(BigDecimal descuento1Facturado) {
		this.descuento1Facturado = descuento1Facturado;
	}

	public BigDecimal getDescuento2Facturado() {
		return descuento2Facturado;
	}

	public void setDescuento2Facturado(BigDecimal descuento2Facturado) {
		this.descuento2Facturado = descuento2Facturado;
	}

	public BigDecimal getDescuento3Facturado() {
		return descuento3Facturado;
	}

	public void setDescuento3Facturado(BigDecimal descuento3Facturado) {
		this.descuento3Facturado = descuento3Facturado;
	}

	public BigDecimal getDescuento4Facturado() {
		return descuento4Facturado;
	}

	public void setDescuento4Facturado(BigDecimal descuento4Facturado) {
		this.descuento4Facturado = descuento4Facturado;
	}

	public BigDecimal getCantidad1Facturado() {
		return cantidad1Facturado;
	}

	public void setCantidad1Facturado(BigDecimal cantidad1Facturado) {
		this.cantidad1Facturado = cantidad1Facturado;
	}

	public BigDecimal getCantidad2Facturado() {
		return cantidad2Facturado;
	}

	public void setCantidad2Facturado(BigDecimal cantidad2Facturado) {
		this.cantidad2Facturado = cantidad2Facturado;
	}

	public BigDecimal getNetoFacturado() {
		return netoFacturado;
	}

	public void setNetoFacturado(BigDecimal netoFacturado) {
		this.netoFacturado = netoFacturado;
	}

	public BigDecimal getMontoReclamo() {
		return montoReclamo;
	}

	public void setMontoReclamo(BigDecimal montoReclamo) {
		this.montoReclamo = montoReclamo;
	}

	public Boolean getReclamaMonto() {
		return reclamaMonto;
	}

	public void setReclamaMonto(Boolean reclamaMonto) {
		this.reclamaMonto = reclamaMonto;
	}

	public BigDecimal getPvpFactura() {
		return pvpFactura;
	}

	public void setPvpFactura(BigDecimal pvpFactura) {
		this.pvpFactura = pvpFactura;
	}

	public NodoCondicionProveedor getCondicionProveedor() {
		return condicionProveedor;
	}

	public void setCondicionProveedor(NodoCondicionProveedor condicionProveedor) {
		this.condicionProveedor = condicionProveedor;
	}

	public Boolean getCondicionManual() {
		return condicionManual;
	}

	public void setCondicionManual(Boolean condicionManual) {
		this.condicionManual = condicionManual;
	}

	public BigDecimal getBaseEsperada() {
		return baseEsperada;
	}

	public void setBaseEsperada(BigDecimal baseEsperada) {
		this.baseEsperada = baseEsperada;
	}

	/**
	 * Passes a fixed array of property names to the inherited overload and returns that overload's
	 * not-copied collection. factura, remito, itemValor, netoFacturado, montoReclamo, faltas and
	 * condicionProveedor are missing from the array. The names are plain strings, so a renamed or
	 * new field must be updated here by hand, and the compiler will not catch a mismatch.
	 */
	public Collection<String> copyPropertiesFrom(BasicNodo source) {
		Collection<String> notCopiedProperties = copyPropertiesFrom(
				source,
				new String[] { "origen", "baseFacturada", "baseEsperada", "descuento1Esperado", "descuento2Esperado",
						"descuento3Esperado","descuento4Esperado", "cantidad1Esperado", "cantidad2Esperado",
						"descuento1Facturado", "descuento2Facturado",
						"descuento3Facturado","descuento4Facturado", 
						"cantidad1Facturado",  "cantidad2Facturado",
						"reclamaMonto", "condicionManual", "pvpFactura"
				});
		return notCopiedProperties;
	}

}

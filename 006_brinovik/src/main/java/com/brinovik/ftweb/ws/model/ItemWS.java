/*
 * Holds one invoice line as a mutable bean: identifying codes, description, quantity, unit price,
 * discount, VAT and line amounts, plus enums for item kind, unit of measure and VAT condition.
 * Amounts are only stored, never computed here. equals and hashCode cover every field except
 * descripcion, so two lines that differ only in their text compare equal. clone builds the copy
 * through the full constructor.
 */
package com.brinovik.ftweb.ws.model;

import com.brinovik.common.utils.BigDecimalUtils;

import java.math.BigDecimal;
import java.util.Objects;

public class ItemWS implements Cloneable {

	public static enum TipoItemEnum {
		PRODUCTO,
		SERVICIO
	}

	public static enum UnidadMedidaEnum {
		KILOGRAMOS,
		METROS,
		UNIDADES
	}

	public static enum CondicionIvaEnum {
		NO_GRAVADO,
		EXENTO,
		IVA_0,
		IVA_10_5,
		IVA_21,
		IVA_27,
		IVA_5,
		IVA_2_5
	}

	/**
	 * A primitive int, so it is zero when the protected constructor is used, while every other
	 * field starts as null.
	 */
	private int unidadesMtx;
	private String codigoMtx;
	private String codigo;
	private String descripcion;
	private BigDecimal cantidad;
	private BigDecimal precioUnitario;
	private BigDecimal importeBonificacion;
	private BigDecimal importeIVA;
	private BigDecimal importeItem;
	private UnidadMedidaEnum unidadMedida;
	private CondicionIvaEnum condicionIva;
	private TipoItemEnum tipoItem;

	protected ItemWS() {
	}

	/**
	 * Stores each argument as given, with no null checks and no rounding; String and BigDecimal
	 * are immutable, so sharing the caller's references cannot let later changes leak in.
	 */
	public ItemWS(int unidadesMtx, String codigoMtx, String codigo, String descripcion,
	              BigDecimal cantidad, BigDecimal precioUnitario, BigDecimal importeBonificacion,
	              BigDecimal importeIVA, BigDecimal importeItem,
	              UnidadMedidaEnum unidadMedida, CondicionIvaEnum condicionIva, TipoItemEnum tipoItem) {
		this.unidadesMtx = unidadesMtx;
		this.codigoMtx = codigoMtx;
		this.codigo = codigo;
		this.descripcion = descripcion;
		this.cantidad = cantidad;
		this.precioUnitario = precioUnitario;
		this.importeBonificacion = importeBonificacion;
		this.importeIVA = importeIVA;
		this.importeItem = importeItem;
		this.unidadMedida = unidadMedida;
		this.condicionIva = condicionIva;
		this.tipoItem = tipoItem;
	}

	public int getUnidadesMtx() {
		return unidadesMtx;
	}

	public void setUnidadesMtx(int unidadesMtx) {
		this.unidadesMtx = unidadesMtx;
	}

	public String getCodigoMtx() {
		return codigoMtx;
	}

	public void setCodigoMtx(String codigoMtx) {
		this.codigoMtx = codigoMtx;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public BigDecimal getCantidad() {
		return cantidad;
	}

	public void setCantidad(BigDecimal cantidad) {
		this.cantidad = cantidad;
	}

	public BigDecimal getPrecioUnitario() {
		return precioUnitario;
	}

	public void setPrecioUnitario(BigDecimal precioUnitario) {
		this.precioUnitario = precioUnitario;
	}

	public BigDecimal getImporteBonificacion() {
		return importeBonificacion;
	}

	public void setImporteBonificacion(BigDecimal importeBonificacion) {
		this.importeBonificacion = importeBonificacion;
	}

	public BigDecimal getImporteIVA() {
		return importeIVA;
	}

	public void setImporteIVA(BigDecimal importeIVA) {
		this.importeIVA = importeIVA;
	}

	public BigDecimal getImporteItem() {
		return importeItem;
	}

	public void setImporteItem(BigDecimal importeItem) {
		this.importeItem = importeItem;
	}

	public UnidadMedidaEnum getUnidadMedida() {
		return unidadMedida;
	}

	public void setUnidadMedida(UnidadMedidaEnum unidadMedida) {
		this.unidadMedida = unidadMedida;
	}

	public CondicionIvaEnum getCondicionIva() {
		return condicionIva;
	}

	public void setCondicionIva(CondicionIvaEnum condicionIva) {
		this.condicionIva = condicionIva;
	}

	public TipoItemEnum getTipoItem() {
		return tipoItem;
	}

	public void setTipoItem(TipoItemEnum tipoItem) {
		this.tipoItem = tipoItem;
	}
	
	/**
	 * Returns false when tipoItem is null, because the constant is the receiver of equals;
	 * isServicio behaves the same way.
	 */
	public boolean isProducto() {
		return TipoItemEnum.PRODUCTO.equals(tipoItem);
	}
	
	public boolean isServicio() {
		return TipoItemEnum.SERVICIO.equals(tipoItem);
	}

	/**
	 * Null fields print as the word null; for example, 2 units at 10.00 with a 0 discount read
	 * Item PRODUCTO IVA_21 [2 x Tornillo $10.00 - Dto $0 = $20.00 IVA $ 4.20].
	 */
	@Override
	public String toString() {
		return new StringBuilder("Item ")
			.append(tipoItem).append(" ")
			.append(condicionIva).append(" [")
			.append(cantidad).append(" x ")
			.append(descripcion).append(" $")
			.append(precioUnitario).append(" - Dto $")
			.append(importeBonificacion).append(" = $")
			.append(importeItem)
			.append(" IVA $ ")
			.append(importeIVA)
			.append("]").toString();
	}

	/**
	 * The four amounts are hashed through doubleValue, so values that differ only in scale, such
	 * as 10.0 and 10.00, hash alike. cantidad is hashed as a BigDecimal, whose hash does depend on
	 * scale.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(cantidad, codigo, codigoMtx, condicionIva,
		                    importeBonificacion != null ? importeBonificacion.doubleValue() : null,
				            importeIVA != null ? importeIVA.doubleValue() : null,
		                    importeItem != null ? importeItem.doubleValue() : null,
		                    precioUnitario != null ? precioUnitario.doubleValue() : null,
		                    tipoItem, unidadMedida, unidadesMtx);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ItemWS other = (ItemWS) obj;
		// Any field added to or removed from this chain must be changed in hashCode too, so that
		// equal items keep equal hashes. cantidad goes through BigDecimal.equals, so 1 and 1.0 are
		// unequal there, while the four amounts are compared by BigDecimalUtils.
		if (Objects.equals(cantidad, other.cantidad)
		    && Objects.equals(codigo, other.codigo)
		    && Objects.equals(codigoMtx, other.codigoMtx)
		    && condicionIva == other.condicionIva
		    && BigDecimalUtils.equals(importeBonificacion, other.importeBonificacion)
		    && BigDecimalUtils.equals(importeIVA, other.importeIVA)
		    && BigDecimalUtils.equals(importeItem, other.importeItem)
		    && BigDecimalUtils.equals(precioUnitario, other.precioUnitario)
		    && tipoItem == other.tipoItem
		    && unidadMedida == other.unidadMedida
		    && unidadesMtx == other.unidadesMtx)
			return true;
		return false;
	}

	/**
	 * Copies through the constructor rather than super.clone, so no CloneNotSupportedException can
	 * arise. Sharing the fields is enough, since they are immutable types or enums.
	 */
	@Override
	public ItemWS clone() {
		return new ItemWS(unidadesMtx, codigoMtx, codigo, descripcion,
		                  cantidad, precioUnitario, importeBonificacion,
		                  importeIVA, importeItem,
		                  unidadMedida, condicionIva, tipoItem);
	}
}

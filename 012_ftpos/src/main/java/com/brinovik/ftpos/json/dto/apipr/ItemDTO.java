/*
 * Maps one invoice line of the central API's JSON onto Java fields. Jackson matches the Spanish
 * keys named in each @JsonProperty to the private fields. Amounts are BigDecimal, so decimal
 * values are read without binary rounding.
 */
package com.brinovik.ftpos.json.dto.apipr;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.List;

/**
 * One line of "arrayItems" in the invoice detail.
 */
public class ItemDTO {

	@JsonProperty("item_id")
	private Long itemId;

	@JsonProperty("producto_id")
	private Long productId;

	@JsonProperty("codigo_barra")
	private String barCode;

	@JsonProperty("descripcion")
	private String description;

	/**
	 * This is an Integer, so a missing "unidades" key leaves it null rather than 0.
	 */
	@JsonProperty("unidades")
	private Integer units;

	@JsonProperty("pvp_unitario")
	private BigDecimal unitaryPvp;

	@JsonProperty("bruto")
	private BigDecimal gross;

	@JsonProperty("descuento")
	private BigDecimal discount;

	@JsonProperty("neto")
	private BigDecimal net;

	@JsonProperty("total")
	private BigDecimal total;

	/**
	 * These taxes belong to this line alone and use the same TaxDTO shape as the invoice-wide list
	 * in TotalDTO.
	 */
	@JsonProperty("arrayImpuestos")
	private List<TaxDTO> taxes;

	/**
	 * Only description and units have setters. Every other field is filled by Jackson when the
	 * line is read.
	 */
	public Long getItemId() {
		return itemId;
	}

	public Long getProductId() {
		return productId;
	}

	public String getBarCode() {
		return barCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getUnits() {
		return units;
	}

	public void setUnits(Integer units) {
		this.units = units;
	}

	public BigDecimal getUnitaryPvp() {
		return unitaryPvp;
	}

	public BigDecimal getGross() {
		return gross;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public BigDecimal getNet() {
		return net;
	}

	public BigDecimal getTotal() {
		return total;
	}

	public List<TaxDTO> getTaxes() {
		return taxes;
	}
}

package com.brinovik.ftpos.json.dto;

import com.brinovik.ftpos.valores.modelo.ItemValor;

/**
 * Monetized item with its product and VAT rate.
 */
public class ValueItemDTO extends MonetizedItemDTO{
	
	SimpleProductDTO product;
	VATRateDTO vatRate;
	
	protected ValueItemDTO() {
		super();
	}
	
	public ValueItemDTO(ItemValor valueItemModel) {
		super(valueItemModel);
		// The product is always wrapped, whereas the VAT rate is optional.
		this.product = new SimpleProductDTO(valueItemModel.getProducto());
		// Null when the item has no rate.
		this.vatRate = valueItemModel.getTipoAlicuotaIva() != null ? new VATRateDTO(valueItemModel.getTipoAlicuotaIva()) : null;
	}

	/**
	 * @return the product
	 */
	public SimpleProductDTO getProduct() {
		return product;
	}

	/**
	 * @param product the product to set
	 */
	protected void setProduct(SimpleProductDTO product) {
		this.product = product;
	}

	/**
	 * @return the vatRate
	 */
	public VATRateDTO getVatRate() {
		return vatRate;
	}

	/**
	 * @param vatRate the vatRate to set
	 */
	protected void setVatRate(VATRateDTO vatRate) {
		this.vatRate = vatRate;
	}
	
}

/*
 * Immutable holder for one invoice: numbering, date and time, price list, customer, product lines,
 * payments, discounts, IVA entries and totals. Jackson writes each field under the capitalized key
 * on it. All amounts and percentages are carried as strings, so no arithmetic or format check
 * happens here. Keeping the lines, discounts and totals consistent is up to whoever builds the
 * object.
 */
package com.brinovik.softwareexpress.sitef.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class InvoiceDTO {
	@JsonProperty("InvoiceNumber")
	private final InvoiceNumberDTO invoiceNumber;
	@JsonProperty("Date")
	private final String date;
	@JsonProperty("Time")
	private final String time;
	@JsonProperty("PriceList")
	private final String priceList;
	@JsonProperty("Customer")
	private final CustomerDTO customer;
	@JsonProperty("Products")
	private final List<ProductDTO> products;
	@JsonProperty("PaymentValues")
	private final List<PaymentValueDTO> paymentValues;
	@JsonProperty("SubTotal")
	private final String subTotal;
	@JsonProperty("DiscountPercentage")
	private final String discountPercentage;
	@JsonProperty("DiscountAmount")
	private final String discountAmount;
	/**
	 * Written under the single key IVA even though it holds a list, so the JSON value is an array
	 * of Percentage/Amount objects.
	 */
	@JsonProperty("IVA")
	private final List<IvaDTO> ivas;
	@JsonProperty("OtherTaxes")
	private final String otherTaxes;
	@JsonProperty("AmountTotal")
	private final String amountTotal;

	/**
	 * Parameters map by position to the fields in declaration order. The three lists are stored by
	 * reference, so later changes by the caller show up in what is serialized. A null passed in is
	 * kept as null.
	 */
	public InvoiceDTO(InvoiceNumberDTO invoiceNumber, String date, String time, String priceList, CustomerDTO customer,
									List<ProductDTO> products, List<PaymentValueDTO> paymentValues, String subTotal, String discountPercentage,
									String discountAmount, List<IvaDTO> ivas, String otherTaxes, String amountTotal) {
		this.invoiceNumber = invoiceNumber;
		this.date = date;
		this.time = time;
		this.priceList = priceList;
		this.customer = customer;
		this.products = products;
		this.paymentValues = paymentValues;
		this.subTotal = subTotal;
		this.discountPercentage = discountPercentage;
		this.discountAmount = discountAmount;
		this.ivas = ivas;
		this.otherTaxes = otherTaxes;
		this.amountTotal = amountTotal;
	}

	public InvoiceNumberDTO getInvoiceNumber() {
		return invoiceNumber;
	}

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}

	public String getPriceList() {
		return priceList;
	}

	public CustomerDTO getCustomer() {
		return customer;
	}

	public List<ProductDTO> getProducts() {
		return products;
	}

	public List<PaymentValueDTO> getPaymentValues() {
		return paymentValues;
	}

	public String getSubTotal() {
		return subTotal;
	}

	public String getDiscountPercentage() {
		return discountPercentage;
	}

	public String getDiscountAmount() {
		return discountAmount;
	}

	public List<IvaDTO> getIvas() {
		return ivas;
	}

	public String getOtherTaxes() {
		return otherTaxes;
	}

	public String getAmountTotal() {
		return amountTotal;
	}
}

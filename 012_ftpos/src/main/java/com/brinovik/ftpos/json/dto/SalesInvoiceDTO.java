/*
 * Extends the invoice DTO with a customer summary built from a Factura. Both mapping constructors
 * pick the customer source in the same order: first the Cliente passed in, then the invoice's own
 * client, then its commercial entity. Equality and hash code add the customer to whatever the
 * parent already compares.
 */
package com.brinovik.ftpos.json.dto;

import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;

import java.util.Objects;

public class SalesInvoiceDTO extends InvoiceDTO {

	SimpleCustomerDTO customer;

	public SalesInvoiceDTO() {
		super();
	}

	/**
	 * Shortcut with no explicit client and concepts off, so the customer always comes from the
	 * invoice itself.
	 */
	public SalesInvoiceDTO(Factura invoice) {
		this(invoice, null, false);
	}

	/**
	 * Example: with client null and an invoice whose getCliente() is also null, the customer is
	 * built from getEntidadComercial(), which fills VAT data but leaves surname and document
	 * fields null.
	 */
	public SalesInvoiceDTO(Factura invoice, Cliente client, boolean includeConcepts) {
		super(invoice, includeConcepts);
		var invoiceClient = client;
		if (client == null) {
			invoiceClient = invoice.getCliente();
		}
		if (invoiceClient != null) {
			customer = new SimpleCustomerDTO(invoiceClient);
		} else {
			customer = new SimpleCustomerDTO(invoice.getEntidadComercial());
		}
	}
	
	/**
	 * Same customer rule as the three-argument constructor; only the parent call differs,
	 * receiving both flags.
	 */
	public SalesInvoiceDTO(Factura invoice, Cliente client, boolean includeItems, boolean includeConcepts) {
		super(invoice, includeConcepts, includeItems);
		var invoiceClient = client;
		if (client == null) {
			invoiceClient = invoice.getCliente();
		}
		if (invoiceClient != null) {
			customer = new SimpleCustomerDTO(invoiceClient);
		} else {
			customer = new SimpleCustomerDTO(invoice.getEntidadComercial());
		}
	}

	/**
	 * @return the customer
	 */
	public SimpleCustomerDTO getCustomer() {
		return customer;
	}

	/**
	 * @param customer the customer to set
	 */
	public void setCustomer(SimpleCustomerDTO customer) {
		this.customer = customer;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Objects.hash of one field gives 31 plus that field's hash, or 31 when customer is null.
		result = prime * result + Objects.hash(customer);
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		SalesInvoiceDTO other = (SalesInvoiceDTO) obj;
		return Objects.equals(customer, other.customer);
	}
}

/*
 * Turns an invoice model into a JSON-ready invoice, on top of the shared value fields that
 * ValueDTO fills from the same model. The invoice constructors copy the letter, the coding used as
 * source voucher number, and an emission center summary. When a cancellation code is present they
 * also build a cancellation with its looked-up description. The three-argument form can attach
 * line items as well. No constructor here fills address, phone or the period dates; they are set
 * only through setters.
 */
package com.brinovik.ftpos.json.dto;

import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.FacturaVenta;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;

import java.util.Calendar;
import java.util.Collection;
import java.util.stream.Collectors;

public class InvoiceDTO extends ValueDTO {

	String letter;
	AddressDTO address;
	PhoneDTO phone;
	SimpleEmissionCenterDTO emissionCenter;
	String sourceVoucherNumber;
	Calendar periodDateFrom;
	Calendar periodDateTo;
	CancellationDTO cancellation;
	Collection<InvoiceItemDTO> items;

	public InvoiceDTO() {
		super();
	}

	/**
	 * Defaults to no concepts and, through the two-argument form, to no items.
	 */
	public InvoiceDTO(Factura invoice) {
		this(invoice, false);
	}

	/**
	 * Takes any Valor, so only the ValueDTO fields are filled and every invoice-specific field
	 * stays null.
	 */
	public InvoiceDTO(Valor value, boolean includeConcepts) {
		super(value, includeConcepts);
	}

	public InvoiceDTO(Factura invoice, boolean includeConcepts) {
		super(invoice, includeConcepts);
		this.letter = invoice.getLetraFactura();
		EntidadThin invoiceEmissionCenter = invoice.getCentroEmision();
		// An invoice without an emission center leaves emissionCenter null instead of calling
		// getters on a missing center.
		if (invoiceEmissionCenter != null) {
			this.emissionCenter = new SimpleEmissionCenterDTO(invoiceEmissionCenter.getId(),
					invoiceEmissionCenter.getCodigo(), invoiceEmissionCenter.getNombre(),
					invoiceEmissionCenter.getNombreCorto(), invoiceEmissionCenter.getTipoEntidad());
		}
		this.sourceVoucherNumber = invoice.getCodificacion();
		// A null code and an empty code both mean not cancelled, and cancellation then stays null.
		if (invoice.getAnulacion() != null && !invoice.getAnulacion().isEmpty()) {
			this.cancellation = new CancellationDTO(invoice.getAnulacion(), Factura.ANULACION.get(invoice.getAnulacion()));
		}
	}

	/**
	 * Repeats the two-argument constructor's copying step for step, so any change to one must be
	 * mirrored in the other.
	 */
	public InvoiceDTO(Factura invoice, boolean includeConcepts, boolean includeItems) {
		super(invoice, includeConcepts);
		this.letter = invoice.getLetraFactura();
		EntidadThin invoiceEmissionCenter = invoice.getCentroEmision();
		if (invoiceEmissionCenter != null) {
			this.emissionCenter = new SimpleEmissionCenterDTO(invoiceEmissionCenter.getId(),
					invoiceEmissionCenter.getCodigo(), invoiceEmissionCenter.getNombre(),
					invoiceEmissionCenter.getNombreCorto(), invoiceEmissionCenter.getTipoEntidad());
		}
		this.sourceVoucherNumber = invoice.getCodificacion();
		if (invoice.getAnulacion() != null && !invoice.getAnulacion().isEmpty()) {
			this.cancellation = new CancellationDTO(invoice.getAnulacion(), Factura.ANULACION.get(invoice.getAnulacion()));
		}
		// Items stay null unless they are requested and the generic value-item collection exists.
		// The check is on that collection even for sale invoices, whose items come from a
		// different getter.
		if (includeItems && invoice.getItemsValor() != null) {
			// Sale invoices map their sale items, so each InvoiceItemDTO also gets its total
			// discount. Other invoices map plain value items, which leaves that discount null.
			if (invoice instanceof FacturaVenta) {
				FacturaVenta invoiceSale = (FacturaVenta) invoice;
				this.items = invoiceSale.getItemsFacturaVenta().stream().map(InvoiceItemDTO::new)
						.collect(Collectors.toList());
			} else {
				this.items = invoice.getItemsValor().stream()
						.map(valor -> new InvoiceItemDTO((ItemValor) valor))
						.collect(Collectors.toList());
			}
		}
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public AddressDTO getAddress() {
		return address;
	}

	public void setAddress(AddressDTO address) {
		this.address = address;
	}

	public PhoneDTO getPhone() {
		return phone;
	}

	public void setPhone(PhoneDTO phone) {
		this.phone = phone;
	}

	public String getSourceVoucherNumber() {
		return sourceVoucherNumber;
	}

	public void setSourceVoucherNumber(String sourceVoucherNumber) {
		this.sourceVoucherNumber = sourceVoucherNumber;
	}

	public Calendar getPeriodDateFrom() {
		return periodDateFrom;
	}

	public void setPeriodDateFrom(Calendar periodDateFrom) {
		this.periodDateFrom = periodDateFrom;
	}

	public Calendar getPeriodDateTo() {
		return periodDateTo;
	}

	public void setPeriodDateTo(Calendar periodDateTo) {
		this.periodDateTo = periodDateTo;
	}

	public SimpleEmissionCenterDTO getEmissionCenter() {
		return emissionCenter;
	}

	public void setEmissionCenter(SimpleEmissionCenterDTO emissionCenter) {
		this.emissionCenter = emissionCenter;
	}

	public CancellationDTO getCancellation() {
		return cancellation;
	}

	/**
	 * Protected, so callers outside the package and its subclasses get a cancellation only through
	 * the constructors.
	 */
	protected void setCancellation(CancellationDTO cancellation) {
		this.cancellation = cancellation;
	}

	public Collection<InvoiceItemDTO> getItems() {
		return items;
	}

	public void setItems(Collection<InvoiceItemDTO> items) {
		this.items = items;
	}
}

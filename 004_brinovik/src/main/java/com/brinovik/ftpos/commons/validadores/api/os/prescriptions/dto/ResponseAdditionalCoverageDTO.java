/*
 * Response variant of an additional coverage. The parent constructor maps the coverage, then a
 * `ResponsePrescriptionDTO` is built from the coverage's prescription header and detail, and the
 * trimmed reference number is stored.
 */
package com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto;

import com.brinovik.ft.adesfa.modelo.CoberturaAdicional;

import org.apache.commons.lang.StringUtils;

public class ResponseAdditionalCoverageDTO extends AdditionalCoverageDTO {

	private String responseReferenceNumber;

	/**
	 * Hides the inherited prescription; the overriding getter returns this one.
	 */
	private ResponsePrescriptionDTO prescription;

	public ResponseAdditionalCoverageDTO() {
	}

	public ResponseAdditionalCoverageDTO(CoberturaAdicional ac) {
		super(ac);
		setPrescription(new ResponsePrescriptionDTO(ac.getEncabezadoReceta(), ac.getDetalleReceta()));
		setResponseReferenceNumber(ac.getNroReferencia());
	}

	/**
	 * Test constructor: sets only the sample prescription, with every other field null.
	 */
	public ResponseAdditionalCoverageDTO(boolean test) {
		prescription = new ResponsePrescriptionDTO(test);
	}

	@Override
	public ResponsePrescriptionDTO getPrescription() {
		return prescription;
	}

	public void setPrescription(ResponsePrescriptionDTO responsePrescription) {
		this.prescription = responsePrescription;
	}

	public String getResponseReferenceNumber() {
		return responseReferenceNumber;
	}

	protected void setResponseReferenceNumber(String responseReferenceNumber) {
		this.responseReferenceNumber = StringUtils.trim(responseReferenceNumber);
	}
}

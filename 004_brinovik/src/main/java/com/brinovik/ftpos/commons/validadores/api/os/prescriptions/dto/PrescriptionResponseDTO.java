/*
 * Response counterpart of the request DTO; the `Mensaje` constructor first runs the parent's
 * `fillRequest`, then reads the response parts. Those parts are the coverages, mapped to response
 * variants, the cancellation reference, and the code, message and detail from the header's
 * response block. It also builds a response prescription when a prescription header exists. Its
 * own `prescription` and coverage fields hide the inherited ones, and the getters return these.
 * `ok` starts true; only the validating constructor and the error constructor change it.
 */
package com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.Respuesta;
import com.brinovik.ft.adesfa.modelo.CoberturaAdicional;
import com.brinovik.ftpos.commons.validadores.api.os.dto.IApiOsResponseDTO;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

public class PrescriptionResponseDTO extends PrescriptionRequestDTO implements IApiOsResponseDTO {

	/**
	 * `ok` and `externalResponse` are left out of the JSON by Jackson.
	 */
	@JsonIgnore
	public boolean ok = true;

	@JsonIgnore
	public Object externalResponse;

	private String cancellationReferenceNumber;

	private String responseCode;

	private String responseMessage;

	private String responseDetail;

	/**
	 * Hides the inherited field; `getPrescription` returns this one, not the object `fillRequest`
	 * built.
	 */
	private ResponsePrescriptionDTO prescription;

	private List<PrescriptionSearchDTO> prescriptionRequest;

	private List<RxReferenceDTO> rxReference;

	/**
	 * Serialised under the name "additionalCoverages".
	 */
	@JsonProperty("additionalCoverages")
	private List<ResponseAdditionalCoverageDTO> additionalCoveragesResponse;

	public PrescriptionResponseDTO() {

	}

	public PrescriptionResponseDTO(Mensaje adesfaMessage) {
		super(adesfaMessage);

		List<CoberturaAdicional> acList = adesfaMessage.getCoberturasAdicionales();

		if (acList != null) {
			setAdditionalCoveragesResponse(acList.stream()
					.map(ac -> new ResponseAdditionalCoverageDTO(ac))
					.collect(Collectors.toList()));
		}


		EncabezadoMensaje header = adesfaMessage.getEncabezadoMensaje();

		// A null header gives a null cancellation reference.
		setCancellationReferenceNumber(header != null ? header.getNroReferenciaCancel() : null);

		// The setters trim each value, and null stays null.
		if (header != null) {
			Respuesta rta = header.getRta();

			setResponseCode(rta.getCodRtaGeneral());

			setResponseMessage(rta.getDescripcion());

			setResponseDetail(rta.getMensaje());
		}

		// Left null when there is no prescription header, unlike the parent, which stores an empty
		// prescription in that case.
		ResponsePrescriptionDTO rtaPresc = adesfaMessage.getEncabezadoReceta() != null
				? new ResponsePrescriptionDTO(adesfaMessage)
				: null;
		setPrescription(rtaPresc);
	}

	/**
	 * The boolean is never read; it only selects this constructor. `responseCode` is already
	 * trimmed, so " 0 " gives `ok` true, while "5" or null gives false.
	 */
	public PrescriptionResponseDTO(Mensaje adesfaMessage, boolean validate) {
		this(adesfaMessage);
		this.ok = "0".equals(responseCode);
	}

	/**
	 * Error response built without a message. `ok` is false, the inherited fields stay null, and
	 * the three texts are stored as given, without trimming.
	 */
	public PrescriptionResponseDTO(String responseCode,
			String responseMessage,
			String responseDetail,
			Object externalResponse) {

		ok = false;

		this.responseCode = responseCode;
		this.responseMessage = responseMessage;
		this.responseDetail = responseDetail;
		this.externalResponse = externalResponse;

	}

	/**
	 * Sample instance: the parent's samples plus one sample response prescription and a
	 * one-element coverage list.
	 */
	public PrescriptionResponseDTO(boolean test) {
		super(test);
		prescription = new ResponsePrescriptionDTO(true);
		ResponseAdditionalCoverageDTO add = new ResponseAdditionalCoverageDTO(true);
		additionalCoveragesResponse = Arrays.asList(add);
	}

	@Override
	public ResponsePrescriptionDTO getPrescription() {
		return prescription;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = StringUtils.trim(responseCode);
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	@Override
	public void setResponseMessage(String responseMessage) {
		this.responseMessage = StringUtils.trim(responseMessage);
	}

	public String getResponseDetail() {
		return responseDetail;
	}

	public void setResponseDetail(String responseDetail) {
		this.responseDetail = StringUtils.trim(responseDetail);
	}

	protected void setPrescription(ResponsePrescriptionDTO prescription) {
		this.prescription = prescription;
	}

	/**
	 * Jackson takes the "additionalCoverages" property from this getter.
	 */
	@JsonProperty("additionalCoverages")
	public List<ResponseAdditionalCoverageDTO> getAdditionalCoveragesResponse() {
		return additionalCoveragesResponse;
	}

	protected void setAdditionalCoveragesResponse(List<ResponseAdditionalCoverageDTO> additionalCoveragesResponse) {
		this.additionalCoveragesResponse = additionalCoveragesResponse;
	}

	public String getCancellationReferenceNumber() {
		return cancellationReferenceNumber;
	}

	protected void setCancellationReferenceNumber(String responseCancellationReferenceNumber) {
		this.cancellationReferenceNumber = StringUtils.trim(responseCancellationReferenceNumber);
	}

	public List<PrescriptionSearchDTO> getPrescriptionRequest() {
		return prescriptionRequest;
	}

	public void setPrescriptionRequest(List<PrescriptionSearchDTO> prescriptionRequest) {
		this.prescriptionRequest = prescriptionRequest;
	}

	public List<RxReferenceDTO> getRxReference() {
		return rxReference;
	}

	public void setRxReference(List<RxReferenceDTO> rxReference) {
		this.rxReference = rxReference;
	}

}

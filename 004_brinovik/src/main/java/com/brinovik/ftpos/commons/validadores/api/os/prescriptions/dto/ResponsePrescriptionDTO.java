/*
 * Turns a prescription header (Receta) and its ItemReceta lines into a response object layered on
 * PrescriptionDTO. The header goes to the parent constructor. Each line becomes a
 * ResponsePrescriptionItemDTO, and each Linea in the header's additional answers becomes a
 * ResponseDetails code and message pair. When a source is absent, the matching list is left null
 * rather than empty. The other string fields are filled only through protected setters, so they
 * are set after construction by subclasses or same-package code.
 */
package com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.brinovik.ft.adesfa.DetalleReceta;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ft.adesfa.modelo.Linea;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

public class ResponsePrescriptionDTO extends PrescriptionDTO{

	private String responseCancellationReferenceNumber;
	/**
	 * Serialized under the JSON name "items"; the annotation is repeated on the getter so the
	 * field and the accessor map to the same name.
	 */
	@JsonProperty(value = "items")
	private List<ResponsePrescriptionItemDTO> itemsResponse;
	/**
	 * Unlike the other fields this one has package access, so same-package code can read and
	 * assign it directly.
	 */
	List<ResponseDetails> responseDetails;
	private String requiresReceiverData;
	private String requiresPhysicalPresentation;

	public ResponsePrescriptionDTO() {
		super();
	}

	public ResponsePrescriptionDTO(Mensaje adesfaMessage) {
		// The header goes to the parent with no null check here; only the additional-answer
		// mapping below is guarded against a null header.
		super(adesfaMessage.getEncabezadoReceta());
		if (adesfaMessage.getDetalleReceta() != null) {
			this.itemsResponse = this.setItemsResponseDetail(adesfaMessage.getDetalleReceta().getItems());
		}
		Receta prescHeader = adesfaMessage.getEncabezadoReceta();
		if (prescHeader != null) {
			this.responseDetails = this.setAdditonalResponseDetails(prescHeader);
		}
	}

	public ResponsePrescriptionDTO(Receta prescription, DetalleReceta prescriptionDetail) {
		// A null detail becomes a null item list, which leaves itemsResponse null.
		this(prescription, prescriptionDetail != null ? prescriptionDetail.getItems() : null);
	}
	public ResponsePrescriptionDTO(Receta prescription, List<ItemReceta> prescriptionDetail) {
		super(prescription);
		this.itemsResponse = this.setItemsResponseDetail(prescriptionDetail);
		if (prescription != null) {
			this.responseDetails = this.setAdditonalResponseDetails(prescription);
		}
	}

	/**
	 * Maps each Linea to ResponseDetails(codigo, mensaje) in list order. It returns null, not an
	 * empty list, when the header has no additional answers. Despite the set prefix it assigns
	 * nothing itself; the constructors store the result.
	 */
	private List<ResponseDetails> setAdditonalResponseDetails(Receta prescription) {
		List<Linea> rtas = prescription.getRtaAdicional();
		List<ResponseDetails> addResponseDetails = null;
		if (rtas != null) {
			addResponseDetails = rtas.stream().map(r -> new ResponseDetails(r.getCodigo(), r.getMensaje()))
					.collect(Collectors.toList());
		}
		return addResponseDetails;
	}

	/**
	 * Uses the same pattern for items: one ResponsePrescriptionItemDTO per ItemReceta, in order. A
	 * null input gives null and an empty input gives an empty list.
	 */
	private List<ResponsePrescriptionItemDTO> setItemsResponseDetail(List<ItemReceta> prescriptionDetail) {
		List<ResponsePrescriptionItemDTO> itemDTOList = null;
		if (prescriptionDetail != null) {
			itemDTOList = prescriptionDetail.stream().map(i -> new ResponsePrescriptionItemDTO(i))
					.collect(Collectors.toList());
		}
		return itemDTOList;
	}

	public ResponsePrescriptionDTO(String responseReferenceNumber,List<ResponseDetails> responseDetails,
			SoftwareDTO software, String referenceNumber, PrescriberDTO prescriberDTO, BeneficiaryDTO beneficiary,
			FunderDTO funder, CredentialDTO credential, String specialCoverage,
			PreauthorizationDTO preauthorization, LocalDate date, DispensationDTO dispensation, FormDTO form,
			String diagnosis, EstablishmentDTO establishment, ReceiverDTO receiver, String treatmentType,
			List<PrescriptionItemDTO> items) {
		super(software, referenceNumber, prescriberDTO, beneficiary, funder, credential, specialCoverage, preauthorization,
				date, dispensation, form, diagnosis, establishment, receiver, treatmentType, items);
		// Only responseDetails is set here; the items go to the parent as PrescriptionItemDTO, so
		// itemsResponse stays null.
		this.responseDetails = responseDetails;
	}

	public ResponsePrescriptionDTO(boolean test) {
		super(test);
		ResponsePrescriptionItemDTO add = new ResponsePrescriptionItemDTO(test);
		// Arrays.asList gives a fixed-size list, while responseDetails below is a growable
		// ArrayList.
		this.itemsResponse = Arrays.asList(add);
		ResponseDetails rd = new ResponseDetails();
		ArrayList<ResponseDetails> rdList = new ArrayList<>();
		rdList.add(rd);
		this.responseDetails = rdList;
	}
	
	public List<ResponseDetails> getResponseDetails() {
		return responseDetails;
	}

	protected void setResponseDetails(List<ResponseDetails> responseDetails) {
		this.responseDetails = responseDetails;
	}


	@JsonProperty(value = "items")
	public List<ResponsePrescriptionItemDTO> getItemsResponse() {
		return itemsResponse;
	}

	protected void setItemsResponse(List<ResponsePrescriptionItemDTO> items) {
		this.itemsResponse = items;
	}

	public String getResponseCancellationReferenceNumber() {
		return responseCancellationReferenceNumber;
	}

	protected void setResponseCancellationReferenceNumber(String responseCancellationReferenceNumber) {
		// The value is trimmed before it is stored; StringUtils.trim keeps null as null.
		this.responseCancellationReferenceNumber = StringUtils.trim(responseCancellationReferenceNumber);
	}
	
	
	
	public String getRequiresReceiverData() {
		return requiresReceiverData;
	}

	protected void setRequiresReceiverData(String requiresReceiverData) {
		this.requiresReceiverData = requiresReceiverData;
	}

	public String getRequiresPhysicalPresentation() {
		return requiresPhysicalPresentation;
	}

	protected void setRequiresPhysicalPresentation(String requiresPhysicalPresentation) {
		this.requiresPhysicalPresentation = requiresPhysicalPresentation;
	}

	

}

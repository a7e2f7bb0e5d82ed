/*
 * Turns an incoming `Mensaje` into a request object for the prescription API. `fillRequest` does
 * the work. It copies the message header into the software, validator, provider and
 * reference-number fields. It builds the prescription from the prescription header and detail,
 * then makes the two reference numbers agree. Last, it maps the additional coverages and fills
 * gaps in each one from the main prescription header. The int constants give each prescription
 * operation a distinct code from 1 to 8.
 */
package com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.brinovik.ft.adesfa.DetalleReceta;
import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.modelo.CoberturaAdicional;
import com.brinovik.ftpos.commons.validadores.api.os.dto.IApiOsRequestDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class PrescriptionRequestDTO implements IApiOsRequestDTO {

	/**
	 * Operation codes, one per constant name, running from 1 to 8 without gaps.
	 */
	public static final int CONSULTAR_PRESCRIPCION_ELECTRONICA = 1;

	public static final int AUTORIZAR_PRESCRIPCION_ELECTRONICA = 2;

	public static final int ANULAR_PRESCRIPCION_ELECTRONICA = 3;

	public static final int CONSULTAR_PRESCRIPCIONES_ELECTRONICAS_BENEFICIARIO = 4;

	public static final int REVERTIR_PRESCRIPCION_ELECTRONICA = 5;

	public static final int DECLARAR_PRESCRIPCION_ELECTRONICA = 6;

	public static final int DATOS_ADICIONALES_PRESCRIPCION_ELECTRONICA = 7;

	public static final int VALIDAR_PRESCRIPCION_ELECTRONICA = 8;

	private String id;

	private SoftwareDTO software;

	private SoftwareDTO validator;

	private ProviderDTO provider;

	private TerminalDTO terminal;

	private String referenceNumber;

	/**
	 * Jackson leaves this property out of the JSON when it is null, so a header without a
	 * validator reference adds no key.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private String validatorReferenceNumber;

	private String licenseNumber;

	private PrescriptionDTO prescription;

	private List<AdditionalCoverageDTO> additionalCoverages;

	/**
	 * No-argument constructor; every field stays null.
	 */
	public PrescriptionRequestDTO() {

	}

	public PrescriptionRequestDTO(Mensaje message) {

		fillRequest(message);

	}

	/**
	 * `fillRequest` runs first, then the terminal is set from the station code; a null code leaves
	 * the terminal null.
	 */
	public PrescriptionRequestDTO(Mensaje message, String codigoPuesto) {

		fillRequest(message);

		this.terminal = codigoPuesto != null ? new TerminalDTO(codigoPuesto) : null;

	}

	public PrescriptionRequestDTO(String id, SoftwareDTO software, SoftwareDTO validator, ProviderDTO provider,
			PrescriptionDTO prescription, List<AdditionalCoverageDTO> additionalCoverages) {

		this.id = id;
		this.software = software;
		this.validator = validator;
		this.provider = provider;
		this.prescription = prescription;
		this.additionalCoverages = additionalCoverages;
	}

	/**
	 * Sample instance built from the test constructors of the nested DTOs. The single coverage
	 * gets the same `PrescriptionDTO` object as the top-level prescription. `id`, the reference
	 * numbers, the licence number and the terminal stay null.
	 */
	public PrescriptionRequestDTO(boolean test) {
		software = new SoftwareDTO(true);
		validator = new SoftwareDTO(true);
		provider = new ProviderDTO(true);
		prescription = new PrescriptionDTO(true);
		AdditionalCoverageDTO acDto = new AdditionalCoverageDTO(true, prescription);
		ArrayList<AdditionalCoverageDTO> acList = new ArrayList<AdditionalCoverageDTO>();
		acList.add(acDto);
		additionalCoverages = acList;
	}

	/**
	 * Expects a non-null message. Each nested value is wrapped only when its source is present and
	 * is otherwise left null.
	 */
	private void fillRequest(Mensaje message) {

		EncabezadoMensaje header = message.getEncabezadoMensaje();

		// With no header, `id`, software, validator, provider and both reference numbers stay
		// null.
		if (header != null) {
			this.id = header.getIdMsj();

			this.software = header.getSoftware() != null ? new SoftwareDTO(header.getSoftware()) : null;

			this.validator = header.getValidador() != null ? new SoftwareDTO(header.getValidador()) : null;

			this.provider = header.getPrestador() != null ? new ProviderDTO(header.getPrestador()) : null;

			this.referenceNumber = header.getNroReferencia() != null ? header.getNroReferencia().trim() : null;

			this.validatorReferenceNumber = header.getNroReferenciaValidador() != null
					? header.getNroReferenciaValidador().trim()
					: null;

		}

		Receta prescriptionHeader = message.getEncabezadoReceta();

		DetalleReceta prescriptionDetail = message.getDetalleReceta();

		// Without a prescription header an empty `PrescriptionDTO` is used instead, so the
		// reference-number calls below always have an object to work on.
		this.prescription = prescriptionHeader != null ? new PrescriptionDTO(prescriptionHeader, prescriptionDetail)
				: new PrescriptionDTO();

		// The header's trimmed reference wins and is pushed down into the prescription. For
		// example, " 123 " in the header becomes "123" in both places. If the header has no
		// reference, the prescription's own value is copied up instead.
		if (this.referenceNumber == null) {
			this.referenceNumber = this.prescription.getReferenceNumber();
		} else {
			this.prescription.setReferenceNumber(this.referenceNumber);
		}

		List<CoberturaAdicional> acList = message.getCoberturasAdicionales();

		// A null coverage list leaves `additionalCoverages` null; an empty list gives an empty
		// list.
		if (acList != null) {

			this.additionalCoverages = acList.stream().map(AdditionalCoverageDTO::new).collect(Collectors.toList());

			// `licenseNumber` is reassigned on every pass, so after the loop it holds the value
			// read from the last coverage, or null.
			for (AdditionalCoverageDTO ca : additionalCoverages) {

				this.licenseNumber = ca.getPrescription().getPrescriberDTO() != null
						? ca.getPrescription().getPrescriberDTO().getLicenseNumber()
						: null;

				// A coverage with no credential number takes the one from the main prescription
				// header's credential, when that header has one.
				if (ca.getPrescription().getCredential().getNumber() == null
						&& message.getEncabezadoReceta() != null
						&& message.getEncabezadoReceta().getCredencial() != null) {
					ca.getPrescription().getCredential()
							.setNumber(message.getEncabezadoReceta().getCredencial().getNumero());
				}

				// When the licence just read is null, the main prescriber's registration number is
				// written into this coverage's prescriber. The `licenseNumber` field itself keeps
				// the null.
				if (this.licenseNumber == null
						&& message.getEncabezadoReceta() != null
						&& message.getEncabezadoReceta().getPrescriptor() != null) {
					ca.getPrescription().getPrescriberDTO()
							.setLicenseNumber(message.getEncabezadoReceta().getPrescriptor().getNroMatricula());

				}

			}

		}

	}

	public String getId() {
		return id;
	}

	protected void setId(String id) {
		this.id = id;
	}

	public SoftwareDTO getSoftware() {
		return software;
	}

	protected void setSoftware(SoftwareDTO software) {
		this.software = software;
	}

	public SoftwareDTO getValidator() {
		return validator;
	}

	protected void setValidator(SoftwareDTO validator) {
		this.validator = validator;
	}

	public ProviderDTO getProvider() {
		return provider;
	}

	protected void setProvider(ProviderDTO provider) {
		this.provider = provider;
	}

	public PrescriptionDTO getPrescription() {
		return prescription;
	}

	protected void setPrescription(PrescriptionDTO prescription) {
		this.prescription = prescription;
	}

	public List<AdditionalCoverageDTO> getAdditionalCoverages() {
		return additionalCoverages;
	}

	protected void setAdditionalCoverages(List<AdditionalCoverageDTO> additionalCoverages) {
		this.additionalCoverages = additionalCoverages;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public String getValidatorReferenceNumber() {
		return validatorReferenceNumber;
	}

	public void setValidatorReferenceNumber(String validatorReferenceNumber) {
		this.validatorReferenceNumber = validatorReferenceNumber;
	}

	public TerminalDTO getTerminal() {
		return terminal;
	}

	public void setTerminal(TerminalDTO terminal) {
		this.terminal = terminal;
	}

	public String getLicenseNumber() {
		return licenseNumber;
	}

	public void setLicenseNumber(String licenseNumber) {
		this.licenseNumber = licenseNumber;
	}

}

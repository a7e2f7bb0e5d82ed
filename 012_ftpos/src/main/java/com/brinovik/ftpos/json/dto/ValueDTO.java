/*
 * Converts a Valor model into a serializable snapshot. Scalar fields are copied, and related
 * models such as status, value type and authorization form are wrapped in their own DTOs. Each
 * wider constructor first delegates to the narrower one and then adds concepts, and after that
 * operations and a metadata map, so any layer that was not requested stays null. Equality and
 * hashing rest on the parent's state plus codification, emission date and value type. Setters are
 * protected, so only the package and subclasses can change an instance.
 */
package com.brinovik.ftpos.json.dto;

import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.valores.modelo.Valor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class ValueDTO extends AuditedWithNodesDTO {

	StatusDTO status;
	String codification;
	Calendar emissionDate;
	Calendar expirationDate;
	BigDecimal mainAmount;
	BigDecimal generalDiscount;
	SimpleDTO authorizationType;
	String authorizationNumber;
	Calendar authorizationDate;
	Calendar authorizationExpirationDate;
	Collection<ConceptDTO> concepts;
	ValueTypeDTO valueType;
	String observations;
	Collection<OperationDTO> operations;
	Map<String, Object> metadata;

	protected ValueDTO() {
		super();
	}

	/**
	 * Base mapping: concepts, operations and metadata stay null here and are filled only by the
	 * wider constructors.
	 */
	public ValueDTO(Valor valueModel) {
		super(valueModel);
		// A missing status stays null rather than producing an empty StatusDTO.
		this.status = valueModel.getEstado() != null ? new StatusDTO(valueModel.getEstado()) : null;
		this.codification = valueModel.getCodificacion();
		this.emissionDate = valueModel.getFechaEmision();
		this.expirationDate = valueModel.getFechaVencimiento();
		this.mainAmount = valueModel.getMontoPrincipal();
		this.generalDiscount = valueModel.getDescuentoGeneral();
		// FormaAutorizacion is read as a 1-based position in the Authorization enum: value 1 picks
		// values()[0] and value 2 picks values()[1]. The raw number becomes the id and the
		// constant's name becomes the label. A value of 0, or one above the number of constants,
		// throws ArrayIndexOutOfBoundsException.
		this.authorizationType = valueModel.getFormaAutorizacion() != null
				? new SimpleDTO(valueModel.getFormaAutorizacion(),
						Authorization.values()[valueModel.getFormaAutorizacion().intValue() - 1].toString())
				: null;
		this.authorizationNumber = valueModel.getNumeroAutorizacion();
		this.authorizationDate = valueModel.getFechaAutorizacion();
		// The authorization expiration date is taken from the model's additional date field.
		this.authorizationExpirationDate = valueModel.getFechaAdicional();
		// This call has no null guard, so the model must have a value type, because ValueTypeDTO
		// reads its id, name and description.
		this.valueType = new ValueTypeDTO(valueModel.getTipoValor());
		this.observations = valueModel.getObservaciones();
	}

	public ValueDTO(Valor valueModel, boolean includeConcepts) {
		this(valueModel);
		// Concepts are mapped only when requested and present. Otherwise the field stays null
		// rather than empty, so callers must handle null.
		if (includeConcepts && valueModel.getValoresConcepto() != null) {
			this.concepts = (Collection<ConceptDTO>) valueModel.getValoresConcepto().stream().map(ConceptDTO::new)
					.collect(Collectors.toList());
		}
	}

	public ValueDTO(Valor valueModel, boolean includeConcepts, Collection<Operacion> operations,
			Map<String, Object> metadataParam) {
		// Base fields and concepts are set before operations and metadata, so the later steps work
		// on an instance that is already filled.
		this(valueModel, includeConcepts);
		if (operations != null) {
			this.operations = operations.stream().map(OperationDTO::new).collect(Collectors.toList());
		}
		// This runs even when operations is null, so metadata supplied by the caller still gets
		// through.
		this.metadata = setMetadataMap(operations, metadataParam);
	}

	/**
	 * Builds a new map instead of changing either input. Warnings from every operation are
	 * gathered in iteration order under the key warnings, and then each caller entry is copied,
	 * replacing warnings if the caller used that key. Example: operations with warnings [w1] and
	 * [] plus metadataParam {source=pos} give {warnings=[w1], source=pos}. No warnings together
	 * with a null or empty param give null.
	 */
	private Map<String, Object> setMetadataMap(Collection<Operacion> operations, Map<String, Object> metadataParam) {
		var metadataMap = new HashMap<String, Object>();
		if (operations != null) {
			var warnings = new ArrayList<String>(0);
			// Each operation's getWarning() must return a non-null collection, because addAll
			// throws NullPointerException on null.
			operations.stream().forEach(op -> warnings.addAll(op.getWarning()));
			if (!warnings.isEmpty()) {
				metadataMap.put("warnings", warnings);
			}
		}
		if (metadataParam != null) {
			metadataParam.entrySet().stream().forEach(entry -> metadataMap.put(entry.getKey(), entry.getValue()));
		}
		// Returning null instead of an empty map leaves metadata unset when there is nothing to
		// report.
		return !metadataMap.isEmpty() ? metadataMap : null;
	}

	/**
	 * @return the status
	 */
	public StatusDTO getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	protected void setStatus(StatusDTO status) {
		this.status = status;
	}

	/**
	 * @return the codification
	 */
	public String getCodification() {
		return codification;
	}

	/**
	 * @param codification the codification to set
	 */
	protected void setCodification(String codification) {
		this.codification = codification;
	}

	/**
	 * @return the emissionDate
	 */
	public Calendar getEmissionDate() {
		return emissionDate;
	}

	/**
	 * @param emissionDate the emissionDate to set
	 */
	protected void setEmissionDate(Calendar emissionDate) {
		this.emissionDate = emissionDate;
	}

	/**
	 * @return the mainAmount
	 */
	public BigDecimal getMainAmount() {
		return mainAmount;
	}

	/**
	 * @param mainAmount the mainAmount to set
	 */
	protected void setMainAmount(BigDecimal mainAmount) {
		this.mainAmount = mainAmount;
	}

	/**
	 * @return the generalDiscount
	 */
	public BigDecimal getGeneralDiscount() {
		return generalDiscount;
	}

	/**
	 * @param generalDiscount the generalDiscount to set
	 */
	protected void setGeneralDiscount(BigDecimal generalDiscount) {
		this.generalDiscount = generalDiscount;
	}

	/**
	 * @return the authorizationNumber
	 */
	public String getAuthorizationNumber() {
		return authorizationNumber;
	}

	/**
	 * @param authorizationNumber the authorizationNumber to set
	 */
	protected void setAuthorizationNumber(String authorizationNumber) {
		this.authorizationNumber = authorizationNumber;
	}

	/**
	 * @return the authorizationDate
	 */
	public Calendar getAuthorizationDate() {
		return authorizationDate;
	}

	/**
	 * @param authorizationDate the authorizationDate to set
	 */
	protected void setAuthorizationDate(Calendar authorizationDate) {
		this.authorizationDate = authorizationDate;
	}

	/**
	 * @return the authorizationExpirationDate
	 */
	public Calendar getAuthorizationExpirationDate() {
		return authorizationExpirationDate;
	}

	/**
	 * @param authorizationExpirationDate the authorizationExpirationDate to set
	 */
	protected void setAuthorizationExpirationDate(Calendar authorizationExpirationDate) {
		this.authorizationExpirationDate = authorizationExpirationDate;
	}

	/**
	 * @return the concepts
	 */
	public Collection<ConceptDTO> getConcepts() {
		return concepts;
	}

	/**
	 * @param concepts the concepts to set
	 */
	protected void setConcepts(Collection<ConceptDTO> concepts) {
		this.concepts = concepts;
	}

	/**
	 * @return the expirationDate
	 */
	public Calendar getExpirationDate() {
		return expirationDate;
	}

	/**
	 * @param expirationDate the expirationDate to set
	 */
	protected void setExpirationDate(Calendar expirationDate) {
		this.expirationDate = expirationDate;
	}

	/**
	 * @return the valueType
	 */
	public ValueTypeDTO getValueType() {
		return valueType;
	}

	/**
	 * @param valueType the valueType to set
	 */
	protected void setValueType(ValueTypeDTO valueType) {
		this.valueType = valueType;
	}

	/**
	 * @return the observations
	 */
	public String getObservations() {
		return observations;
	}

	/**
	 * @param observations the observations to set
	 */
	protected void setObservations(String observations) {
		this.observations = observations;
	}

	/**
	 * @return the authorizationType
	 */
	public SimpleDTO getAuthorizationType() {
		return authorizationType;
	}

	/**
	 * @param authorizationType the authorizationType to set
	 */
	protected void setAuthorizationType(SimpleDTO authorizationType) {
		this.authorizationType = authorizationType;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Only codification, emission date and value type are added to the parent hash. These are
		// the same fields equals compares, so equal objects keep equal hashes.
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Objects.hash(codification, emissionDate, valueType);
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
		// The parent comparison runs first. The class check that follows stops a subclass instance
		// from comparing equal to a plain ValueDTO.
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ValueDTO other = (ValueDTO) obj;
		// Amounts, status, other dates, concepts and operations are ignored here. Two values that
		// differ only in those compare equal when the parent agrees.
		if (Objects.equals(codification, other.codification)
				&& Objects.equals(emissionDate, other.emissionDate) && Objects.equals(valueType, other.valueType)) {
			return true;
		}
		return false;
	}

	/**
	 * @return the operations
	 */
	public Collection<OperationDTO> getOperations() {
		return operations;
	}

	/**
	 * @param operations the operations to set
	 */
	protected void setOperations(Collection<OperationDTO> operations) {
		this.operations = operations;
	}

	/**
	 * @return the metadata
	 */
	public Map<String, Object> getMetadata() {
		return metadata;
	}

	/**
	 * @param metadata the metadata to set
	 */
	protected void setMetadata(Map<String, Object> metadata) {
		this.metadata = metadata;
	}
}

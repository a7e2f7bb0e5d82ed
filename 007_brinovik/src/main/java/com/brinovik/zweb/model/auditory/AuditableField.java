package com.brinovik.zweb.model.auditory;

import com.brinovik.zweb.model.auditory.conf.OperationAuditoryConfig;

/**
 * Campo auditable de una operacion configurada: la propiedad (con puntos para
 * atributos anidados), su etiqueta y si se audita.
 * @deprecated
 */
@Deprecated
public class AuditableField implements Cloneable {

	private Long id;
	private String field;
	private String label;
	private boolean enabled;
	/**
	 * The owner of a dotted property is reloaded when the value reads empty.
	 */
	private Boolean refreshEntity;
	/**
	 * The value is written in front of the entity id of the audit record.
	 */
	private boolean identifierField;
	private OperationAuditoryConfig operationAuditoryConfig;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getField() {
		return field;
	}
	public void setField(String field) {
		this.field = field;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public boolean getEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public Boolean getRefreshEntity() {
		return refreshEntity;
	}
	public void setRefreshEntity(Boolean refreshEntity) {
		this.refreshEntity = refreshEntity;
	}
	public boolean getIdentifierField() {
		return identifierField;
	}
	public void setIdentifierField(boolean identifierField) {
		this.identifierField = identifierField;
	}
	public OperationAuditoryConfig getOperationAuditoryConfig() {
		return operationAuditoryConfig;
	}
	public void setOperationAuditoryConfig(OperationAuditoryConfig operationAuditoryConfig) {
		this.operationAuditoryConfig = operationAuditoryConfig;
	}

	/**
	 * Copia sin id; el llamador le asigna la operacion duena de la copia.
	 */
	@Override
	public AuditableField clone() throws CloneNotSupportedException {
		AuditableField cloned = (AuditableField) super.clone();
		cloned.setId(null);
		return cloned;
	}
}

/*
 * Holds one audited change: the field, its label, the old and new values as strings, and the
 * AuditedEntity it belongs to, all kept as given with no checks.
 */
package com.brinovik.zweb.model.auditory;

/**
 * Valor auditado de un campo de una entidad auditada.
 * @deprecated
 */
@Deprecated
public class AuditedField {

	private Long id;
	private String field;
	private String label;
	private String oldValue;
	private String newValue;
	private AuditedEntity auditedEntity;

	/**
	 * No-argument constructor; it leaves every field null.
	 */
	public AuditedField() {
	}

	/**
	 * Sets the four values but leaves id and auditedEntity null; only their setters fill them.
	 */
	public AuditedField(String field, String label, String oldValue, String newValue) {
		this.field = field;
		this.label = label;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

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
	public String getOldValue() {
		return oldValue;
	}
	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}
	public String getNewValue() {
		return newValue;
	}
	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}
	public AuditedEntity getAuditedEntity() {
		return auditedEntity;
	}
	public void setAuditedEntity(AuditedEntity auditedEntity) {
		this.auditedEntity = auditedEntity;
	}
}

/*
 * Holds the audit settings for one operation type of an audited class: the operation type string,
 * enable and log-without-fields flags, auditable fields keyed by field name, and a link back to
 * the owning class config. Whether auditing is on depends on both this config and that class
 * config, so the class config must be set first. Equality uses only the type. Cloning and merging
 * copy the fields and point each copy back at the config that now holds it.
 */
package com.brinovik.zweb.model.auditory.conf;

import com.brinovik.zweb.model.auditory.AuditableField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

@Deprecated
public class OperationAuditoryConfig implements Cloneable{
	private Long id;
	private String type;
	private boolean logWithoutFields;
	private Map<String, AuditableField> auditableFields;
	private ClassAuditoryConfig classAuditoryConfig;
	private boolean enabled;
	
	/**
	 * Each constant's description is the value kept in the type field; LOGIN and LOGOUT share the
	 * same operationInDB value "session".
	 */
	public enum Operation{
		UPDATE("update", "update", "Actualizaci\u00f3n"),
		INSERT("insert", "insert", "Alta"),
		DELETE("delete", "delete", "Baja"),
		LOGIN("login", "session", "Inicio de Sesi\u00f3n"),
		LOGOUT("logout", "session", "Fin de Sesi\u00f3n");
		
		private String description;
		private String operationInDB;
		private String friendlyDescription; 
		
		private Operation(final String description, final String operationInDB, final String friendlyDescription){
			this.description = description;
			this.operationInDB = operationInDB;
			this.friendlyDescription = friendlyDescription;
		}
		
		public String getDescription(){
			return this.description;
		}
		
		public String getOperationInDB(){
			return this.operationInDB;
		}
		
		public String getFriendlyDescription() {
			return friendlyDescription;
		}

		/**
		 * Scans the constants in declaration order and returns null when no description matches.
		 */
		public static Operation getValue(final String description){
			for(Operation anOperation: Operation.values()){
				if(anOperation.getDescription().equals(description)){
					return anOperation;
				}
			}
			return null;
		}
		
	}
	
	public Long getId() {
		return id;
	}
	public void setId(final Long id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(final String type) {
		this.type = type;
	}
	public boolean getLogWithoutFields() {
		return logWithoutFields;
	}
	public void setLogWithoutFields(final boolean logWithoutFields) {
		this.logWithoutFields = logWithoutFields;
	}
	/**
	 * Private, but mergeOperation reads it on the other instance to copy that config's fields.
	 */
	private Map<String, AuditableField> getAuditableFields() {
		return auditableFields;
	}
	public void setAuditableFields(final Map<String, AuditableField> auditableFields) {
		this.auditableFields = auditableFields;
	}
	public ClassAuditoryConfig getClassAuditoryConfig() {
		return classAuditoryConfig;
	}
	public void setClassAuditoryConfig(final ClassAuditoryConfig classAuditoryConfig) {
		this.classAuditoryConfig = classAuditoryConfig;
	}
	public boolean getEnabled() {
		// enabled only if both this operation and its class are enabled
		if(enabled && classAuditoryConfig.getEnabled()){
			return true;
		} else {
			return false;
		}
	}
	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}
	public String getShortDescription(){
		// The type must match a description, e.g. "login" gives "Inicio de Sesión"; any other type
		// makes getValue return null.
		return Operation.getValue(this.getType()).getFriendlyDescription();
	}
	public Map<String, AuditableField> getEnabledAuditableFields(){
		// Builds a new map holding the same field objects, not copies, so changing a returned
		// field changes this config.
		final Map<String, AuditableField> enabledAuditableFields = new HashMap<String, AuditableField>();
		for(Entry<String, AuditableField> entry: this.auditableFields.entrySet()){
			if(entry.getValue().getEnabled()){
				enabledAuditableFields.put(entry.getKey(), entry.getValue());
			}
		}
		return enabledAuditableFields;
	}
	
	/**
	 * Override hashcode method.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the type feeds the hash, matching equals, so two configs of type "insert" with
		// different fields hash and compare equal.
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}
	/**
	 * Override equals method.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final OperationAuditoryConfig other = (OperationAuditoryConfig) obj;
		if (type == null) {
			if (other.type != null) {
				return false;
			}
		} else if (!type.equals(other.type)) {
			return false;
		}
		return true;
	}
	
	public Collection<AuditableField> getAllFields(){
		// A fresh list, so adding to or removing from it leaves the field map unchanged.
		final List<AuditableField> result = new ArrayList<AuditableField>();
		result.addAll(this.auditableFields.values());
		return result;
	}
	
	/**
	 * Merge auditable fields. This method update auditable fields.
	 * @param operationAuditoryConfigToMerge
	 */
	public void mergeOperation(final OperationAuditoryConfig operationAuditoryConfigToMerge){
		//merge fields
		for(AuditableField aField: operationAuditoryConfigToMerge.getAuditableFields().values()){
			// Fields are keyed by their field name, so an incoming field replaces any existing one
			// with that name. Each merged field is a copy owned by this config.
			final AuditableField mergedField;
			try {
				mergedField = aField.clone();
			} catch (Exception e) {
				// A failed copy stops the merge part way, keeping the fields already merged;
				// fields only in this config are never removed.
				throw new IllegalStateException(e);
			}
			mergedField.setOperationAuditoryConfig(this);
			this.auditableFields.put(aField.getField(), mergedField);
		}
	}
	
	/**
	 * Clone OperationAuditoryConfig. 
	 */
	@Override
	protected OperationAuditoryConfig clone() throws CloneNotSupportedException {
		OperationAuditoryConfig clonedOperationAuditoryConfig = (OperationAuditoryConfig) super.clone();
		// The id and class link are cleared so the copy stands apart; a class config must be set
		// before getEnabled runs on an enabled copy.
		clonedOperationAuditoryConfig.setClassAuditoryConfig(null);
		clonedOperationAuditoryConfig.setEnabled(this.enabled);
		clonedOperationAuditoryConfig.setId(null);
		clonedOperationAuditoryConfig.setLogWithoutFields(this.logWithoutFields);
		// Needs a non-null type, since new String rejects null.
		clonedOperationAuditoryConfig.setType(new String(this.type));
		Map<String, AuditableField> clonedAuditableFields = new HashMap<String, AuditableField>();
		for(Entry<String, AuditableField> entry: this.auditableFields.entrySet()){
			AuditableField clonedAuditableField = entry.getValue().clone();
			// Each copied field points to the new config rather than to this one, so the two
			// configs share no fields.
			clonedAuditableField.setOperationAuditoryConfig(clonedOperationAuditoryConfig);
			clonedAuditableFields.put(new String(entry.getKey()), clonedAuditableField);
		}
		clonedOperationAuditoryConfig.setAuditableFields(clonedAuditableFields);
		return clonedOperationAuditoryConfig;
	}
}

/*
 * Records one audited change to an entity: which class and entity id, which operation, and a
 * lazily built set of field changes, each holding old and new values. Identity for equals and
 * hashCode rests on entity id, class and operation only, so id, transaction, node and per-field
 * details do not affect it. The node id and username are transient, so Java serialization drops
 * them.
 */
package com.brinovik.zweb.model.auditory;

import com.brinovik.zweb.model.auditory.conf.AuditableClass;
import com.brinovik.zweb.model.auditory.conf.OperationAuditoryConfig;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Referencia a una entidad auditada.
 * @deprecated 
 */
@Deprecated
public class AuditedEntity {

	protected static final Logger logger = Logger.getLogger(AuditedEntity.class);	

	private Long id ;
	private AuditableClass auditableClass;

	/**
	 * ID de la entidad que se auditó, guardado como String (AuditableClass indica
	 * a qué entidad pertenece)
	 */
	private String entityId;
	
	/**
	 * ID del Nodo donde se auditó
	 */
	private transient Long nodeId;
	
	private String operation;

	/**
	 * Null until the first auditField call or setAuditedFields, so anyone reading it directly must
	 * expect null.
	 */
	private Set<AuditedField> auditedFields;

	private AuditTransaction auditTransaction;
	
	//El nombre del usuario
	private transient String username;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public AuditableClass getAuditableClass() {
		return auditableClass;
	}

	public void setAuditableClass(AuditableClass auditableClass) {
		this.auditableClass = auditableClass;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public Long getNodeId() {
		return nodeId;
	}

	public void setNodeId(Long nodeId) {
		this.nodeId = nodeId;
	}

	public Set<AuditedField> getAuditedFields() {
		return auditedFields;
	}

	public void setAuditedFields(Set<AuditedField> auditedFields) {
		this.auditedFields = auditedFields;
	}

	/**
	 * Builds one AuditedField from the four values and adds it to the set, creating the HashSet on
	 * first use. Whether an equal entry is kept twice depends on AuditedField's own equals.
	 */
	public void auditField(String field, String label, String oldValue, String newValue) {

		if(auditedFields == null) {
			auditedFields = new HashSet<AuditedField>();
		}
		AuditedField auditedField = new AuditedField();
		auditedField.setField(field);
		auditedField.setLabel(label);
		auditedField.setOldValue(oldValue);
		auditedField.setNewValue(newValue);
		auditedFields.add(auditedField);
	}

	public AuditTransaction getAuditTransaction() {
		return auditTransaction;
	}

	public void setAuditTransaction(AuditTransaction auditTransaction) {
		this.auditTransaction = auditTransaction;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * The method is protected, so a subclass can override it to return a different list of
	 * property names.
	 */
	protected String[] ignoredProperties() {
		String[] rta = {"id", "auditorDAO","username","operation","logDate","tipo","transactionId"};
		return rta;
	}

	/**
	 * Resolves the stored operation string through Operation.getValue and returns that operation's
	 * friendly text, or null when getValue yields null.
	 */
	public String getOperationFriendlyDescription() {
		OperationAuditoryConfig.Operation operation =
			OperationAuditoryConfig.Operation.getValue(this.operation);
		if (operation != null) {
			return operation.getFriendlyDescription();
		} else {
			return null;
		}
	}

	/**
	 * Compares entity id, auditable class and operation, matching hashCode. This object's getters
	 * are dereferenced without null checks, so all three must be set before comparing.
	 */
	public boolean equals(Object obj) {

		if(obj==null) {
			return false;
		} else if(!(obj instanceof AuditedEntity)) {
			return false;
		} else {
			AuditedEntity auditoryLog=((AuditedEntity)obj);
			if(
					getEntityId().equals(auditoryLog.getEntityId()) &&
					getAuditableClass().equals(auditoryLog.getAuditableClass()) &&
					getOperation().equals(auditoryLog.getOperation())
			) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Mixes in the same fields that equals compares.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((auditableClass == null) ? 0 : auditableClass.hashCode());
		result = prime * result
				+ ((entityId == null) ? 0 : entityId.hashCode());
		result = prime * result + ((operation == null) ? 0 : operation
				.hashCode());
		return result;
	}

	/**
	 * Prints the class's qualified name and the entity id. For example, class a.b.Producto with
	 * entity id "42" gives a.b.Producto(42).
	 */
	public String toString() {
		return auditableClass+"("+entityId+")";
	}	


}

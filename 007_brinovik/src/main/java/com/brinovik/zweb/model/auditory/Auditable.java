package com.brinovik.zweb.model.auditory;

import java.io.Serializable;

/**
 * Entidad auditable: expone su id, el nodo, la operacion auditada y el usuario.
 * @deprecated
 */
@Deprecated
public interface Auditable<S extends Serializable> extends Serializable {

	/**
	 * The operation is read and written by the caller that audits the entity.
	 */
	S getId();
	Long getNodeId();
	String getAuditableOperation();
	void setAuditableOperation(String operation);
	String getUsername();
}

/*
 * Plain holder for one audit transaction: an id, a Calendar date, a node id, a username and the
 * set of AuditedEntity records gathered for it. Callers extend that set in bulk through
 * addAllAuditedEntities.
 */
package com.brinovik.zweb.model.auditory;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Transaccion de auditoria: agrupa las entidades auditadas en un mismo flush,
 * con la fecha, el nodo y el usuario.
 * @deprecated
 */
@Deprecated
public class AuditTransaction {

	private Long id;
	private Calendar logDate;
	private Long nodeId;
	private String username;
	private Set<AuditedEntity> auditedEntities = new HashSet<AuditedEntity>();

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Calendar getLogDate() {
		return logDate;
	}
	public void setLogDate(Calendar logDate) {
		this.logDate = logDate;
	}
	public Long getNodeId() {
		return nodeId;
	}
	public void setNodeId(Long nodeId) {
		this.nodeId = nodeId;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public Set<AuditedEntity> getAuditedEntities() {
		return auditedEntities;
	}
	public void setAuditedEntities(Set<AuditedEntity> auditedEntities) {
		this.auditedEntities = auditedEntities;
	}

	public void addAllAuditedEntities(Collection<AuditedEntity> entities) {
		// setAuditedEntities may have stored null, so the set is recreated before adding. A null
		// argument still throws NullPointerException from addAll, and an entry equal to one
		// already in the set is kept only once.
		if (auditedEntities == null) {
			auditedEntities = new HashSet<AuditedEntity>();
		}
		auditedEntities.addAll(entities);
	}
}

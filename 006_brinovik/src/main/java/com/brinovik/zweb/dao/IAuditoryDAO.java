/*
 * Declares the data access used for audit work: finding node audit configurations, audited
 * entities and auditable classes by id, class name or hierarchical code, refreshing an object from
 * the database, and saving or deleting an audit transaction.
 */
package com.brinovik.zweb.dao;

import com.brinovik.zweb.model.auditory.AuditTransaction;
import com.brinovik.zweb.model.auditory.AuditedEntity;
import com.brinovik.zweb.model.auditory.conf.AuditableClass;
import com.brinovik.zweb.model.auditory.conf.NodeAuditoryConfig;

import java.util.List;

@Deprecated
public interface IAuditoryDAO {
	public List<NodeAuditoryConfig> findAllNodeConfigurations();
	
	public NodeAuditoryConfig findNodeConfiguration(Integer nodeId);

	public AuditedEntity findAuditedEntityById(Integer id);
	
	public AuditableClass getAuditableClassByName(String className);
	
	public void refresh(Object object);
	
	public void save(AuditTransaction auditTransaction);
	
	public void delete(AuditTransaction auditTransaction);
	
	public List<NodeAuditoryConfig> findAuditoryConfigurations(List<String> hierarchicalCodes);
}

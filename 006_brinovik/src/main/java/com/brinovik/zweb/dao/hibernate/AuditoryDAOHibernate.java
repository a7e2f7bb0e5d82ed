/*
 * Runs the audit queries as native SQL on the session factory's current session but never begins,
 * commits or closes anything, so each call relies on a transaction and session owned by the
 * caller. Results are mapped with addEntity and read with uniqueResult or list. refresh alone
 * opens and closes a stateless session of its own. findAuditoryConfigurations fetches the
 * configurations of several nodes in one query by joining them to the node table on a shared id.
 */
package com.brinovik.zweb.dao.hibernate;

import com.brinovik.zweb.dao.IAuditoryDAO;
import com.brinovik.zweb.model.auditory.AuditTransaction;
import com.brinovik.zweb.model.auditory.AuditedEntity;
import com.brinovik.zweb.model.auditory.conf.AuditableClass;
import com.brinovik.zweb.model.auditory.conf.NodeAuditoryConfig;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.StatelessSession;
import org.springframework.beans.factory.annotation.Autowired;

@Deprecated
public class AuditoryDAOHibernate implements IAuditoryDAO {

	@Autowired
	protected SessionFactory sessionFactory;
	
	private transient Logger logger = Logger.getLogger(getClass());

	public Session getCurrentSession() {
		return this.sessionFactory.getCurrentSession();
	}	
	
	@Override
	public AuditableClass getAuditableClassByName(String className) {
		String query = "select ac.* from auditable_class ac where ac.qualified_class_name = :classname";
		SQLQuery sqlQuery = getCurrentSession().createSQLQuery(query);
		sqlQuery.addEntity("ac", AuditableClass.class);
		sqlQuery.setString("classname", className);
		// uniqueResult gives null when no class matches the name and throws when more than one row
		// does.
		return (AuditableClass) sqlQuery.uniqueResult();
	}

	@Override
	public List<NodeAuditoryConfig> findAllNodeConfigurations() {	
		try{
			String query = "select nac.* from node_auditory_config nac";
			SQLQuery sqlQuery = getCurrentSession().createSQLQuery(query);
			sqlQuery.addEntity("nac", NodeAuditoryConfig.class);
			@SuppressWarnings("unchecked")
			List<NodeAuditoryConfig> result = sqlQuery.list();
			
			return result;
		} catch (HibernateException e) {			
			logger.error("Error listing node auditory configurations", e);
		}
		// A HibernateException is logged and yields null, so callers must handle null as well
		// as an empty list.
		return null;
	}


	@Override
	public NodeAuditoryConfig findNodeConfiguration(Integer nodeId) {
		String query = "select aac.* from node_auditory_config aac where aac.Id = :nodeId";
		SQLQuery sqlQuery = getCurrentSession().createSQLQuery(query);
		sqlQuery.addEntity("aac", NodeAuditoryConfig.class);
		sqlQuery.setInteger("nodeId",nodeId);
		// The id is matched against the configuration row itself, so null comes back for a node
		// with no configuration.
		return (NodeAuditoryConfig) sqlQuery.uniqueResult();
	}

	
	@Override
	public AuditedEntity findAuditedEntityById(Integer entityId) {
		String query = "select ae.* from audited_entity ae where ae.id = :entityId ";
		SQLQuery sqlQuery = getCurrentSession().createSQLQuery(query);
		sqlQuery.setInteger("entityId", entityId);
		sqlQuery.addEntity("ae", AuditedEntity.class);
		// Null comes back when no audited entity has that id.
		return (AuditedEntity) sqlQuery.uniqueResult();
	}

	/**
	 * A null object is ignored; otherwise the stateless session is closed in every case, so the
	 * current session and its cached state are left untouched.
	 */
	@Override
	public void refresh(Object object) {
		if (object != null) {
			StatelessSession statelessSession = this.sessionFactory
					.openStatelessSession();
			try {
				statelessSession.refresh(object);
			} finally {
				statelessSession.close();
			}
		}
	}

	@Override
	public void save(AuditTransaction auditTransaction) {
		// No username check is made here, so the object is passed to the session as given, inside
		// whatever transaction the caller holds.
		this.getCurrentSession().save(auditTransaction);
	}

	@Override
	public void delete(AuditTransaction auditTransaction) {
		// An object without an id was never saved, so it is skipped instead of being passed to the
		// session.
		if (auditTransaction.getId() != null) {
			this.getCurrentSession().delete(auditTransaction);
		}
	}
	

	@SuppressWarnings("unchecked")
	@Override
	public List<NodeAuditoryConfig> findAuditoryConfigurations(
			List<String> hierarchicalCodes) {		
		// Sorting by code length puts shorter hierarchical codes first; for example codes 01 and
		// 0103 return the configuration for 01 before the one for 0103.
		String query = "select nac.* from node_auditory_config nac " +
				"join nodo n on (n.id = nac.id) " +
				"where n.codigo_jerarquico in (:hierarchicalCodes) " +
				"order by length(n.codigo_jerarquico)";
		SQLQuery sqlQuery = getCurrentSession().createSQLQuery(query);
		sqlQuery.addEntity(NodeAuditoryConfig.class);
		// setParameterList expands the IN clause to one bound value per code, so three codes
		// become three placeholders.
		sqlQuery.setParameterList("hierarchicalCodes", hierarchicalCodes);
		return sqlQuery.list();
	}

}

/*
 * Runs the audit queries as native SQL on the session factory's current session and wraps each
 * read, save and delete in its own unit of work. beginTransaction starts a transaction only when
 * none is active, and commitAndCloseSession commits it and closes the session. Each query binds
 * its alias to an entity class with addEntity and reads one row with uniqueResult or all rows with
 * list. refresh sidesteps the current session with a stateless session of its own.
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
public class AuditorDAOHibernateTx implements IAuditoryDAO {

	/**
	 * Injected by Spring; every method needs it set before the first call.
	 */
	@Autowired
	protected SessionFactory sessionFactory;

	private transient Logger logger = Logger.getLogger(getClass());

	// Se apaga si falla la lectura de configuraciones, para no volver a consultarlas.
	private boolean activo = true;	
	
	/**
	 * Repeated calls within one method reach the same context-bound session until
	 * commitAndCloseSession closes it.
	 */
	public Session getCurrentSession() {
		return this.sessionFactory.getCurrentSession();
	}	
	
	@Override
	public AuditableClass getAuditableClassByName(String className) {
		String query = "select ac.* from auditable_class ac where ac.qualified_Class_name = :classname";
		beginTransaction();
		SQLQuery sqlQuery = this.getCurrentSession().createSQLQuery(query);
		sqlQuery.addEntity("ac", AuditableClass.class);
		sqlQuery.setString("classname", className);
		// uniqueResult gives null when no row matches and throws when more than one does.
		AuditableClass result = (AuditableClass) sqlQuery.uniqueResult();
		commitAndCloseSession();
		return result;
	}

	@Override
	public List<NodeAuditoryConfig> findAllNodeConfigurations() {
		// Nothing sets activo back to true, so after one failure this instance returns null on
		// every later call without querying.
		if (!activo){
			return null;
		}
		try{
			String query = "select nac.* from node_Auditory_Config nac";
			beginTransaction();
			SQLQuery sqlQuery = this.getCurrentSession().createSQLQuery(query);
			sqlQuery.addEntity("nac", NodeAuditoryConfig.class);
			@SuppressWarnings("unchecked")
			List<NodeAuditoryConfig> result = sqlQuery.list();
			commitAndCloseSession();
			return result;
		} catch (HibernateException e) {			
			logger.error("findAllNodeConfigurations() ERROR", e);
			// The rollback is attempted only while the transaction is still active, since the
			// failure may come before it began or after it ended.
			if (this.getCurrentSession().getTransaction().isActive()) {
				this.getCurrentSession().getTransaction().rollback();
			}
			activo = false;
		}
		return null;
	}

	@Override
	public NodeAuditoryConfig findNodeConfiguration(Integer nodeId) {
		String query = "select aac.* from node_Auditory_Config aac where aac.Id = :nodeId";
		beginTransaction();
		SQLQuery sqlQuery = this.getCurrentSession().createSQLQuery(query);
		sqlQuery.addEntity("aac", NodeAuditoryConfig.class);
		sqlQuery.setInteger("nodeId",nodeId);
		NodeAuditoryConfig result = (NodeAuditoryConfig) sqlQuery
				.uniqueResult();
		commitAndCloseSession();
		return result;
	}

	@Override
	public AuditedEntity findAuditedEntityById(Integer entityId) {
		String query = "select ae.* from audited_Entity ae where ae.id = :entityId ";
		beginTransaction();
		SQLQuery sqlQuery = this.getCurrentSession().createSQLQuery(query);
		sqlQuery.setInteger("entityId", entityId);
		sqlQuery.addEntity("ae", AuditedEntity.class);
		AuditedEntity result = (AuditedEntity) sqlQuery.uniqueResult();
		commitAndCloseSession();
		return result;
	}

	@Override
	public void refresh(Object object) {
		if (object != null) {
			// The stateless session is opened and closed here in every case, so the object's state
			// is reloaded from the database without touching the current session or its
			// transaction.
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
		// An audit transaction without a username is logged and dropped, not saved.
		if (auditTransaction.getUsername() == null){
			logger.error("save("+auditTransaction.getClass().getName()+") ERROR: userName es null");
			return;
		}
		
		beginTransaction();
		this.getCurrentSession().save(auditTransaction);
		commitAndCloseSession();
	}

	@Override
	public void delete(AuditTransaction auditTransaction) {
		// Only an object that already has an id is deleted; one never saved is skipped without a
		// message.
		if (auditTransaction.getId() != null) {
			beginTransaction();
			this.getCurrentSession().delete(auditTransaction);
			commitAndCloseSession();
		}
	}
	
	/**
	 * Comprobación para evitar excepciones.
	 */	
	private void beginTransaction() {
		// Beginning a second transaction while one is active would fail, so an active transaction
		// started by the caller is reused, and the next commitAndCloseSession commits that
		// caller's transaction too.
		if (!this.getCurrentSession().getTransaction().isActive()){
			this.getCurrentSession().beginTransaction();	
		}		
	}	
	
	private void commitAndCloseSession(){
		// Commit must come before close, because the transaction belongs to the session being
		// closed.
		getCurrentSession().getTransaction().commit();
		getCurrentSession().close();
	}

	@Override
	public List<NodeAuditoryConfig> findAuditoryConfigurations(
			List<String> hierarchicalCodes) {
		return null;
	}

}

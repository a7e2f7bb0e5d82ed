package com.brinovik.common.dao.impl;

import java.sql.Connection;

import javax.sql.DataSource;

import org.hibernate.FlushMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.engine.spi.SessionImplementor;
import org.springframework.jdbc.datasource.ConnectionHolder;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.AbstractPlatformTransactionManager;
import org.springframework.transaction.support.DefaultTransactionStatus;
import org.springframework.transaction.support.ResourceHolderSupport;
import org.springframework.transaction.support.ResourceTransactionManager;
import org.springframework.transaction.support.SmartTransactionObject;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Runs @Transactional methods in Hibernate 4.3 transactions (Spring 5 no longer ships a manager
 * for Hibernate 4). Each new transaction opens a session and begins its Hibernate transaction, so
 * Hibernate flushes and commits; the session is bound to the thread for getCurrentSession() and
 * its connection for the data source, so JDBC code of the same transaction shares it.
 */
public class HibernateTransactionManager extends AbstractPlatformTransactionManager implements ResourceTransactionManager {

	private static final long serialVersionUID = 1L;

	private SessionFactory sessionFactory;
	private DataSource dataSource;

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public Object getResourceFactory() {
		return sessionFactory;
	}

	/** The session bound to the thread, with its Hibernate transaction while one runs. */
	public static class SessionHolder extends ResourceHolderSupport {
		private final Session session;
		private Transaction transaction;

		public SessionHolder(Session session) {
			this.session = session;
		}

		public Session getSession() {
			return session;
		}
	}

	private static class TransactionObject implements SmartTransactionObject {
		private SessionHolder holder;

		@Override
		public boolean isRollbackOnly() {
			return holder.isRollbackOnly();
		}

		@Override
		public void flush() {
			holder.session.flush();
		}
	}

	@Override
	protected Object doGetTransaction() {
		TransactionObject transaction = new TransactionObject();
		transaction.holder = (SessionHolder) TransactionSynchronizationManager.getResource(sessionFactory);
		return transaction;
	}

	@Override
	protected boolean isExistingTransaction(Object transaction) {
		SessionHolder holder = ((TransactionObject) transaction).holder;
		return holder != null && holder.transaction != null;
	}

	@Override
	protected void doBegin(Object transaction, TransactionDefinition definition) {
		Session session = sessionFactory.openSession();
		if (definition.isReadOnly()) {
			session.setFlushMode(FlushMode.MANUAL);
		}
		SessionHolder holder = new SessionHolder(session);
		holder.transaction = session.beginTransaction();
		holder.setSynchronizedWithTransaction(true);
		((TransactionObject) transaction).holder = holder;
		TransactionSynchronizationManager.bindResource(sessionFactory, holder);
		if (dataSource != null) {
			Connection connection = ((SessionImplementor) session).connection();
			TransactionSynchronizationManager.bindResource(dataSource, new ConnectionHolder(connection));
		}
	}

	@Override
	protected Object doSuspend(Object transaction) {
		((TransactionObject) transaction).holder = null;
		Object connectionHolder = dataSource != null ? TransactionSynchronizationManager.unbindResource(dataSource) : null;
		return new Object[] { TransactionSynchronizationManager.unbindResource(sessionFactory), connectionHolder };
	}

	@Override
	protected void doResume(Object transaction, Object suspendedResources) {
		Object[] resources = (Object[]) suspendedResources;
		TransactionSynchronizationManager.bindResource(sessionFactory, resources[0]);
		if (resources[1] != null) {
			TransactionSynchronizationManager.bindResource(dataSource, resources[1]);
		}
	}

	@Override
	protected void doCommit(DefaultTransactionStatus status) {
		((TransactionObject) status.getTransaction()).holder.transaction.commit();
	}

	@Override
	protected void doRollback(DefaultTransactionStatus status) {
		SessionHolder holder = ((TransactionObject) status.getTransaction()).holder;
		try {
			holder.transaction.rollback();
		} finally {
			holder.session.clear();
		}
	}

	@Override
	protected void doSetRollbackOnly(DefaultTransactionStatus status) {
		((TransactionObject) status.getTransaction()).holder.setRollbackOnly();
	}

	@Override
	protected void doCleanupAfterCompletion(Object transaction) {
		SessionHolder holder = ((TransactionObject) transaction).holder;
		TransactionSynchronizationManager.unbindResource(sessionFactory);
		if (dataSource != null) {
			TransactionSynchronizationManager.unbindResource(dataSource);
		}
		holder.session.close();
	}
}

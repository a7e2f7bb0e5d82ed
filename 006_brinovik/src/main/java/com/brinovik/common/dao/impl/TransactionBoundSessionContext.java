package com.brinovik.common.dao.impl;

import org.hibernate.FlushMode;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.context.spi.CurrentSessionContext;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Hibernate's current session: the one {@link HibernateTransactionManager} bound for the running
 * transaction. Inside a method that only supports transactions (propagation SUPPORTS, no
 * transaction running) a read session is opened and closed when that method returns. Outside both
 * there is no current session.
 */
public class TransactionBoundSessionContext implements CurrentSessionContext {

	private static final long serialVersionUID = 1L;

	private final SessionFactoryImplementor sessionFactory;

	public TransactionBoundSessionContext(SessionFactoryImplementor sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	@Override
	public Session currentSession() {
		Object bound = TransactionSynchronizationManager.getResource(sessionFactory);
		if (bound != null) {
			return ((HibernateTransactionManager.SessionHolder) bound).getSession();
		}
		if (!TransactionSynchronizationManager.isSynchronizationActive()) {
			throw new HibernateException("No Hibernate session for the current thread: the caller is not @Transactional");
		}
		final Session session = sessionFactory.openSession();
		session.setFlushMode(FlushMode.MANUAL);
		final HibernateTransactionManager.SessionHolder holder = new HibernateTransactionManager.SessionHolder(session);
		TransactionSynchronizationManager.bindResource(sessionFactory, holder);
		TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
			@Override
			public void suspend() {
				TransactionSynchronizationManager.unbindResource(sessionFactory);
			}

			@Override
			public void resume() {
				TransactionSynchronizationManager.bindResource(sessionFactory, holder);
			}

			@Override
			public void afterCompletion(int status) {
				TransactionSynchronizationManager.unbindResourceIfPossible(sessionFactory);
				session.close();
			}
		});
		return session;
	}
}

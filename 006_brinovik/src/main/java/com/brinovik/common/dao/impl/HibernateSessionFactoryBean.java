package com.brinovik.common.dao.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.Environment;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;

/**
 * Builds the Hibernate 4.3 SessionFactory that the DAOs get injected, from the hbm.xml mappings
 * over the Spring data source (Spring 5 no longer ships a factory for Hibernate 4). The DAOs' 
 * getCurrentSession() returns the session of the running Spring transaction
 * ({@link TransactionBoundSessionContext}, {@link HibernateTransactionManager}).
 */
public class HibernateSessionFactoryBean implements FactoryBean<SessionFactory>, InitializingBean, DisposableBean {

	private DataSource dataSource;
	private Resource[] mappingLocations = new Resource[0];
	private Properties hibernateProperties = new Properties();
	private SessionFactory sessionFactory;

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void setMappingLocations(Resource[] mappingLocations) {
		this.mappingLocations = mappingLocations;
	}

	public void setHibernateProperties(Properties hibernateProperties) {
		this.hibernateProperties = hibernateProperties;
	}

	@Override
	public void afterPropertiesSet() throws IOException {
		Configuration configuration = new Configuration();
		configuration.addProperties(hibernateProperties);
		configuration.getProperties().put(Environment.DATASOURCE, dataSource);
		configuration.setProperty(Environment.CURRENT_SESSION_CONTEXT_CLASS, TransactionBoundSessionContext.class.getName());
		for (Resource mapping : mappingLocations) {
			try (InputStream in = mapping.getInputStream()) {
				configuration.addInputStream(in);
			}
		}
		sessionFactory = configuration.buildSessionFactory(
				new StandardServiceRegistryBuilder().applySettings(configuration.getProperties()).build());
	}

	@Override
	public SessionFactory getObject() {
		return sessionFactory;
	}

	@Override
	public Class<?> getObjectType() {
		return sessionFactory != null ? sessionFactory.getClass() : SessionFactory.class;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

	@Override
	public void destroy() {
		sessionFactory.close();
	}
}

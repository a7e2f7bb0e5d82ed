package com.brinovik.common.dao.impl;

import static org.junit.Assert.assertNotNull;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import org.hibernate.SessionFactory;
import org.junit.Test;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Every hbm.xml mapping of the program, as ftpos-persistence.xml loads them, against a database made from the
 * shipped schema and seed: Hibernate's schema validation finds each mapped table, column and sequence there.
 * Needs the PostgreSQL server of ./pos.sh db (-Dftpos.test.db or FTPOS_TEST_DB: its JDBC URL without the
 * database name).
 */
public class MappingsValidateTest {

	private static final String SERVER = System.getProperty("ftpos.test.db",
			System.getenv().getOrDefault("FTPOS_TEST_DB", "jdbc:postgresql://localhost:54329/"));

	@Test
	public void everyMappingValidatesAgainstTheShippedSchema() throws Exception {
		try (Connection server = DriverManager.getConnection(SERVER + "postgres", "postgres", "");
				Statement sql = server.createStatement()) {
			sql.execute("DROP DATABASE IF EXISTS ftpos_test_mappings");
			sql.execute("CREATE DATABASE ftpos_test_mappings");
		}
		try (Connection database = DriverManager.getConnection(SERVER + "ftpos_test_mappings", "postgres", "");
				Statement sql = database.createStatement()) {
			sql.execute(resource("/db/schema.sql"));
			sql.execute(resource("/db/seed.sql"));
		}
		HibernateSessionFactoryBean factory = new HibernateSessionFactoryBean();
		factory.setDataSource(new DriverManagerDataSource(SERVER + "ftpos_test_mappings", "postgres", ""));
		factory.setMappingLocations(new PathMatchingResourcePatternResolver().getResources("classpath*:com/brinovik/**/*.hbm.xml"));
		Properties properties = new Properties();
		properties.setProperty("hibernate.dialect", "org.hibernate.dialect.PostgreSQL9Dialect");
		properties.setProperty("hibernate.hbm2ddl.auto", "validate");
		factory.setHibernateProperties(properties);
		factory.afterPropertiesSet();
		SessionFactory sessions = factory.getObject();
		assertNotNull(sessions.getClassMetadata("com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo"));
		factory.destroy();
	}

	private static String resource(String path) throws Exception {
		try (InputStream in = MappingsValidateTest.class.getResourceAsStream(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}

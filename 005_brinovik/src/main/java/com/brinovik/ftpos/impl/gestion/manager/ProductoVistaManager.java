/*
 * Read-only manager for ProductoVista rows, with a helper that opens a new JDBC connection from
 * the data source of the autowired local session.
 */
package com.brinovik.ftpos.impl.gestion.manager;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.gestion.producto.modelo.ProductoVista;
import com.brinovik.ftweb.domain.manager.SimpleReadOnlyManager;

import java.sql.Connection;
import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Autowired;

public class ProductoVistaManager extends SimpleReadOnlyManager<ProductoVista>{
	
	@Autowired
	protected ILocalSession localSession;

	public ProductoVistaManager() {
		super(ProductoVista.class);
	}

	protected Connection getConnection() {
		try {
			return localSession.getDataSource().getConnection();
		} catch (SQLException e) {
			// Failure yields null rather than an exception, and the caller must close any
			// connection it gets back.
			e.printStackTrace();
			return null;
		}
	}
}

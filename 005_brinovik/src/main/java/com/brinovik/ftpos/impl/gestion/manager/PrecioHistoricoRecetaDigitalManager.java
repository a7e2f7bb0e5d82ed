/*
 * Read-only manager for PrecioHistoricoRecetaDigital, bound to that class through its superclass,
 * that can also open a JDBC connection from the data source of the injected local session.
 */
package com.brinovik.ftpos.impl.gestion.manager;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftweb.domain.manager.SimpleReadOnlyManager;
import com.brinovik.ftweb.gestion.producto.modelo.PrecioHistoricoRecetaDigital;

import java.sql.Connection;
import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Autowired;

public class PrecioHistoricoRecetaDigitalManager extends SimpleReadOnlyManager<PrecioHistoricoRecetaDigital>{
	
	@Autowired
	protected ILocalSession localSession;

	public PrecioHistoricoRecetaDigitalManager() {
		super(PrecioHistoricoRecetaDigital.class);
	}

	protected Connection getConnection() {
		try {
			return localSession.getDataSource().getConnection();
		} catch (SQLException e) {
			// A SQLException is printed and turned into a null return, so a caller must null-check
			// the connection.
			e.printStackTrace();
			return null;
		}
	}
}

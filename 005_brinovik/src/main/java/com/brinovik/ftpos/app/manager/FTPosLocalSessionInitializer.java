package com.brinovik.ftpos.app.manager;

import com.brinovik.ftweb.domain.gestion.INodoManager;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class FTPosLocalSessionInitializer {
	
	@Autowired FTPosLocalSession localsession;
	@Autowired INodoManager nodoManager;

	/**
	 * Inicializa la sesión local (nodo de la sesión) una vez inyectadas las dependencias.
	 */
	@PostConstruct
	public void createLocalSessionFactory() {
		localsession.inicializarLocalSession(nodoManager);
	}

}

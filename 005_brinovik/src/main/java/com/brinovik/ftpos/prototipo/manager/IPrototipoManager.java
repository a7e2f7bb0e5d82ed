/*
 * Extends the basic Prototipo manager with a lookup by name and active flag, and with table-level
 * operations on master rows described by PrototipoMaestroRow.
 */
package com.brinovik.ftpos.prototipo.manager;

import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.prototipos.modelo.Prototipo;

import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public interface IPrototipoManager extends IBasicManager<Prototipo> {
	/**
	 * SUPPORTS on each method joins a caller's transaction if one exists and otherwise runs
	 * without one.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	List<Prototipo> findByName(final String nombre, final Boolean activo);

	@Transactional(propagation = Propagation.SUPPORTS)
	public void createTable(PrototipoMaestroRow row);

	@Transactional(propagation = Propagation.SUPPORTS)
	public PrototipoMaestroRow findByPk(PrototipoMaestroRow row);

	@Transactional(propagation = Propagation.SUPPORTS)
	public void insert(PrototipoMaestroRow row);

	@Transactional(propagation = Propagation.SUPPORTS)
	public void update(PrototipoMaestroRow row);

}

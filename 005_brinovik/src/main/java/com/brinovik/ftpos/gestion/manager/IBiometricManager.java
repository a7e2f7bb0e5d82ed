/*
 * Contract for a manager that lists biometric user records and stores an enrollment, and also
 * handles exceptions through its parent interface.
 */
package com.brinovik.ftpos.gestion.manager;

import com.brinovik.ftpos.seguridad.modelo.SegUsuarioBiometric;
import com.brinovik.ftweb.domain.manager.IExceptionsHandler;

import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface IBiometricManager extends IExceptionsHandler {

	@Transactional(propagation=Propagation.SUPPORTS)
	public List<SegUsuarioBiometric> getUsuarios();
	
	/**
	 * REQUIRES_NEW makes enroll commit in its own transaction, independent of a caller's rollback.
	 */
	@Transactional(propagation=Propagation.REQUIRES_NEW)
	public void enroll(SegUsuarioBiometric biometric);
}

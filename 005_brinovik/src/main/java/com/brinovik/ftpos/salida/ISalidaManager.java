package com.brinovik.ftpos.salida;

import com.brinovik.ftweb.domain.manager.IExceptionsHandler;
import com.brinovik.ftweb.help.Help;

import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Dummy manager and interface.  Usado solo para obtener el primer valor de salida pendiente, si existe.
 *
 */
@Transactional
public interface ISalidaManager extends IExceptionsHandler {

	@Transactional(propagation=Propagation.SUPPORTS)	
	List<Help> getFilas(String filtro);
	

}

package com.brinovik.ftpos.impl.gestion.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoReposicion;

import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionInterceptor;

/**
 * Manager de Nodo Por Producto Reposicion.
 */
public class NodoPorProductoReposicionManager extends SimpleManager<NodoPorProductoReposicion> implements INodoPorProductoReposicionManager {

	/**
	 * Constructor
	 */
	public NodoPorProductoReposicionManager() {
		super(NodoPorProductoReposicion.class);
	}

	/**
	 * Validation runs first, so an invalid entity is never saved by this call.
	 */
	@Transactional
	@Override
	public void validateAndSave(NodoPorProductoReposicion nxpr) throws ValidationException {
		validarNodoPorProductoReposicion(nxpr);
		this.save(nxpr);
	}

	@Transactional(propagation = Propagation.REQUIRED, noRollbackFor = IllegalArgumentException.class)
	@Override
	public void validateAndUpdate(NodoPorProductoReposicion nxpr) throws ValidationException {
		// Spring rolls back by default only on unchecked exceptions. On a validation failure the
		// transaction is marked rollback-only before rethrowing, so nothing saved here commits.
		try {
			validarNodoPorProductoReposicion(nxpr);
			this.save(nxpr);

		} catch (ValidationException ex) {
			// Rethrown so the caller still receives the list of invalid fields.
			TransactionInterceptor.currentTransactionStatus().setRollbackOnly();
			throw ex;
		}
	}

	/**
	 * Valida que el objeto no infringe las 'reglas de relaciones' de la clase.
	 * <p>
	 * Se valida:
	 * <ul>
	 * <li>Que los datos requeridos de acuerdo a la política de stock/ajuste relacionada sean correctos.
	 * </ul>
	 * 
	 * @throws ValidationException
	 *             sino cumple las 'reglas de relaciones'
	 */
	@Transactional
	public void validarNodoPorProductoReposicion(NodoPorProductoReposicion nxpp) throws ValidationException {

		// Solo se validan los campos - como el producto ya fue seleccionado por el usuario de las opciones posibles
		List<String> invalidFields = nxpp.getValidator().getInvalidFields(nxpp);
		// Si hay campos inválidos, devolver excepción
		if (!invalidFields.isEmpty()) {
			// The entity's validator decides which fields are invalid. An empty list means the
			// entity passes and nothing is thrown.
			throw new ValidationException("Hay campos obligatorios sin asignar o con valores inválidos para la política de stock seleccionada:  " + String.join(", ", invalidFields));
		}
	}
}

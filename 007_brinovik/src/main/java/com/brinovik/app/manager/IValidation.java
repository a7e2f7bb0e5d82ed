package com.brinovik.app.manager;

import com.ia.wf.forms.ValidationException;

import java.util.List;

/**
 * BasicId's defaults make validate always return true and getErrors return null, so callers of
 * getErrors must handle a null list.
 */
public interface IValidation {

	/**
	 * Metodo que realiza lo necesario para validar si existe algun conflicto
	 * en el estado del objeto. Para por ejemplo, se puede usar para validar
	 * si existen otros objetos de este tipo con algun campo o conjunto de campos
	 * no repetido.
	 * 
	 * @return true si el objeto es valido, en el caso contrario retorna false o
	 *         larga una excepcion.
	 */
	public abstract boolean validate() throws ValidationException;

	/**
	 * Método que recupera una lista de todos los mensajes de error generados al
	 * ejecutar la validación.
	 * 
	 * @return Una lista de "mensajes" de error idiomaticos (tales como los
	 *         entiende un usuario cualquiera. Debe manejarse un lenguaje "comun" para 
	 *         ser presentados en pantalla, o para ser volcados al archivo de log.
	 */
	public abstract List<Exception> getErrors();

}

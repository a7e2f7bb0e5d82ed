/*
 * Separate validator contract with solicitud, transaccion, eco, cancelar and total calls for an
 * operation, each returning a result with authorized and reverted operations; validarRespuesta
 * checks a returned Mensaje, given the same Respuesta argument the other calls take.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ftpos.convenio.manager.validacion.Respuesta;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;

import java.util.List;

public interface IValidadorWondersoft {

	/**
	 * A distinct type from IValidadorOnline's result, lacking getNoValidar, so the two are not
	 * interchangeable.
	 */
	public static interface IResultadoValidacion {
		List<? extends OperacionValorAdapter> getAutorizaciones();

		List<? extends OperacionValorAdapter> getReversiones();
	}

	boolean aplicaValidador(OperacionValorAdapter ovaConvenio);

	IResultadoValidacion solicitud(OperacionValorAdapter ova, Respuesta problems) throws Exception;

	IResultadoValidacion transaccion(OperacionValorAdapter ova, Respuesta problems) throws Exception;

	IResultadoValidacion eco(OperacionValorAdapter ova, Respuesta problems) throws Exception;

	IResultadoValidacion cancelar(OperacionValorAdapter ova, Respuesta problems) throws Exception;

	IResultadoValidacion total(OperacionValorAdapter ova, Respuesta problems) throws Exception;

	boolean validarRespuesta(Mensaje mensaje, Respuesta problems);

}

/*
 * Narrows IValidadorOnline to OperacionValorAdapterConvenio operations: the inherited autorizar
 * and revertir get default bodies that type-check and forward to the convenio overloads. declarar
 * and consultar are optional; their defaults log that the message is unsupported and return null,
 * so callers must handle a null result.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import com.brinovik.ftpos.convenio.manager.validacion.Respuesta;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;

import org.apache.log4j.Logger;

public interface IValidadorPagamentoOnline extends IValidadorOnline {

	IResultadoValidacion autorizar(OperacionValorAdapterConvenio ovaConvenio, Respuesta problems) throws Exception;

	default IResultadoValidacion declarar(OperacionValorAdapterConvenio ovaConvenio, Respuesta problems) throws Exception {
		Logger.getLogger(IValidadorPagamentoOnline.class).error("Mensaje de Declaración de Dispensa no soportado por este Validador");
		return null;
	}

	default IResultadoValidacion consultar(OperacionValorAdapterConvenio ovaConvenio, Respuesta problems) throws Exception {
		Logger.getLogger(IValidadorPagamentoOnline.class).error("Mensaje de Consulta de Cobertura no soportado por este Validador");
		return null;
	}

	IResultadoValidacion revertir(OperacionValorAdapterConvenio ovaConvenio, Respuesta problems, IResultadoValidacion autorizacionPrevia);

	@Override
	public default IResultadoValidacion autorizar(OperacionValorAdapter ovaConvenio, Respuesta problems) throws Exception {
		// The cast makes Java choose the convenio overload; without it the call would resolve to
		// this same method and recurse.
		if (ovaConvenio instanceof OperacionValorAdapterConvenio)
			return autorizar((OperacionValorAdapterConvenio) ovaConvenio, problems);
		throw new Exception("Tipo no válido, espera: OperacionValorAdapterConvenio, obtiene: OperacionValorAdapter");
	}

	@Override
	public default IResultadoValidacion revertir(OperacionValorAdapter ovaConvenio, Respuesta problems, IResultadoValidacion autorizacionPrevia) {
		// Unlike autorizar, a non-convenio operation is not an error here; it yields null.
		if (ovaConvenio instanceof OperacionValorAdapterConvenio)
			return revertir((OperacionValorAdapterConvenio) ovaConvenio, problems, autorizacionPrevia);
		return null;
	}

}

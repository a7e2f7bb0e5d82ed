/*
 * Contract for an online validator of an operation: it tells whether it applies, authorizes
 * (optionally with cancelled items), reverts a prior authorization and cancels. Each result lists
 * the operations authorized, reverted and left unvalidated, and most calls also receive a
 * Respuesta named problems.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import com.brinovik.ftpos.convenio.manager.validacion.Respuesta;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.util.List;

public interface IValidadorOnline {

	Long getIdTipoFormato();

	boolean aplicaValidador(OperacionValorAdapter ovaConvenio);

	IResultadoValidacion autorizar(OperacionValorAdapter ovaConvenio, Respuesta problems) throws Exception;

	IResultadoValidacion autorizar(OperacionValorAdapter ovaConvenio, List<ItemValor> itemsAnulados, Respuesta problems) throws Exception;

	IResultadoValidacion revertir(OperacionValorAdapter ovaConvenio, Respuesta problems, IResultadoValidacion autorizacionPrevia) throws Exception;

	boolean supportsPartialDevolutions();

	public void cancelar(OperacionValorAdapter ovaConvenio);

	NodoPorEntidad.Activacion getActivacion();

	public static interface IResultadoValidacion {
		List<? extends OperacionValorAdapter> getAutorizaciones();

		List<? extends OperacionValorAdapter> getReversiones();

		List<? extends OperacionValorAdapter> getNoValidar();
	}

}

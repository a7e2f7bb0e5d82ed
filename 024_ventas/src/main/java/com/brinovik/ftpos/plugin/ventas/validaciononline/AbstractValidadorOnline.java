/*
 * Shared base for online validators. It routes response checks to AdesfaMensajeChecker and result
 * dialogs to one ConfirmResultDialogHandler owned per instance. It also decides, from an entity
 * node's activation setting and the application mode, whether a validator is active. The
 * three-argument autorizar ignores the item list and falls through to the two-argument overload.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.convenio.manager.validacion.Respuesta;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.util.List;

public abstract class AbstractValidadorOnline implements IValidadorOnline {

	/**
	 * One handler per validator instance, shared by both dialog helpers below.
	 */
	private final ConfirmResultDialogHandler dialogHandler = new ConfirmResultDialogHandler();

	protected boolean validarRespuesta(final Mensaje response,
			final Respuesta problems) {
		return AdesfaMensajeChecker.validarRespuesta(response, problems);
	}

	protected boolean isEmptyMessage(final Mensaje response) {
		return AdesfaMensajeChecker.isEmptyMessage(response);
	}

	protected boolean isErrorMessage(final Mensaje response) {
		return AdesfaMensajeChecker.isErrorMessage(response);
	}

	protected boolean showConfirmResultDialog(
			final ConfirmResultDialogData dataToShow,
			final boolean hayItemsAprobados) {
		return dialogHandler.showConfirmResultDialog(dataToShow,
				hayItemsAprobados);
	}

	protected boolean showCancelResultDialog(
			final ConfirmResultDialogData dataToShow,
			final boolean hayItemsAprobados) {
		return dialogHandler.showCancelResultDialog(dataToShow,
				hayItemsAprobados);
	}

	/**
	 * Maps activation to availability: TEMPORAL is always active, VENTAS only in VENTA or CAJERO
	 * mode, and CAJERO only in CAJERO mode. A null node, a null activation id or any other
	 * activation value yields true. For example, a VENTAS node while the mode is neither VENTA nor
	 * CAJERO returns false, but the same node in CAJERO mode returns true.
	 */
	protected boolean activacion(final NodoPorEntidad nxev) {
		if (nxev != null) {
			if (nxev.getActivacion() != null) {
				final NodoPorEntidad.Activacion activacion = NodoPorEntidad.Activacion.getById(nxev
						.getActivacion());
				if (NodoPorEntidad.Activacion.TEMPORAL.equals(activacion)) {
					return true;
				}
				if (NodoPorEntidad.Activacion.VENTAS.equals(activacion)) {
					if (!ApplicationConfigurations.Modo.VENTA
							.equals(ApplicationConfigurations.getModo())
							&& !ApplicationConfigurations.Modo.CAJERO
									.equals(ApplicationConfigurations.getModo())) {
						return false;
					}
					return true;
				}
				if (NodoPorEntidad.Activacion.CAJERO.equals(activacion)) {
					if (!ApplicationConfigurations.Modo.CAJERO
							.equals(ApplicationConfigurations.getModo())) {
						return false;
					} else {
						return true;
					}
				}
			}
		}
		return true;

	}

	@Override
	public IResultadoValidacion autorizar(final OperacionValorAdapter ovaConvenio,final List<ItemValor> ivs, final Respuesta problems)
			throws Exception {
		return autorizar(ovaConvenio, problems);
	}

}

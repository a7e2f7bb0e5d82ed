/*
 * Checks Mensaje responses. isEmptyMessage and isErrorMessage test identity against the
 * Mensaje.EMPTY and Mensaje.ERROR sentinels. validarRespuesta applies those two checks first, then
 * classifies the response code, notifying the user or recording a warning or error in the
 * Respuesta.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import com.brinovik.ft.adesfa.AdesfaHelper;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.convenio.manager.validacion.Respuesta;

import org.apache.commons.lang.StringUtils;

public class AdesfaMensajeChecker {

	/**
	 * An empty or null response notifies a connection failure, and the error sentinel notifies a
	 * validator error; both return false without touching problems. Otherwise a warning code
	 * records a warning and returns true, an approved code returns true, and any other code
	 * records an error and returns false.
	 */
	public static boolean validarRespuesta(final Mensaje response,
			final Respuesta problems) {
		boolean retval = false;

		if (isEmptyMessage(response)) {
			NotifierDialog.notify("@@Validator", "@@WaitingTimeEnded",
					NotificationType.CONNECTION_FAILED);
		} else {
			if (isErrorMessage(response)) {
				NotifierDialog.notify("@@Validator",
						"@@ErrorInTheValidator", NotificationType.ERROR);
			} else {
				com.brinovik.ft.adesfa.Respuesta rta = null;

				if (response.getEncabezadoMensaje() != null &&
						response.getEncabezadoMensaje().getRta() != null) {
					rta = response.getEncabezadoMensaje().getRta();
				}
				String mensajeRespuesta = rta == null ? null : (rta.getDescripcion() + "");        				
				if(rta != null && StringUtils.isNotBlank(rta.getMensaje())) {
					mensajeRespuesta += (": " + rta.getMensaje());
				}
				
				// A text that trims to a single character is replaced. For example, description
				// "X" with a blank mensaje gives "X", which becomes "Respuesta desconocida".
				if (mensajeRespuesta == null || mensajeRespuesta.trim().length() == 1) {
					mensajeRespuesta = "Respuesta desconocida";
				}

				// Hay que considerar los siguientes casos:
				// 1. Código vacío. 1 espacio.
				// 2. Código inválido
				// 3. Una de las dos opciones provistas por el otro extremo.
				String codRtaGeneral = "Código de respuesta inválido o ausente";
				if (rta != null && rta.getCodRtaGeneral() != null) {
					codRtaGeneral = rta.getCodRtaGeneral();
				}

				if (AdesfaHelper.isAdvertencia(codRtaGeneral)) {
					retval = true;
					problems.addWarning(mensajeRespuesta, null);
				}
				else if (AdesfaHelper.isAprobada(codRtaGeneral)) {
					retval = true;
				}
				else {
					problems.addError(mensajeRespuesta, null);
				}
			}
		}
		return retval;
	}

	public static boolean isEmptyMessage(final Mensaje response) {
		if (response == null || response == Mensaje.EMPTY) {
			return true;
		}
		return false;
	}

	public static boolean isErrorMessage(final Mensaje response) {
		if (response != null && response == Mensaje.ERROR) {
			return true;
		}
		return false;
	}
}

/*
 * Raises a warning notification for each value of an operation whose print device reports state 0,
 * naming the device in the message. It does so only when the operation's voucher is autonumbered.
 */
package com.brinovik.ftpos.commons.device;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

import java.util.Set;

import org.apache.log4j.Logger;

public class DeviceErrorNotifierHelper {
	
	public static void notifyPrinterErrors(Operacion operacion, IOperacionManager operacionManager) {
		Set<OperacionValor> operacionesValor = operacion.getOperacionesValor();
		for (OperacionValor operacionValor : operacionesValor) {

			Dispositivo dispotivoImpresion = operacionValor.getValor().getDispositivoImpresion();

			// isComprobanteFiscal is evaluated first, so the devices are refilled for every value,
			// even one that has no device.
			if (isComprobanteFiscal(operacion, operacionManager) && dispotivoImpresion != null && dispotivoImpresion.getEstadoDispositivo() == 0) {

				NotifierDialog.notify(
						MessagesManager.tra("@@ConfirmarOperacion"), 
						MessagesManager.tra(
								"@@MotorFueraDeLinea", 
								new String[] {dispotivoImpresion.getNombre()}), NotificationType.WARN);
			}
		}
	}
	
	/**
	 * Fills the operation's devices, then returns whether the voucher is autonumbered. Any
	 * exception is logged and yields false, which suppresses every warning.
	 */
	private static boolean isComprobanteFiscal(Operacion operacion, IOperacionManager operacionManager) {
		try {
			
			operacionManager.fillDispositivo(operacion);
			
			if (!operacionManager.getImpresionManager().isAutonumeraValor(operacion.getComprobante())) {
				return false;
			}
		} catch (Exception e) {
			Logger.getLogger(DeviceErrorNotifierHelper.class).error(e);
			e.printStackTrace();
			return false;
		}
		return true;
	}

}

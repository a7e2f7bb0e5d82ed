/*
 * Builds a text reply for a command sent to a fiscal device. It creates a controller for the
 * device through the factory and reads its status, then fills a message according to the command.
 * The status query runs before the switch for every command, so a failure there makes even
 * commands that never use the status return null. Any exception is logged and null is returned.
 */
package com.brinovik.ftpos.spool.fiscal.util;

import com.brinovik.ftpos.spool.impl.ControladorFiscalBase;
import com.brinovik.ftpos.spool.impl.ValidadorBase;
import com.brinovik.ftpos.spool.message.StatusResponse;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

import org.apache.log4j.Logger;

@Deprecated
public class DeviceUtil {
	
	private static transient Logger logger = Logger.getLogger(DeviceUtil.class);
	
	private DeviceUtil() {
	}
	
	public static enum DeviceCommand {
		CMD_RECUPERARENCABEZADO,
		CMD_RECUPERARPIE,
		CMD_RECUPERARFECHAHORA,
		CMD_FIJARENCABEZADO,
		CMD_FIJARPIE,
		CMD_FIJARFECHAHORA,
		CMD_ESTADO,
		CMD_DIAGNOSTICO,
		CMD_INFORMEZ
	}
	
	@Deprecated
	public static String execute(Dispositivo dispositivo, DeviceCommand command, String parameter) {
		ControladorFiscalBase<?> controladorFiscal = null;
		String retval = null;
		try {
			controladorFiscal = ControladorFiscalBase.controladorFiscalFactory(dispositivo);
			StringBuilder mensaje = new StringBuilder();
			StatusResponse status = controladorFiscal.chequearEstado();

			switch (command) {
			case CMD_ESTADO:
				// The counters from the status read above are laid out one per line.
				mensaje.append("Último Ticket ");
				mensaje.append(status.getUltNroTiquet());
				
				mensaje.append("\nÚltima Factura A ");
				mensaje.append(status.getUltNroFacturaA());
				
				mensaje.append("\nÚltima Nota Credito A ");
				mensaje.append(status.getUltNotaCreditoA());
				
				mensaje.append("\nÚltima Nota Crédito B ");
				mensaje.append(status.getUltNotaCreditoB());
				break;
			case CMD_DIAGNOSTICO:
				for (ValidadorBase.ValidatorMessage m : controladorFiscal.getValidatorMessages()) {
					// The length check keeps a newline off the first entry. An empty message list
					// yields an empty string.
					if (mensaje.length() > 0) {
						mensaje.append("\n");
					}
					mensaje.append(m.getFechaCreacion().toString());
					mensaje.append(" ");
					mensaje.append(m.getMessage());
				}
				break;
			case CMD_RECUPERARENCABEZADO:
			case CMD_RECUPERARPIE:
			case CMD_RECUPERARFECHAHORA:
			case CMD_FIJARENCABEZADO:
			case CMD_FIJARPIE:
			case CMD_FIJARFECHAHORA:
				mensaje.append("falta poquito");
				break;
			// CMD_INFORMEZ is the only constant that reaches this branch.
			default:
				mensaje.append("no implementado");
				break;
			}
			retval = mensaje.toString();
		} catch (Exception e) {
			// Factory, status and formatting failures all end here, and retval stays null.
			logger.error(e.getMessage(), e);
		}
		return retval;
	}
}

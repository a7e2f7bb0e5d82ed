/*
 * Turns the Epson printer and fiscal status words into messages on the inherited list and a pass
 * or fail result. Serious printer faults also put the printer on hold.
 */
package com.brinovik.ftpos.spool.impl.epson;

import com.brinovik.ftpos.spool.fiscal.util.FiscalUtil;
import com.brinovik.ftpos.spool.impl.ValidadorFiscal;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

public class ValidadorFiscalEpson extends ValidadorFiscal {
	public ValidadorFiscalEpson(Dispositivo dispositivo) {
		super(dispositivo);
	}

	/**
	 * Clears earlier messages, then tests each bit with FiscalUtil.isBit, so one call can add
	 * several messages. Some bits add only a warning and leave the result true: low battery,
	 * fiscal memory nearly full, fiscal document open and receipt open.
	 */
	public boolean verificarEstado(int RtaImp, int RtaFis) {
		boolean bEstado = true;
		
		super.clear();		
		// Printer-word faults at bits 2, 3, 6 and 14 also hold the printer; on the fiscal word,
		// only bit 7 does.
		if (FiscalUtil.isBit(RtaImp,2)) {
			super.push("Error o falla en la impresora");
			super.holdPrinter(true);
			bEstado = false;
		}
		if (FiscalUtil.isBit(RtaImp,3)) {
			super.push("Impresora fuera de linea");
			super.holdPrinter(true);
			bEstado = false;
		}
		if (FiscalUtil.isBit(RtaImp,6)) {
			super.push("Buffer de impresora lleno");
			super.holdPrinter(true);
			bEstado = false;
		}
		if (FiscalUtil.isBit(RtaImp,14)) {
			super.push("Impresora sin Papel para imprimir");
			super.holdPrinter(true);
			bEstado = false;
		}
		
		if (FiscalUtil.isBit(RtaFis,0)) {
			super.push("Error en chequeo de la memoria fiscal");
			bEstado = false;
		}
		if (FiscalUtil.isBit(RtaFis,1)) {
			super.push("Error en chequeo de la memoria de trabajo");
			bEstado = false;
		}
		if (FiscalUtil.isBit(RtaFis,2)) {
			super.push("Carga de bateria baja");	
		}
		if (FiscalUtil.isBit(RtaFis,3)) {
			super.push("Comando desconocido");
			bEstado = false;
		}
		if (FiscalUtil.isBit(RtaFis,4)) {
			super.push("Datos NO validos en un campo");
			bEstado = false;
		}
		if (FiscalUtil.isBit(RtaFis,5)) {
			super.push("Comando NO valido para el estado fiscal actual");
			bEstado = false;
		}
		if (FiscalUtil.isBit(RtaFis,6)) {
			super.push("Desborde de los acumuladores fiscales");
			bEstado = false;
		}
		if (FiscalUtil.isBit(RtaFis,7)) {
			super.push("Memoria fiscal llena, bloqueada o dada de baja");
			super.holdPrinter(true);
			bEstado = false;
		}
		if (FiscalUtil.isBit(RtaFis,8)) {
			super.push("Memoria fiscal a punto de llenarse");	
		}
		if (FiscalUtil.isBit(RtaFis,11)) {
			super.push("Requiere un cierre de la jornada fiscal");
			bEstado = false;
		}
		if (FiscalUtil.isBit(RtaFis,12)) {
			super.push("Documento fiscal abierto");	
		}
		if (FiscalUtil.isBit(RtaFis,13)) {
			super.push("Comprobante abierto");	
		}
		// A failure is logged, at debug level only, with the collected messages and both raw
		// status words in decimal.
		if (bEstado == false && logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("Error Fiscal: ").append(super.getListMessages()).append("\n").
					append("Respuesta Impresora: ").append(((Integer)RtaImp).toString()).append("\n").
					append("Respuesta Fiscal   : ").append(((Integer)RtaFis).toString()).toString());
		}
		return bEstado;
	}
}

/*
 * Turns the printer and fiscal status words returned by a Hasar fiscal device into Spanish
 * messages and a pass/fail result, using the message list and printer-hold flag inherited from
 * ValidadorFiscal. verificarEstado checks each known bit in turn: every set bit adds a message,
 * some set bits fail the result, and some put the printer on hold. getEstadoDocumento separately
 * maps a document-state code to its text from the HasarConstants table.
 */
package com.brinovik.ftpos.spool.impl.hasar;

import com.taliter.fiscal.device.hasar.HasarConstants;
import com.brinovik.ftpos.spool.fiscal.util.FiscalUtil;
import com.brinovik.ftpos.spool.impl.ValidadorFiscal;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

public class ValidadorFiscalHasar extends ValidadorFiscal {

    public ValidadorFiscalHasar(Dispositivo dispositivo) {
        super(dispositivo);
    }

    @Override
    public boolean verificarEstado(int rtaImp, int rtaFis) {
        boolean bEstado;
        bEstado = true;
        // Clearing first means getListMessages afterwards reflects only the status words of this
        // call.
        super.clear();
        if (FiscalUtil.isBit(rtaImp, 2)) {
            super.push("Se interrumpio la conexion entre el Controlador fiscal y la impresora");
            super.holdPrinter(true);
            bEstado = false;
        }
        if (FiscalUtil.isBit(rtaImp, 3)) {
            super.push("Impresora fuera de linea");
            super.holdPrinter(true);
            bEstado = false;
        }
        if (FiscalUtil.isBit(rtaImp, 4)) {
            // Missing paper, an open cover, low battery, total overflow, a finalised terminal and
            // open documents only add a message (some also hold the printer) and leave the result
            // true. For example, a printer word with only bit 5 set, as FiscalUtil.isBit reads it,
            // gives one message, a hold and true.
            super.push("Falta papel de auditoria");
            super.holdPrinter(true);
        }
        if (FiscalUtil.isBit(rtaImp, 5)) {
            super.push("Falta papel de tiquet");
            super.holdPrinter(true);
        }
        if (FiscalUtil.isBit(rtaImp, 6)) {
            super.push("Buffer de impresora lleno");
            bEstado = false;
            super.holdPrinter(true);
        }
        if (FiscalUtil.isBit(rtaImp, 8)) {
            super.push("Tapa de impresora abierta");
            super.holdPrinter(true);
        }
        if (FiscalUtil.isBit(rtaFis, 0)) {
            super.push("Error en chequeo de la memoria fiscal");
            bEstado = false;
        }
        if (FiscalUtil.isBit(rtaFis, 1)) {
            super.push("Error en chequeo de la memoria de trabajo");
            bEstado = false;
        }
        if (FiscalUtil.isBit(rtaFis, 2)) {
            super.push("Carga de bateria baja");
        }
        if (FiscalUtil.isBit(rtaFis, 3)) {
            super.push("Comando desconocido");
            bEstado = false;
        }
        if (FiscalUtil.isBit(rtaFis, 4)) {
            super.push("Datos NO validos en un campo");
            bEstado = false;
        }
        if (FiscalUtil.isBit(rtaFis, 5)) {
            super.push("Comando NO valido para el estado fiscal actual");
            bEstado = false;
        }
        if (FiscalUtil.isBit(rtaFis, 6)) {
            super.push("Desborde del Total");
        }
        if (FiscalUtil.isBit(rtaFis, 7)) {
            // A full or blocked fiscal memory both fails the check and holds the printer, while a
            // nearly full one only holds.
            super.push("Memoria fiscal llena, bloqueada o dada de baja");
            bEstado = false;
            super.holdPrinter(true);
        }
        if (FiscalUtil.isBit(rtaFis, 8)) {
            super.push("Memoria fiscal a punto de llenarse");
            super.holdPrinter(true);
        }
        if (FiscalUtil.isBit(rtaFis, 10)) {
            super.push("Terminal fiscal finalizada");
        }
        if (FiscalUtil.isBit(rtaFis, 11)) {
            super.push("Error en ingreso de fecha");
            bEstado = false;
        }
        if (FiscalUtil.isBit(rtaFis, 12)) {
            super.push("Documento fiscal abierto");
        }
        if (FiscalUtil.isBit(rtaFis, 13)) {
            super.push("Documento abierto");
        }
        // The raw status words are logged only when the check fails and debug logging is enabled.
        if (!bEstado) {
            if (logger.isDebugEnabled()) {
                logger.debug("Error Fiscal: " + super.getListMessages() + "\n"
                        + "Respuesta Impresora: " + ((Integer) rtaImp).toString()
                        + "\n" + "Respuesta Fiscal   : " + ((Integer) rtaFis)
                        .toString());
            }
        }
        return bEstado;
    }

    public String getEstadoDocumento(String field) {
        // Only the first two characters of field are compared, as a prefix of each table entry.
        // The first match wins and its text after those two characters is returned, or "" when
        // nothing matches. field needs at least two characters, or substring throws
        // StringIndexOutOfBoundsException.
        for (String estado : HasarConstants.ESTADO_DOCUMENTO) {
            if (estado.startsWith(field.substring(0, 2))) {
                return estado.substring(2);
            }
        }
        return "";
    }
}

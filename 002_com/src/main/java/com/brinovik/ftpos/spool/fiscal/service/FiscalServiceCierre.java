/*
 * Prints Z and X closing reports on the fiscal controller and builds the result of a closing
 * operation. imprimir maps the operation type id to a closure kind. It then emits a new closure,
 * reprints a past one, or builds a report through armarInformeAfip. Each path fills a
 * FiscalResponse with the closure, point of sale, number and fiscal flag. Errors are caught and
 * stored on the response instead of being thrown, so callers must inspect it.
 */
package com.brinovik.ftpos.spool.fiscal.service;

import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.commons.ws.ddjj.AfipDDJJWSManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.spool.fiscal.util.FiscalUtil;
import com.brinovik.ftpos.spool.impl.ControladorFiscalBase;
import com.brinovik.ftpos.spool.impl.epson.CierreFiscalEpson;
import com.brinovik.ftpos.spool.impl.hasar.CierreFiscalHasar;
import com.brinovik.ftpos.spool.impl.hasar2G.ControladorFiscalHasar1000F;
import com.brinovik.ftpos.spool.message.CierreFiscal;
import com.brinovik.ftpos.spool.message.FiscalResponse;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftpos.valores.comprobante.modelo.Cierre;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;

public class FiscalServiceCierre extends FiscalServiceBase<Cierre> {
    private AfipDDJJWSManager afipDDJJWsManager;

    public FiscalServiceCierre(Dispositivo dispositivo, IReportManager reportManager,
                               ControladorFiscalBase<?> controladorFiscal, ICoreManager coreManager, IPrototipoCoreManager prototipoCoreManager) {
        super(dispositivo,reportManager, controladorFiscal,coreManager,prototipoCoreManager);
    }


    @Override
    protected FiscalResponse imprimir(Impresion impresion, OperacionValor ov, Cierre cierre) {
        // The response is created with the controller's validator before any step runs, so it can
        // still be returned holding only the exception when a step fails.
        FiscalResponse res = new FiscalResponse(controladorFiscal.getValidadorFiscal());

        boolean esFiscal = false;
        try {
            String tipoCierre = null;
            long idTipoOp = ov.getOperacion().getTipoOperacion().getId();

            //Determinar el Tipo de Cierre
            if (idTipoOp == TipoOperacionBase.ID_ARMAR_INFORMEZ) {
                tipoCierre = "Z";
                esFiscal = true;
            } else if (idTipoOp == TipoOperacionBase.ID_REIMPRIMIR_INFORMEZ) {
                tipoCierre = "Z";
                esFiscal = false;
            } else if (idTipoOp == TipoOperacionBase.ID_ARMAR_INFORMEX || idTipoOp == TipoOperacionBase.ID_REIMPRIMIR_INFORMEX) {
                tipoCierre = "X";
                esFiscal = false;
            }

            if (idTipoOp == TipoOperacionBase.ID_ARMAR_INFORMEZ || idTipoOp == TipoOperacionBase.ID_ARMAR_INFORMEX) {
                // Clearing the previous header and trailer is best effort: a failure is only
                // logged, and the closure is still attempted.
                try {
                    controladorFiscal.borrarHeaderTrailer();
                } catch (Throwable t) {
                    logger.error("Error al borrar el Header-Trailer del comprobante anterior", t);
                }
                // Failures in this block are caught here and also set esTicketAmarillo, which the
                // reprint and report branches never do.
                try {
                    res.setCierreFiscal(controladorFiscal.emitirCierreFiscal(tipoCierre));
                    if (res.getCierreFiscal() == null) {
                        throw new Exception("NO fue posible emitir correctamente el Cierre Fiscal");
                    }

                    String pv = controladorFiscal.obtenerPuntoVenta();
                    res.setPuntoVenta(pv);

                    // The closure number is formatted with the pattern "00000". A fiscal Z stores
                    // it as numeroComprobante with esFiscal "S", and an X stores it as
                    // numeroResumen with "N".
                    String numCierre = FiscalUtil.FormatNumber(res.getCierreFiscal().getNumeroComprobante().intValue(), "00000");
                    if (esFiscal) {
                        res.setNumeroComprobante(numCierre);
                        res.setEsFiscal("S");
                    } else {
                        res.setNumeroResumen(numCierre);
                        res.setEsFiscal("N");
                    }

                    // When the value carries a due date, the controller's date is changed to it
                    // after the closure is emitted.
                    if (ov.getValor().getFechaVencimiento() != null) {
                        controladorFiscal.cambiarFecha(ov.getValor().getFechaVencimiento());
                    }

                    res.setFechaEmision(res.getCierreFiscal().getFechaComprobante());
                } catch (Throwable t) {
                    res.setException(t);
                    res.setEsTicketAmarillo(true);
                }
            } else if (idTipoOp == TipoOperacionBase.ID_REIMPRIMIR_INFORMEZ || idTipoOp == TipoOperacionBase.ID_REIMPRIMIR_INFORMEX) {

                // Observaciones holds a range written as "from-to". "12-15" gives 12 and 15,
                // "12-15-20" uses only 12 and 15, and null or text without '-' gives 0 and 0. A
                // non-numeric part makes parseInt throw, and the outer catch records it.
                String[] cbtes = ov.getValor().getObservaciones() != null && ov.getValor().getObservaciones().indexOf('-') >= 0 ? ov.getValor().getObservaciones().split("-") : new String[]{"0", "0"};
                // numeroRendicion carries the global flag: only "true", in any case, gives true,
                // and null or any other text gives false.
                boolean global = Boolean.parseBoolean(ov.getValor().getNumeroRendicion());
                try {
                    controladorFiscal.borrarHeaderTrailer();
                } catch (Throwable t) {
                    logger.error("Error al borrar el Header-Trailer del comprobante anterior", t);
                }
                // Unlike the emit branch, failures here go to the outer catch, so esTicketAmarillo
                // stays unset.
                res.setCierreFiscal(controladorFiscal.reimprimirCierreFiscal(tipoCierre, global, ov.getValor().getFechaEmision(), ov.getValor().getFechaVencimiento(), Integer.parseInt(cbtes[0]), Integer.parseInt(cbtes[1])));
                if (res.getCierreFiscal() == null) {
                    throw new Exception("NO fue posible reimprimir correctamente el Cierre Fiscal");
                }

                res.setPuntoVenta(controladorFiscal.obtenerPuntoVenta());

                String numCierre = FiscalUtil.FormatNumber(res.getCierreFiscal().getNumeroComprobante().intValue(), "00000");
                // esFiscal is always false in this branch, so the number always goes to
                // numeroResumen with "N".
                if (esFiscal) {
                    res.setNumeroComprobante(numCierre);
                    res.setEsFiscal("S");
                } else {
                    res.setNumeroResumen(numCierre);
                    res.setEsFiscal("N");
                }
            } else if (idTipoOp == TipoOperacionBase.ID_ARMAR_INFORME_AFIP) {
                String[] cbtes = ov.getValor().getObservaciones() != null && ov.getValor().getObservaciones().indexOf('-') >= 0 ? ov.getValor().getObservaciones().split("-") : new String[]{"0", "0"};
                boolean global = Boolean.parseBoolean(ov.getValor().getNumeroRendicion());
                // Only Epson or Hasar closure results are kept; any other type leaves the
                // response's closure null, which raises the exception below.
                CierreFiscal informe = controladorFiscal.armarInformeAfip(impresion, tipoCierre, global, ov.getValor().getFechaEmision(), ov.getValor().getFechaVencimiento(), Integer.parseInt(cbtes[0]), Integer.parseInt(cbtes[1]));
                if (informe instanceof CierreFiscalEpson) {
                    CierreFiscalEpson informeEpson = (CierreFiscalEpson) informe;
                    res.setCierreFiscal(informe);
                }
                if (informe instanceof CierreFiscalHasar){
                    CierreFiscalHasar ddjj =(CierreFiscalHasar)informe;
                    ControladorFiscalHasar1000F ctrlHasar=(ControladorFiscalHasar1000F) controladorFiscal;
                    byte[] pdf=ddjj.getInformeAfipDDJJBytes();
                    res.setCierreFiscal(informe);
                }
                if (res.getCierreFiscal() == null) {
                    throw new Exception("NO fue posible emitir correctamente el Informe Fiscal");
                }

                if (esFiscal) {
                    res.setEsFiscal("S");
                } else {
                    res.setEsFiscal("N");
                }
            }
        } catch (Throwable t) {
            res.setException(t);
            logger.error("Imposible imprimir", t);
        }
        return res;
    }
}

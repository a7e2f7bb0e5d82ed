/*
 * Recipe validator that, after the base class sets authorization codes, copies the message header
 * id into the single convenio's numeroResumen and returns the base result unchanged.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ftpos.domain.validaciononline.recetas.IValidacionRecetasManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;

import java.util.Collection;

public class ValidadorOnlineIssn extends AbstractValidadorOnlineRecetas {

    /**
     * Answers true for any convenio and message type; neither argument is read.
     */
    @Override
    protected boolean enviarPorcentajeCoberturaLocal(OperacionValorAdapterConvenio ovaConvenio, IValidacionRecetasManager.TipoMensaje tipoMensaje) {
        return true;
    }

    /**
     * Also true for every message type.
     */
    @Override
    protected boolean enviarMontoTotalCubiertoLocal(IValidacionRecetasManager.TipoMensaje tipoMensaje) {
        return true;
    }

    @Override
    protected boolean setAuthorizationCodes(final OperacionValorAdapterConvenio ovaConvenio, final EncabezadoMensaje encabezadoMensaje, final String nroReferencia,
                                            final String nroReferenciaCancel, final String nroReferenciaValidador, final Receta encabezadoReceta, final Collection<ItemReceta> detalleReceta, final boolean revert) {
        final boolean res = super.setAuthorizationCodes(ovaConvenio, encabezadoMensaje, nroReferencia, nroReferenciaCancel, nroReferenciaValidador, encabezadoReceta, detalleReceta, revert);
        final Convenio convenio = ovaConvenio.getConvenioUnico();
        // Runs for reversals too, since revert is not checked here, so the header id is written on
        // every call.
        convenio.setNumeroResumen(encabezadoMensaje.getIdMsj());
        return res;
    }
}

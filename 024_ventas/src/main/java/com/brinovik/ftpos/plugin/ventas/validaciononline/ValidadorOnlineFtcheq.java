/*
 * Adapts the recipe validator in three ways. After the base class sets authorization codes, a
 * convenio not validated online takes its authorization number from its items. On a non-reversal,
 * each bono's earned and accumulated points are written into two concept values, which are found
 * by concept id through obtenerValorConceptoDeCpto. The coverage step is replaced by copying bono
 * observations onto the matching convenio items.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.modelo.BonoEncabezado;
import com.brinovik.ft.adesfa.modelo.BonoItem;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ftpos.conceptos.manager.SubtipoValorCptoInExistenteException;
import com.brinovik.ftpos.convenio.manager.validacion.Respuesta;
import com.brinovik.ftpos.domain.validaciononline.recetas.IValidacionRecetasManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class ValidadorOnlineFtcheq extends AbstractValidadorOnlineRecetas {

    /**
     * Points are stored in the values of the total-bruto concepts, and these ids are what
     * obtenerValorConceptoDeCpto searches for.
     */
    private static final Long ID_CONCEPTO_PUNTOS_GANADOS = ConceptoBase.ID_CONCEPTO_TOTAL_BRUTO;
    private static final Long ID_CONCEPTO_PUNTOS_ACUMULADOS = ConceptoBase.ID_CONCEPTO_TOTAL_BRUTO_EXENTO;

    /**
     * Answers true for every convenio and message type; neither argument is read.
     */
    @Override
    protected boolean enviarPorcentajeCoberturaLocal(OperacionValorAdapterConvenio ovaConvenio, IValidacionRecetasManager.TipoMensaje tipoMensaje) {
        return true;
    }

    /**
     * Likewise true for every message type.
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

        // Si no es online se toma el código de autorización de los items
        if(!convenio.isValidadoOnline()){
            // Every item with a non-blank code overwrites the number, so the last one wins after
            // trimming: codes " 12 ", "" and "34" leave "34". With no such item, the number is not
            // touched here.
            for(final ItemConvenio ic : convenio.getItemsConvenio()){
                if(StringUtils.isNotBlank(ic.getCodigoAutorizacion())){
                    convenio.setNumeroAutorizacion(ic.getCodigoAutorizacion().trim());
                }
            }
        }

        if(!revert) {
            try {
                // Si no era para revertir actualizo el puntaje. A receta with no bono list has no points.
                final List<BonoEncabezado> bonos = encabezadoReceta.getBonos() != null ? encabezadoReceta.getBonos() : Collections.<BonoEncabezado>emptyList();

                // Guardo el puntaje ganado y el acumulado
                for (final BonoEncabezado bono : bonos) {

                    // A missing concept makes obtenerValorConceptoDeCpto throw. The catch below
                    // wraps the whole loop, so the remaining bonos are skipped, but res is still
                    // returned.
                    final ValorConcepto vcPuntos = obtenerValorConceptoDeCpto(convenio.getValoresConcepto(), ID_CONCEPTO_PUNTOS_GANADOS);
                    vcPuntos.setMonto(parseBigDecimal(bono.getPuntosCliente()));

                    final ValorConcepto vcPuntosAcc = obtenerValorConceptoDeCpto(convenio.getValoresConcepto(), ID_CONCEPTO_PUNTOS_ACUMULADOS);
                    vcPuntosAcc.setMonto(parseBigDecimal(bono.getPuntosAccCliente()));
                }
            } catch (final SubtipoValorCptoInExistenteException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Scans the set in iteration order and returns the first value whose subtype's concept id
     * equals the given id. An empty set or no match throws SubtipoValorCptoInExistenteException
     * carrying that id.
     */
    public ValorConcepto obtenerValorConceptoDeCpto( final Set<ValorConcepto> _valoresConcepto, final Long _idCpto) throws  SubtipoValorCptoInExistenteException{
        for (final ValorConcepto vc : _valoresConcepto) {
            if( vc.getSubTipoValorCpto().getConcepto().getId().equals(_idCpto)){
                return vc;
            }
        }
        throw new SubtipoValorCptoInExistenteException(_idCpto);
    }

    /**
     * Replaces the coverage step: problems and soloActualizarConvenio are not read, and only bono
     * observations are copied.
     */
    @Override
    protected void aplicarCoberturasAConvenio(final OperacionValorAdapterConvenio ovaConvenio, final List<ItemReceta> detalleReceta, final Respuesta problems, final boolean soloActualizarConvenio) {
        // Only the observation of the first-value item with the same occurrence number is set.
        // When an item has several bonos, the last one's observation remains; an item with no bono list is left as it is.
        for(final ItemReceta ir : detalleReceta) {
            for(final BonoItem bono : ir.getBonosItem() != null ? ir.getBonosItem() : Collections.<BonoItem>emptyList()) {
                final Short nroItem = ir.getNumeroOcurrencia();
                final ItemConvenio itemConvenio = ovaConvenio.getItemConvenioPrimerValor(nroItem);
                itemConvenio.setObservacion(bono.getObservaciones());
            }
        }
    }
}

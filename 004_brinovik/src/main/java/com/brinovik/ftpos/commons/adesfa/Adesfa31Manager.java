/*
 * Adapts the ADESFA 3 message building to version 3.1. Most hooks call the superclass first and
 * then patch the result: they add 3.1 codes read from entity relations, drop tags this version
 * does not send and fill the validator block of the prescription header. The one place a missing
 * 3.1 code is fatal is the message header's validator, where building the request throws. On
 * responses, unit amounts are copied from the main prescription detail into each validated
 * prescription's detail, matched by occurrence number. Version 3.2 extends this class, so the
 * overrides here also run beneath its own.
 */
package com.brinovik.ftpos.commons.adesfa;

import com.brinovik.ft.adesfa.DetalleReceta;
import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.RecetaValidada;
import com.brinovik.ft.adesfa.modelo.CoberturaAdicional;
import com.brinovik.ft.adesfa.modelo.Financiador;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ft.adesfa.modelo.Prestador;
import com.brinovik.ft.adesfa.modelo.Software;
import com.brinovik.ftpos.domain.validaciononline.recetas.IValidacionRecetasManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.modelo.TipoRelacion;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class Adesfa31Manager extends Adesfa3Manager {

    @Override
    public Long getIdTipoFormato() {
        return TipoFormato.ADESFA_31;
    }

    @Override
    protected String getVersion() {
        return "3.1.0";
    }

    @Override
    protected CoberturaAdicional crearCoberturaAdicional(int nroCobertura, Receta encReceta, ArrayList<ItemReceta> detReceta) {
        CoberturaAdicional coberturaAdicional = super.crearCoberturaAdicional(nroCobertura, encReceta, detReceta);
        // Runs after the superclass has built the coverage from these items, so the superclass
        // still sees the unit amounts before they are cleared.
        eliminarImporteUnitario(detReceta);
        return coberturaAdicional;
    }


    @Override
    protected EncabezadoMensaje fillEncabezadoMensaje(Convenio convenio, NodoPorEntidad nodoPorEntidadValidadora) {
        EncabezadoMensaje encMensaje = super.fillEncabezadoMensaje(convenio, nodoPorEntidadValidadora);

        // Fixed software code for this version, written over whatever the superclass filled in.
        encMensaje.getSoftware().setCodigoADESFA("1110220001");

        // Precondition: the node's entity must be an EnteValidador, otherwise the cast throws
        // ClassCastException before any code lookup.
        EnteValidador entidadValidadora = (EnteValidador)nodoPorEntidadValidadora.getEntidad();
        String codigoADESFA31 = getCodigoADESFA31(entidadValidadora);
        // Unlike the prestador, financiador and prescription-header lookups, which keep a default
        // when no code exists, a blank validator code here aborts message creation.
        if(StringUtils.isBlank(codigoADESFA31))
            throw new RuntimeException("La Entidad Validadora " + entidadValidadora.getNombre() + " no tiene un Codigo ADESFA 3.1 configurado, es obligatorio");
        encMensaje.getValidador().setCodigoADESFA(codigoADESFA31);

        // The terminal, validator version, message version and character set fields are nulled so
        // these tags are left out of 3.1 messages; Adesfa32Manager refills the terminal
        // afterwards.
        encMensaje.setTerminal(null);

        encMensaje.getValidador().setVersion(null);
        encMensaje.setVersionMsj(null);
        encMensaje.setSetCaracteres(null);

        return encMensaje;
    }

    @Override
    protected Prestador fillPrestador(EncabezadoMensaje encabezadoMensaje, Convenio convenio, NodoPorEntidad nodoPorEntidadValidadora) {
        Prestador prestador = super.fillPrestador(encabezadoMensaje, convenio,nodoPorEntidadValidadora);

        // The 3.1 code comes from the convenio's creation node; if it has none, the code set by
        // the superclass stays.
        String codigoADESFA31 = getCodigoADESFA31(convenio.getNodoCreacion());
        if(StringUtils.isNotBlank(codigoADESFA31))
            prestador.setCodigoADESFA(codigoADESFA31);

        return prestador;
    }

    @Override
    protected Receta fillEncabezadoRecetaAutorizacion(OperacionValorAdapter ovaConvenio, EnteValidador enteValidador, IValidacionRecetasManager.TipoMensaje tipoMensaje) {
        Receta encReceta = super.fillEncabezadoRecetaAutorizacion(ovaConvenio, enteValidador, tipoMensaje);

        // A new Software object replaces any validator the superclass may have set on the header,
        // so its code and name come only from this method.
        Software validador = new Software();
        encReceta.setValidador(validador);

        String codigoADESFA31 = getCodigoADESFA31(enteValidador);
        if (StringUtils.isNotBlank(codigoADESFA31)) {
            validador.setCodigoADESFA(codigoADESFA31);
        } else {
            // Valor generico: 00000000000000
            validador.setCodigoADESFA("00000000000000");
        }

        if (enteValidador != null) {
            validador.setNombre(enteValidador.getNombre());
        }

        // getValorUnico must return a value here, since it is dereferenced straight away.
        Valor receta = ovaConvenio.getValorUnico();
        boolean recetaValidada = receta.isValidado() || receta.isCoberturaForzada();
        // The reference number is only overwritten when seValidaCon is false for this value and
        // validator. For example, a value that is validated, or has forced coverage, and was
        // validated online sends its authorization number; a value validated only offline sends
        // "0".
        if(!seValidaCon(receta, enteValidador)) {
            if(recetaValidada && receta.isValidadoOnline()){
                encReceta.setNroReferencia(receta.getNumeroAutorizacion());
            } else {
                // Valor generico: 0
                encReceta.setNroReferencia("0");
            }
        }

        // The institution's ADESFA code is replaced with an empty string, whatever the superclass
        // set.
        encReceta.getInstitucion().setCodigoADESFA("");

        return encReceta;
    }

    @Override
    protected Receta fillEncabezadoRecetaCancelacion(OperacionValorAdapterConvenio ovaConvenio, EnteValidador enteValidador) {
        Receta encReceta = super.fillEncabezadoRecetaCancelacion(ovaConvenio, enteValidador);
        /**
         * Elimina el tag <Beneficiario>
         */
        encReceta.setBeneficiario(null);
        /**
         * Elimina el tag <FechaReceta>
         */
        encReceta.setFechaReceta(null);
        return encReceta;
    }


    @Override
    protected Financiador fillFinanciador(Receta recetaADESFA, Entidad entidadFinanciador, EnteValidador enteValidador) {
        Financiador financiador = super.fillFinanciador(recetaADESFA, entidadFinanciador, enteValidador);

        // The financiador's 3.1 code replaces the superclass code only when the entity has one
        // configured.
        String codigoADESFA31 = getCodigoADESFA31(entidadFinanciador);
        if(StringUtils.isNotBlank(codigoADESFA31))
            financiador.setCodigoADESFA(codigoADESFA31);

        return financiador;
    }

    @Override
    protected ItemReceta crearItemRecetaValidacion(Short nroItem, OperacionValorAdapter ovaConvenio, EnteValidador enteValidador, Receta receta, IValidacionRecetasManager.TipoMensaje tipoMensaje) {
        ItemReceta ir = super.crearItemRecetaValidacion(nroItem, ovaConvenio, enteValidador, receta, tipoMensaje);

        // Requested and approved quantities are only sent for items whose prescription is
        // validated: requested comes from the operation's comprobante for this item number,
        // approved from the adapter. The four fields cleared below are dropped for every item.
        if(ir.getReceta().isValidada()){
            ir.setCantidadSolicitada(formatInteger(ovaConvenio.getOperacion().getOperacionValorComprobante().getCantidad(nroItem)));
            ir.setCantidadAprobada(formatInteger(ovaConvenio.getCantidad(nroItem)));
        }
        ir.setExcepcionPrescripcion(null);
        ir.setCodConflicto(null);
        ir.setCodIntervencion(null);
        ir.setCodAccion(null);

        return ir;
    }

    /**
     * Mutates the given items in place; any other reference to the same ItemReceta objects sees
     * the null amount too.
     */
    private void eliminarImporteUnitario(ArrayList<ItemReceta> detReceta) {
        for (ItemReceta itemReceta : detReceta) {
            itemReceta.setImporteUnitario(null); // IMPORTERECETA, NO SE INFORMA
        }
    }

    @Override
    protected Mensaje crearMensajeCancelacion(OperacionValorAdapterConvenio ovaConvenio, NodoPorEntidad nodoPorEntidadValidadora) {
        Mensaje mensaje = super.crearMensajeCancelacion(ovaConvenio, nodoPorEntidadValidadora);
        // getVersion is dispatched dynamically, so a subclass such as Adesfa32Manager sends its
        // own version string here.
        mensaje.setVersion(getVersion());

        /** Cancelacion de receta no necesita el <DetalleReceta>. **/
        mensaje.setDetalleReceta(null);
        return mensaje;
    }


    /**
     * Returns null for a null entity or for an entity with no relation of the 3.1 code type, which
     * is logged as a warning. The relation type is fetched by id on every call.
     */
    private String getCodigoADESFA31(Entidad entidad) {
        if(entidad == null)
            return null;

        final TipoRelacion trCodAdesfa31 = tipoRelacionManager.findById(TipoRelacion.ID_CODIGO_ADESFA_31);

        EntidadRelacion entidadRelacion = getEntidadRelacion(entidad, null, trCodAdesfa31);
        if(entidadRelacion == null) {
            logger.warn("No existe un Código ADESFA 3.1 para la Entidad " + entidad.getNombre());
            return null;
        }
        return entidadRelacion.getCodigo();
    }

    /***
     *
     *
     *
     *  DEPRECADO
     *
     *
     *
     ********/
    @Deprecated
    protected void estandarizarRespuestaOld(OperacionValorAdapterConvenio ovaConvenio, Mensaje respuesta) {

        Convenio convenio = ovaConvenio.getConvenioUnico();

        if (convenio instanceof com.brinovik.ftpos.valores.receta.modelo.Receta) {

            com.brinovik.ftpos.valores.receta.modelo.Receta receta = (com.brinovik.ftpos.valores.receta.modelo.Receta) convenio;
            // Coverage 1 is the main prescription; coverage n (n > 1) is read from the
            // additional-coverage list at index n - 2.
            int nroCobertura = receta.getNroCobertura();

            Receta encRecetaValidada;
            List<ItemReceta> detRecetaValidada;
            if (nroCobertura == 1) {
                encRecetaValidada = respuesta.getEncabezadoReceta();
                detRecetaValidada = respuesta.obtenerItemsReceta();

            } else {

                int ordenCobertura = nroCobertura - 1;

                // Worked example: nroCobertura 3 gives ordenCobertura 2, which needs at least two
                // additional coverages and then reads index 1.
                if( respuesta.getCoberturasAdicionales() == null ||
                        respuesta.getCoberturasAdicionales().size() < ordenCobertura)
                    throw new IllegalArgumentException("Se esperaba una Cobertura con orden " + ordenCobertura);

                CoberturaAdicional coberturaValidada = respuesta.getCoberturasAdicionales().get(ordenCobertura - 1);

                encRecetaValidada = coberturaValidada.getEncabezadoReceta();
                detRecetaValidada = coberturaValidada.getDetalleReceta();

                /**
                 * Copia el importeUnitario desde el <DetalleReceta> principal hacia el <DetalleReceta> de la
                 * Cobertura Adicional.
                 */
                copiarImporteUnitario(respuesta.obtenerItemsReceta(), detRecetaValidada);
            }

            // The response is collapsed to the selected coverage: its header and items become the
            // main ones, and the additional coverages are removed.
            respuesta.setEncabezadoReceta(encRecetaValidada);

            DetalleReceta detalleReceta = new DetalleReceta();
            respuesta.setDetalleReceta(detalleReceta);
            respuesta.getDetalleReceta().setItems(detRecetaValidada);

            // Elimino las coberturas adicionales
            respuesta.setCoberturasAdicionales(null);
        }
    }

    @Override
    protected Mensaje postProcesoRespuesta(OperacionValorAdapterConvenio ovaConvenio, Mensaje respuesta, NodoPorEntidad nodoPorEntidadValidadora, IValidacionRecetasManager.TipoMensaje tipoMensaje) {
        super.postProcesoRespuesta(ovaConvenio, respuesta, nodoPorEntidadValidadora, tipoMensaje);
        if (respuesta == null)
            return null;
        /**
         * Copia el importeUnitario del <DetalleReceta> principal al <DetalleReceta> de cada receta validada.
         */
        for(RecetaValidada rv : respuesta.getRecetasValidadas()){
            copiarImporteUnitario(respuesta.obtenerItemsReceta(), rv.getDetalleReceta());
        }

        return respuesta;
    }

    private void copiarImporteUnitario(List<ItemReceta> detCobPrincipal, List<ItemReceta> detCobAdicional) {

        if (detCobPrincipal == null) {
            logger.warn("El mensaje de respuesta no contiene el tag <DetalleReceta> o el mismo viene vacío. No se copiarán los Importes Unitarios");
            return;
        }
        if (detCobAdicional == null) {
            logger.warn("El mensaje de respuesta no contiene Coberturas Adicionales. No se copiarán los Importes Unitarios desde el <DetalleReceta> principal.");
            return;
        }

        // Each main item is compared with every additional item. A main item with a null
        // occurrence number is never copied. If two main items share an occurrence number, the
        // later one's amount is the one that remains.
        for (ItemReceta ircp : detCobPrincipal)
            for (ItemReceta irca : detCobAdicional) {
                if (ircp.getNumeroOcurrencia() != null && ircp.getNumeroOcurrencia().equals(irca.getNumeroOcurrencia()))
                    irca.setImporteUnitario(ircp.getImporteUnitario());
            }
    }

}

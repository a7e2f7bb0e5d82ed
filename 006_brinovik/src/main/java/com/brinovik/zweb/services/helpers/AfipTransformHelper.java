/*
 * Turns an internal receipt (a ValorBase with its commercial entity, concept values and additional
 * data) into the fields of a FacturaElectronicaWS request for ARCA/AFIP, and decides which
 * optional blocks that request carries. Callers fill the destination step by step with the set*
 * methods, and some of them read what earlier steps wrote: setPeriodoAsociado reads the receipt
 * type, associated receipts and emission date already on the destination, and setDatosOpcionales
 * reads the receipt type. The customer document comes first from a document already persisted as
 * informed, otherwise from the CUIT, the invoice or the client record, with final consumers under
 * an amount cap masked to DOC_OTRO/0. The static predicates classify a request by receipt-type
 * sets and by the numeric concept code.
 */
package com.brinovik.zweb.services.helpers;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.operaciones.modelo.OperacionBase;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoCodificado;
import com.brinovik.ftweb.valores.IComprobanteConVencimientoOPeriodo;
import com.brinovik.ftweb.valores.IFactura;
import com.brinovik.ftweb.valores.IValor;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.modelo.SituacionIVA;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;
import com.brinovik.ftweb.ws.model.ComprobanteAsociadoWS;
import com.brinovik.ftweb.ws.model.ConceptoWS;
import com.brinovik.ftweb.ws.model.DatoOpcionalWS;
import com.brinovik.ftweb.ws.model.FacturaElectronicaWS;
import com.brinovik.ftweb.ws.model.ItemWS;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class AfipTransformHelper {

    /**
     * Created on first use by getLogger rather than at class load.
     */
    private static Logger logger;

    private static Logger getLogger() {
        if (logger == null) {
            logger = Logger.getLogger(AfipTransformHelper.class);
        }
        return logger;
    }

    /**
     * Number sent when no document applies; setDocumentoCliente pairs it with DOC_OTRO instead of
     * DNI.
     */
    private static final Long NRO_DOC_POR_DEFECTO = 0L;
    /**
     * Whole-string match of four digits, a hyphen and eight digits: "0001-00001234" passes, while
     * "1-1234" or "0001-1234" fail.
     */
    private static final Pattern FORMATO_NUMERO_COMPROBANTE = Pattern.compile("[0-9]{4}\\-[0-9]{8}");

    public static FacturaElectronicaWS.TipoComprobanteEnum getTipoComprobante(ValorBase comprobante) {
        // The type depends on both the value type id and the invoice letter, and non-invoice
        // values contribute an empty letter.
        return FacturaElectronicaWS.TipoComprobanteEnum.get(comprobante.getTipoValor().getId(), getLetraFactura(comprobante));
    }

    public static FacturaElectronicaWS.SituacionIVAEnum getSituacionIVAReceptor(SituacionIVA situacionIVA) {
        // Looks up the request enum by the internal situation id, so the situation must not be
        // null here.
        return FacturaElectronicaWS.SituacionIVAEnum.getById(situacionIVA.getId());
    }

    /**
     * Maps the web-service authorization kind to the stored constant; null, or any kind other than
     * CAE and CAEA, yields null.
     */
    public static Long getFormaAutorizacion(FacturaElectronicaWS.TipoCodigoAutorizacion tipoCodigoAutorizacion) {
        if (tipoCodigoAutorizacion == null) {
            return null;
        }

        switch (tipoCodigoAutorizacion) {
            case CAE:
                return ValorBase.FORMA_AUTORIZACION_CAE;
            case CAEA:
                return ValorBase.FORMA_AUTORIZACION_CAEA;
        }
        return null;
    }

    public static void setTipoComprobante(ValorBase compOrigen, FacturaElectronicaWS compDestino) {
        compDestino.setTipoComprobante(getTipoComprobante(compOrigen));
    }

    public static void setCuitEmisor(OperacionBase opOrigen, FacturaElectronicaWS compDestino) {
        compDestino.setCuitEmisor(getCuitEmisor(opOrigen));
    }

    /**
     * Cast to IValor assumes every receipt passed here implements it. A missing IVA situation is
     * fatal, and the message identifies the receipt by IVA code, letter and codification so the
     * user can fix the entity.
     */
    public static void setSituacionIVACliente(ValorBase compOrigen, FacturaElectronicaWS compDestino) {
        EntidadComercial entidadComercial = ((IValor) compOrigen).getEntidadComercial();
        SituacionIVA situacionIVA = entidadComercial.getObjSituacionIVA();
        if (situacionIVA == null) {
            String tipo = compOrigen.getTipoValor().getCodigoIva();
            String letraFactura = getLetraFactura(compOrigen);
            String codificacion = compOrigen.getCodificacion();
            String compDesc = tipo + " " + letraFactura + " " + codificacion;
            throw new RuntimeException(MessagesManager.tra("@@brinovik.api.afip.caea.error.receipt.commercialEntityWithoutVatSituation", new String[]{compDesc}));
        }
        setSituacionIVACliente(situacionIVA, compDestino);
    }

    public static void setSituacionIVACliente(SituacionIVA situacionIVA, FacturaElectronicaWS compDestino) {
        compDestino.setSituacionIVAReceptor(getSituacionIVAReceptor(situacionIVA));
    }

    /**
     * The issuer CUIT is the one of the node that created the record, not of the customer; a
     * record with no creation node fails with NullPointerException.
     */
    public static Long getCuitEmisor(Basic basic) {
        Nodo nodoOrigen = basic.getNodoCreacion();
        return nodoOrigen.getCuitLong();
    }

    /**
     * Precedence: a persisted informed document, then the entity CUIT, then the number on the
     * invoice, then the client's own document. Masking for final consumers overrides all but the
     * persisted one, and the IVA situation is set last on every path.
     */
    public static void setDocumentoCliente(ValorBase compOrigen, FacturaElectronicaWS compDestino,
                                           BigDecimal importeMaximoClienteEventual) {
        // A persisted document is reused as is, so the masking and lookup rules below are skipped,
        // but the IVA situation is still required and copied.
        if (aplicarDocumentoPersistido(compOrigen, compDestino)) {
            setSituacionIVACliente(compOrigen, compDestino);
            return;
        }

        Long documentoCliente = null;
        FacturaElectronicaWS.TiposDocumentoEnum tipoDoc = null;
        EntidadComercial entidadComercial = ((IValor) compOrigen).getEntidadComercial();
        // Computed before choosing the number so the manual-document warning can be skipped for
        // documents that will be masked anyway.
        boolean debeEnmascarar =
                debeEnmascararDocumentoConsumidorFinal(entidadComercial, compOrigen, importeMaximoClienteEventual);
        // A non-blank CUIT wins over any document type the client may have, and is always sent as
        // CUIT.
        if (StringUtils.isNotBlank(entidadComercial.getCuitSoloNumeros())) {
            documentoCliente = entidadComercial.getCuitLong();
            tipoDoc = FacturaElectronicaWS.TiposDocumentoEnum.CUIT;
        } else if (entidadComercial instanceof Cliente) {
            Cliente cliente = (Cliente) entidadComercial;
            tipoDoc = getTipoDocumento(cliente.getTipoDocumento());
            // The number typed on the invoice is preferred over the client's own; the warning
            // fires only when the client has no document of its own and the value will actually be
            // sent.
            if (compOrigen instanceof IFactura) {
                IFactura fc = (IFactura) compOrigen;
                documentoCliente = fc.getDocumentoClienteLong();
                if (documentoCliente != null && StringUtils.isBlank(cliente.getDocumentoSoloNumeros())
                        && !debeEnmascarar) {
                    getLogger().warn("Se informa a ARCA el documento " + ofuscarParaLog(documentoCliente)
                            + " cargado manualmente como dato adicional (#83031) en el comprobante "
                            + compOrigen.getCodificacion() + ": el cliente " + cliente.getId()
                            + " seleccionado no tiene un documento propio cargado.");
                }
            }
            // Falls back to the client's document when the invoice had none or the receipt is not
            // an invoice.
            if (documentoCliente == null && StringUtils.isNotBlank(cliente.getDocumentoSoloNumeros())) {
                documentoCliente = cliente.getDocumentoLong();
            }
        }

        // Masking clears both values so the defaults below produce DOC_OTRO with number 0; the log
        // shows only the last four digits and uses DNI as label when no type was resolved.
        if (debeEnmascarar) {
            if (documentoCliente != null) {
                FacturaElectronicaWS.TiposDocumentoEnum tipoDocParaLog =
                        tipoDoc != null ? tipoDoc : FacturaElectronicaWS.TiposDocumentoEnum.DNI;
                getLogger().warn("Se enmascara ante ARCA el documento " + tipoDocParaLog + "=" +
                        ofuscarParaLog(documentoCliente) + " del comprobante " + compOrigen.getCodificacion()
                        + ": el cliente es Consumidor Final y el monto " + compOrigen.getMontoNetoAbs()
                        + " no supera IMPORTE_MAXIMO_CLIENTE_EVENTUAL (" + importeMaximoClienteEventual
                        + "). Se informa DOC_OTRO/0 en su lugar.");
            }
            documentoCliente = null;
            tipoDoc = null;
        }

        // Defaults: no number gives 0 with DOC_OTRO; a number without a resolved type becomes DNI,
        // e.g. a client with document 30123456 and no document type is sent as DNI 30123456.
        if (documentoCliente == null) {
            documentoCliente = NRO_DOC_POR_DEFECTO;
        }
        if (tipoDoc == null) {
            if (NRO_DOC_POR_DEFECTO.equals(documentoCliente)) {
                tipoDoc = FacturaElectronicaWS.TiposDocumentoEnum.DOC_OTRO;
            } else {
                tipoDoc = FacturaElectronicaWS.TiposDocumentoEnum.DNI;
            }
        }
        compDestino.setTipoDocumento(tipoDoc);
        compDestino.setDocumentoCliente(documentoCliente);
        // Runs after the document fields are written, so a missing IVA situation throws with the
        // document already set on the destination.
        setSituacionIVACliente(compOrigen, compDestino);
    }

    /**
     * Returns a type only for invoices that have a persisted number and a persisted type name that
     * is a valid enum constant; null tells the caller to recalculate.
     */
    public static FacturaElectronicaWS.TiposDocumentoEnum documentoPersistidoAInformar(ValorBase compOrigen) {
        if (!(compOrigen instanceof IFactura)) {
            return null;
        }
        IFactura factura = (IFactura) compOrigen;
        if (factura.getNumeroDocumentoInformadoArca() == null) {
            return null;
        }
        return tipoDocumentoPersistido(factura.getTipoDocumentoInformadoArca());
    }

    /**
     * Copies both the persisted type and number; when it returns false the destination is
     * untouched and an unknown stored type is only logged.
     */
    private static boolean aplicarDocumentoPersistido(ValorBase compOrigen, FacturaElectronicaWS compDestino) {
        FacturaElectronicaWS.TiposDocumentoEnum tipoDocumento = documentoPersistidoAInformar(compOrigen);
        if (tipoDocumento == null) {
            avisarSiHayTipoPersistidoDesconocido(compOrigen);
            return false;
        }
        compDestino.setTipoDocumento(tipoDocumento);
        compDestino.setDocumentoCliente(((IFactura) compOrigen).getNumeroDocumentoInformadoArca());
        return true;
    }

    private static FacturaElectronicaWS.TiposDocumentoEnum tipoDocumentoPersistido(String tipoDocumento) {
        if (tipoDocumento == null) {
            return null;
        }
        try {
            // valueOf is exact and case-sensitive, so "DNI" resolves while "dni" or " DNI" fall
            // into the catch and return null.
            return FacturaElectronicaWS.TiposDocumentoEnum.valueOf(tipoDocumento);
        } catch (IllegalArgumentException tipoDesconocido) {
            return null;
        }
    }

    private static void avisarSiHayTipoPersistidoDesconocido(ValorBase compOrigen) {
        if (!(compOrigen instanceof IFactura)) {
            return;
        }
        String tipoPersistido = ((IFactura) compOrigen).getTipoDocumentoInformadoArca();
        // Blank or absent stored types are the normal not-yet-informed case and stay silent; only
        // a non-blank name that no enum constant matches is logged.
        if (StringUtils.isNotBlank(tipoPersistido) && tipoDocumentoPersistido(tipoPersistido) == null) {
            getLogger().warn("El comprobante " + compOrigen.getCodificacion()
                    + " tiene persistido el tipo de documento desconocido " + tipoPersistido
                    + ": se recalcula el documento a informar a ARCA.");
        }
    }

    /**
     * Masks only final consumers with a known IVA situation. With no cap every such receipt is
     * masked; otherwise the net absolute amount must not exceed the cap, e.g. with a cap of 1000
     * an amount of 1000 is masked and 1000.01 is not, and a null amount is masked.
     */
    public static boolean debeEnmascararDocumentoConsumidorFinal(EntidadComercial entidadComercial,
                                                                 ValorBase compOrigen, BigDecimal importeMaximo) {
        if (entidadComercial.getObjSituacionIVA() == null || !entidadComercial.isConsumidorFinal()) {
            return false;
        }
        if (importeMaximo == null) {
            return true;
        }
        BigDecimal monto = compOrigen.getMontoNetoAbs();
        if (monto != null && monto.compareTo(importeMaximo) > 0) {
            return false;
        }
        return true;
    }

    // Deja visibles solo los últimos 4 dígitos del documento
    private static String ofuscarParaLog(Long documento) {
        if (documento == null) {
            return "null";
        }
        String digitos = documento.toString();
        // Keeps the last four characters, e.g. 30123456 becomes "***3456"; numbers with four or
        // fewer digits, like 123, are shown whole as "***123".
        int desde = Math.max(0, digitos.length() - 4);
        return "***" + digitos.substring(desde);
    }

    /**
     * Free-text client document type to request enum; null in gives null out, which
     * setDocumentoCliente later turns into DNI or DOC_OTRO.
     */
    public static FacturaElectronicaWS.TiposDocumentoEnum getTipoDocumento(String tipoDocumento) {
        if (tipoDocumento == null) {
            return null;
        }
        try {
            // Trimming and upper-casing let "dni " or "Pasaporte" match; exact codes are tested
            // before the prefixes, and any text starting with "PA" counts as passport. Anything
            // unmatched becomes DOC_OTRO.
            tipoDocumento = tipoDocumento.trim().toUpperCase();

            if ("CD".equals(tipoDocumento)) {
                return FacturaElectronicaWS.TiposDocumentoEnum.CDI;
            }
            if ("CÉDULA".equals(tipoDocumento)) {
                return FacturaElectronicaWS.TiposDocumentoEnum.CDI;
            }
            if ("CE".equals(tipoDocumento)) {
                return FacturaElectronicaWS.TiposDocumentoEnum.CI_EXTRANJERA;
            }
            if ("CI".equals(tipoDocumento)) {
                return FacturaElectronicaWS.TiposDocumentoEnum.CDI;
            }
            if ("CUIT".equals(tipoDocumento)) {
                return FacturaElectronicaWS.TiposDocumentoEnum.CUIT;
            }
            if ("DN".equals(tipoDocumento)) {
                return FacturaElectronicaWS.TiposDocumentoEnum.DNI;
            }
            if ("DNI".equals(tipoDocumento)) {
                return FacturaElectronicaWS.TiposDocumentoEnum.DNI;
            }
            if ("DU".equals(tipoDocumento)) {
                return FacturaElectronicaWS.TiposDocumentoEnum.DNI;
            }
            if ("LC".equals(tipoDocumento)) {
                return FacturaElectronicaWS.TiposDocumentoEnum.LC;
            }
            if (tipoDocumento.startsWith("LIBRETA C")) {
                return FacturaElectronicaWS.TiposDocumentoEnum.LC;
            }
            if ("LE".equals(tipoDocumento)) {
                return FacturaElectronicaWS.TiposDocumentoEnum.LE;
            }
            if (tipoDocumento.startsWith("LIBRETA E")) {
                return FacturaElectronicaWS.TiposDocumentoEnum.LE;
            }
            if (tipoDocumento.startsWith("PA")) {
                return FacturaElectronicaWS.TiposDocumentoEnum.PASAPORTE;
            }
            return FacturaElectronicaWS.TiposDocumentoEnum.DOC_OTRO;
        } catch (Throwable t) {
            throw new RuntimeException("Error al obtener Tipo de Documento", t);
        }
    }

    /**
     * Rebuilds the whole concept list from the receipt's concept values, skipping those
     * getConcepto does not map. For a C invoice the net total is also sent as taxed amount, e.g.
     * total 100 gives [IMPORTE_GRAVADO 100, IMPORTE_TOTAL 100]; for an A invoice with taxed 100,
     * untaxed 20 and total 120 three entries are sent as they come.
     */
    public static void setConceptos(ValorBase compOrigen, FacturaElectronicaWS compDestino) {
        List<ConceptoWS> conceptos = new ArrayList<>(compOrigen.getValoresConcepto().size());
        boolean detallarIVA = detallarIVA(getLetraFactura(compOrigen));
        for (ValorConcepto vc : compOrigen.getValoresConcepto()) {
            ConceptoWS.ConceptoEnum conceptoEnum = getConcepto(vc.getSubTipoValorCpto().getConcepto(), detallarIVA);
            if (conceptoEnum == null) {
                getLogger().debug("Concepto no enviado a AFIP: " + vc);
                continue;
            }

            // Sin detalle de IVA, el total se informa también como importe gravado
            if (!detallarIVA && ConceptoWS.ConceptoEnum.IMPORTE_TOTAL.equals(conceptoEnum)) {
                ConceptoWS concepto = new ConceptoWS(ConceptoWS.ConceptoEnum.IMPORTE_GRAVADO, vc.getMonto());
                conceptos.add(concepto);
            }

            ConceptoWS concepto = new ConceptoWS(conceptoEnum, vc.getMonto());
            conceptos.add(concepto);
        }
        compDestino.setConceptos(conceptos);
    }

    /**
     * Empty string for anything that is not an invoice, which getTipoComprobante and detallarIVA
     * then receive as letter.
     */
    public static String getLetraFactura(ValorBase compOrigen) {
        String letraFactura = "";
        if (compOrigen instanceof IFactura) {
            IFactura factura = (IFactura) compOrigen;
            letraFactura = factura.getLetraFactura();
        }
        return letraFactura;
    }

    /**
     * Only letter "C" hides the IVA breakdown; an empty or null letter keeps detailing.
     */
    public static boolean detallarIVA(String letra) {
        if ("C".equals(letra)) {
            return false;
        }
        return true;
    }


    /**
     * First IMPORTE_TOTAL concept, or null when none was sent; requires the concept list to be
     * already set.
     */
    public static ConceptoWS getConceptoPrincipal(FacturaElectronicaWS comprobante) {
        return comprobante.getConceptos().stream().filter(concepto ->
                concepto.getConcepto() == ConceptoWS.ConceptoEnum.IMPORTE_TOTAL).findFirst().orElse(null);
    }

    /**
     * Each branch returns, so the chained ifs act as else-ifs. Taxed and untaxed net are mapped
     * only when IVA is detailed, while the net total is mapped in both cases.
     */
    private static ConceptoWS.ConceptoEnum getConcepto(ConceptoBase concepto, boolean detallarIVA) {
        // IVA detallado
        if (detallarIVA && ConceptoBase.ID_CONCEPTO_TOTAL_NETO_GRAVADO.equals(concepto.getId())) {
            return ConceptoWS.ConceptoEnum.IMPORTE_GRAVADO;
        } if (detallarIVA && ConceptoBase.ID_CONCEPTO_TOTAL_NETO_NO_GRAVADO.equals(concepto.getId())) {
            return ConceptoWS.ConceptoEnum.IMPORTE_NO_GRAVADO;
        } if (ConceptoBase.ID_CONCEPTO_TOTAL_NETO.equals(concepto.getId())) {
            return ConceptoWS.ConceptoEnum.IMPORTE_TOTAL;
        }
        return null;
    }

    /**
     * Additional-data prototype id to optional-data code sent for MiPyMEs receipts; the linked map
     * fixes the order in which the optional data are emitted, and the wrapper keeps it read-only.
     */
    private static final Map<Long, DatoOpcionalWS.DatoEnum> DATOS_OPCIONALES_MIPYME;

    static {
        Map<Long, DatoOpcionalWS.DatoEnum> datos = new LinkedHashMap<>();
        datos.put(PrototipoDatoCodificado.FCE_CBU_EMISOR, DatoOpcionalWS.DatoEnum.FCE_CBU_EMISOR);
        datos.put(PrototipoDatoCodificado.FCE_ALIAS_EMISOR, DatoOpcionalWS.DatoEnum.FCE_ALIAS_EMISOR);
        datos.put(PrototipoDatoCodificado.FCE_ANULACION, DatoOpcionalWS.DatoEnum.FCE_ANULACION);
        datos.put(PrototipoDatoCodificado.FCE_REFERENCIA_COMERCIAL, DatoOpcionalWS.DatoEnum.FCE_REFERENCIA_COMERCIAL);
        datos.put(PrototipoDatoCodificado.FCE_SISTEMA_TRANSMISION, DatoOpcionalWS.DatoEnum.FCE_SISTEMA_TRANSMISION);
        DATOS_OPCIONALES_MIPYME = Collections.unmodifiableMap(datos);
    }

    /**
     * Skips with a warning unless the cancelled receipt exists, is electronic ("E"), has a
     * codification and matches the 4-8 format. The single associated entry carries the cancelled
     * receipt's type, number and emission date, with the issuer CUIT taken from the credit note's
     * own creation node.
     */
    public static void setComprobantesAsociados(ValorBase ncOrigenConCompAsociado, FacturaElectronicaWS compDestino) {
        ValorBase compAnulado = ncOrigenConCompAsociado.getComprobante();
        if (compAnulado == null) {
            getLogger().warn("Se intenta autorizar una Nota de Crédito sin informar el comprobante original que se está anulando");
            return;
        }
        if (!"E".equals(compAnulado.getEsFiscal())) {
            getLogger().warn("Se recibió una operación de anulación con un valor comprobante que no es electronico");
            return;
        }
        String nroComp = compAnulado.getCodificacion();
        if (StringUtils.isBlank(nroComp)) {
            getLogger().warn("Número de Comprobante vacío. No se informará el Comprobante Asociado a AFIP");
            return;
        }
        if (!FORMATO_NUMERO_COMPROBANTE.matcher(nroComp).matches()) {
            getLogger().warn("El Número de Comprobante " + nroComp + " no cumple el formato '4-8' o 0000-00000000.");
            return;
        }
        ComprobanteAsociadoWS compAsoc = new ComprobanteAsociadoWS(
                getTipoComprobante(compAnulado), nroComp, getCuitEmisor(ncOrigenConCompAsociado), compAnulado.getFechaEmision());
        List<ComprobanteAsociadoWS> list = new ArrayList<>(1);
        list.add(compAsoc);
        compDestino.setComprobantesAsociados(list);
    }

    /**
     * Only for credit or debit types outside MiPyMEs. A non-electronic cancelled receipt defines a
     * one-day period on its emission date; with no cancelled receipt the receipt's own valid
     * period is used; an electronic cancelled receipt sets no period here.
     */
    public static void setPeriodoAsociado(ValorBase compOrigen, FacturaElectronicaWS compDestino) {
        if (!informarPeriodoAsociado(compDestino)) {
            return;
        }
        ValorBase compAnulado = compOrigen.getComprobante();
        if (compAnulado != null && !"E".equals(compAnulado.getEsFiscal())) {
            // Comprobante anulado no electrónico: el período es su fecha de emisión
            compDestino.setPeriodoAsociadoDesde(compAnulado.getFechaEmision());
            compDestino.setPeriodoAsociadoHasta(compAnulado.getFechaEmision());
            return;
        } else if (compAnulado == null && compOrigen instanceof IComprobanteConVencimientoOPeriodo) {
            IComprobanteConVencimientoOPeriodo fc = (IComprobanteConVencimientoOPeriodo) compOrigen;
            if (fc.isPeriodoValido()) {
                compDestino.setPeriodoAsociadoDesde(fc.getPeriodoFechaDesde());
                compDestino.setPeriodoAsociadoHasta(fc.getPeriodoFechaHasta());
            }
        }
        // Fallback when neither associated receipts nor a full period exist: both ends take the
        // destination emission date, or the current time if none, so setComprobantesAsociados and
        // the emission date must be set before this call.
        if (CollectionUtils.isEmpty(compDestino.getComprobantesAsociados()) &&
                (compDestino.getPeriodoAsociadoDesde() == null || compDestino.getPeriodoAsociadoHasta() == null)) {
            Calendar fechaEmision = compDestino.getFechaEmision() != null ? compDestino.getFechaEmision() : Calendar.getInstance();
            compDestino.setPeriodoAsociadoDesde(fechaEmision);
            compDestino.setPeriodoAsociadoHasta(fechaEmision);
        }
    }

    /**
     * Service dates are copied only for service receipts whose own period is valid; otherwise the
     * destination keeps whatever it had.
     */
    public static void setFechasServicio(ValorBase compOrigen, FacturaElectronicaWS compDestino) {
        if (!compOrigen.isTipoServicio()) {
            return;
        }
        if (compOrigen instanceof IComprobanteConVencimientoOPeriodo) {
            IComprobanteConVencimientoOPeriodo fc = (IComprobanteConVencimientoOPeriodo) compOrigen;
            if (fc.isPeriodoValido()) {
                compDestino.setFechaServicioDesde(fc.getPeriodoFechaDesde());
                compDestino.setFechaServicioHasta(fc.getPeriodoFechaHasta());
            }
        }
    }

    /**
     * Concept code 1 for products, 2 for services, 3 for a mix. The first classifiable item
     * decides and an item of the other kind returns 3 at once, e.g. [service, product] gives 2 and
     * then 3. Items that are neither are ignored, and an empty list or no classifiable item gives
     * 1.
     */
    public static short getCodigoConcepto(FacturaElectronicaWS facturaElectronica) {

        Short codigoConcepto = null;
        List<ItemWS> items = facturaElectronica.getItems();
        if (items != null && !items.isEmpty()) {
            for (ItemWS item : items) {
                if (codigoConcepto == null) {
                    if (item.isProducto()) {
                        codigoConcepto = 1;
                    } else if (item.isServicio()) {
                        codigoConcepto = 2;
                    }
                } else if (item.isServicio() && 1 == codigoConcepto || item.isProducto() && 2 == codigoConcepto) {
                    return 3;
                }
            }

        }
        if (codigoConcepto == null) {
            return 1;
        }
        return codigoConcepto;
    }

    /**
     * Uses the MiPyMEs invoice set, a separate constant from the TIPOS_COMPROBANTE_MIPYMES set
     * checked by isMiPymes.
     */
    public static boolean isMiPymesFactura(FacturaElectronicaWS facturaElectronica) {
        boolean miPymesFactura = FacturaElectronicaWS.TipoComprobanteEnum.TIPOS_COMPROBANTE_MIPYMES_FACTURAS
                .contains(facturaElectronica.getTipoComprobante());
        return miPymesFactura;
    }

    /**
     * For MiPyMEs types, looks up each mapped additional datum on the receipt and keeps the
     * non-blank ones in map order; the destination list is replaced, and is empty when nothing is
     * found.
     */
    public static void setDatosOpcionales(ValorBase compOrigen, FacturaElectronicaWS compDestino) {
        if (!isMiPymes(compDestino)) {
            return;
        }
        List<DatoOpcionalWS> datosOpcionales = new ArrayList<>();
        for (Map.Entry<Long, DatoOpcionalWS.DatoEnum> entry : DATOS_OPCIONALES_MIPYME.entrySet()) {
            String valor = compOrigen.buscarDatoAdicional(entry.getKey());
            if (StringUtils.isNotBlank(valor)) {
                datosOpcionales.add(new DatoOpcionalWS(entry.getValue(), valor));
            }
        }
        compDestino.setDatosOpcionales(datosOpcionales);
    }

    public static boolean isMiPymes(FacturaElectronicaWS facturaElectronica) {
        boolean miPymes = FacturaElectronicaWS.TipoComprobanteEnum.TIPOS_COMPROBANTE_MIPYMES
                .contains(facturaElectronica.getTipoComprobante());
        return miPymes;
    }

    /**
     * Codes 2 and 3 are the concept codes from getCodigoConcepto that include services.
     */
    public static boolean isServicio(int concepto) {
        boolean servicios = concepto == 2
                || concepto == 3;
        return servicios;
    }

    /**
     * General credit or debit means a cancelling type or a debit type for electronic invoices, the
     * condition under which associated receipts are informed.
     */
    public static boolean isCreditoODebitoGeneral(FacturaElectronicaWS facturaElectronica) {
        boolean creditoODebitoGeneral = FacturaElectronicaWS.TipoComprobanteEnum.TIPOS_COMPROBANTE_ANULADORES
                .contains(facturaElectronica.getTipoComprobante())
                || FacturaElectronicaWS.TipoComprobanteEnum.TIPOS_COMPROBANTE_DEBITO_PARA_FE_AFIP
                .contains(facturaElectronica.getTipoComprobante());
        return creditoODebitoGeneral;
    }

    public static boolean isCreditoODebito(FacturaElectronicaWS facturaElectronica) {
        boolean creditoODebito = FacturaElectronicaWS.TipoComprobanteEnum.TIPOS_COMPROBANTE_CREDITO_DEBITO
                .contains(facturaElectronica.getTipoComprobante());
        return creditoODebito;
    }

    public static boolean informarFechasServicio(FacturaElectronicaWS facturaElectronica, int concepto){
        return isServicio(concepto);
    }

    /**
     * Credit or debit types that are not MiPyMEs, the condition setPeriodoAsociado checks first.
     */
    public static boolean informarPeriodoAsociado(FacturaElectronicaWS facturaElectronica) {
        if ((isCreditoODebito(facturaElectronica) && !isMiPymes(facturaElectronica))) {
            return true;
        }

        return false;
    }


    /**
     * A due date is required for service concepts and for MiPyMEs invoices, whatever their
     * concept.
     */
    public static boolean informarFechaVencimiento(FacturaElectronicaWS facturaElectronica, int concepto) {
        if(isServicio(concepto) || isMiPymesFactura(facturaElectronica)) {
            return true;
        }

        return false;
    }

    /* Se informa en el caso de Notas de Crédito/Débito generales */
    public static boolean informarComprobantesAsociados(FacturaElectronicaWS facturaElectronica){
        return isCreditoODebitoGeneral(facturaElectronica);
    }

    /**
     * Same receipt-type set that gates setDatosOpcionales.
     */
    public static boolean informarDatosAdicionales(FacturaElectronicaWS facturaElectronica){
        return isMiPymes(facturaElectronica);
    }
    /**
     * Membership in the C receipt types, the letter for which detallarIVA turns off the IVA
     * breakdown.
     */
    public static boolean isComprobanteC (FacturaElectronicaWS facturaElectronica) {
        boolean isCompC = FacturaElectronicaWS.TipoComprobanteEnum.TIPOS_COMPROBANTE_C
                .contains(facturaElectronica.getTipoComprobante());
        return isCompC;
    }
}

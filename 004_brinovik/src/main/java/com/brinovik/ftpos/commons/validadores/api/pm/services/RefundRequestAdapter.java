/*
 * Builds the refund request sent to the payment API from two operation adapters: `convenio`
 * describes the refund being made and `ovaOriginal` the operation being refunded. `createRefund`
 * picks the payment id, amount, terminal and print copies. It then hands off to
 * `setCommonRequestFields`, which adds the external reference, fixed title and description, and
 * the card brand. The amount set from the original can be replaced in that second step. The date
 * formatter is an instance field, so every call on one adapter shares it.
 */
package com.brinovik.ftpos.commons.validadores.api.pm.services;

import com.brinovik.ftpos.commons.validadores.api.pm.dtos.RefundRequestDTO;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Optional;

public class RefundRequestAdapter {

    private static final String TITLE = "Titulo";
    private static final String DESCRIPTION = "Descripcion";

    /**
     * getExternalReference strips separators from this pattern, so a fallback reference is 17
     * digits in the order yyyyMMddHHmmssSSS.
     */
    private final SimpleDateFormat externalReferenceFormat = new SimpleDateFormat
            ("yyyy-MM-dd HH:mm:ss.SSS");

    public RefundRequestDTO createRefund(OperacionValorAdapterConvenio convenio,
            OperacionValorAdapterConvenio ovaOriginal, String terminalId, String cardBrand) {

        RefundRequestDTO request = new RefundRequestDTO();
        // The fallbacks are taken in order, each only if the one before is null. First comes the
        // convenio's authorization number, then its codificacion (skipped when CardNumberMask
        // reports it masked), then the original's authorization number. If all are null, paymentId
        // is null.
        String paymentId = Optional.ofNullable(convenio.getValor().getNumeroAutorizacion())
                .orElseGet(() -> Optional.ofNullable(convenio.getValor().getCodificacion())
                        .filter(codificacion -> !CardNumberMask.isMasked(codificacion))
                        .orElseGet(() -> ovaOriginal.getValorUnico().getNumeroAutorizacion()));

        request.setPaymentId(paymentId);

        // Provisional: setCommonRequestFields overwrites this when the convenio carries its own
        // principal amount.
        request.setAmount(ovaOriginal.getValorUnico().getMontoPrincipal());

        NodoPorEntidad nxev = convenio.getEntidad().getNodoPorEntidad();

        request.setTerminalId(terminalId);

        // Reads the same node as nxev; a null node leaves printCopies unset.
        setPrintCopies(request, convenio.getEntidad().getNodoPorEntidad());

        setCommonRequestFields(request, convenio, nxev, cardBrand);

        return request;
    }

    /**
     * Sends the coupon copy count as its toString form; a null node or null count leaves the field
     * untouched.
     */
    private void setPrintCopies(RefundRequestDTO request, NodoPorEntidad tarjeta) {
        Optional.ofNullable(tarjeta).map(NodoPorEntidad::getCopiaCupon)
                .ifPresent(copiaCupon -> request.setPrintCopies(copiaCupon.toString()));
    }

    private void setCommonRequestFields(RefundRequestDTO request,
            OperacionValorAdapterConvenio convenio, NodoPorEntidad nxev, String cardBrand) {

        String externalReference = getExternalReference(convenio);

        request.setExternalReference(externalReference);
        request.setTitle(TITLE);
        request.setDescription(DESCRIPTION);
        // Runs after createRefund set the original's amount, so the convenio's amount, when
        // present, is the one sent.
        Optional.ofNullable(convenio.getMontoPrincipal()).ifPresent(request::setAmount);

        // The card brand is set only when the convenio has a node, and it may still be null if the
        // caller passed null.
        Optional.ofNullable(nxev)
                .ifPresent(nx -> {
                    request.setCardBrand(cardBrand);
                });
    }

    /**
     * Reads the codificacion from getValorUnico, not getValor as createRefund does. A null value,
     * the placeholder "-" or a masked card number falls back to a digits-only timestamp of the
     * current time.
     */
    private String getExternalReference(OperacionValorAdapterConvenio convenio) {

        return Optional.ofNullable(convenio.getValorUnico().getCodificacion())
                .filter(codificacion -> !"-".equals(codificacion))
                .filter(codificacion -> !CardNumberMask.isMasked(codificacion))
                .orElseGet(() -> externalReferenceFormat.format(new Date())
                        .replaceAll("[\\:\\-\\ \\.]", ""));
    }
}

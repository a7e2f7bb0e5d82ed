/*
 * Turns a refund API response into a `Mensaje`. The message skeleton is built first. Its header is
 * then filled from either the success path, chosen when the response has an id, or the error path.
 * Both paths feed one list of extra lines, which is attached to the receta header at the end.
 */
package com.brinovik.ftpos.commons.validadores.api.pm.services;

import com.brinovik.ft.adesfa.DetalleReceta;
import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.Respuesta;
import com.brinovik.ft.adesfa.modelo.Beneficiario;
import com.brinovik.ft.adesfa.modelo.Credencial;
import com.brinovik.ft.adesfa.modelo.FechaHora;
import com.brinovik.ft.adesfa.modelo.Linea;
import com.brinovik.ft.adesfa.modelo.Terminal;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.RefundResponseDTO;

import java.util.ArrayList;
import java.util.Optional;

public class RefundResponseAdapter {

    private static final String GENERIC_ERROR_MESSAGE = "Se produjo un error en la validación";
    private static final String PAYMENT_TYPE = "Tipo de pago";
    private static final String REFERENCE_ID = "ID de referencia";

    /**
     * Additional lines are collected in rtaAdicional and attached only after both branches and the
     * reference line run. A successful response therefore lists payment type first, then reference
     * ID.
     */
    public Mensaje responseToMensaje(RefundResponseDTO response, String service) {

        Mensaje mensaje = initializeMensaje();
        ArrayList<Linea> rtaAdicional = new ArrayList<>();

        EncabezadoMensaje encabezadoMensaje = mensaje.getEncabezadoMensaje();

        if (response.getId() != null) {
            handleValidResponse(response, mensaje, rtaAdicional);
        } else {
            handleErrorResponse(response, encabezadoMensaje);
        }

        addReferenceIdLine(response, rtaAdicional);
        mensaje.getEncabezadoReceta().setRtaAdicional(rtaAdicional);

        return mensaje;
    }

    /**
     * Every nested object is created up front so later getters such as getInicioTrx and
     * getEncabezadoReceta return non-null values for the handlers.
     */
    private Mensaje initializeMensaje() {
        Mensaje mensaje = new Mensaje();
        mensaje.setEncabezadoMensaje(new EncabezadoMensaje());
        mensaje.setEncabezadoReceta(new Receta());
        mensaje.getEncabezadoReceta().setCredencial(new Credencial());
        mensaje.getEncabezadoReceta().setBeneficiario(new Beneficiario());
        mensaje.setDetalleReceta(new DetalleReceta());
        mensaje.getEncabezadoMensaje().setInicioTrx(new FechaHora());
        mensaje.getEncabezadoMensaje().setTerminal(new Terminal());
        return mensaje;
    }

    /**
     * The same id goes into both the message header and the receta header as the reference number.
     */
    private void handleValidResponse(RefundResponseDTO response, Mensaje mensaje,
            ArrayList<Linea> rtaAdicional) {

        String id = response.getId().toString();
        mensaje.getEncabezadoMensaje().setNroReferencia(id);
        mensaje.getEncabezadoReceta().setNroReferencia(id);
        // The start time gets an empty hour string rather than a real time.
        mensaje.getEncabezadoMensaje().getInicioTrx().setHora("");
        // The line is added even when the card brand is null.
        rtaAdicional.add(new Linea(PAYMENT_TYPE, response.getCardBrand()));
        mensaje.getEncabezadoMensaje()
                .setRta(new Respuesta(
                        response.getResponseCode(),
                        response.getStatusDetail(),
                        response.getStatus()));
    }

    /**
     * Reached only when getId() is null, so this sets externalReference to null. As a result,
     * addReferenceIdLine adds no reference line for error responses.
     */
    private void handleErrorResponse(RefundResponseDTO response,
            EncabezadoMensaje encabezadoMensaje) {

        response.setExternalReference(response.getId());
        // The status is null and the detail is the fixed generic text; only the response code
        // comes from the API.
        encabezadoMensaje.setRta(
                new Respuesta(
                        response.getResponseCode(),
                        GENERIC_ERROR_MESSAGE,
                        null));
    }

    /**
     * Adds the reference line only when the response carries a non-null external reference.
     */
    private void addReferenceIdLine(RefundResponseDTO response, ArrayList<Linea> rtaAdicional) {

        Optional.ofNullable(response.getExternalReference())
                .ifPresent(externalRef -> rtaAdicional
                        .add(new Linea(REFERENCE_ID, externalRef)));
    }
}

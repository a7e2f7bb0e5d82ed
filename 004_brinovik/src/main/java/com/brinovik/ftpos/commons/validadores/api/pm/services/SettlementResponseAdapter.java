/*
 * Turns a settlement API response into a `Mensaje` made of a header, a receta header and an empty
 * detail. The header and receta header are built in separate methods. Each checks on its own
 * whether the response holds settlement data with a settlement id. With an id, the header carries
 * it as the reference number along with the API's status. Without one, the header gets the generic
 * error text.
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
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.SettlementResponseDTO;

import java.util.ArrayList;
import java.util.List;

public class SettlementResponseAdapter {

    private static final String GENERIC_ERROR_MESSAGE = "Se produjo un error en la validación";
    private static final String PAYMENT_TYPE = "Tipo de pago";
    private static final String REFERENCE_ID = "ID de referencia";

    /**
     * Unlike the refund adapter, the objects are built here directly rather than from a pre-filled
     * skeleton.
     */
    public Mensaje responseToMensaje(SettlementResponseDTO response, String service) {
        Mensaje mensaje = new Mensaje();

        mensaje.setEncabezadoMensaje(createEncabezadoMensaje(response));
        mensaje.setEncabezadoReceta(createEncabezadoReceta(response));
        mensaje.setDetalleReceta(new DetalleReceta());

        return mensaje;
    }

    /**
     * The terminal and start time are always created, with an empty hour string, so consumers find
     * non-null objects on either branch.
     */
    private EncabezadoMensaje createEncabezadoMensaje(SettlementResponseDTO response) {
        EncabezadoMensaje encabezadoMensaje = new EncabezadoMensaje();
        FechaHora fechahora = new FechaHora();
        Terminal terminal = new Terminal();

        encabezadoMensaje.setTerminal(terminal);
        fechahora.setHora("");
        encabezadoMensaje.setInicioTrx(fechahora);

        // Both the settlement data and its id must be non-null; a response with no settlement data
        // is treated as an error.
        if (response.getSettlementDataDTO() != null && response.getSettlementDataDTO()
                .getSettlementId() != null) {
            String settlementId = response.getSettlementDataDTO().getSettlementId().toString();
            encabezadoMensaje.setNroReferencia(settlementId);
            encabezadoMensaje.setRta(createRespuesta(response));
        } else {
            // On error only the response code comes from the API; the status is null.
            encabezadoMensaje.setRta(
                    new Respuesta(
                            response.getResponseCode(),
                            GENERIC_ERROR_MESSAGE,
                            null));
        }

        return encabezadoMensaje;
    }

    /**
     * The receta header is filled the same way on success and error, apart from the reference
     * number.
     */
    private Receta createEncabezadoReceta(SettlementResponseDTO response) {
        Receta receta = new Receta();
        receta.setCredencial(new Credencial());
        receta.setBeneficiario(new Beneficiario());

        // Repeats the header's null checks, so the receta reference number is the settlement id as
        // text, or null when either part is missing.
        String settlementId = response.getSettlementDataDTO() != null
                && response.getSettlementDataDTO().getSettlementId() != null ?
                response.getSettlementDataDTO().getSettlementId().toString() : null;
        receta.setNroReferencia(settlementId);

        // Both lines are always added, even when the card brand or external reference is null, so
        // the list always holds exactly two entries: payment type first, then reference ID.
        List<Linea> rtaAdicional = new ArrayList<>();
        rtaAdicional.add(new Linea(PAYMENT_TYPE, response.getCardBrand()));
        rtaAdicional.add(new Linea(REFERENCE_ID, response.getExternalReference()));
        receta.setRtaAdicional(rtaAdicional);

        return receta;
    }

    /**
     * The status detail and status are copied from the API as-is, with no generic text.
     */
    private Respuesta createRespuesta(SettlementResponseDTO response) {
        String statusDetail = response.getStatusDetail();
        String status = response.getStatus();
        return new Respuesta(response.getResponseCode(), statusDetail, status);
    }
}

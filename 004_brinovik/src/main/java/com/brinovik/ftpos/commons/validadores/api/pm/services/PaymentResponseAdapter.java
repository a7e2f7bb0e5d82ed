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
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.PaymentResponseDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Adaptador que convierte PaymentResponseDTO en Mensaje del sistema legacy.
 * Centraliza la lógica de transformación de respuestas de la API a formato interno.
 */
public class PaymentResponseAdapter {
    
    private static final String GENERIC_ERROR_MESSAGE = "Se produjo un error en la validación";
    private static final String PAYMENT_TYPE = "Tipo de pago";
    private static final String REFERENCE_ID = "ID de referencia";

    /**
     * Convierte una PaymentResponseDTO en un Mensaje del sistema.
     * 
     * @param paymentResponseDTO Respuesta de la API
     * @param service Nombre del servicio que procesó la operación
     * @return Mensaje formateado según el estándar interno
     */
    public Mensaje responseToMensaje(PaymentResponseDTO paymentResponseDTO, String service) {
        // All nested parts are created first, so the setters below never meet a null header,
        // recipe or list.
        final Mensaje mensaje = createBaseMensaje();
        
        // Reference numbers and the payment-type line are added only when the API returned an id.
        // The reference-id line below is added regardless, provided the external reference is
        // non-null.
        if (paymentResponseDTO.getId() != null) {
            populateReferenceData(mensaje, paymentResponseDTO);
            addAdditionalLine(mensaje.getEncabezadoReceta().getRtaAdicional(),
                            PAYMENT_TYPE,
                            paymentResponseDTO.getCardBrand());
        }

        setResponseStatus(mensaje, paymentResponseDTO);
        addAdditionalLine(mensaje.getEncabezadoReceta().getRtaAdicional(),
                        REFERENCE_ID,
                        paymentResponseDTO.getExternalReference());

        // Header fields carry the authorization code, the batch number and the masked card. The
        // card goes in as null when the card is null or has no digits.
        mensaje.getEncabezadoMensaje().setNroReferenciaCancel(paymentResponseDTO.getAuthorizationCode());
        mensaje.getEncabezadoMensaje().setVersionMsj(paymentResponseDTO.getBatchNumber());
        mensaje.getEncabezadoMensaje().setTipoMsj(CardNumberMask.build(paymentResponseDTO.getCard()));

        return mensaje;
    }

    /**
     * Crea la estructura base del Mensaje.
     */
    private Mensaje createBaseMensaje() {
        Mensaje mensaje = new Mensaje();
        mensaje.setEncabezadoMensaje(new EncabezadoMensaje());
        mensaje.setEncabezadoReceta(new Receta());
        mensaje.getEncabezadoReceta().setCredencial(new Credencial());
        mensaje.getEncabezadoReceta().setBeneficiario(new Beneficiario());
        mensaje.setDetalleReceta(new DetalleReceta());
        mensaje.getEncabezadoMensaje().setInicioTrx(new FechaHora());
        mensaje.getEncabezadoReceta().setRtaAdicional(new ArrayList<>());
        return mensaje;
    }

    /**
     * Puebla los datos de referencia en el mensaje.
     */
    private void populateReferenceData(Mensaje mensaje, PaymentResponseDTO paymentResponseDTO) {
        final String id = paymentResponseDTO.getId().toString();
        mensaje.getEncabezadoReceta().setNroReferencia(id);
        mensaje.getEncabezadoMensaje().setNroReferencia(id);
    }

    /**
     * Establece el estado de respuesta en el mensaje.
     */
    private void setResponseStatus(Mensaje mensaje, PaymentResponseDTO paymentResponseDTO) {
        // With a status, it is passed as both the message and the third Respuesta argument.
        // Without one, the generic error text is used and the third argument is null.
        final Respuesta respuesta = Optional.ofNullable(paymentResponseDTO.getStatus())
                .map(status -> new Respuesta(paymentResponseDTO.getResponseCode(),
                                           status,
                                           paymentResponseDTO.getStatus()))
                .orElseGet(() -> new Respuesta(paymentResponseDTO.getResponseCode(),
                                             GENERIC_ERROR_MESSAGE,
                                             null));

        mensaje.getEncabezadoMensaje().setRta(respuesta);
    }

    /**
     * Añade una línea adicional de respuesta si el valor no es null.
     */
    private void addAdditionalLine(List<Linea> list, String key, String value) {
        // Null values are skipped, so every added line has a value.
        if (value != null) {
            list.add(new Linea(key, value));
        }
    }
}

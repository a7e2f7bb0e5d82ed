/*
 * Converts Siempre API responses, both summary and report-sale, into ADESFA Mensaje objects. Each
 * public method first builds a response header from the status and message. It then fills a Receta
 * and, for sales, a DetalleReceta, a MedioPago and a Credencial, each taken from whichever parts
 * of the response are present. Status "success" maps to general code "00" and anything else to
 * "1". Null values pass through blankIfNull, so ADESFA fields get empty strings instead of null.
 */
package com.brinovik.ftpos.commons.validadores.api.os.siempre.helpers;

import com.brinovik.ft.adesfa.DetalleReceta;
import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.Respuesta;
import com.brinovik.ft.adesfa.modelo.Credencial;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ft.adesfa.modelo.Linea;
import com.brinovik.ft.adesfa.modelo.MedioPago;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.request.ItemDTO;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.response.DataDTO;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.response.ReportSaleResponseDTO;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.response.TransactionDTO;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.summary.SummaryDataDTO;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.summary.SummaryResponseDTO;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.TimeZone;
import java.util.stream.Collectors;

/**
 * Mapper for transforming API responses/DTOs into ADESFA models.
 */
public class SiempreModelMapper {

    private static final String SUCCESS_STATUS = "success";

    /**
     * Always attaches a Receta, even when the summary data is null; in that case its additional
     * lines are an empty list. The response itself must be non-null, because its status is read
     * directly.
     */
    public Mensaje apiosToSummary(SummaryResponseDTO response) {
        Mensaje adesfaResponse = new Mensaje();
        adesfaResponse.setEncabezadoRespuesta(convertEncabezadoMensaje(response));

        // Convertir Receta
        Receta receta = convertReceta(response);
        adesfaResponse.setEncabezadoReceta(receta);

        return adesfaResponse;
    }

    /**
     * The order of steps matters here: the voucher creates the Receta, and the ticket discount can
     * only attach to a Receta that already exists.
     */
    public Mensaje apiosToReportSale(ReportSaleResponseDTO response) {
        Mensaje adesfaResponse = new Mensaje();
        adesfaResponse.setEncabezadoRespuesta(convertEncabezadoMensaje(response));

        if (response.getData() != null) {
            if (response.getData().getVoucher() != null) {
                // Convertir Receta
                Receta receta = convertReceta(response);
                adesfaResponse.setEncabezadoReceta(receta);
            }

            if (response.getData().getRedemptionItems() != null) {
                adesfaResponse.setDetalleReceta(convertDetalleReceta(response));
            }

            // A discount without a voucher is dropped, because no Receta exists yet to carry the
            // MedioPago.
            if (response.getData().getRedemptionTicketDiscount() != null && adesfaResponse.getEncabezadoReceta() != null) {
                adesfaResponse.getEncabezadoReceta().setMedioPago(convertMedioPago(response));
            }
        }

        // A credit plan works with or without a voucher. It reuses an existing Receta or creates
        // an empty one, and then sets a Credencial whose plan is the credit plan code.
        if (response.getCreditPlan() != null) {
            // Copiar la info del CreditPlan para la receta pendiente
            if (adesfaResponse.getEncabezadoReceta() == null) {
                adesfaResponse.setEncabezadoReceta(new Receta());
            }

            Credencial credencial = new Credencial();
            credencial.setPlan(response.getCreditPlan().getCode());
            adesfaResponse.getEncabezadoReceta().setCredencial(credencial);
        }

        return adesfaResponse;
    }


    private DetalleReceta convertDetalleReceta(ReportSaleResponseDTO response) {
        DetalleReceta detalleReceta = new DetalleReceta();
        List<ItemReceta> itemsReceta = new ArrayList<>();

        for (ItemDTO item : response.getData().getRedemptionItems()) {
            ItemReceta ir = new ItemReceta();

            ir.setCodigo(item.getCode());
            ir.setCodigoBarras(item.getBarcode());
            ir.setDescripcion(item.getDescription());
            ir.setCantidadSolicitada(blankIfNull(item.getQuantity()));
            ir.setImporteUnitario(blankIfNull(item.getUnitPrice()));
            ir.setPorcentajeCobertura(blankIfNull(item.getUnitDiscount()));
            ir.setMensajeRta(item.getPromotion());
            // Every item gets "00" and the same transaction id, whatever the overall status was.
            ir.setCodRta("00");
            ir.setCodAutorizacion(blankIfNull(extractTransactionId(response)));

            itemsReceta.add(ir);
        }

        detalleReceta.setItems(itemsReceta);
        return detalleReceta;
    }

    private EncabezadoMensaje convertEncabezadoMensaje(SummaryResponseDTO response) {
        EncabezadoMensaje encabezadoMensaje = new EncabezadoMensaje();

        Respuesta rta = new Respuesta();
        rta.setCodRtaGeneral(convertCode(response.getStatus()));
        // The raw status string goes into mensaje, and the API message goes into descripcion.
        rta.setMensaje(response.getStatus());
        rta.setDescripcion(response.getMessage());

        encabezadoMensaje.setRta(rta);
        return encabezadoMensaje;
    }

    private EncabezadoMensaje convertEncabezadoMensaje(ReportSaleResponseDTO response) {
        EncabezadoMensaje encabezadoMensaje = new EncabezadoMensaje();

        Respuesta rta = new Respuesta();
        rta.setCodRtaGeneral(convertCode(response.getStatus()));
        rta.setMensaje(response.getStatus());
        rta.setDescripcion(response.getMessage());

        // Stays blank when the response has no data, no transaction or no id.
        encabezadoMensaje.setNroReferencia(blankIfNull(extractTransactionId(response)));
        encabezadoMensaje.setRta(rta);

        return encabezadoMensaje;
    }

    private Receta convertReceta(SummaryResponseDTO response) {
        Receta receta = new Receta();
        receta.setRtaAdicional(convertSummaryRtaAdicional(response.getData()));
        return receta;
    }

    private Receta convertReceta(ReportSaleResponseDTO response) {
        Receta receta = new Receta();
        receta.setRtaAdicional(convertSaleReportRtaAdicional(response.getData().getVoucher()));
        return receta;
    }

    private List<Linea> convertSaleReportRtaAdicional(List<String> voucher) {
        // Returns an immutable empty list, so callers must not add to it.
        if (voucher == null || voucher.isEmpty())
            return Collections.emptyList();

        return voucher.stream()
                .filter(Objects::nonNull)
                .map(line -> new Linea("", line))
                .collect(Collectors.toList());
    }

    private List<Linea> convertSummaryRtaAdicional(SummaryDataDTO data) {
        if (data == null) return Collections.emptyList();

        // Always produces the same seven labeled lines in this fixed order, with blanks for
        // missing values. The list is fixed-size.
        return Arrays.asList(
                new Linea("IdCliente", blankIfNull(data.getEntityId())),
                new Linea("Balance", blankIfNull(data.getCurrentBalance())),
                new Linea("Fidelización", String.valueOf(data.isLoyaltyFlag())),
                new Linea("Puntos Acumulados", blankIfNull(data.getAccumulatedPoints())),
                new Linea("Limite de crédito", blankIfNull(data.getCreditLimit())),
                new Linea("Puntos a vencer", blankIfNull(data.getPointsToExpire())),
                new Linea("Fecha de vencimiento de puntos", formatDate(data.getPointsExpirationDate()))
        );
    }

    /**
     * The comparison is case-sensitive, so "SUCCESS" or a null status both give "1".
     */
    private String convertCode(String status) {
        if (SUCCESS_STATUS.equals(status)) {
            return "00";
        } else {
            return "1";
        }
    }

    private MedioPago convertMedioPago(ReportSaleResponseDTO response){
        MedioPago medioPago = new MedioPago();
        // The "0.00" fallback covers any null along the chain. toPlainString avoids exponent
        // notation, so an amount of 1E+3 is written as "1000".
        String monto = Optional.ofNullable(response)
                .map(ReportSaleResponseDTO::getData)
                .map(DataDTO::getRedemptionTicketDiscount)
                .map(ItemDTO::getAmount)
                .map(BigDecimal::toPlainString)
                .orElse("0.00");

        medioPago.setMontoAutorizado(monto);
        return medioPago;
    }

    private static String blankIfNull(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static String formatDate(Calendar cal) {
        if (cal == null) return "";

        // A new formatter is built on every call, because SimpleDateFormat is not thread-safe. It
        // uses UTC so the printed day matches the UTC value that was parsed.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        return sdf.format(cal.getTime());
    }

    /**
     * Returns null rather than throwing when the response, its data, the transaction or the id is
     * missing.
     */
    private Long extractTransactionId(ReportSaleResponseDTO response) {
        return Optional.ofNullable(response)
                .map(ReportSaleResponseDTO::getData)
                .map(DataDTO::getTransaction)
                .map(TransactionDTO::getTransactionId)
                .orElse(null);
    }
}

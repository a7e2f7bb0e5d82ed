/*
 * Checks SiempreModelMapper turning the service's JSON replies into a Mensaje, for an approved
 * redemption and for a failed summary, and that a cancel request is serialized with only its two
 * set fields. Replies are read with a Spring-built mapper, so the DTOs get the settings a
 * RestTemplate's JSON converter would apply.
 */
package com.brinovik.ftpos.commons.validadores.api.os.siempre.helpers;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ftpos.commons.validadores.api.os.helper.DTOConverterUtility;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.request.ReportSaleRequestDTO;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.response.ReportSaleResponseDTO;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.summary.SummaryResponseDTO;

import org.junit.Test;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;

public class SiempreModelMapperTest {

    /**
     * Built by Spring's builder rather than new ObjectMapper(), which among other things does not
     * fail on properties the DTOs lack.
     */
    private final ObjectMapper restTemplateMapper = Jackson2ObjectMapperBuilder.json().build();
    private final SiempreModelMapper mapper = new SiempreModelMapper();

    @Test
    public void redeemReplyBecomesTheMensaje() throws Exception {
        // The voucher holds a null line next to its text, and the item has unitDiscount 20 against
        // unitPrice 100.50, so the assertions below show which value feeds the coverage field.
        ReportSaleResponseDTO response = restTemplateMapper.readValue("{\"status\":\"success\",\"message\":\"OK\","
                + "\"data\":{\"transaction\":{\"transactionId\":77},\"voucher\":[\"Canje 200 puntos\",null],"
                + "\"redemptionItems\":[{\"code\":\"10\",\"barcode\":\"7790001\",\"description\":\"Ibuprofeno\","
                + "\"quantity\":2,\"unitPrice\":100.50,\"unitDiscount\":20,\"promotion\":\"2x1\"}],"
                + "\"redemptionTicketDiscount\":{\"amount\":15.00}}}", ReportSaleResponseDTO.class);

        Mensaje mensaje = mapper.apiosToReportSale(response);

        assertEquals("00", mensaje.getEncabezadoMensaje().getRta().getCodRtaGeneral());
        assertEquals("77", mensaje.getEncabezadoMensaje().getNroReferencia());
        // Only one additional reply line comes from the two voucher entries, because the null
        // entry is dropped.
        assertEquals(1, mensaje.getEncabezadoReceta().getRtaAdicional().size());
        assertEquals("Canje 200 puntos", mensaje.getEncabezadoReceta().getRtaAdicional().get(0).getMensaje());
        ItemReceta item = mensaje.getDetalleReceta().getItems().get(0);
        assertEquals("7790001", item.getCodigoBarras());
        assertEquals("2", item.getCantidadSolicitada());
        assertEquals("20", item.getPorcentajeCobertura());
        // The transaction id 77 serves both as the message's reference and as each item's
        // authorization code.
        assertEquals("77", item.getCodAutorizacion());
        // The ticket discount's 15.00 keeps its two decimals when turned into text.
        assertEquals("15.00", mensaje.getEncabezadoReceta().getMedioPago().getMontoAutorizado());
    }

    @Test
    public void failedSummaryReplyIsNotApproved() throws Exception {
        SummaryResponseDTO response = restTemplateMapper.readValue(
                "{\"status\":\"error\",\"message\":\"Afiliado inexistente\"}", SummaryResponseDTO.class);

        Mensaje mensaje = mapper.apiosToSummary(response);

        // A status other than success gives the general code "1", with the service's message as
        // the description.
        assertEquals("1", mensaje.getEncabezadoMensaje().getRta().getCodRtaGeneral());
        assertEquals("Afiliado inexistente", mensaje.getEncabezadoMensaje().getRta().getDescripcion());
    }

    @Test
    public void cancelRequestSendsTheTransactionAndSellerOnly() throws Exception {
        JsonNode json = new ObjectMapper().readTree(
                DTOConverterUtility.serializeRequestDTO(new ReportSaleRequestDTO(123, "jperez")));
        // Exactly two keys means every other field of the request is left out of the body.
        assertEquals(2, json.size());
        assertEquals(123, json.get("transactionId").asInt());
        assertEquals("jperez", json.get("seller").asText());
    }
}

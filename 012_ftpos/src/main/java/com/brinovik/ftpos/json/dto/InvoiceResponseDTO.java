/*
 * Extends the invoice request with the parts of a response: lists of header, detail and
 * withholding results, a status, and a wrapped ComprobanteResponseDTO. Null fields are left out of
 * the written JSON. The status is ignored by Jackson in both directions, so it exists only on the
 * Java side.
 */
package com.brinovik.ftpos.json.dto;

import com.brinovik.ftpos.json.dto.apipr.InvoiceRequestDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class InvoiceResponseDTO extends InvoiceRequestDTO {

    /**
     * Ignored for JSON reading and writing, so it must be set and read through its accessors.
     */
    @JsonIgnore
    private StatusResponseDTO status;

    @JsonIgnoreProperties
    private List<HeaderResponseDTO> headerResponse;

    /**
     * The name deatilResponse carries through the getter and setter, so that is also the JSON
     * property name.
     */
    @JsonIgnoreProperties
    private List<DetailsResponseDTO> deatilResponse;

    @JsonIgnoreProperties
    private List<WithholdingsResponseDTO> withholdingsResponse;

    private ComprobanteResponseDTO invoiceDTO;

    public InvoiceResponseDTO() {
    }

    /**
     * Wraps an existing ComprobanteResponseDTO; the lists and the status stay null until set.
     */
    public InvoiceResponseDTO(ComprobanteResponseDTO comprobante){
        this.invoiceDTO = comprobante;
    }

    public List<HeaderResponseDTO> getHeaderResponse() {
        return headerResponse;
    }

    public void setHeaderResponse(List<HeaderResponseDTO> headerResponse) {
        this.headerResponse = headerResponse;
    }

    public List<DetailsResponseDTO> getDeatilResponse() {
        return deatilResponse;
    }

    public void setDeatilResponse(List<DetailsResponseDTO> deatilResponse) {
        this.deatilResponse = deatilResponse;
    }

    public List<WithholdingsResponseDTO> getWithholdingsResponse() {
        return withholdingsResponse;
    }

    public void setWithholdingsResponse(List<WithholdingsResponseDTO> withholdingsResponse) {
        this.withholdingsResponse = withholdingsResponse;
    }

    public StatusResponseDTO getStatus() {
        return status;
    }

    public void setStatus(StatusResponseDTO status) {
        this.status = status;
    }

    public ComprobanteResponseDTO getInvoiceDTO(){
        return invoiceDTO;
    }

    public void setInvoiceDTO(ComprobanteResponseDTO invoiceDTO){
        this.invoiceDTO = invoiceDTO;
    }
}

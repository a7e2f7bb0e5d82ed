/*
 * Settlement response that extends the request type, so it also carries printReceipt and the
 * inherited request fields. It adds the status fields required by IApiPmResponseDTO and a nested
 * SettlementDataDTO. ApiPmSettlementClient hands this class to its base client as the response
 * type.
 */
package com.brinovik.ftpos.commons.validadores.api.pm.dtos;

public class SettlementResponseDTO extends SettlementRequestDTO implements IApiPmResponseDTO {

    /**
     * Package-private, unlike the status fields, so classes in the dtos package can reach it
     * without the accessor.
     */
    SettlementDataDTO settlementDataDTO;
    private String responseCode;
    private Integer statusCode;
    private String statusDetail;
    private String status;

    // Constructor Vacio
    public SettlementResponseDTO(){
    }

    /**
     * Sets only the nested data; the status fields and the inherited request fields stay null
     * until they are set.
     */
    public SettlementResponseDTO(SettlementDataDTO settlementDataDTO) {
        this.settlementDataDTO = settlementDataDTO;
    }

    // Getters y Setters
    public SettlementDataDTO getSettlementDataDTO() {
        return settlementDataDTO;
    }

    public void setSettlementDataDTO(SettlementDataDTO settlementDataDTO) {
        this.settlementDataDTO = settlementDataDTO;
    }

    public String getResponseCode() {
        return responseCode;
    }

    @Override
    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    @Override
    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusDetail() {
        return statusDetail;
    }

    @Override
    public void setStatusDetail(String statusDetail) {
        this.statusDetail = statusDetail;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public void setStatus(String status) {
        this.status = status;
    }
}

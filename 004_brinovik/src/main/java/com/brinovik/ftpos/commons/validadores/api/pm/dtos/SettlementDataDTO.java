/*
 * Mutable holder for the details of one settlement: settlement, terminal and merchant identifiers,
 * status and its date, acquirer response data, batch number and merchant receipt text. It has no
 * logic of its own. SettlementResponseDTO carries one instance, set through its constructor or
 * setter. Every field is a reference type, so any unset field is null, printReceipt included.
 */
package com.brinovik.ftpos.commons.validadores.api.pm.dtos;

public class SettlementDataDTO {

    /**
     * Leaves every field null; values then arrive only through the setters or direct field access.
     */
    public SettlementDataDTO() { }

    /**
     * Assigns all sixteen fields by position. Every argument except printReceipt is a String, so
     * two swapped arguments still compile and land in the wrong fields; callers must follow the
     * parameter order exactly.
     */
    public SettlementDataDTO(String settlementId, String terminalId, Boolean printReceipt, String merchantId, String merchantName, String cuit, String subnetAcquirerId, String settlementStatus, String settlementStatusDate, String terminalSerial, String terminalModel, String mobitefAppVers, String acquirerResponseCode, String acquirerAdditionalMessage, String batchNumber, String merchantReceiptDetail) {
        this.settlementId = settlementId;
        this.terminalId = terminalId;
        this.printReceipt = printReceipt;
        this.merchantId = merchantId;
        this.merchantName = merchantName;
        this.cuit = cuit;
        this.subnetAcquirerId = subnetAcquirerId;
        this.settlementStatus = settlementStatus;
        this.settlementStatusDate = settlementStatusDate;
        this.terminalSerial = terminalSerial;
        this.terminalModel = terminalModel;
        this.mobitefAppVers = mobitefAppVers;
        this.acquirerResponseCode = acquirerResponseCode;
        this.acquirerAdditionalMessage = acquirerAdditionalMessage;
        this.batchNumber = batchNumber;
        this.merchantReceiptDetail = merchantReceiptDetail;
    }

    /**
     * Fields have package-private access, so other classes in the dtos package can read or write
     * them directly, bypassing the setters.
     */
    String settlementId;
    String terminalId;
    /**
     * A nullable Boolean here, while SettlementRequestDTO holds printReceipt as a String; a value
     * moving between the two needs an explicit conversion.
     */
    Boolean printReceipt;
    String merchantId;
    String merchantName;
    String cuit;
    String subnetAcquirerId;
    String settlementStatus;
    /**
     * Kept as raw text; no date parsing or format check happens in this class.
     */
    String settlementStatusDate;
    String terminalSerial;
    String terminalModel;
    String mobitefAppVers;
    String acquirerResponseCode;
    String acquirerAdditionalMessage;
    /**
     * Stored as text, so any formatting of the batch number, such as leading zeros, is kept
     * exactly as received.
     */
    String batchNumber;
    String merchantReceiptDetail;

    /**
     * None of the getters or setters below validates or transforms its value; null passes straight
     * through.
     */
    public String getSettlementId() {
        return settlementId;
    }

    public void setSettlementId(String settlementId) {
        this.settlementId = settlementId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public Boolean getPrintReceipt() {
        return printReceipt;
    }

    public void setPrintReceipt(Boolean printReceipt) {
        this.printReceipt = printReceipt;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getCuit() {
        return cuit;
    }

    public void setCuit(String cuit) {
        this.cuit = cuit;
    }

    public String getSubnetAcquirerId() {
        return subnetAcquirerId;
    }

    public void setSubnetAcquirerId(String subnetAcquirerId) {
        this.subnetAcquirerId = subnetAcquirerId;
    }

    public String getSettlementStatus() {
        return settlementStatus;
    }

    public void setSettlementStatus(String settlementStatus) {
        this.settlementStatus = settlementStatus;
    }

    public String getSettlementStatusDate() {
        return settlementStatusDate;
    }

    public void setSettlementStatusDate(String settlementStatusDate) {
        this.settlementStatusDate = settlementStatusDate;
    }

    public String getTerminalSerial() {
        return terminalSerial;
    }

    public void setTerminalSerial(String terminalSerial) {
        this.terminalSerial = terminalSerial;
    }

    public String getTerminalModel() {
        return terminalModel;
    }

    public void setTerminalModel(String terminalModel) {
        this.terminalModel = terminalModel;
    }

    public String getMobitefAppVers() {
        return mobitefAppVers;
    }

    public void setMobitefAppVers(String mobitefAppVers) {
        this.mobitefAppVers = mobitefAppVers;
    }

    public String getAcquirerResponseCode() {
        return acquirerResponseCode;
    }

    public void setAcquirerResponseCode(String acquirerResponseCode) {
        this.acquirerResponseCode = acquirerResponseCode;
    }

    public String getAcquirerAdditionalMessage() {
        return acquirerAdditionalMessage;
    }

    public void setAcquirerAdditionalMessage(String acquirerAdditionalMessage) {
        this.acquirerAdditionalMessage = acquirerAdditionalMessage;
    }

    public String getBatchNumber() {
        return batchNumber;
    }

    public void setBatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
    }

    public String getMerchantReceiptDetail() {
        return merchantReceiptDetail;
    }

    public void setMerchantReceiptDetail(String merchantReceiptDetail) {
        this.merchantReceiptDetail = merchantReceiptDetail;
    }

}

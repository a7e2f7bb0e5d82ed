/*
 * A Jackson target for an error body. Unknown properties are ignored at both levels, so extra
 * fields the API adds do not fail the parse, and any field missing from the body stays null.
 * status is an Integer, so a missing status reads as null rather than 0.
 */
package com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of an HTTP error response of the API. When the API rejects a prescription, each entry of
 * errors carries the prescription response in data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExceptionDTO {

    private Integer status;

    private String error;

    private String message;

    /**
     * errors is null when the body has no errors, so check for null before indexing it.
     */
    private ErrorDTO[] errors;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ErrorDTO[] getErrors() {
        return errors;
    }

    public void setErrors(ErrorDTO[] errors) {
        this.errors = errors;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ErrorDTO {

        /**
         * data is the only property ErrorDTO maps; every other property of an error entry is
         * dropped.
         */
        private PrescriptionResponseDTO data;

        public PrescriptionResponseDTO getData() {
            return data;
        }

        public void setData(PrescriptionResponseDTO data) {
            this.data = data;
        }
    }
}

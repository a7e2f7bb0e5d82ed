package com.brinovik.ftpos.web.service.client.arba;

/**
 * Unchecked failure of an ARBA A-122R call. It carries an HTTP status and an error code, and
 * either one is null when it was not given.
 */
public class ArbaA122RException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /** No se encontró la DDJJ. */
    public static final String ERROR_DDJJ_NO_ENCONTRADA = "DDJJ_NO_ENCONTRADA";
    /** La DDJJ ya está iniciada. */
    public static final String ERROR_DDJJ_INICIADA = "DDJJ_INICIADA";
    /** No se encontró la fecha de vencimiento. */
    public static final String ERROR_FECHA_VENCIMIENTO_NO_ENCONTRADA = "FECHA_VENCIMIENTO_NO_ENCONTRADA";
    /** El comprobante quedó observado por la alícuota. */
    public static final String ERROR_COMPROBANTE_ALICUOTA_OBSERVADA = "COMPROBANTE_ALICUOTA_OBSERVADA";

    private final Integer httpStatus;
    private final String errorCode;

    public ArbaA122RException(String message) {
        this(message, null, null, null);
    }

    public ArbaA122RException(String message, Integer httpStatus, Throwable cause) {
        this(message, httpStatus, null, cause);
    }

    public ArbaA122RException(String message, Integer httpStatus, String errorCode, Throwable cause) {
        super(message, cause);
        this.httpStatus = httpStatus;
        this.errorCode = errorCode;
    }

    public Integer getHttpStatus() {
        return httpStatus;
    }

    /** Código de error ({@code null} si no tiene). */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * A null code never matches, and an exception built without an error code matches no code.
     */
    public boolean isError(String code) {
        return code != null && code.equals(errorCode);
    }

    public boolean isAlicuotaObservada() {
        return isError(ERROR_COMPROBANTE_ALICUOTA_OBSERVADA);
    }
}

package com.brinovik.ftpos.commons.validadores.api.pm.dtos;

import com.brinovik.ftpos.commons.validaciononline.api.ApiRequestDTO;

/**
 * Refund request: the shared request fields, with paymentId naming the payment to refund.
 */
public class RefundRequestDTO extends ApiRequestDTO implements IApiPmRequestDTO {
}

package com.brinovik.ftpos.web.service.client.arba.dto;

/**
 * A comprobante the agent entered in a period, as ARBA lists it: the same fields as the answer to
 * its alta.
 */
public class ComprobanteExternoDTO extends ComprobanteResponseDTO {
}

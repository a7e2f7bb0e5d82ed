package com.brinovik.ftpos.web.service.client.arba.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Address of the contribuyente in a ComprobanteRequestDTO. Nothing fills it yet, so the request
 * leaves it out.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DireccionDTO {
}

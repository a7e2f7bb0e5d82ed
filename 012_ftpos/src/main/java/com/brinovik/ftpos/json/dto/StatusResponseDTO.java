package com.brinovik.ftpos.json.dto;

/**
 * Status of an invoice response. No field of it is read.
 */
public class StatusResponseDTO {
}

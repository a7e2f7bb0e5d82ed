package com.brinovik.ftpos.json.dto;

/**
 * Voucher under the "Comprobante" key of a response. No field of it is read.
 */
public class Comprobante {
}

package com.brinovik.ftpos.json.dto;

/**
 * Authorization block of a Cabecera, key "Autorizacion". No field of it is read.
 */
public class AutorizacionInvoice {
}

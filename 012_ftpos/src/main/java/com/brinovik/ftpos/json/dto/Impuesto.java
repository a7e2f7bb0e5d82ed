package com.brinovik.ftpos.json.dto;

/**
 * One entry of an Item's arrayImpuestos. No field of it is read.
 */
public class Impuesto {
}

package com.brinovik.ftpos.commons.validadores.icard.dto;

/**
 * DTO que representa la respuesta recibida a una devolución.
 * Extiende de {@link ICardOperacionResponseDTO}
 */
public class ICardDevolucionResponseDTO extends ICardOperacionResponseDTO {

}

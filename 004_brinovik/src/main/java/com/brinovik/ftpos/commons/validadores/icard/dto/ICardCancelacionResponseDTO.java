package com.brinovik.ftpos.commons.validadores.icard.dto;

/**
 * DTO que representa la respuesta de los distintos tipos de cancelaciones.
 * Extiende de {@link ICardOperacionResponseDTO}
 */
public class ICardCancelacionResponseDTO extends ICardOperacionResponseDTO {

}

package com.brinovik.ftpos.commons.validadores.icard.dto;

/**
 * Clase que representa los datos necesarios para completar una operación de pago.
 * Extiende de {@link ICardPagoRequestDTO}
 */
public class ICardCompletarCompraRequestDTO extends ICardPagoRequestDTO {

}

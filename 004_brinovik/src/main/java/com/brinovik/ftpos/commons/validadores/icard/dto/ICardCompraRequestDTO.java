package com.brinovik.ftpos.commons.validadores.icard.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * DTO que representa la request para enviar una compra al validador ICard.
 * Extiende de {@link ICardTransactionRequestDTO}
 */
public class ICardCompraRequestDTO extends ICardTransactionRequestDTO {

  /**
   * Compra en 2 pasos.
   */
  @Getter
  @Setter
  private Integer compra2Pasos;

  /**
   * Activa GUI.
   */
  @Getter
  @Setter
  private Integer gui;

  /**
   * Indica si se permite la operación de cashback.
   */
  @Getter
  @Setter
  private Integer permiteCashback;

  /**
   * Código del tipo de tarjeta.
   */
  @Getter
  @Setter
  private String codigoTarjeta;

  /**
   * Declared separately in each request that needs it, so a change here does not reach the
   * confirmación or devolución requests.
   */
  @Getter
  @Setter
  private String ultimoAutorizador;

  /**
   * Número de documento.
   */
  @Getter
  @Setter
  private String nroDocumento;

  /**
   * Free text sent under the key comentario.
   */
  @Getter
  @Setter
  private String comentario;

}

package com.brinovik.ftpos.commons.validadores.icard.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * Clase que representa la respuesta a una confirmación de la lógica del backend
 * de ICard.
 * Extiende de {@link ICardBaseResponseDTO}
 */
public class ICardConfirmacionResponseDTO extends ICardBaseResponseDTO {

  @Getter
  @Setter
  private String codigoRespuesta;
  /**
   * Glosa que le llega desde el validador
   */
  @Getter
  @Setter
  private String glosaRta;

  @Getter
  @Setter
  private Integer tipoBilletera;

  /**
   * Stores the error in codigoRespuesta and glosaRta, the same pair the transaction responses use;
   * other fields keep their values.
   */
  public void setError(String retCode, String retMsg) {
    setCodigoRespuesta(retCode);
    setGlosaRta(retMsg);
  }
}

package com.brinovik.ftpos.commons.validadores.icard.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.Setter;

/**
 * Clase base para las respuestas del validador ICard.
 */
@JsonIgnoreProperties(ignoreUnknown = true) // Ignora propiedades que no estén en el DTO
public abstract class ICardBaseResponseDTO {

  @Getter
  @Setter
  private String tipoTransaccion;
  @Getter
  @Setter
  private String autorizadores;

  /**
   * Subclasses choose which fields receive the code and message, so callers can report a failure
   * on any response.
   */
  public abstract void setError(String retCode, String message);

}

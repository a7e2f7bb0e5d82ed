package com.brinovik.ftpos.commons.validadores.icard.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.Setter;

/**
 * DTO que representa los datos a enviar de una confirmación.
 * Extiende de {@link ICardBaseRequestDTO}
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ICardConfirmacionRequestDTO extends ICardBaseRequestDTO {

  /**
   * Omitted from the JSON when null, because the class uses NON_NULL.
   */
  @Getter
  @Setter
  private String ultimoNroUnico;
  @Getter
  @Setter
  private String ultimoAutorizador;

}

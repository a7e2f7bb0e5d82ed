/*
 * Response fields shared by the cancellation and refund reply DTOs, adding installment,
 * authorizer, QR and approval data to the inherited transaction fields; error replies still go
 * through the inherited setError.
 */
package com.brinovik.ftpos.commons.validadores.icard.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * Every field here is kept as a String, so numeric values arrive unparsed.
 */
public class ICardOperacionResponseDTO extends ICardTransactionResponseDTO {

  @Getter
  @Setter
  private String aplicoRecargo;
  @Getter
  @Setter
  private String cantidadPagos;
  @Getter
  @Setter
  private String codigoAutorizador;
  @Getter
  @Setter
  private String intentionId;
  @Getter
  @Setter
  private String montoRd;
  @Getter
  @Setter
  private String nombreEmpresa;
  @Getter
  @Setter
  private String nroCuenta;
  @Getter
  @Setter
  private String nTipoCuota;
  @Getter
  @Setter
  private String qr;
  @Getter
  @Setter
  private String tAprobacion;

}

/*
 * Holds the constant codes shared by TLVAdapter and TLVGenerator. Tag gives each field its
 * three-character tag and a label for the human-readable output. The other enums map payment kind,
 * fiscal operation, card type, input device and host to the letters or numbers written as values.
 */
package com.brinovik.softwareexpress.sitef;

import java.text.DecimalFormat;

public interface TLVEnums {

  /**
   * TLVGenerator writes tags in the order it calls them, not in enum order.
   */
  enum Tag {
    COD_COMERCIO(2, "Código del Comercio (CUIT)"),
    NRO_FACTURA(4, "Número de la factura"),
    FECHA(5, "Fecha de transacción"),
    HORA(6, "Hora de transacción"),
    TIPO_TARJETA(7, "Tipo de tarjeta (C: Crédito, D: Débito)"),
    TIPO_OP_FISCAL(9, "Tipo de Operación Fiscal (N: Normal, A: Anulación)"),
    MONTO_PAGO(13, "Valor del pago"),
    TIPO_PAGO(14, "Tipo de pago"),
    COD_TARJETA(15, "Abreviatura de la tarjeta"),
    NRO_TARJETA_ULT4(19, "Últimos 4 dígitos de la tarjeta"),
    CANT_CUOTAS(20, "Cantidad de cuotas"),
    DISP_ENTRADA(21, "Dispositivo de entrada (1: POS, 2: Computadora)"),
    HOST(22, "Host (1: PosNet, 2: Prisma)"),
    NRO_TARJETA_PRI6(23, "Primeros 6 dígitos de la tarjeta"),
    COD_AUTORIZ(24, "Código de autorización del host"),
    ID_PAGO(25, "Código identificador del pago"),
    /**
     * ANF_JSON uses the String constructor because its tag is alphabetic; all the others are
     * numeric and go through zero-padding.
     */
    ANF_JSON("ANF", "Archivo de factura (JSON)");

    private final String number;
    private final String description;

    Tag(int number, String description) {
      // Zero-pads numeric tags to three digits, so 2 becomes "002" and 24 becomes "024". As a
      // result, every tag in this enum is three characters long.
      this(new DecimalFormat("000").format(number), description);
    }

    Tag(String number, String description) {
      this.number = number;
      this.description = description;
    }

    public String getNumber() {
      return this.number;
    }

    public String getDescription() {
      return this.description;
    }
  }

  enum TipoOperacionFiscalEnum {
    NORMAL_VENTA("N"),
    ANULACION_NC("A");

    private final String codigo;

    TipoOperacionFiscalEnum(String codigo) {
      this.codigo = codigo;
    }

    public String getCodigo() {
      return this.codigo;
    }
  }

  enum TipoPagoEnum {
    EFECTIVO("E"),
    TARJETA("T"),
    CHEQUE("C"),
    DOLARES("D"),
    CUENTA("K"),
    ELEC_BILLETERA("Q"),
    GIFT_CARD("R"),
    OTRO("O");

    private final String codigo;

    TipoPagoEnum(String codigo) {
      this.codigo = codigo;
    }

    public String getCodigo() {
      return this.codigo;
    }

    public boolean isTarjeta() {
      // TLVAdapter uses this to choose the card DTO, which adds the extra card tags.
      return TipoPagoEnum.TARJETA.equals(this);
    }
  }

  enum TipoTarjetaEnum {
    DEBITO("D"),
    CREDITO("C");

    private final String letra;

    TipoTarjetaEnum(String letra) {
      this.letra = letra;
    }

    public String getLetra() {
      return this.letra;
    }
  }

  /**
   * Integer codes are written as decimal text, so POS becomes the value "1" with length 00001.
   */
  enum DispositivoEntradaEnum {
    POS(1),
    COMPUTADORA(2);

    private final int codigo;

    DispositivoEntradaEnum(int codigo) {
      this.codigo = codigo;
    }

    public int getCodigo() {
      return this.codigo;
    }
  }

  enum HostEnum {
    POSNET(1),
    PRISMA(2);

    private final int codigo;

    HostEnum(int codigo) {
      this.codigo = codigo;
    }

    public int getCodigo() {
      return this.codigo;
    }
  }
}

/*
 * Serializes a TlvComprobanteDTO into one TLV string, writing each field as its three-character
 * tag, a zero-padded five-digit length and the value. Both public entry points share generateTLV
 * and differ only in the layout flag. The standard form joins fields with no separators. The
 * human-readable form puts one field per line with its description and hides the JSON behind a
 * placeholder. Field order is fixed: header tags, then each payment's tags in list order, then the
 * invoice JSON last.
 */
package com.brinovik.softwareexpress.sitef;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.brinovik.softwareexpress.sitef.dto.TlvComprobanteDTO;
import com.brinovik.softwareexpress.sitef.dto.TlvMedioPagoDTO;
import com.brinovik.softwareexpress.sitef.dto.TlvMedioPagoTarjetaDTO;

import java.math.BigInteger;

import org.apache.commons.lang.StringUtils;

/**
 * Genera String de un comprobante en formato TLV (Tag Length Value).
 */
public class TLVGenerator {

  public static String generateStandardTLV(TlvComprobanteDTO comprobanteDTO) throws JsonProcessingException {
    final boolean STANDARD_TLV = false;
    return generateTLV(comprobanteDTO, STANDARD_TLV);
  }

  public static String generateHumanReadableTLV(TlvComprobanteDTO comprobanteDTO) throws JsonProcessingException {
    final boolean HUMAN_READABLE_TLV = true;
    return generateTLV(comprobanteDTO, HUMAN_READABLE_TLV);
  }

  /**
   * @param comprobanteDTO objeto para el cual se quiere obtener la representación String en formato TLV
   * @param humanReadable si es true, una linea por tag con su descripcion y el JSON reemplazado por "{json}"
   */
  private static String generateTLV(TlvComprobanteDTO comprobanteDTO, boolean humanReadable) throws JsonProcessingException {

    StringBuilder tlvBuilder = new StringBuilder();
    boolean hr = humanReadable;
    // Every value passed to appendTLV must be non-null, because its length or toString is read;
    // optional fields are checked before their call.
    appendTLV(tlvBuilder, TLVEnums.Tag.COD_COMERCIO, comprobanteDTO.getCodigoComercio(), hr);
    appendTLV(tlvBuilder, TLVEnums.Tag.NRO_FACTURA, comprobanteDTO.getNumeroFactura(), hr);
    appendTLV(tlvBuilder, TLVEnums.Tag.FECHA, comprobanteDTO.getFechaTransaccion(), hr);
    appendTLV(tlvBuilder, TLVEnums.Tag.HORA, comprobanteDTO.getHoraTransaccion(), hr);
    // Tag 007 is written only when the adapter found a card-installment payment.
    if (comprobanteDTO.getTipoTarjeta() != null) {
      appendTLV(tlvBuilder, TLVEnums.Tag.TIPO_TARJETA, comprobanteDTO.getTipoTarjeta(), hr);
    }
    appendTLV(tlvBuilder, TLVEnums.Tag.TIPO_OP_FISCAL, comprobanteDTO.getTipoOperacionFiscal(), hr);

    // Each payment repeats the same tag numbers, so a reader separates payments by position:
    // MONTO_PAGO starts one and ID_PAGO ends it.
    for (TlvMedioPagoDTO medioDePagoDTO : comprobanteDTO.getMediosDePago()) {
      appendTLV(tlvBuilder, TLVEnums.Tag.MONTO_PAGO, medioDePagoDTO.getValorPago(), hr);
      appendTLV(tlvBuilder, TLVEnums.Tag.TIPO_PAGO, medioDePagoDTO.getTipoDePago(), hr);

      if (medioDePagoDTO instanceof TlvMedioPagoTarjetaDTO) {
        TlvMedioPagoTarjetaDTO mpTarjetaDTO = (TlvMedioPagoTarjetaDTO) medioDePagoDTO;
        appendTLV(tlvBuilder, TLVEnums.Tag.COD_TARJETA, mpTarjetaDTO.getAbreviaturaTarjeta(), hr);
        // The last-four value is empty for card numbers outside 13–19 digits, and the tag is then
        // skipped, while the first-six tag is always written.
        if (StringUtils.isNotBlank(mpTarjetaDTO.getUlt4DigTarjeta())) {
          appendTLV(tlvBuilder, TLVEnums.Tag.NRO_TARJETA_ULT4, mpTarjetaDTO.getUlt4DigTarjeta(), hr);
        }
        appendTLV(tlvBuilder, TLVEnums.Tag.CANT_CUOTAS, mpTarjetaDTO.getCantidadCuotas(), hr);
        appendTLV(tlvBuilder, TLVEnums.Tag.DISP_ENTRADA, mpTarjetaDTO.getDispositivoEntrada(), hr);
        appendTLV(tlvBuilder, TLVEnums.Tag.HOST, mpTarjetaDTO.getHost(), hr);
        appendTLV(tlvBuilder, TLVEnums.Tag.NRO_TARJETA_PRI6, mpTarjetaDTO.getPrimeros6DigTarjeta(), hr);
        appendTLV(tlvBuilder, TLVEnums.Tag.COD_AUTORIZ, mpTarjetaDTO.getCodAutHost(), hr);
      }

      appendTLV(tlvBuilder, TLVEnums.Tag.ID_PAGO, medioDePagoDTO.getIdPago(), hr);
    }

    String json = comprobanteDTO.getJson();
    if (hr) {
      // With the placeholder, the length field reports 00006 for "{json}", not the length of the
      // real JSON.
      json = "{json}";
    }
    appendTLV(tlvBuilder, TLVEnums.Tag.ANF_JSON, json, hr);

    return tlvBuilder.toString();
  }

  /**
   * Agrega tag, longitud (5 digitos) y valor.
   */
  private static void appendTLV(StringBuilder builder, TLVEnums.Tag tag, String value, boolean humanReadable) {
    // Length counts the value's Java chars, so "20123456789" gives "00011". A value longer than
    // 99999 chars produces a length field wider than five digits.
    String length = String.format("%05d", value.length());

    if (humanReadable) {
      // Left-justifies the value to 35 columns with trailing spaces so the descriptions line up;
      // longer values are not cut.
      String valueLeftPad = String.format("%-35s", value);
      builder.append(tag.getNumber()).append(' ').append(length).append(' ').append(valueLeftPad).append("# ").
        append(tag.getDescription()).append('\n');
    }
    else {
      // In the standard form, tag 002 with value "20123456789" appends "0020001120123456789".
      builder.append(tag.getNumber()).append(length).append(value);
    }
  }

  /**
   * The numeric overloads only convert to decimal text and delegate, so the length counts digits:
   * 1234 cents gives length 00004.
   */
  private static void appendTLV(StringBuilder builder, TLVEnums.Tag tag, Long value, boolean humanReadable) {
    appendTLV(builder, tag, value.toString(), humanReadable);
  }

  private static void appendTLV(StringBuilder builder, TLVEnums.Tag tag, BigInteger value, boolean humanReadable) {
    appendTLV(builder, tag, value.toString(), humanReadable);
  }

  private static void appendTLV(StringBuilder builder, TLVEnums.Tag tag, int value, boolean humanReadable) {
    appendTLV(builder, tag, Integer.toString(value), humanReadable);
  }

}

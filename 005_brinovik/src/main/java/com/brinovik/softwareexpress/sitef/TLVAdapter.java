/*
 * Builds a TlvComprobanteDTO for one invoice from the operation adapter, the store node and the
 * invoice field factura inherited from CommonAdapter, for TLVGenerator to serialize. toDto gathers
 * the header values, then walks operationAdapter.getConvenios() twice. The first pass finds the
 * first card-installment payment, which decides the card-type letter. The second turns every
 * convenio with an amount into a payment entry. Card payments become TlvMedioPagoTarjetaDTO with
 * card, installment and authorization fields; other kinds become plain TlvMedioPagoDTO.
 */
package com.brinovik.softwareexpress.sitef;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.comprobante.modelo.Anulador;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.softwareexpress.sitef.dto.TlvComprobanteDTO;
import com.brinovik.softwareexpress.sitef.dto.TlvMedioPagoDTO;
import com.brinovik.softwareexpress.sitef.dto.TlvMedioPagoTarjetaDTO;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class TLVAdapter extends CommonAdapter {

  /**
   * Fallback card number used only when the extracted card digits are blank, so that
   * obtenerPrimeros6Digitos can still return six characters.
   */
  private final String NRO_TARJETA_POR_DEFECTO_HOMOLOGACION = "0000000000000000";

  public TLVAdapter(OperacionAdapter operationAdapter, Nodo storeNode, Map<Long, String> mapIdCard2CardBrand) {
    super(operationAdapter, storeNode, mapIdCard2CardBrand);
  }

  /**
   * Header values come from the store node's CUIT and the invoice issue date and time. tipoTarjeta
   * stays null when no card-installment payment has an amount, and TLVGenerator then omits tag
   * 007. The json argument is stored unchanged and becomes the ANF tag value.
   */
  public TlvComprobanteDTO toDto(String json) {
    Long codigoComercio = storeNode.getCuitLong();
    String numeroFactura = obtenerNumeroFactura();
    String fechaTransaccion = formatDate(factura.getFechaEmision());
    String horaTransaccion = formatTime(factura.getFechaEmision());
    String tipoTarjeta = null;
    OperacionValorAdapterConvenio ovacTarjeta = buscarFormaDePagoTarjeta();
    if (ovacTarjeta != null) {
      tipoTarjeta = obtenerTipoTarjeta(ovacTarjeta).getLetra();
    }
    String tipoOperacionFiscal = obtenerTipoOperacionFiscal().getCodigo();
    List<TlvMedioPagoDTO> mediosDePago = obtenerMediosDePago();
    return new TlvComprobanteDTO(codigoComercio, numeroFactura, fechaTransaccion, horaTransaccion, tipoTarjeta, tipoOperacionFiscal, mediosDePago, json);
  }

  private String obtenerNumeroFactura() {
    String prefijo = obtenerCentroEmisionFormat5();
    String numero = obtenerNroComprobanteFormat8();
    // Concatenates the prefix, then the number: a prefix "00003" and a number "00001234" give
    // "0000300001234". String.valueOf turns a null prefix into the text "null".
    return new StringBuilder(String.valueOf(prefijo)).append(numero).toString();
  }

  private OperacionValorAdapterConvenio buscarFormaDePagoTarjeta() {
    for (OperacionValorAdapterConvenio ovaConvenio : operationAdapter.getConvenios()) {
      // Skips convenios without an amount and those whose first convenio is not a payment form.
      // The first remaining one flagged as a card installment wins, and null is returned when none
      // qualifies.
      if (!convenioTieneMonto(ovaConvenio) || !ovaConvenio.getPrimerConvenio().isFormaDePago()) {
        continue;
      }

      // todo I know that this is a FdP because of the isFormaDePago before, but Java doesn't like the
      // code below when using ovaConvenio.getPrimerConvenio() for casting
      AbstractFormaDePago fdp = (AbstractFormaDePago) (Object) ovaConvenio.getPrimerConvenio();
      if (fdp.isCuotaTarjeta()) {
        return ovaConvenio;
      }
    }
    return null;
  }

  private TLVEnums.TipoOperacionFiscalEnum obtenerTipoOperacionFiscal() {
    if ((Object) factura instanceof Anulador) {
      return TLVEnums.TipoOperacionFiscalEnum.ANULACION_NC;
    }
    return TLVEnums.TipoOperacionFiscalEnum.NORMAL_VENTA;
  }

  private List<TlvMedioPagoDTO> obtenerMediosDePago() {
    // The list is sized to all convenios, but entries without an amount are skipped, so it can be
    // shorter. Order follows getConvenios().
    List<TlvMedioPagoDTO> mediosDePago = new ArrayList<>(operationAdapter.getConvenios().size());
    for (OperacionValorAdapterConvenio ovaConvenio : operationAdapter.getConvenios()) {
      if (!convenioTieneMonto(ovaConvenio)) {
        continue;
      }
      mediosDePago.add(buildMedioPagoDTO(ovaConvenio));
    }
    return mediosDePago;
  }

  private TlvMedioPagoDTO buildMedioPagoDTO(OperacionValorAdapterConvenio ovaConvenio) {
    Convenio primerConvenio = ovaConvenio.getPrimerConvenio();

    // monto expresado en centavos
    BigInteger valorPago = ovaConvenio.getMontoPrincipal().multiply(BigDecimalUtils.BD_100).toBigInteger();
    TLVEnums.TipoPagoEnum tipoPagoEnum = getTipoPago(ovaConvenio);
    String tipoDePago = tipoPagoEnum.getCodigo();
    String idPago = primerConvenio.getId().toString();
    // Only TARJETA payments get the extended DTO. TLVGenerator checks the runtime type to decide
    // whether to emit the card tags.
    if (tipoPagoEnum.isTarjeta()) {
      return buildMedioPagoTarjetaDTO(ovaConvenio, valorPago, tipoDePago, idPago);
    }

    return new TlvMedioPagoDTO(valorPago, tipoDePago, idPago);
  }

  /**
   * Aca se construye el objeto con el medio de pago en version TARJETA, el cual requiere campos mas!
   */
  private TlvMedioPagoTarjetaDTO buildMedioPagoTarjetaDTO(OperacionValorAdapterConvenio ovaTarjeta, BigInteger valorPago, String tipoDePago, String idPago) {
    String abreviaturaTarjeta = obtenerCodigoTarjetaIRSA(ovaTarjeta);
    Convenio cuota1 = ovaTarjeta.getPrimerConvenio();
    // The card digits come from the first installment's codification. The same string feeds both
    // the last-4 and the first-6 extraction, which treat invalid or blank numbers differently.
    String nroTarjeta = getDigitosNroTarjeta(cuota1);
    String ult4DigTarjeta = obtenerUltimos4Digitos(nroTarjeta);
    // The plan and its installment count are unboxed here, so both must be present.
    int cantidadCuotas = ovaTarjeta.getPlanPago().getCuotas().intValue();
    // Input device and host are fixed to POS and POSNET for every card payment.
    int dispositivoEntrada = TLVEnums.DispositivoEntradaEnum.POS.getCodigo();
    int host = TLVEnums.HostEnum.POSNET.getCodigo();
    String primeros6DigTarjeta = obtenerPrimeros6Digitos(nroTarjeta);
    BigInteger codAutHost = obtenerCodigoAutorizacionHost(cuota1);
    return new TlvMedioPagoTarjetaDTO(valorPago, tipoDePago, idPago, abreviaturaTarjeta, ult4DigTarjeta, cantidadCuotas, dispositivoEntrada, host, primeros6DigTarjeta, codAutHost);
  }

  private String getDigitosNroTarjeta(Convenio cuota) {
    String codif = cuota.getCodificacion();
    return obtenerDigitosNumericos(codif);
  }

  private TLVEnums.TipoPagoEnum getTipoPago(OperacionValorAdapterConvenio ovaConvenio) {
    Convenio convenio = ovaConvenio.getPrimerConvenio();
    // Checks run in the order billete, card installment, current account, cheque, and the first
    // match decides. A convenio that is not a payment form, or that matches none of these, maps to
    // OTRO, so this method never yields DOLARES, ELEC_BILLETERA or GIFT_CARD.
    if (convenio.isFormaDePago()) {

      // todo I know that this is a FdP because of the isFormaDePago before, but Java doesn't like the
      // code below when using convenio for casting
      AbstractFormaDePago fdp = (AbstractFormaDePago) (Object) convenio;
      if (fdp.isBillete()) {
        return TLVEnums.TipoPagoEnum.EFECTIVO;
      }
      if (fdp.isCuotaTarjeta()) {
        return TLVEnums.TipoPagoEnum.TARJETA;
      }
      if (fdp.isCuentaCorriente()) {
        return TLVEnums.TipoPagoEnum.CUENTA;
      }
      if (fdp.isCheque()) {
        return TLVEnums.TipoPagoEnum.CHEQUE;
      }
    }
    return TLVEnums.TipoPagoEnum.OTRO;
  }

  private TLVEnums.TipoTarjetaEnum obtenerTipoTarjeta(OperacionValorAdapterConvenio ovacTarjeta) {
    // Anything isDebito does not report as debit is treated as credit.
    if (isDebito(ovacTarjeta)) {
      return TLVEnums.TipoTarjetaEnum.DEBITO;
    }
    return TLVEnums.TipoTarjetaEnum.CREDITO;
  }

  private String obtenerPrimeros6Digitos(String nroTarjeta) {
    if (StringUtils.isBlank(nroTarjeta)) {
      nroTarjeta = NRO_TARJETA_POR_DEFECTO_HOMOLOGACION;
    }
    // Numbers of six characters or fewer are returned whole, so "1234" stays "1234". Longer ones
    // are cut to the first six, so "1234567890123" gives "123456".
    if (nroTarjeta.length() <= 6) {
      return nroTarjeta;
    }
    return nroTarjeta.substring(0, 6);
  }

  private String obtenerUltimos4Digitos(String nroTarjeta) {
    // Invalid numbers yield an empty string, which makes TLVGenerator leave out tag 019. A
    // 16-digit "1234567890123456" gives "3456", but a 12-digit number gives "".
    if (!isNumeroTarjetaValido(nroTarjeta)) {
      return "";
    }
    return nroTarjeta.substring(nroTarjeta.length() - 4);
  }

  /**
   * Asumo válidas las tarjetas mayor o iguales 13 digitos y menores o iguales a 19 digitos.
   * 
   * @param nroTarjeta
   * @return true si tiene entre 13 y 19 caracteres y son solo digitos
   */
  private boolean isNumeroTarjetaValido(String nroTarjeta) {
    // Length is checked before matches, so null, short and long inputs never reach the regex. \\d+
    // then requires every character to be a digit.
    if (nroTarjeta == null || nroTarjeta.length() < 13 || nroTarjeta.length() > 19) {
      return false;
    }
    return nroTarjeta.matches("\\d+");
  }

  /**
   * Numero de autorizacion del convenio si fue validado online; si no, su idCorto.
   */
  private BigInteger obtenerCodigoAutorizacionHost(Convenio cuota1) {
    BigInteger nroAut = obtenerNumeroAutorizacionLong(cuota1);
    Long nroAutAlternativo = cuota1.getIdCorto();
    // Prefers the online authorization number. Otherwise it falls back to idCorto, which
    // BigInteger.valueOf unboxes, so idCorto must be non-null on that path.
    return nroAut != null ? nroAut : BigInteger.valueOf(nroAutAlternativo);
  }

  private BigInteger obtenerNumeroAutorizacionLong(Convenio convenio) {
    if (!convenio.isValidadoOnline()) {
      return null;
    }
    // The extracted digits are parsed as a BigInteger, so leading zeros are dropped: "000123"
    // becomes 123. A convenio that was not validated online, or whose authorization has no digits,
    // returns null and so triggers the idCorto fallback.
    String nroAutSoloNumeros = obtenerDigitosNumericos(convenio.getNumeroAutorizacion());
    if (org.apache.commons.lang3.StringUtils.isBlank(nroAutSoloNumeros)) {
      return null;
    }
    return new BigInteger(nroAutSoloNumeros);
  }

}

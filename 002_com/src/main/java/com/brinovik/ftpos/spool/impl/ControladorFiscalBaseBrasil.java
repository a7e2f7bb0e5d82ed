/*
 * Supplies a default body for every fiscal-controller operation it overrides, so a concrete
 * Brazilian printer controller only overrides the calls its device supports. The constructor
 * passes the device and the validator class to the superclass; no other method reads its
 * arguments, uses the validator or keeps state. Each default depends on the return type: null for
 * object and Boolean results, false for boolean, 0 for counts and widths, fixed constants for the
 * four discount-item calls, -1 for obterCOO, and an empty body for the void methods.
 */
package com.brinovik.ftpos.spool.impl;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.spool.impl.daruma.EnumInformacaoECFDaruma;
import com.brinovik.ftpos.spool.impl.daruma.EnumTipoRelatorio;
import com.brinovik.ftpos.spool.message.AbrirComprobante;
import com.brinovik.ftpos.spool.message.CierreFiscal;
import com.brinovik.ftpos.spool.message.StatusResponse;
import com.brinovik.ftpos.spool.message.SubTotal;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ImpressoraECF;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfRegistro;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The type parameter restricts the validator to ValidadorFiscalBrasil, so the class handed to the
 * superclass always has the open-coupon flag and the string message list.
 */
public abstract class ControladorFiscalBaseBrasil<T extends ValidadorFiscalBrasil> extends ControladorFiscalBase<T> {



	/**
	 * Only the Class object is passed up; this constructor creates no validator itself.
	 */
	public ControladorFiscalBaseBrasil(Dispositivo impressora, Class<T> validatorClass) {
		super(impressora, validatorClass);
	}

	/**
	 * Empty body: the call returns normally and nothing is sent to the printer. A subclass whose
	 * printer can cancel must override it.
	 */
	@Override
	public void cancelar() {

	}

	@Override
	public String obtenerPuntoVenta() {
		return null;
	}

	@Override
	public String obtenerTipoDocumento(String argTipo) {
		return null;
	}

	@Override
	public StatusResponse chequearEstado() {
		return null;
	}

	/**
	 * Returns a null Boolean, which is neither true nor false; assigning it to a primitive boolean
	 * throws NullPointerException.
	 */
	@Override
	public Boolean cambiarFecha(Calendar nuevaFecha) {
		return null;
	}

	@Override
	public Calendar obtenerFecha() {
		return null;
	}

	/**
	 * No CierreFiscal is produced for any tipoReporte; the caller gets null.
	 */
	@Override
	public CierreFiscal emitirCierreFiscal(String tipoReporte) {
		return null;
	}

	@Override
	public CierreFiscal reimprimirCierreFiscal(String tipo, boolean porFecha, Calendar fechaInicio,
			Calendar fechaFin, int comprobanteInicial, int comprobanteFinal) {
		return null;
	}

	@Override
	public boolean abrirNoFiscalNoHomologado() {
		return false;
	}

	@Override
	public boolean abrirTicket(AbrirComprobante ac) {
		return false;
	}

	@Override
	public boolean abrirFactura(AbrirComprobante ac, int porcentajeImponible) {
		return false;
	}

	@Override
	public boolean abrirNotaCredito(AbrirComprobante ac, int porcentajeImponible) {
		return false;
	}

	@Override
	public boolean abrirNotaDebito(AbrirComprobante ac, int porcentajeImponible) {
		return false;
	}

	@Override
	public boolean imprimirItemTicket(String descripcion, BigDecimal cantidad, BigDecimal importeUnitario,
			BigDecimal alicuota) {
		return false;
	}

	@Override
	public boolean imprimirItemFactura(String descripcion, BigDecimal cantidad, BigDecimal importeUnitario,
			BigDecimal alicuota, String letra) {
		return false;
	}

	@Override
	public boolean imprimirItemFactura(String descripcion, BigDecimal cantidad, BigDecimal importeUnitario,
			BigDecimal alicuota, Valor cmp) {
		return false;
	}

	@Override
	public boolean imprimirItemNotaCredito(String descripcion, BigDecimal cantidad, BigDecimal importeUnitario,
			BigDecimal alicuota, String letra) {
		return false;
	}

	/**
	 * Returns the fixed constant 99990123 for any input. Nothing is printed, and the value does
	 * not come from descripcion, importe or alicuota.
	 */
	@Override
	public int imprimirItemDescuentoTicket(String descripcion, BigDecimal importe, BigDecimal alicuota) {
		return 99990123;
	}

	/**
	 * Unlike the three-argument overload and both factura variants, this overload returns a
	 * negative constant. A caller that branches on the sign will therefore treat the two ticket
	 * overloads differently.
	 */
	@Override
	public int imprimirItemDescuentoTicket(String descripcion, BigDecimal importe) {
		return -9990444;
	}

	@Override
	public int imprimirItemDescuentoFactura(String descripcion, BigDecimal importe, BigDecimal alicuota) {
		return 99990123;
	}

	/**
	 * Returns the same constant as the alicuota overloads, even though no rate is passed.
	 */
	@Override
	public int imprimirItemDescuentoFactura(String descripcion, BigDecimal importe) {
		return 99990123;
	}

	@Override
	public boolean imprimirDescuentoGeneralFactura(String descripcion, BigDecimal importe, String tipo) {
		return false;
	}

	@Override
	public boolean imprimirItemDescuentoNotaCredito(String descripcion, BigDecimal importe, BigDecimal alicuota) {
		return false;
	}

	@Override
	public boolean imprimirItemDescuentoNotaCredito(String descripcion, BigDecimal importe) {
		return false;
	}

	@Override
	public boolean imprimirDescuentoGeneralTicket(String descripcion, BigDecimal importe) {
		return false;
	}

	@Override
	public boolean imprimirDescuentoGeneralTicket(String descripcion, BigDecimal importe, String tipo) {
		return false;
	}

	/**
	 * All three subtotal calls return null, never a SubTotal.
	 */
	@Override
	public SubTotal subTotalizarTicket() {
		return null;
	}

	@Override
	public SubTotal subTotalizarFactura() {
		return null;
	}

	@Override
	public SubTotal subTotalizarNotaCredito() {
		return null;
	}

	@Override
	public boolean imprimirFormaDePagoTicket(String descripcion, BigDecimal importe, Integer mostrarFiscalmente) {
		return false;
	}

	@Override
	public boolean imprimirFormaDePagoFactura(String descripcion, BigDecimal importe, Integer mostrarFiscalmente) {
		return false;
	}

	@Override
	public boolean imprimirFormaDePagoNotaCredito(String descripcion, BigDecimal importe, Integer mostrarFiscalmente) {
		return false;
	}

	@Override
	public boolean imprimirVendedorTicket(String vendedor) {
		return false;
	}

	@Override
	public boolean imprimirVendedor(String vendedor) {
		return false;
	}

	@Override
	public boolean imprimirTextoFiscal(String texto) {
		return false;
	}

	@Override
	public boolean imprimirTextoNoFiscal(String texto) {
		return false;
	}

	/**
	 * Reports a width of 0 characters, as do the forma de pago and item-fiscal-40 widths below.
	 */
	@Override
	public int getCantidadCaracteresTextoFiscal() {
		return 0;
	}

	@Override
	public int getCantidadCaracteresTextoNoFiscal() {
		return 0;
	}

	@Override
	public int getCantidadCaracteresFormaPago() {
		return 0;
	}

	@Override
	public boolean imprimirItemFiscalNulo(String texto) {
		return false;
	}

	@Override
	public boolean imprimirItemFacturaFiscalNulo(String texto) {
		return false;
	}

	/**
	 * Each cerrar method returns null text and ignores the amount, the quantity and the queue
	 * name.
	 */
	@Override
	public String cerrarTicket(BigDecimal importeAbonar) {
		return null;
	}

	@Override
	public String cerrarFactura(String parColaImpresora, int cantidad, BigDecimal importeAbonar) {
		return null;
	}

	@Override
	public String cerrarNotaCredito(String parColaImpresora, int cantidad, BigDecimal importeAbonar) {
		return null;
	}

	@Override
	public String cerrarNoFiscalNoHomologado() {
		return null;
	}

	/**
	 * Both discount command codes default to 0.
	 */
	@Override
	public int getDiscountCommandTicket() {
		return 0;
	}

	@Override
	public int getDiscountCommandFactura() {
		return 0;
	}

	@Override
	public String getStatus() {
		return null;
	}

	@Override
	public String getDiagnostics() {
		return null;
	}

	@Override
	public String getCancelarFiscal() {
		return null;
	}

	@Override
	public String getHeaderTrailer() {
		return null;
	}

	@Override
	public String getHeaderTrailer(int nroLinea) {
		return null;
	}

	/**
	 * Like cambiarFecha, returns a null Boolean rather than true or false.
	 */
	@Override
	public Boolean setHeaderTrailer(String texto) {
		return null;
	}

	@Override
	public Boolean setHeaderTrailer(String texto, int nroLinea) {
		return null;
	}

	/**
	 * Reports 0 payment methods and 0 document discounts.
	 */
	@Override
	public int getcantidadFormasPago() {
		return 0;
	}

	@Override
	public int getcantidadDescuentosComprobantes() {
		return 0;
	}

	@Override
	public String obtenerImporteAbonar(BigDecimal importeAbonado) {
		return null;
	}

	/**
	 * Empty body, like cancelar: the header and trailer lines are not changed.
	 */
	@Override
	public void borrarHeaderTrailer() {

	}

	@Override
	public boolean imprimirTextoFiscalFactura(String textoFiscal, String CUIT, String nroFactura, String fechaFactura) {
		return false;
	}

	@Override
	public String obtTextoExpandido(String linea) {
		return null;
	}

	@Override
	public boolean getImprimeTicketFactura() {
		return false;
	}

	@Override
	public boolean getImprimeNotaCredito() {
		return false;
	}

	@Override
	public boolean getImprimeDocNoFiscalHomologado() {
		return false;
	}

	@Override
	public boolean imprimirPrevenda(Valor valor, Cliente cliente) {
		return false;
	}

	/**
	 * Declares throws Exception even though the body cannot throw, so every caller must still
	 * catch or declare Exception. It returns false without reading the product list.
	 */
	public boolean gerarArqTabProd(List<Producto> produtos) throws Exception {
		return false;
	}

	@Override
	public boolean gerarVendasPorPeriodo(String dataInicial, String dataFinal, EnumTipoRelatorio tipoRelatorio) {
		return false;
	}

	/**
	 * The overloads that take a per-rate discount map return false without reading the map.
	 */
	@Override
	public boolean imprimirDescuentoGeneralFactura(String descricao, Map<BigDecimal, BigDecimal> descontoPorAliquota,
			String tipo) {
		return false;
	}

	@Override
	public boolean imprimirDescuentoGeneralTicket(String descricao, Map<BigDecimal, BigDecimal> descontoPorAliquota,
			String tipo) {
		return false;
	}

	@Override
	public boolean imprimirTextoFiscalFactura(Vector<String> linhas) {
		return false;
	}

	@Override
	public int getCantidadCaracteresItemFiscal40() {
		return 0;
	}

	/**
	 * Returns -1 without querying the device.
	 */
	@Deprecated
	@Override
	public int obterCOO() {
		return -1;
	}

	/**
	 * The array parameter is never read, and the result is always null.
	 */
	@Deprecated
	public ImpressoraECF obterInformacoesECF(EnumInformacaoECFDaruma infoNaoUtilizada[]) {
		return null;
	}

	/**
	 * No PafEcfRegistro is built; the caller gets null.
	 */
	@Override
	public PafEcfRegistro obterPafEcfRegistro() {
		return null;
	}
}

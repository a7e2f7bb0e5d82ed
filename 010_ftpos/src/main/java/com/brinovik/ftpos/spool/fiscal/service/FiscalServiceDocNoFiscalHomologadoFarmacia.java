/*
 * Prints a pharmacy prescription sale as a non-fiscal homologated document on the fiscal
 * controller and returns a FiscalResponse holding the emission date, point of sale and any error.
 * The entry point, imprimir, first gathers text from the operation's values: prescriptions,
 * bonuses, insurance agreements, payments, seller and cashier. It loads that text into the
 * controller's header and trailer, then opens the document and drives a fixed run of controller
 * calls: insurers, affiliate, coupon, items, totals, payments, signature and close. The private
 * helpers filter the operation's values by type or total the payable amounts. Most print steps
 * record a failure on the response and carry on, and the controller is disconnected before
 * returning unless the opening status check fails.
 */
package com.brinovik.ftpos.spool.fiscal.service;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.spool.fiscal.util.FiscalUtil;
import com.brinovik.ftpos.spool.impl.ControladorFiscalBase;
import com.brinovik.ftpos.spool.message.AbrirComprobante;
import com.brinovik.ftpos.spool.message.FiscalResponse;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFactura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFacturaVenta;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftpos.valores.formaPago.modelo.Bono;
import com.brinovik.ftpos.valores.formaPago.modelo.CuentaCorriente;
import com.brinovik.ftpos.valores.formaPago.modelo.CuotaTarjeta;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.receta.modelo.ItemReceta;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftweb.gestion.entidad.nodo.NodoPorTipoAlicuotaIva;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalDetalle;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalItemValor;
import com.brinovik.ftweb.valores.modelo.ValorBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

/**
 * Specialisation of FiscalServiceBase for Receta values; package-private, so only code in the
 * spool fiscal service package can create it.
 */
class FiscalServiceDocNoFiscalHomologadoFarmacia extends FiscalServiceBase<Receta> {

    public FiscalServiceDocNoFiscalHomologadoFarmacia(final Dispositivo dispositivo, final IReportManager reportManager,
	    final ControladorFiscalBase<?> controladorFiscal, final ICoreManager coreManager,
	    final IPrototipoCoreManager prototipoCoreManager) {
	super(dispositivo, reportManager, controladorFiscal, coreManager, prototipoCoreManager);
    }

    /**
     * The receta argument supplies the printed items and the invoice letter, while operacionValor
     * leads to the whole operation, whose other values supply the header, insurer and payment
     * data.
     */
    @Override
    protected FiscalResponse imprimir(final Impresion impresion, final OperacionValor operacionValor,
	    final Receta receta) {
	final FiscalResponse fiscalResponse = new FiscalResponse(controladorFiscal.getValidadorFiscal());
	// When the controller reports a bad status, this returns at once with the exception set and
	// without calling desconectar.
	if (!controladorFiscal.consultarStatus()) {
	    fiscalResponse.setException(new Exception("Imposible emitir documento no fiscal homologado farmacia"));
	    return fiscalResponse;
	}

	try {
	    final AbrirComprobante ac = new AbrirComprobante();
	    final List<Receta> recetas = this.getListaRecetas(operacionValor);
	    final List<BigDecimal> impuestos = new ArrayList<BigDecimal>();

	    // Both start as a single space, which StringUtils.isBlank treats as blank, so the first
	    // prescription with a date and the first with an affiliate number or name fill them; later
	    // prescriptions don't overwrite them.
	    String fechaReceta = " ";
	    String afiliado = " ";
	    for (final Receta rcta : recetas) {
		if (StringUtils.isBlank(fechaReceta) && (rcta.getFechaEmision() != null)) {
		    final String fechaEmision = ApplicationConfigurationsFormatters.formatDate(rcta.getFechaEmision()
			    .getTime());
		    // Takes characters 0-1, 3-4 and 8-9 of the formatted date, turning a
		    // day/month/four-digit-year string into day/month/two-digit year; a formatted string
		    // shorter than ten characters makes substring throw, which the outer handler catches.
		    final String dia = fechaEmision.substring(0, 2);
		    final String mes = fechaEmision.substring(3, 5);
		    final String ano = fechaEmision.substring(8, 10);
		    fechaReceta = dia + "/" + mes + "/" + ano;
		}
		// If the number is blank but the name is not, afiliado becomes the original space, then
		// another space, then the name, because it still holds " " at that point.
		if (StringUtils.isBlank(afiliado)) {
		    if (StringUtils.isNotBlank(rcta.getNumeroAfiliado())) {
			afiliado = rcta.getNumeroAfiliado();
		    }
		    if (StringUtils.isNotBlank(rcta.getNombreAfiliado())) {
			afiliado = afiliado + " " + rcta.getNombreAfiliado();
		    }
		}
	    }

	    final Operacion operacion = operacionValor.getOperacion();
	    impresionManager.initialize(operacion, operacion.getObjUsuarioCreacion());

	    // Sums only the Billete, CuotaTarjeta and CuentaCorriente amounts; this total is passed to
	    // configurarHeaderTrailer and then replaced by the comprobante amount.
	    BigDecimal totalImporteAbonar = this.obtenerImporteAbonarDNFHFarmacia(operacion);

	    // Datos del Cliente

	    BigDecimal totalCargoAfiliado = BigDecimal.ZERO;
	    BigDecimal subtotalBruto = BigDecimal.ZERO;

	    final List<String> datosImprimibles = new ArrayList<String>();
	    String nroReceta = "";
	    String nroComprobante = "";
	    // Scans every value of the operation; when there are several Receta or Factura values, the
	    // last one's codificación wins, and each value's printable additional data joins the
	    // header and trailer text.
	    for (final OperacionValor ov : operacion.getOperacionesValor()) {
		final List<PrototipoDatoAdicionalDetalle> datosAdicionalesImprimibles = ov.getValor()
			.getDatosAdicionalesImprimibles();
		if (ov.getValor() instanceof Receta) {
		    nroReceta = ov.getValor().getCodificacion();
		}
		if (ov.getValor() instanceof Factura) {
		    nroComprobante = ov.getValor().getCodificacion();
		}
		for (final PrototipoDatoAdicionalDetalle prototipoDatoAdicionalDetalle : datosAdicionalesImprimibles) {
		    datosImprimibles.add(prototipoDatoAdicionalDetalle.getDato());
		}
	    }

	    String entidadSecundaria = null;
	    // A failure while reading the secondary entity or the comprobante is logged and swallowed,
	    // so the document still prints without the "Cta.Sec.:" line; nroComprobante falls back to
	    // the value's own comprobante only when no Factura supplied one.
	    try {
		final ValorBase vb = operacionValor.getValor();
		impresionManager.initialize(vb, vb.getEntidadSecundaria());
		if (StringUtils.isBlank(nroComprobante)) {
		    nroComprobante = vb.getComprobante().getCodificacion();
		}
		if (vb.getEntidadSecundaria() != null) {
		    entidadSecundaria = vb.getEntidadSecundaria().getCodigo() + "-"
			    + vb.getEntidadSecundaria().getNombreCorto();
		}
	    } catch (final Throwable e) {
		this.logger.error("Imposible leer Entidad Secundaria", e);
	    }

	    if (entidadSecundaria != null) {
		datosImprimibles.add("Cta.Sec.:" + entidadSecundaria);
	    }

	    final List<Bono> bonos = this.getListaBonos(operacionValor);
	    String nombreVendedor = this.getNombreVendedor(operacion);
	    final String nombreCajero = this.getNombreCajero(operacion);
	    // The cashier is appended only after a non-blank seller name, so a cashier alone adds no
	    // line.
	    if (StringUtils.isNotBlank(nombreVendedor)) {
		nombreVendedor = "Vendedor:" + nombreVendedor;
		if (StringUtils.isNotBlank(nombreCajero)) {
		    nombreVendedor += "-Cajero:" + nombreCajero;
		}
		datosImprimibles.add(nombreVendedor);
	    }
	    final OperacionAdapter recetasOperacionAdapter = new OperacionAdapter(operacion, coreManager);
	    // Adds one line for each Receta value with a non-zero amount, with the description
	    // right-padded to 25 characters so the colons line up; rightPad does not shorten longer
	    // descriptions.
	    for (final OperacionValorAdapter ova : recetasOperacionAdapter.getOperacionesValorAdapter()) {
		final BigDecimal importe = ova.getMontoPrincipal();
		if (BigDecimalUtils.nonZero(importe)) {
		    if (ova.getValorUnico() instanceof Receta) {
			String descripcion = ova.getDescripcionConcepto(false);
			descripcion = "RECETA " + descripcion;
			final String padLeft = StringUtils.rightPad(descripcion, 25);
			final String linea = padLeft + ": " + FiscalUtil.FormatNumber(importe);
			datosImprimibles.add(linea);
		    }
		}
	    }
	    // Runs before the document is opened so the controller can place this text in the header
	    // and trailer; the last two arguments are zero and the still-empty impuestos list.
	    controladorFiscal.configurarHeaderTrailer(recetas, bonos, datosImprimibles, totalImporteAbonar,
		    BigDecimal.ZERO, impuestos);

	    // From here on the total is the comprobante's principal amount, which feeds the discount
	    // and without-VAT lines.
	    totalImporteAbonar = operacion.getComprobante().getMontoPrincipal();

	    final List<Convenio> convenios = this.getListaConvenios(operacionValor);
	    final Map<Short, List<ItemConvenio>> coberturasDescuentosItems = new HashMap<Short, List<ItemConvenio>>();

	    // Groups the items of the convenios chosen by getListaConvenios by numero de ocurrencia,
	    // skipping items whose own value is isAnulador, so each receipt item can find the coverage
	    // lines that share its ocurrencia.
	    for (final Convenio convenio : convenios) {
		for (final ItemConvenio ic : convenio.getItemsConvenio()) {
		    if (!ic.getValor().isAnulador()) {
			final Short n = ic.getNumeroOcurrencia();
			List<ItemConvenio> itemsConvenio = coberturasDescuentosItems.get(n);
			if (itemsConvenio == null) {
			    itemsConvenio = new ArrayList<ItemConvenio>();
			    coberturasDescuentosItems.put(n, itemsConvenio);
			}
			itemsConvenio.add(ic);
		    }
		}
	    }

	    String nroInternoCmp = nroComprobante;
	    // With commons-lang 2, isNumeric returns true for an empty string, so when no Receta value
	    // was found nroInternoCmp becomes the empty nroReceta rather than the comprobante number.
	    if (StringUtils.isNumeric(nroReceta)) {
		nroInternoCmp = nroReceta;
	    }

	    // Datos de las Obras Sociales
	    String obraSocial = "";
	    String coSeguro1 = "";
	    String coSeguro2 = "";
	    String coSeguro3 = "";
	    // Fills up to four slots in order from convenios whose tipo de valor name equals RECE,
	    // ignoring case: the first goes to obraSocial, the next three to the co-insurers, and any
	    // further ones are dropped. Runs of spaces are collapsed and one space is appended, so an
	    // empty name leaves its slot blank and the next convenio takes it.
	    for (Convenio conv : operacion.getConvenios()) {
		if (conv.getTipoValor().getNombre().toString().compareToIgnoreCase("RECE") == 0) {
		    if (StringUtils.isBlank(obraSocial)) {
			obraSocial = conv.getEntidad().getNombre();
			obraSocial = obraSocial.replaceAll("[ ]+", " ") + " ";
		    } else if (StringUtils.isBlank(coSeguro1)) {
			coSeguro1 = conv.getEntidad().getNombre();
			coSeguro1 = coSeguro1.replaceAll("[ ]+", " ") + " ";
		    } else if (StringUtils.isBlank(coSeguro2)) {
			coSeguro2 = conv.getEntidad().getNombre();
			coSeguro2 = coSeguro2.replaceAll("[ ]+", " ") + " ";
		    } else {
			if (StringUtils.isBlank(coSeguro3)) {
			    coSeguro3 = conv.getEntidad().getNombre();
			    coSeguro3 = coSeguro3.replaceAll("[ ]+", " ") + " ";
			}
		    }
		}
	    }

	    // A true result ends the method here: the controller is disconnected and the response is
	    // returned without opening the document or clearing the header and trailer.
	    if (controladorFiscal.imprimirDNFHFarmacia(obraSocial, coSeguro1, coSeguro2, coSeguro3, afiliado, null,
		    "000000", null, null, null, nroInternoCmp, null, null, null, null, "P", null, null)) {
		controladorFiscal.desconectar();
		return fiscalResponse;
	    }

	    // The thrown exception reaches the outer handler, which stores and logs it and clears the
	    // header and trailer before the controller is disconnected.
	    if (!controladorFiscal.abrirDNFHFarmacia(nroInternoCmp)) {
		String mensajeErr = "Imposible abrir documento no fiscal homologado farmacia." + "\n";
		mensajeErr += "Datos del Cliente faltantes o err\u00f3neos." + "\n";
		if (!StringUtils.isBlank(ac.getMensajeErrorImpresion())) {
		    mensajeErr += "Mensaje Fiscal: " + ac.getMensajeErrorImpresion() + "\n";
		}
		throw new Exception(mensajeErr);
	    }

	    // The emission date is read from the controller only after the document has opened.
	    fiscalResponse.setFechaEmision(controladorFiscal.obtenerFecha());
	    controladorFiscal.obtenerNumeroComprobanteActual();

	    // Datos de los Afiliados
	    impresionManager.initialize(operacionValor.getOperacion(), operacionValor.getOperacion()
		    .getObjUsuarioCreacion());
	    try {
		// Each line prints only if the previous call returned true, so the first false skips the
		// rest of this block; an exception is stored on the response and printing continues with
		// the items.
		boolean lret = controladorFiscal.imprimirObrasSocialesDNFHFarmacia(obraSocial, coSeguro1);
		if (lret) {
		    lret = controladorFiscal.imprimirAfiliadoDNFHFarmacia("Afiliado Nro.:", afiliado);
		}
		if (lret) {
		    lret = controladorFiscal.imprimirVencimientoDNFHFarmacia("Vencimiento:", fechaReceta);
		}
		if (lret) {
		    lret = controladorFiscal.imprimirEstablecimientoDNFHFarmacia("Establecimiento Nro.:", " ");
		}
		if (lret) {
		    // The coupon number falls back to nroComprobante when the prescription codificación is
		    // blank, contains "Falta definir Talonario" in any letter case, or is exactly "-".
		    if (StringUtils.isBlank(nroReceta)) {
			nroReceta = nroComprobante;
		    }
		    if (StringUtils.containsIgnoreCase(nroReceta, "Falta definir Talonario")) {
			nroReceta = nroComprobante;
		    }
		    if (nroReceta.equals("-")) {
			nroReceta = nroComprobante;
		    }
		    lret = controladorFiscal.imprimirNroCuponDNFHFarmacia("Cup\u00f3n Nro.:", nroReceta);
		}
	    } catch (final Throwable e) {
		fiscalResponse.setException(e);
	    }

	    // Detalle de los Items:
	    boolean hayReceta = false;
	    // descuentoItem is declared outside the item loop, so it holds the running sum of
	    // affiliate discounts over all items processed so far.
	    final Map<BigDecimal, BigDecimal> descuentosPorAlicuota = new HashMap<BigDecimal, BigDecimal>();
	    BigDecimal descuentoItem = BigDecimal.ZERO;

	    // Items that are null or have no product are skipped and add nothing to any total.
	    for (final ItemReceta iv : receta.getItemsReceta()) {
		if (iv == null || iv.getProducto() == null) {
		    continue;
		}

		BigDecimal aCargoAfiliado = BigDecimal.ZERO;

		if (iv.getTipoAlicuotaIva() != null) {
		    impresionManager.initialize(iv, iv.getTipoAlicuotaIva());
		    iv.getAlicuota();
		}
		final Set<PrototipoDatoAdicionalItemValor> datosAdicionales = iv.getDatosAdicionales();
		impresionManager.initialize(iv, datosAdicionales);

		for (final PrototipoDatoAdicionalItemValor pdaIV : datosAdicionales) {
		    impresionManager.initialize(pdaIV, pdaIV.getDetalle());
		}
		final String textoItem = iv.getNombreCortoImprimible();
		final BigDecimal precioUnitSinDesc = iv.getPrecioUnitario();
		final BigDecimal cantidad = iv.getCantidad();
		final BigDecimal totalItem = iv.getMonto();
		final BigDecimal totalItemSinDesc = iv.getNeto();

		final BigDecimal montoBrutoSinAnulados = iv.getBruto();
		final BigDecimal totalItemCubierto = iv.getMontoTotalCubierto();
		final String descProd = iv.getNombreCortoImprimible();
		final BigDecimal precio = iv.getPrecio();
		final BigDecimal netoProd = iv.getPrecioUnitarioSinIva();
		// This call has no try of its own, so an exception here goes to the outer handler and no
		// further lines are printed.
		controladorFiscal.imprimirItemDNFHFarmacia(iv);

		// Both subtotalBruto and aCargoAfiliado are built from getTotalItem.
		subtotalBruto = subtotalBruto.add(iv.getTotalItem());
		String textoDescuento = "Dto. Item";

		aCargoAfiliado = aCargoAfiliado.add(iv.getTotalItem());
		// Looks up the convenio items that share this item's numero de ocurrencia; an item without
		// a match keeps its full total as the affiliate's share.
		final List<ItemConvenio> itemsConvenio = coberturasDescuentosItems.get(iv.getNumeroOcurrencia());
		if (itemsConvenio != null) {
		    for (final ItemConvenio itemConvenio : itemsConvenio) {
			if (this.getDescuentoAfiliadoItem(itemConvenio) != null) {
			    descuentoItem = descuentoItem.add(this.getDescuentoAfiliadoItem(itemConvenio));
			}
		    }
		}

		// Only ItemReceta entries lower the share and set hayReceta; for example, a total of 100
		// with one covered amount of 60 adds 40 to totalCargoAfiliado.
		if (itemsConvenio != null) {
		    for (final ItemConvenio itemConvenio : itemsConvenio) {
			if (itemConvenio instanceof ItemReceta) {
			    hayReceta = true;
			    if (BigDecimalUtils.nonZero(itemConvenio.getMontoTotalCubierto())) {
				aCargoAfiliado = aCargoAfiliado.subtract(itemConvenio.getMontoTotalCubierto());
			    }
			}
		    }
		}

		// The share is added before the discount is subtracted, so the running discount lowers
		// only the local aCargoAfiliado and never totalCargoAfiliado.
		totalCargoAfiliado = totalCargoAfiliado.add(aCargoAfiliado);

		if (BigDecimalUtils.nonZero(descuentoItem)) {
		    aCargoAfiliado = aCargoAfiliado.subtract(descuentoItem);
		}

		// Stores a node built from the item's VAT type and rate on the product, which changes the
		// product object itself.
		final NodoPorTipoAlicuotaIva nodoPorTipoAlicuotaIva = new NodoPorTipoAlicuotaIva(
			iv.getTipoAlicuotaIva(), iv.getAlicuota());
		iv.getProducto().setNodoPorTipoAlicuotaIva(nodoPorTipoAlicuotaIva);
	    }

	    // Coberturas
	    final Vector<String> coberturas = new Vector<String>();
	    // The SubTotal line appears only when the subtotal is non-zero; the affiliate line and the
	    // coverage lines also need a prescription coverage and the parameter flag.
	    if (BigDecimalUtils.nonZero(subtotalBruto)) {
		coberturas.addElement("SubTotal: " + FiscalUtil.FormatNumber(subtotalBruto));
	    }
	    if (hayReceta && Parametro.getManagerInstance().getMuestraTotalCargoAfiliado()) {
		coberturas.addElement("Afiliado: " + FiscalUtil.FormatNumber(totalCargoAfiliado));
		this.agregarCoberturas(coberturas, operacion);
	    }

	    String textoDescuento = "Dto. General";
	    int cantidadFormasPagoComprobante = 0;

	    // Agrega los valores fiscales de la factura, dependiendo de la
	    // cant. de formas de pago
	    for (final OperacionValor ov : operacion.getOperacionesValor()) {
		if (ov.getValor().isAnulador() && ov.getValor() instanceof AbstractFormaDePago) {
		    for (final ItemValor iv : ov.getValor().getItemsValor()) {
			final ItemFactura ic = (ItemFactura) this.findItemComprobante(operacion, iv.getNumeroOcurrencia());
			if (controladorFiscal.getDescuentoGeneralFactura(iv, receta.getLetraFactura()) != null) {
			    final BigDecimal alicuotaIva = ic.getAlicuota();
			    final BigDecimal descuentoComprobante = controladorFiscal
				    .getDescuentoGeneralFactura(iv, receta.getLetraFactura());
			    if (BigDecimalUtils.nonZero(descuentoComprobante)) {
				textoDescuento = iv.getValor().getCodificacion();
				// The label falls back from the value's codificación to its entity name, then to
				// "Dto.Forma Pago", whenever the current text is blank or shorter than five
				// characters.
				if (StringUtils.isBlank(textoDescuento) || textoDescuento.length() < 5) {
				    textoDescuento = iv.getValor().getEntidad().getNombre();
				}
				if (StringUtils.isBlank(textoDescuento) || textoDescuento.length() < 5) {
				    textoDescuento = "Dto.Forma Pago";
				}

				BigDecimal descuentoGeneralPorAlicuota = descuentosPorAlicuota.get(alicuotaIva);

				if (descuentoGeneralPorAlicuota == null) {
				    descuentosPorAlicuota.put(alicuotaIva, descuentoComprobante);
				} else {
				    descuentoGeneralPorAlicuota = descuentoGeneralPorAlicuota.add(descuentoComprobante);
				    descuentosPorAlicuota.put(alicuotaIva, descuentoGeneralPorAlicuota);
				}
			    }
			}
		    }
		    // Counts each void-flagged payment-method value once, however many items it has.
		    cantidadFormasPagoComprobante++;
		}
	    }

	    controladorFiscal.getcantidadFormasPago();
	    try {
		// Same chain as the affiliate block: each total line prints only after the previous call
		// returned true, and the last Importe line always prints zero.
		boolean lret = controladorFiscal.imprimirSubtotalDNFHFarmacia("Sub-Importe:", subtotalBruto);
		if (lret) {
		    lret = controladorFiscal.imprimirDescuentosDNFHFarmacia("Recargos/descuentos:", subtotalBruto,
			    totalImporteAbonar);
		}
		if (lret) {
		    lret = controladorFiscal.imprimirImporteSinIVADNFHFarmacia("Importe sin IVA:", totalImporteAbonar);
		}
		if (lret) {
		    lret = controladorFiscal.imprimirImporteDNFHFarmacia("Importe:", BigDecimal.ZERO);
		}
	    } catch (final Throwable e) {
		fiscalResponse.setException(e);
	    }

	    // Pagos
	    final OperacionAdapter operacionAdapter = new OperacionAdapter(operacion, coreManager);
	    // Only values with a non-zero amount print as payments, and only Billete (its codificación
	    // in upper case), Receta (prefixed RECETA), CuotaTarjeta, CuentaCorriente and Convenio;
	    // other types are skipped, and a failing payment is recorded while the loop goes on.
	    for (final OperacionValorAdapter ova : operacionAdapter.getOperacionesValorAdapter()) {
		final BigDecimal importe = ova.getMontoPrincipal();
		if (BigDecimalUtils.nonZero(importe)) {
		    String descripcion = ova.getDescripcionConcepto(false);
		    if (ova.getValorUnico() instanceof Billete) {
			descripcion = ova.getValorUnico().getCodificacion().toUpperCase();
		    } else if (ova.getValorUnico() instanceof Receta) {
			descripcion = "RECETA " + descripcion;
		    } else if (ova.getValorUnico() instanceof CuotaTarjeta
			    || ova.getValorUnico() instanceof CuentaCorriente
			    || ova.getValorUnico() instanceof Convenio) {
		    } else {
			continue;
		    }
		    descripcion = descripcion.replaceAll("[ ]+", " ");
		    try {
			controladorFiscal.imprimirPagoDNFHFarmacia(descripcion, importe);
		    } catch (final Throwable e) {
			fiscalResponse.setException(e);
		    }
		}
	    }

	    try {
		controladorFiscal.imprimirFirmaAfiliadoDNFHFarmacia(operacion);
	    } catch (final Throwable e) {
		fiscalResponse.setException(e);
	    }

	    try {
		// One copy plus any extra copies from the impresion; copias of 2 gives 3.
		int cantidadCopias = 1;
		if (impresion.getCopias() != null) {
		    cantidadCopias += impresion.getCopias();
		}

		// A false close marks the response as a ticket amarillo with an exception, but the point
		// of sale is still read and the response is still marked non-fiscal.
		if (!controladorFiscal.cerrarDocNoFiscalHomologadoFarmacia(cantidadCopias)) {
		    fiscalResponse.setEsTicketAmarillo(true);
		    fiscalResponse.setException(new Exception("Imposible documento no fiscal homologado farmacia"));
		}
		final String puntoVenta = controladorFiscal.obtenerPuntoVenta();
		fiscalResponse.setPuntoVenta(FiscalUtil.FormatNumber(puntoVenta, "0000"));
		fiscalResponse.setEsFiscal("N");
	    } catch (final Throwable e) {
		fiscalResponse.setException(e);
		fiscalResponse.setEsTicketAmarillo(true);
		controladorFiscal.borrarHeaderTrailer();
	    }
	    // Also runs on the normal path, clearing the header and trailer configured before the
	    // document was opened.
	    controladorFiscal.borrarHeaderTrailer();
	} catch (final Throwable e) {
	    // Any exception not caught by an inner block lands here; it is stored and logged, and the
	    // header and trailer are cleared before execution falls through to the disconnect.
	    fiscalResponse.setException(e);
	    this.logger.error("Imposible imprimir", e);
	    controladorFiscal.borrarHeaderTrailer();
	}
	// Reached on every path except the two early returns.
	controladorFiscal.desconectar();
	return fiscalResponse;
    }

    /**
     * Collects every Receta value of the whole operation, in the operation's order; the list is
     * empty when there is none.
     */
    private List<Receta> getListaRecetas(final OperacionValor operacionValor) {
	final List<Receta> recetas = new ArrayList<Receta>();
	for (final OperacionValor ov : operacionValor.getOperacion().getOperacionesValor()) {
	    if (ov.getValor() instanceof Receta) {
		final Receta receta = (Receta) ov.getValor();
		recetas.add(receta);
	    }
	}
	return recetas;
    }

    /**
     * Same filter as getListaRecetas, but for Bono values.
     */
    private List<Bono> getListaBonos(final OperacionValor operacionValor) {
	final List<Bono> bonos = new ArrayList<Bono>();
	for (final OperacionValor ov : operacionValor.getOperacion().getOperacionesValor()) {
	    if (ov.getValor() instanceof Bono) {
		final Bono bono = (Bono) ov.getValor();
		bonos.add(bono);
	    }
	}
	return bonos;
    }

    /**
     * Keeps only the values that are not the comprobante, are flagged isAnulador and are Convenio
     * instances.
     */
    private List<Convenio> getListaConvenios(final OperacionValor operacionValor) {
	final List<Convenio> convenios = new ArrayList<Convenio>();
	for (final OperacionValor ov : operacionValor.getOperacion().getOperacionesValor()) {
	    if (!ov.getComprobante() && ov.getValor().isAnulador() && ov.getValor() instanceof Convenio) {
		final Convenio convenio = (Convenio) ov.getValor();
		convenios.add(convenio);
	    }
	}
	return convenios;
    }

    /**
     * Adds one line for each non-comprobante, void-flagged Receta value with a non-zero amount,
     * with the description cut and padded to eight characters; a three-character description gets
     * five trailing spaces before ": " and the amount.
     */
    private void agregarCoberturas(final Vector<String> coberturas, final Operacion operacion) {
	for (final OperacionValorAdapter ova : new OperacionAdapter(operacion, coreManager)
		.getOperacionesValorAdapter()) {
	    if (!ova.isComprobante() && ova.isAnulador() && ova.getValorUnico() instanceof Receta) {
		final BigDecimal importeCobertura = ova.getMontoPrincipal();
		if (BigDecimalUtils.nonZero(importeCobertura)) {
		    String descripcion = ova.getDescripcionConcepto(false);
		    descripcion = descripcion.substring(0, Math.min(descripcion.length(), 8));
		    descripcion = StringUtils.rightPad(descripcion, 8);
		    coberturas.addElement(descripcion + ": " + FiscalUtil.FormatNumber(importeCobertura));
		}
	    }
	}
    }

    /**
     * Only Billete, CuotaTarjeta and CuentaCorriente amounts are summed, while Convenio, Receta
     * and any other type add nothing; the result is zero when none is present.
     */
    private BigDecimal obtenerImporteAbonarDNFHFarmacia(final Operacion operacion) {
	BigDecimal totalImporteAbonar = BigDecimal.ZERO;
	for (final OperacionValorAdapter ova : new OperacionAdapter(operacion, coreManager)
		.getOperacionesValorAdapter()) {
	    if (ova.getValorUnico() instanceof Billete) {
		totalImporteAbonar = totalImporteAbonar.add(ova.getMontoPrincipal());
	    } else if (ova.getValorUnico() instanceof CuotaTarjeta) {
		totalImporteAbonar = totalImporteAbonar.add(ova.getMontoPrincipal());
	    } else if (ova.getValorUnico() instanceof CuentaCorriente) {
		totalImporteAbonar = totalImporteAbonar.add(ova.getMontoPrincipal());
	    } else if (ova.getValorUnico() instanceof Convenio || ova.getValorUnico() instanceof Receta) {
	    }
	}
	return totalImporteAbonar;
    }

    /**
     * Builds "name:dato" lines from the item's printable prototype data and sends them as fiscal
     * invoice text only when there is at least one line.
     */
    @SuppressWarnings("unused")
    private void imprimirPrototiposItem(final ItemFactura iv) {
	final List<PrototipoDatoAdicionalDetalle> datosAdicionalesImprimibles = iv.getDatosAdicionalesImprimibles();
	final Vector<String> datosAdicionales = new Vector<String>();
	for (final PrototipoDatoAdicionalDetalle prototipoDatoAdicionalDetalle : datosAdicionalesImprimibles) {
	    final String descripcion = prototipoDatoAdicionalDetalle.getPrototipoDetalle().getNombre() + ":"
		    + prototipoDatoAdicionalDetalle.getDato();
	    datosAdicionales.addElement(descripcion);
	}
	if (!datosAdicionales.isEmpty()) {
	    controladorFiscal.imprimirTextoFiscalFactura(datosAdicionales);
	}
    }

    /**
     * Overridable hook that returns the item's unit price.
     */
    protected BigDecimal getPrecioUnitarioItem(final ItemFactura iv) {
	return iv.getPrecioUnitario();
    }

    /**
     * Overridable hook read for each convenio item in the item loop; a null result is skipped and
     * adds nothing to descuentoItem.
     */
    protected BigDecimal getDescuentoAfiliadoItem(final ItemConvenio ic) {
	return ic.getDescuentoAfiliado();
    }

    /**
     * Overridable hook that returns the sale item's discount.
     */
    protected BigDecimal getDescuentoItem(final ItemFacturaVenta ifv) {
	return ifv.getDescuento();
    }
}

/*
 * Prints a sales invoice on a fiscal controller and reports the outcome in a FiscalResponse
 * instead of throwing. imprimir checks the controller status and sets the copy count. It then
 * builds the AbrirComprobante header through obtenerDatosCliente and collects the header/trailer
 * texts, after which it opens the invoice. Each item is printed with its discounts, surcharges and
 * prescription coverages, followed by the per-rate general discounts and the payment forms, and
 * the invoice is closed. The helper methods scan the operation's values for prescriptions,
 * vouchers and agreements. The protected getters are hooks that decide which amounts get printed.
 */
package com.brinovik.ftpos.spool.fiscal.service;

import com.brinovik.common.utils.BigDecimalUtils;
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
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.comprobante.modelo.FacturaVenta;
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
import com.brinovik.ftpos.valores.promocion.modelo.ItemPromocion;
import com.brinovik.ftpos.valores.receta.modelo.ItemReceta;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftweb.app.FtWebUtils;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.nodo.NodoPorTipoAlicuotaIva;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalDetalle;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalItemValor;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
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
 * Invoice-specific FiscalService; controladorFiscal, impresionManager, coreManager and logger come
 * from FiscalServiceBase and are shared by every method here.
 */
public class FiscalServiceFacturaVenta extends FiscalServiceBase<FacturaVenta> {

	/**
	 * Only forwards the device and collaborators to the base class; all printing state lives
	 * there.
	 */
	public FiscalServiceFacturaVenta(Dispositivo dispositivo, IReportManager impresionManager,
			ControladorFiscalBase<?> controladorFiscal, ICoreManager coreManager, IPrototipoCoreManager prototipoCoreManager) {
		super(dispositivo, impresionManager, controladorFiscal, coreManager, prototipoCoreManager);
	}

	/**
	 * Every failure after the status check is stored in the response rather than thrown, so
	 * callers must inspect getException() as well as the returned number.
	 */
	@Override
	protected FiscalResponse imprimir(Impresion impresion, OperacionValor operacionValor, 
											FacturaVenta fv) {

		// The response is built with the controller's fiscal validator before any printing, so
		// even the early-exit paths return an object tied to that validator.
		FiscalResponse fiscalResponse = new FiscalResponse(controladorFiscal.getValidadorFiscal());
		// When the controller is not ready, the method returns before copies are set or the
		// controller is disconnected.
		if (!controladorFiscal.consultarStatus()) {
			fiscalResponse.setException(new Exception("imposible emitir comprobantes fiscales"));
			return fiscalResponse;
		}
		// copiasFiscales stays false unless the controller accepts the requested copy count; it
		// decides at the end whether the Impresion's copies are zeroed.
		boolean copiasFiscales = false;
		try {
			if (impresion.getCopias() > 0) {
				copiasFiscales = controladorFiscal.setearCantidadComprobantes(impresion.getCopias());
			}
		} catch (Throwable th) {
			logger.error("Imposible configurar copias de Facturas", th);
		}
		try {
			AbrirComprobante ac = new AbrirComprobante();
			// Fills ac with document type, number, IVA data and address, and returns the client
			// entity whose observation lines are added below.
			EntidadComercial entComercial = obtenerDatosCliente(impresion, operacionValor, fv, ac);
			// This return skips the shared cleanup at the end of the method, so the copy reset and
			// disconnect are repeated here; the Impresion's copy count is left untouched on this
			// path.
			if (!ac.getCuitValido()) {
				fiscalResponse.setException(new Exception("CUIT del cliente Inválido. Imposible emitir comprobante fiscal"));
				try {
					if (impresion.getCopias() > 0)
						controladorFiscal.setearCantidadComprobantes((short) 0);
				} catch (Throwable th) {
				}
				controladorFiscal.desconectar();		
				return fiscalResponse;
			}
			List<Receta> recetas = getListaRecetas(operacionValor);
			Operacion operacion = operacionValor.getOperacion();
			// The creating user is initialized before getNombreVendedor and getNombreCajero read
			// the operation.
			impresionManager.initialize(operacion, operacion.getObjUsuarioCreacion());
			String nombreVendedor = getNombreVendedor(operacion);
			String nombreCajero = getNombreCajero(operacion);
			OperacionAdapter operacionAdapter = new OperacionAdapter(operacion, coreManager);
			// abonaCon goes to the trailer, and totalEfectivoAbonar later replaces the amount
			// printed for cash payments.
			BigDecimal abonaCon = obtenerAbonaCon(operacionAdapter);
			BigDecimal totalEfectivoAbonar = operacionAdapter.obtenerEfectivoAbonar();
			BigDecimal totalCargoAfiliado = BigDecimal.ZERO;
			BigDecimal subtotalBruto = BigDecimal.ZERO;
			// Takes the current balance of the first value adapter only; an operation with no
			// values throws here, and the outer catch records the error.
			BigDecimal totalSaldoActualCtaCte = operacionAdapter.getOperacionesValorAdapter().iterator().next().getSaldoActual();
			// Collected in this order: each value's printable additional data, Dir/Ent/Tel, seller
			// text, value observations, client observation, the three client observation lines,
			// then the secondary account.
			List<String> datosImprimibles = new ArrayList<>();
			setearPromociones();
			// The invoice letter is set on the controller before the header is configured and the
			// invoice is opened.
			controladorFiscal.setearTipoComprobante(fv.getLetraFactura());
			
			// Datos Adicionales
			for (OperacionValor ov : operacion.getOperacionesValor()) {
				List<PrototipoDatoAdicionalDetalle> datosAdicionalesImprimibles = ov.getValor().getDatosAdicionalesImprimibles();
				for (PrototipoDatoAdicionalDetalle prototipoDatoAdicionalDetalle : datosAdicionalesImprimibles) {
					datosImprimibles.add(prototipoDatoAdicionalDetalle.getDato());
				}
			}
			
			// Each address part is added with a short prefix only when non-blank, so a client
			// without a phone adds no "Tel:" line.
			if (StringUtils.isNotBlank(obtenerDomicilio(ac))) {
				datosImprimibles.add(new StringBuilder("Dir:").append(obtenerDomicilio(ac)).toString());
			}
			if (StringUtils.isNotBlank(obtenerEntreCalles(ac))) {
				datosImprimibles.add(new StringBuilder("Ent:").append(obtenerEntreCalles(ac)).toString());
			}
			if (StringUtils.isNotBlank(obtenerTelefono(ac))) {
				datosImprimibles.add(new StringBuilder("Tel:").append(obtenerTelefono(ac)).toString());
			}

			String textoVendedor = controladorFiscal.obtenerVendedorFactura(nombreVendedor, nombreCajero);
			if (StringUtils.isNotBlank(textoVendedor)) {
				datosImprimibles.add(textoVendedor);
			}
			String observaciones = operacionValor.getValor().getObservaciones();
			if (StringUtils.isNotBlank(observaciones)) {
				datosImprimibles.add(observaciones);
			}
			String observacionesdelCliente = entComercial.getObservacion();
			if (StringUtils.isNotBlank(observacionesdelCliente)) {
				datosImprimibles.add(observacionesdelCliente);
			}
			String observacionesNodoPorEntidad = entComercial.getObservacionesCliente1raLinea();
			if (StringUtils.isNotBlank(observacionesNodoPorEntidad)) {
				datosImprimibles.add(observacionesNodoPorEntidad);
			}
			observacionesNodoPorEntidad = entComercial.getObservacionesCliente2daLinea();
			if (StringUtils.isNotBlank(observacionesNodoPorEntidad)) {
				datosImprimibles.add(observacionesNodoPorEntidad);
			}
			observacionesNodoPorEntidad = entComercial.getObservacionesCliente3raLinea();
			if (StringUtils.isNotBlank(observacionesNodoPorEntidad)) {
				datosImprimibles.add(observacionesNodoPorEntidad);
			}
			String entidadSecundaria = null;
			// Any failure while reading the secondary entity is logged and only drops the
			// "Cta.Sec.:" line; for example, code 12 with short name "ABC" gives
			// "Cta.Sec.:12-ABC".
			try {
				ValorBase vb = operacionValor.getValor();
				impresionManager.initialize(vb, vb.getEntidadSecundaria());
				if (vb.getEntidadSecundaria() != null) {
					entidadSecundaria = new StringBuilder(String.valueOf(vb.getEntidadSecundaria().getCodigo())).append("-").append(vb.getEntidadSecundaria().getNombreCorto()).toString();
				}
			} catch (Throwable th) {
				logger.error("Imposible leer Entidad Secundaria", th);
			}
			if (entidadSecundaria != null) {
				datosImprimibles.add(new StringBuilder("Cta.Sec.:").append(entidadSecundaria).toString());
			}

			List<Bono> bonos = getListaBonos(operacionValor);
			// The fiscal transparency taxes, prescriptions, vouchers, extra texts, paid amount and
			// account balance all reach the controller in one call before the invoice is opened.
			List<BigDecimal> impuestos = obtImpuestosTransparenciaFiscal(operacion);
			controladorFiscal.configurarHeaderTrailer(recetas, bonos, 
													  datosImprimibles, abonaCon,
													  totalSaldoActualCtaCte, impuestos);

			// Ver Convenios - Recetas
			List<Convenio> convenios = getListaConvenios(operacionValor);
			// Groups agreement items by occurrence number so each invoice line can find its
			// coverages at once; if two agreements both cover occurrence 3, key 3 holds both
			// items.
			Map<Short, List<ItemConvenio>> coberturasDescuentosItems = new HashMap<>();
			for (Convenio convenio : convenios) {
				for (ItemConvenio ic : convenio.getItemsConvenio()) {
					Short n = ic.getNumeroOcurrencia();
					List<ItemConvenio> itemsConvenio = coberturasDescuentosItems.get(n);
					if (itemsConvenio == null) {
						itemsConvenio = new ArrayList<>();
						coberturasDescuentosItems.put(n, itemsConvenio);
					}
					itemsConvenio.add(ic);
				}
			}
			// The barcode is cleared and optionally loaded with the operation's short id; both
			// happen before abrirFactura.
			controladorFiscal.borrarCodigoBarras("0");
			if (Parametro.getManagerInstance().getImprimirCodigoBarrasTySPie()) {
				String tipoCodigoBarra = "1";
				controladorFiscal.cargarCodigoBarras(tipoCodigoBarra, operacion.getIdCorto());
			}
			// A refused opening becomes an exception whose text includes the controller's message
			// when present; the outer catch records it and clears the header/trailer.
			if (!controladorFiscal.abrirFactura(ac, impresion.getCopias())) {
				String mensajeErr = "Imposible abrir el tique factura.\n";
				mensajeErr += "Datos del Cliente faltantes o erróneos.\n";
				if (StringUtils.isNotBlank(ac.getMensajeErrorImpresion())) mensajeErr += "Mensaje Fiscal: " + ac.getMensajeErrorImpresion() + "\n";			
				throw new Exception(mensajeErr);
			}
			// A missing parameter is treated as false, so surcharges are then printed as negative
			// item discounts instead of being grouped.
			Boolean separaRecargosPorLinea = Parametro.getManagerInstance().getSeparaRecargosPorLinea();
			if (separaRecargosPorLinea == null) {
				separaRecargosPorLinea = false;
			}
			// Surcharges (negative discounts) keyed by VAT rate when separaRecargosPorLinea is on;
			// for example, -10 and -5 on two 21% items give {21: -15}, printed once after the loop
			// as "Recargos".
			Map<BigDecimal, BigDecimal> totalRecargosPorItem = new HashMap<>();

			// The emission date is read from the controller after the invoice is open, so it
			// reflects the controller's clock.
			fiscalResponse.setFechaEmision(controladorFiscal.obtenerFecha());	
			// The cashier is printed next to the seller only when a cashier name exists.
			if (StringUtils.isNotBlank(nombreCajero)) {
				controladorFiscal.imprimirVendedor(nombreVendedor, nombreCajero);
			} else {
				controladorFiscal.imprimirVendedor(nombreVendedor);
			}
			controladorFiscal.imprimirHeaderRecetaCoseguro(recetas);			
			boolean hayReceta = false;
			// General discounts keyed by VAT rate, filled both from the items below and from the
			// payment forms, and printed together at the end.
			Map<BigDecimal, BigDecimal> descuentosPorAlicuota = new HashMap<>();
			// The cast comes before the null check; a null element casts to null without error and
			// is then skipped.
			for (ItemFactura iv : fv.getItemsFactura()) {
				ItemFacturaVenta ifv = (ItemFacturaVenta) iv;
				if (iv != null && iv.getProducto() != null) {
					// Items without a VAT type use rate zero, which is also the map key for their
					// discounts and surcharges.
					BigDecimal alicuotaIva = BigDecimal.ZERO;
					BigDecimal aCargoAfiliado = BigDecimal.ZERO;
					if (iv.getTipoAlicuotaIva() != null) {
						impresionManager.initialize(iv, iv.getTipoAlicuotaIva());
						alicuotaIva = iv.getAlicuota();
					}
					inicializaNodoPorTipoAlicuotaIvaItems(iv);
					Set<PrototipoDatoAdicionalItemValor> datosAdicionales = iv.getDatosAdicionales();
					impresionManager.initialize(iv, datosAdicionales);
					for (PrototipoDatoAdicionalItemValor pdaIV : datosAdicionales) {
						impresionManager.initialize(pdaIV, pdaIV.getDetalle());
					}
					String nombreProducto = controladorFiscal.getNombreProductoFactura(iv);
					controladorFiscal.imprimirItemFactura(nombreProducto,
														  iv.getCantidad(),
														  getPrecioUnitarioItem(iv),
														  alicuotaIva,
														  fv);
					// subtotalBruto adds item totals before any discount and feeds the optional
					// "SubTotal:" line.
					subtotalBruto = subtotalBruto.add(iv.getTotalItem());
					
					BigDecimal descuentoItem = BigDecimal.ZERO;
					String textoDescuento = "Dto.Item";
					// A positive item discount adds to descuentoItem. A negative one goes to the
					// surcharge map only when separaRecargosPorLinea is on; otherwise it also adds
					// to descuentoItem and is printed as a negative discount.
					if (this.getDescuentoItem(ifv) != null && BigDecimalUtils.nonZero(this.getDescuentoItem(ifv))) {
						if (BigDecimalUtils.negative(this.getDescuentoItem(ifv)) && separaRecargosPorLinea) {
							BigDecimal recargoPorAlicuota = totalRecargosPorItem.get(alicuotaIva);
							if (recargoPorAlicuota == null) {
								totalRecargosPorItem.put(alicuotaIva, this.getDescuentoItem(ifv));
							} else {
								recargoPorAlicuota = recargoPorAlicuota.add(this.getDescuentoItem(ifv));
								totalRecargosPorItem.put(alicuotaIva, recargoPorAlicuota);
							}
						} else {
							descuentoItem = descuentoItem.add(this.getDescuentoItem(ifv));
						}
					}
					// aCargoAfiliado starts at the item total and is later reduced by prescription
					// coverage and by the printed discount.
					aCargoAfiliado = aCargoAfiliado.add(iv.getTotalItem());
					List<ItemConvenio> itemsConvenio = coberturasDescuentosItems.get(iv.getNumeroOcurrencia());
					// itemConvenioPromocion is set before any skip, so it ends as the last
					// agreement item of this line; hayPromociones uses it at 299.
					ItemConvenio itemConvenioPromocion = null;
					if (itemsConvenio != null) {
						for (ItemConvenio itemConvenio : itemsConvenio) {
							itemConvenioPromocion = itemConvenio;
							// Agreement items with a null affiliate discount contribute nothing to
							// this line's discount.
							if (getDescuentoAfiliadoItem(itemConvenio) != null) {
								// When the parameter is on and hayPromociones returns true for a
								// promotion, the item is skipped here and adds no discount. When
								// the parameter is off, the label becomes "PROMO " plus the
								// agreement entity's short name.
								if (itemConvenio instanceof ItemPromocion) {
									boolean esItemPromocion = false;
									if (Parametro.getManagerInstance().getImprimirPromocionesTySPie()) {
										if (hayPromociones(itemConvenio, fv.getLetraFactura())) {
											continue;
										}
									} else {
										esItemPromocion = true;
									}	
									if (BigDecimalUtils.negative(this.getDescuentoAfiliadoItem(itemConvenio)) && separaRecargosPorLinea) {
										BigDecimal recargoPorAlicuota = totalRecargosPorItem.get(alicuotaIva);
										if (recargoPorAlicuota == null) {
											totalRecargosPorItem.put(alicuotaIva, this.getDescuentoAfiliadoItem(itemConvenio));
										} else {
											recargoPorAlicuota = recargoPorAlicuota.add(this.getDescuentoAfiliadoItem(itemConvenio));
											totalRecargosPorItem.put(alicuotaIva, recargoPorAlicuota);
										}
									} else {
										descuentoItem = descuentoItem.add(this.getDescuentoAfiliadoItem(itemConvenio));
									}
									if (esItemPromocion) {
										textoDescuento = esItemPromocion ? "PROMO " : "";
										textoDescuento += itemConvenio.getConvenio().getEntidadHeavy().getNombreCorto();
									}
								} else {
									// Non-promotion agreements add only non-zero affiliate
									// discounts, with negative ones split off as surcharges in the
									// same way as item discounts.
									if (BigDecimalUtils.nonZero(this.getDescuentoAfiliadoItem(itemConvenio))) {
										if (BigDecimalUtils.negative(this.getDescuentoAfiliadoItem(itemConvenio)) && separaRecargosPorLinea) {
											BigDecimal recargoPorAlicuota = totalRecargosPorItem.get(alicuotaIva);
											if (recargoPorAlicuota == null) {
												totalRecargosPorItem.put(alicuotaIva, this.getDescuentoAfiliadoItem(itemConvenio));
											} else {
												recargoPorAlicuota = recargoPorAlicuota.add(this.getDescuentoAfiliadoItem(itemConvenio));
												totalRecargosPorItem.put(alicuotaIva, recargoPorAlicuota);
											}
										} else {
											descuentoItem = descuentoItem.add(this.getDescuentoAfiliadoItem(itemConvenio));
										}
									}
								}
							}
						}
					}
					// The first discount print uses the overload that takes the whole invoice;
					// when it returns -9990444, hayPromociones is called with the line's last
					// agreement item.
					if (BigDecimalUtils.nonZero(descuentoItem)) {
						textoDescuento = obtTextoDescuento(textoDescuento, aCargoAfiliado, 
								descuentoItem, alicuotaIva);
						if (controladorFiscal.imprimirItemDescuentoFactura(textoDescuento,descuentoItem, alicuotaIva,fv) 
								== -9990444) {
							hayPromociones(itemConvenioPromocion, fv.getLetraFactura());
						}
					}
					// Each prescription item marks hayReceta, prints its OSP discount and
					// subtracts its covered amount; for example, a total of 100 with 40 covered
					// leaves 60 for the affiliate.
					if (itemsConvenio != null) {
						for (ItemConvenio itemConvenio : itemsConvenio) {
							if (itemConvenio instanceof ItemReceta) {
								hayReceta = true;
								controladorFiscal.imprimirDescuentoOSPFactura((ItemReceta) itemConvenio);
								if (BigDecimalUtils.nonZero(itemConvenio.getMontoTotalCubierto())) {
									aCargoAfiliado = aCargoAfiliado.subtract(itemConvenio.getMontoTotalCubierto());
									if (Parametro.getManagerInstance().getMuestraACargoAfiliadoItem()) {
										controladorFiscal.imprimirACargoAfiliadoItemFactura(aCargoAfiliado);
									}
								}
							}
						}
					}
					// The running affiliate total is taken before the discount is subtracted at
					// 320: with total 100, 40 covered and a discount of 10, it gains 60 while
					// aCargoAfiliado ends at 50.
					totalCargoAfiliado = totalCargoAfiliado.add(aCargoAfiliado);
					if (BigDecimalUtils.nonZero(descuentoItem)) {
						textoDescuento = obtTextoDescuento(textoDescuento, aCargoAfiliado, descuentoItem, alicuotaIva);
						// This print uses the overload that takes the invoice letter and runs
						// after the coverage lines; the discount is then removed from the
						// affiliate's amount.
						controladorFiscal.imprimirItemDescuentoFactura(textoDescuento, descuentoItem, alicuotaIva, fv.getLetraFactura());
						aCargoAfiliado = aCargoAfiliado.subtract(descuentoItem);
					}
					// The final price line needs both display parameters, a non-zero discount and
					// a non-negative remaining amount; "(con IVA)" is added unless the VAT type id
					// is 1.
					if (Parametro.getManagerInstance().getMuestraPrecioFinalItem() && 
							Parametro.getManagerInstance().getMuestraACargoAfiliadoItem() &&
							BigDecimalUtils.nonZero(descuentoItem) &&
							aCargoAfiliado.compareTo(BigDecimal.ZERO) >= 0) {
						String textoACargoAfiliado = "Prc.Final ";
						if (iv.getTipoAlicuotaIva() != null && !iv.getTipoAlicuotaIva().getId().equals(1L)) {
							textoACargoAfiliado += "(con IVA) ";
						}
						controladorFiscal.imprimirPrecioFinalItemFactura(textoACargoAfiliado + FiscalUtil.FormatNumber(aCargoAfiliado));
					}
					// The item's VAT type and rate are attached to its product after printing and
					// before the general discount lookup for that item.
					NodoPorTipoAlicuotaIva nodoPorTipoAlicuotaIva = new NodoPorTipoAlicuotaIva(
													iv.getTipoAlicuotaIva(),
																	iv.getAlicuota());
					iv.getProducto().setNodoPorTipoAlicuotaIva(nodoPorTipoAlicuotaIva);
					// The per-item general discount from the controller is summed into
					// descuentosPorAlicuota under the item's rate.
					if (controladorFiscal.getDescuentoGeneralFactura(iv, fv.getLetraFactura()) != null) {
						BigDecimal descuentoComprobante = controladorFiscal.getDescuentoGeneralFactura(iv, fv.getLetraFactura());
						if (BigDecimalUtils.nonZero(descuentoComprobante)) {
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
				// Runs for every non-null item, including those skipped above for lacking a product.
				if (iv != null)
					imprimirPrototiposItem(iv);
			}

			// Imprime Recargos Por Linea si existen
			controladorFiscal.imprimirDescuentoGeneralFactura("Recargos",
					totalRecargosPorItem, "b", fv.getLetraFactura());

			// Text lines printed as one fiscal text block after all items: optional subtotal,
			// prescription coverages and the affiliate total.
			Vector<String> coberturas = new Vector<>();
			// Mostrar SubTotal del Comprobante
			if (controladorFiscal.getImprimeSubTotalTicketFactura() && BigDecimalUtils.nonZero(subtotalBruto)) {
				coberturas.addElement(new StringBuilder("SubTotal: ").append(FiscalUtil.FormatNumber(subtotalBruto)).toString());
			}			
			// Coverage lines and the "Afiliado:" total are shown only when at least one line had a
			// prescription and the parameter allows it.
			if (hayReceta && Parametro.getManagerInstance().getMuestraTotalCargoAfiliado()) {
				agregarCoberturas(coberturas, operacion, valorManager);
				coberturas.addElement(new StringBuilder("Afiliado: ").append(FiscalUtil.FormatNumber(totalCargoAfiliado)).toString());
				
			}
			if (!coberturas.isEmpty()) {
				controladorFiscal.imprimirTextoFiscalFactura(coberturas);
			}
			// A non-zero IIBB perception total from the invoice concepts is printed before the
			// general discounts.
			BigDecimal montoPer = operacion.getComprobante().getMontoConcepto(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_TOTAL);
			if (BigDecimalUtils.nonZero(montoPer)) {
				controladorFiscal.imprimirPercepciones(montoPer);
			}
			// The label printed for all general discounts comes from the last payment form with a
			// non-zero discount, or stays "Dto.General".
			String textoDescuento = "Dto.General";
			int cantidadFormasPagoComprobante = 0;
			for (OperacionValor ov : operacion.getOperacionesValor()) {
				if (ov.getValor() instanceof AbstractFormaDePago) {
					for (ItemValor iv : ov.getValor().getItemsValor()) {
						// The payment item is matched to the invoice item with the same occurrence
						// number, and that item's VAT rate keys the discount.
						ItemFactura ic = (ItemFactura) findItemComprobante(operacion, iv.getNumeroOcurrencia());
						if (controladorFiscal.getDescuentoGeneralFactura(iv, fv.getLetraFactura()) != null) {
							BigDecimal alicuotaIva = ic.getAlicuota();
							BigDecimal descuentoComprobante = controladorFiscal.getDescuentoGeneralFactura(iv,fv.getLetraFactura());
							if (BigDecimalUtils.nonZero(descuentoComprobante)) {
								// A codification that is blank or under 5 characters is replaced
								// by the entity name before "Dto. " is prefixed. For example,
								// "CTACTE01" gives "Dto. CTACTE01" (13 characters, kept), while
								// "PAGOTARJETA" gives 16 characters, which exceeds 14 and falls
								// back to "Dto.General".
								textoDescuento = iv.getValor().getCodificacion();
								if (StringUtils.isBlank(textoDescuento) || textoDescuento.length() < 5) {
									textoDescuento = iv.getValor().getEntidad().getNombre();
								}
								textoDescuento = new StringBuilder("Dto. ").append(textoDescuento).toString();
								
								if (StringUtils.isBlank(textoDescuento) || textoDescuento.length() < 5) {
									textoDescuento = "Dto.Forma Pago";
								}
								if (textoDescuento.length() > 14) {
									textoDescuento = "Dto.General";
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
					cantidadFormasPagoComprobante++;
				}
			}
			controladorFiscal.getcantidadFormasPago();
			// Prints one general discount per VAT rate, followed by the promotions and the
			// subtotal, which is stored in the response.
			controladorFiscal.imprimirDescuentoGeneralFactura(textoDescuento,descuentosPorAlicuota, "b",fv.getLetraFactura());
			imprimirPromocionesFactura(controladorFiscal);
			fiscalResponse.setSubTotal(controladorFiscal.subTotalizarFactura());
			BigDecimal totalPagos = BigDecimal.ZERO;
			// Only non-invoice values with a non-zero principal are printed as payments. Cash,
			// card and current-account payments get their own codes; prescriptions and agreements
			// use code 99. Any other value type is skipped and does not count toward totalPagos.
			for (OperacionValorAdapter ova : operacionAdapter.getOperacionesValorAdapter()) {
				if (!ova.isComprobante()) {
					BigDecimal importe = ova.getMontoPrincipal();
					if (BigDecimalUtils.nonZero(importe)) {
						int codigo = 99; // Otras
						String descripcion = ova.getDescripcionConcepto(); 
						if (ova.getValorUnico() instanceof Billete) {
							// Cash uses the controller's expanded upper-case codification, and its
							// amount becomes totalEfectivoAbonar when that is non-zero.
							descripcion = controladorFiscal.obtTextoExpandido(ova.getValorUnico().getCodificacion().toUpperCase());
							if (BigDecimalUtils.nonZero(totalEfectivoAbonar)) {
								importe = totalEfectivoAbonar;
							}
							codigo = 8; // Efectivo
						} else if (ova.getValorUnico() instanceof Receta) {
							descripcion = new StringBuilder("RECETA ").append(descripcion).toString();
						} else if (ova.getValorUnico() instanceof CuotaTarjeta) {
							codigo = 20; // Tarjeta
						} else if (ova.getValorUnico() instanceof CuentaCorriente) {
							codigo = 6; // Cta.Cte
						} else if (ova.getValorUnico() instanceof Convenio) {
						} else {
							continue;
						}
						// Runs of spaces are collapsed to one, so "RECETA  X" prints as "RECETA
						// X".
						descripcion = descripcion.replaceAll("[ ]+", " ");

						controladorFiscal.imprimirFormaDePagoFactura(descripcion, importe, codigo);
						// Total de Pago
						totalPagos = totalPagos.add(importe);
					}
				}
			}
			try {
				// The closing call gets the document letter, the copies and the summed payments. A
				// blank number marks the response as ticket amarillo and throws into the inner
				// catch.
				String nroComprobante = controladorFiscal.cerrarFactura(ac.getLetraDocumento(), 
																		impresion.getCopias(), 
																		totalPagos);
				if (StringUtils.isBlank(nroComprobante)) {
					fiscalResponse.setEsTicketAmarillo(true);
					throw new Exception("NO fue posible obtener el número del comprobante al cerrar la factura");
				}
				// The number and point of sale are formatted with 8- and 4-digit patterns, stored
				// in the response, and joined with "-" as the last printed fiscal voucher.
				fiscalResponse.setNumeroComprobante(FiscalUtil.FormatNumber(nroComprobante, "00000000")); 
				fiscalResponse.setPuntoVenta(FiscalUtil.FormatNumber(controladorFiscal.obtenerPuntoVenta(), "0000")); 
				fiscalResponse.setEsFiscal("S");
				setUltimoComprobanteFiscalImpreso(fiscalResponse.getPuntoVenta() + "-" + fiscalResponse.getNumeroComprobante());
					
			} catch (Throwable th1) {
				fiscalResponse.setException(th1);
				fiscalResponse.setEsTicketAmarillo(true);
				controladorFiscal.borrarHeaderTrailer();
			}
		} catch (Throwable th) {
			fiscalResponse.setException(th);
			logger.error("Imposible imprimir", th);
			// Any earlier failure is logged and the header/trailer cleared, so the next voucher
			// does not print this invoice's texts.
			controladorFiscal.borrarHeaderTrailer();
		}
		// Every path past the status check, except the invalid-CUIT return, reaches this reset of
		// the copy count and the disconnect.
		try {
			if (impresion.getCopias() > 0) {
				controladorFiscal.setearCantidadComprobantes((short) 0);
			}
		} catch (Throwable th2) {
			// ignore
		}
		// Once the controller has printed the copies, the Impresion's copies are zeroed so they
		// are not reported as pending.
		if (copiasFiscales) {
			impresion.setCopias((short) 0);
		}
		controladorFiscal.desconectar();		
		return fiscalResponse ;
	}	
	

	/**
	 * Collects the operation's prescription values in operation order; returns an empty list when
	 * there are none.
	 */
	private List<Receta> getListaRecetas(OperacionValor operacionValor) {
		List<Receta> recetas = new ArrayList<>();
		for (OperacionValor ov : operacionValor.getOperacion().getOperacionesValor()) {
			if (ov.getValor() instanceof Receta) {
				Receta receta = (Receta) ov.getValor();
				recetas.add(receta);
			}
		}
	
		return recetas;
	}

	/**
	 * Same scan as getListaRecetas, keeping vouchers.
	 */
	private List<Bono> getListaBonos(OperacionValor operacionValor) {
		List<Bono> bonos = new ArrayList<>();
		for (OperacionValor ov : operacionValor.getOperacion().getOperacionesValor()) {
			if (ov.getValor() instanceof Bono) {
				Bono bono = (Bono) ov.getValor();
				bonos.add(bono);
			}
		}
	
		return bonos;
	}

	/**
	 * Same scan, keeping agreements; their items feed the occurrence map in imprimir.
	 */
	private List<Convenio> getListaConvenios( OperacionValor operacionValor) {
		List<Convenio> convenios = new ArrayList<>();
		for (OperacionValor ov : operacionValor.getOperacion().getOperacionesValor()) {
			if (ov.getValor() instanceof Convenio) {
				Convenio convenio = (Convenio) ov.getValor();
				convenios.add(convenio);
			}
		}
	
		return convenios;
	}

	/**
	 * Fills ac from the invoice and its client and returns the client entity. cuitValido turns
	 * false when no document is available or when a CUIT-typed number fails validation.
	 */
	private EntidadComercial obtenerDatosCliente(Impresion impresion, OperacionValor ov, FacturaVenta fv,
			AbrirComprobante ac) {
		ac.setTipoSalida("C"); // S = Archivo, C = Fiscal
		ac.setTipoFormulario("P"); // P = Plain, F = Forms
		ac.setCantidadCopias("1"); // Comprobante en el que está imprimiendo en la fiscal es siempre 1 
		if (impresion.getCopias() != null && impresion.getCopias() != 0) {
			FiscalUtil.FormatNumber(impresion.getCopias(), "0");
		}
		// The IVA node id comes from the IVA situation of the node that created the value.
		ac.setNodoIVA(ov.getValor().getNodoCreacion().getObjSituacionIVA().getId().intValue());
		ac.setLetraDocumento(fv.getLetraFactura());
		impresionManager.initialize(fv, fv.getSituacionIVA());
		ac.setResponsabilidadIVA(fv.getSituacionIVA().getCodigoExterno());
		EntidadComercial entComercial = (EntidadComercial) fv.getEntidadHeavy();
		// Business name precedence: the invoice's razón social, then the client name, then the
		// literal "CF".
		String nombreCliente = fv.getNombreCliente();
		if (StringUtils.isNotBlank(nombreCliente)) {
			ac.setRazonSocialLinea2(nombreCliente);
		}
		String razonSocial = fv.getRazonSocialCliente();
		if (StringUtils.isNotBlank(razonSocial)) {
			ac.setRazonSocial(razonSocial);
		} else if (StringUtils.isNotBlank(ac.getRazonSocialLinea2())) {
			ac.setRazonSocial(ac.getRazonSocialLinea2());
		}
		if (StringUtils.isBlank(ac.getRazonSocial())) {
			ac.setRazonSocial("CF");
		}
		ac.setCodigoInterno(entComercial.getCodigo());
		String cuit = fv.getCuitCliente();
		ac.setCuitValido(true);
		// When the responsibility code contains no "C" (ignoring case), a CUIT is required. A
		// blank invoice CUIT falls back to the entity's CUIT, and if that is blank too, cuitValido
		// is set to false.
		if (!StringUtils.containsIgnoreCase(ac.getResponsabilidadIVA(), "C") && StringUtils.isBlank(cuit)) {
			cuit = entComercial.getCuit();
			if (StringUtils.isBlank(cuit)) {
				logger.error("Imposible imprimir Facturas a Cliente Consumidor Final sin CUIT");
				ac.setCuitValido(false);
			}
		}
		// The CUIT is used with dashes removed, so "12-345-6" becomes "123456". Otherwise a
		// Cliente's own document type and number are used when both exist, or else type "DNI" with
		// number "1".
		if (StringUtils.isNotBlank(cuit) && !StringUtils.containsIgnoreCase(ac.getResponsabilidadIVA(), "C")) {
			ac.setTipoDocumento(controladorFiscal.obtenerTipoDocumento("CUIT"));
			ac.setNroCUIT(cuit);
			ac.setNroCUIT(ac.getNroCUIT().replace("-", ""));
		} else {
			String documento = fv.getDocumentoCliente();
			if (entComercial instanceof Cliente 
					&& StringUtils.isNotBlank(((Cliente) entComercial).getTipoDocumento()) 
					&& StringUtils.isNotBlank(documento)) {
				ac.setTipoDocumento(controladorFiscal.obtenerTipoDocumento(((Cliente) entComercial).getTipoDocumento()));
				ac.setNroCUIT(documento);
			} else {
				ac.setTipoDocumento(controladorFiscal.obtenerTipoDocumento("DNI"));
				ac.setNroCUIT("1");
			}
		}
		// Validation runs only when the controller's mapped document type equals "CUIT", and its
		// result overrides the earlier flag.
		if (ac.getTipoDocumento().equals("CUIT")) {
			ac.setCuitValido(FtWebUtils.validarCUIT(ac.getNroCUIT()));
		}
		ac.setBienesUso("N");
		// The address and phone set here are what obtenerDomicilio, obtenerEntreCalles and
		// obtenerTelefono read back in imprimir.
		setDomicilio(fv, ac);
		setTelefono(fv, ac);
		ac.setPreparaDNFHFar("C"); // Texto final de Certificado OSP
		return entComercial;
	}

	/**
	 * Builds one line per prescription payment with a non-zero principal. The concept is cut or
	 * padded to 8 characters, so "SALUD" becomes "SALUD   : " followed by the formatted amount.
	 */
	private void agregarCoberturas(Vector<String> coberturas, Operacion operacion, IValorManager valorManager) {
		OperacionAdapter operacionAdapter = new OperacionAdapter(operacion, coreManager);
		for (OperacionValorAdapter ova : operacionAdapter.getOperacionesValorAdapter()) {
			if (!ova.isComprobante()) {
				if (ova.getValorUnico() instanceof Receta) {
					BigDecimal importeCobertura = ova.getMontoPrincipal();
					if (BigDecimalUtils.nonZero(importeCobertura)) {
						String descripcion = ova.getDescripcionConcepto();
						descripcion = descripcion.substring(0, Math.min(descripcion.length(), 8));
						descripcion = StringUtils.rightPad(descripcion, 8);
						coberturas.addElement(new StringBuilder(String.valueOf(descripcion)).append(": ").append(FiscalUtil.FormatNumber(importeCobertura)).toString());						
					}
				}
			}
		}
	}

	/**
	 * Prints the item's printable additional data as "name:value" lines in one text block, and
	 * prints nothing when there are none.
	 */
	private void imprimirPrototiposItem(ItemFactura iv) {
		List<PrototipoDatoAdicionalDetalle> datosAdicionalesImprimibles = iv.getDatosAdicionalesImprimibles();
		Vector<String> datosAdicionales = new Vector<>();
		for (PrototipoDatoAdicionalDetalle prototipoDatoAdicionalDetalle : datosAdicionalesImprimibles) {
			String descripcion = new StringBuilder(String.valueOf(prototipoDatoAdicionalDetalle.getPrototipoDetalle().getNombre())).append(":").append(prototipoDatoAdicionalDetalle.getDato()).toString();
			datosAdicionales.addElement(descripcion);
		}
		if (!datosAdicionales.isEmpty()) {
			controladorFiscal.imprimirTextoFiscalFactura(datosAdicionales);
		}
	}

	/**
	 * Overridable hook for the unit price sent with each printed item line.
	 */
	protected BigDecimal getPrecioUnitarioItem(ItemFactura iv) {
		return iv.getPrecioUnitario();
	}

	/**
	 * Overridable hook for the item discount that imprimir splits into discounts and surcharges.
	 */
	protected BigDecimal getDescuentoItem(ItemFacturaVenta ifv) {
		return ifv.getDescuento();
	}

	/**
	 * Overridable hook for the affiliate discount of an agreement item; a null return makes
	 * imprimir ignore that agreement item's discount.
	 */
	protected BigDecimal getDescuentoAfiliadoItem(ItemConvenio ic) {
		return ic.getDescuentoAfiliado();
	}

}

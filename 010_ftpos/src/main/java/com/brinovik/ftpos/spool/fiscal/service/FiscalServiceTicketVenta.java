/*
 * Prints a sales ticket on a fiscal controller and returns a FiscalResponse that carries the
 * ticket number, point of sale and emission date, or the failure. The method first checks the
 * controller status. It then builds an AbrirComprobante with the customer data, gathers the text
 * lines for the header and trailer, and groups agreement items by occurrence number. Only after
 * that does it open the ticket and print the header, each item with its discounts, surcharges and
 * coverages, the subtotal, the per-rate general discounts and the payments, and then close the
 * ticket. All steps drive the shared controladorFiscal, whose header and trailer are cleared and
 * connection closed at the end.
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
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFactura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFacturaVenta;
import com.brinovik.ftpos.valores.comprobante.modelo.TicketVenta;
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
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Fills in printTicket-style flow for TicketVenta documents; the base class supplies
 * controladorFiscal, coreManager, impresionManager, valorManager, logger and helpers such as
 * obtTextoDescuento and hayPromociones.
 */
public class FiscalServiceTicketVenta extends FiscalServiceBase<TicketVenta> {

	public FiscalServiceTicketVenta(Dispositivo dispositivo,IReportManager reportManager, ControladorFiscalBase<?> controladorFiscal,ICoreManager manager, IPrototipoCoreManager prototipoManager) {
		super(dispositivo, reportManager, controladorFiscal,manager,prototipoManager);
	}

	/**
	 * Errors are not thrown to the caller: every failure inside the main try is stored in the
	 * response with setException, and a failure while closing also marks the response as a yellow
	 * ticket.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected FiscalResponse imprimir(Impresion impresion,OperacionValor operacionValor, TicketVenta tv) {
		FiscalResponse fiscalResponse = new FiscalResponse(controladorFiscal.getValidadorFiscal());
		// When the status check fails, this returns before the cleanup and disconnect calls at the
		// end of the method.
		if (!controladorFiscal.consultarStatus() ){
			fiscalResponse.setException(new Exception("Imposible emitir comprobantes fiscales"));
			return fiscalResponse;
		}
		try {
			AbrirComprobante ac = new AbrirComprobante();
			// Fills ac with the fixed opening fields and customer identity; the returned entity is
			// used later for observations and the ticket header.
			EntidadComercial entComercial = obtenerDatosCliente(impresion, tv, ac);
			
			List<Receta>                    recetas                   = getListaRecetas(operacionValor);
			
			Operacion operacion = operacionValor.getOperacion();
			// These amounts are only handed to configurarHeaderTrailer below.
			List<BigDecimal> impuestos = obtImpuestosTransparenciaFiscal(operacion);
			OperacionAdapter operacionAdapter = new OperacionAdapter(operacion,coreManager);
			String            nombreVendedor            = getNombreVendedor(operacion);
			String            nombreCajero              = getNombreCajero(operacion);
			
			// abonaCon goes into the header/trailer setup, while totalEfectivoAbonar replaces the
			// printed amount of a cash payment when it is nonzero.
			BigDecimal abonaCon = obtenerAbonaCon(operacionAdapter);
			BigDecimal totalEfectivoAbonar = operacionAdapter.obtenerEfectivoAbonar();
			
			BigDecimal totalCargoAfiliado = BigDecimal.ZERO;
			BigDecimal subtotalBruto      = BigDecimal.ZERO;
			// Takes the current account balance from the first value adapter; with no adapters,
			// next() throws and the outer catch records the exception.
			BigDecimal totalSaldoActualCtaCte = operacionAdapter.getOperacionesValorAdapter().iterator().next().getSaldoActual();
			boolean hayReceta = false;
			List<String> datosImprimibles = new ArrayList<String>();
			setearPromociones();
			// The document letter is set before header/trailer setup and before the ticket is
			// opened.
			controladorFiscal.setearTipoComprobante(tv.getLetraFactura());
			
			// Collects printable additional data from every value of the operation, in operation
			// order, ahead of address, observations and secondary account lines.
			for(OperacionValor ov : operacion.getOperacionesValor()){
				List<PrototipoDatoAdicionalDetalle> datosAdicionalesImprimibles = ov.getValor().getDatosAdicionalesImprimibles();
				for (PrototipoDatoAdicionalDetalle prototipoDatoAdicionalDetalle : datosAdicionalesImprimibles) {
					datosImprimibles.add(prototipoDatoAdicionalDetalle.getDato());
				}
			}
			
			
			// Address, cross streets and phone are added only when not blank, with the prefixes
			// "Dir:", "Ent:" and "Tel:".
			if (StringUtils.isNotBlank(obtenerDomicilio(ac))){ datosImprimibles.add("Dir:".concat(obtenerDomicilio(ac))); }
			if (StringUtils.isNotBlank(obtenerEntreCalles(ac))){datosImprimibles.add("Ent:".concat(obtenerEntreCalles(ac)));}
			if (StringUtils.isNotBlank(obtenerTelefono(ac))){datosImprimibles.add("Tel:".concat(obtenerTelefono(ac)));}
			
			String observaciones = operacionValor.getValor().getObservaciones();
			if (StringUtils.isNotBlank(observaciones)){datosImprimibles.add(observaciones);}
			// Observacion del cliente
			String observacionesdelCliente = entComercial.getObservacion();
			if (StringUtils.isNotBlank(observacionesdelCliente))
				datosImprimibles.add(observacionesdelCliente);
			
			// Observaciones de la entidad comercial
			String observacionesNodoPorEntidad = entComercial.getObservacionesCliente1raLinea();
			if (StringUtils.isNotBlank(observacionesNodoPorEntidad))
				datosImprimibles.add(observacionesNodoPorEntidad);
			observacionesNodoPorEntidad = entComercial.getObservacionesCliente2daLinea();
			if (StringUtils.isNotBlank(observacionesNodoPorEntidad))
				datosImprimibles.add(observacionesNodoPorEntidad);
			observacionesNodoPorEntidad = entComercial.getObservacionesCliente3raLinea();
			if (StringUtils.isNotBlank(observacionesNodoPorEntidad))
				datosImprimibles.add(observacionesNodoPorEntidad);
			
			
			String entidadSecundaria =null;
			// Reading the secondary entity has its own try, so a failure only logs and leaves out
			// the "Cta.Sec." line instead of aborting the ticket; for example code 12 and short
			// name ABC give "Cta.Sec.:12-ABC".
			try {
				ValorBase vb = operacionValor.getValor();
				impresionManager.initialize(vb, vb.getEntidadSecundaria());
				if (vb.getEntidadSecundaria() != null){
					entidadSecundaria = vb.getEntidadSecundaria().getCodigo()+"-"+vb.getEntidadSecundaria().getNombreCorto();
				}
			} catch (Throwable e) {
				logger.error("Imposible leer Entidad Secundaria",e);
			}
			
			if (entidadSecundaria !=null){datosImprimibles.add("Cta.Sec.:".concat(entidadSecundaria));}
			
			List<Bono> bonos = getListaBonos(operacionValor);
			
			// Header and trailer must be configured before abrirTicket; from here on the method
			// clears them with borrarHeaderTrailer on the way out.
			controladorFiscal.configurarHeaderTrailer(recetas, bonos, datosImprimibles, abonaCon, totalSaldoActualCtaCte, impuestos);
			
			
			//Se obtienen todos los convenios de la operacion para guardar la asociación entre convenios e items de la factura
			List<Convenio> convenios = getListaConvenios(operacionValor);
			// Maps each occurrence number to the agreement items that apply to it, so each invoice
			// item can find its coverages and discounts; several agreements can add to the same
			// number's list.
			Map<Short, List<ItemConvenio>> coberturasDescuentosItems = new HashMap<Short, List<ItemConvenio>>();
			for(Convenio convenio : convenios){
				if(convenio instanceof Receta){
					hayReceta = true;
				}
				for(ItemConvenio ic : convenio.getItemsConvenio()){
					Short n = ic.getNumeroOcurrencia();
					List<ItemConvenio> itemsConvenio = coberturasDescuentosItems.get(n);
					if(itemsConvenio == null){
						itemsConvenio = new ArrayList<ItemConvenio>();
						coberturasDescuentosItems.put(n, itemsConvenio);
					}
					itemsConvenio.add(ic);
				}
			}
			
			// Con receta y pocos items, o con modelo Demeter, se prepara el comprobante con "G"
			if(hayReceta && tv.getItemsValor().size() <= 8){
				ac.setPreparaDNFHFar("G");
			}else{
				String nombreModelo = controladorFiscal.obtenerModeloFiscal();
				if(StringUtils.isNotBlank(nombreModelo) && StringUtils.containsIgnoreCase(nombreModelo, "Demeter")){
					ac.setPreparaDNFHFar("G");
				}
			}
			
			// Barcode slot "0" is cleared before a barcode of type "1" with the operation short id
			// is loaded, so a previous ticket's barcode is not reused when the parameter is off.
			controladorFiscal.borrarCodigoBarras("0");
			if(Parametro.getManagerInstance().getImprimirCodigoBarrasTySPie()){
				String tipoCodigoBarra = "1";
				controladorFiscal.cargarCodigoBarras(tipoCodigoBarra, operacion.getIdCorto());
			}
			// If opening fails, the else branch throws with any fiscal message from ac, and the
			// outer catch records it.
			if (controladorFiscal.abrirTicket(ac)){
				// A null parameter counts as false. When true, negative item discounts
				// (surcharges) are summed per VAT rate in totalRecargosPorItem and printed once as
				// "Recargos" instead of on each item.
				Boolean separaRecargosPorLinea = Parametro.getManagerInstance().getSeparaRecargosPorLinea();
				if (separaRecargosPorLinea == null){
					separaRecargosPorLinea = false;
				}
				// HashMap keys are BigDecimal, so equals() is used: 21 and 21.00 would be separate
				// keys here and in descuentosPorAlicuota.
				Map<BigDecimal, BigDecimal> totalRecargosPorItem = new HashMap<BigDecimal, BigDecimal>();

				// The date is read after opening and read again after a successful close.
				fiscalResponse.setFechaEmision(controladorFiscal.obtenerFecha());
								
				// HEADER TICKET
				String nombreCliente = "";
				String entAgrupadora = ac.getEntidadAgrupadora();
				String codigoExterno = entComercial.getCodigo();
				// For code "99999", the client name stays empty and the grouping entity is not
				// looked up. Any other code takes it from a Cliente that has one.
				if ( codigoExterno.compareTo("99999") != 0) {
					// The client name falls back from short name to razón social to name, each
					// trimmed, and stays empty if all are blank.
					if ( StringUtils.isNotBlank( entComercial.getNombreCorto()) ) {
						nombreCliente = entComercial.getNombreCorto().trim();
					}
					if ( StringUtils.isBlank( nombreCliente) && StringUtils.isNotBlank( entComercial.getRazonSocial()) ) {
						nombreCliente = entComercial.getRazonSocial().trim();
					}
					if ( StringUtils.isBlank( nombreCliente) && StringUtils.isNotBlank( entComercial.getNombre()) ) {
						nombreCliente = entComercial.getNombre().trim();
					}
					
					// The grouping entity from ac wins; only if it is blank is the Cliente's
					// grouping entity used, first by short name and then by toString().
					if ( entComercial instanceof Cliente && ((Cliente)entComercial).getEntidadAgrupadora() != null ) {
						if ( StringUtils.isBlank( entAgrupadora) ) {
							entAgrupadora = ((Cliente)entComercial).getEntidadAgrupadora().getNombreCorto(); 								
						}
						if ( StringUtils.isBlank( entAgrupadora) ) {
							entAgrupadora = ((Cliente)entComercial).getEntidadAgrupadora().toString(); 								
						}
					}
				  
				}

			// The overload with the cashier is used only when a cashier name is present.
			if(StringUtils.isNotBlank(nombreCajero)){
					controladorFiscal.imprimirCabeceraTicket(nombreVendedor, nombreCliente, codigoExterno, entAgrupadora, nombreCajero);
				}else{
					controladorFiscal.imprimirCabeceraTicket(nombreVendedor, nombreCliente, codigoExterno, entAgrupadora);
				}
				controladorFiscal.imprimirHeaderRecetaCoseguro(recetas);
				
				// Sums general (document-level) discounts per VAT rate from both the invoice items
				// and the payment-form items, printed in one call after the loop.
				Map<BigDecimal, BigDecimal> descuentosPorAlicuota = new HashMap<BigDecimal, BigDecimal>();
							
				// The cast runs before the null check; a null passes the cast, but an item of
				// another class throws ClassCastException.
				for (ItemFactura iv: tv.getItemsFactura()) {
					ItemFacturaVenta ifv = (ItemFacturaVenta) iv;					
					
					if (iv != null && iv.getProducto()!=null) {
						// Items without an IVA rate type are printed and grouped under a rate of
						// zero.
						BigDecimal alicuotaIva  = BigDecimal.ZERO;
						BigDecimal aCargoAfiliado = BigDecimal.ZERO;
						
						// Inicializando datos necesarios
						if (iv.getTipoAlicuotaIva() != null){
							impresionManager.initialize(iv, iv.getTipoAlicuotaIva());
							alicuotaIva = iv.getAlicuota();
						}
						
						Set<PrototipoDatoAdicionalItemValor> datosAdicionales = iv.getDatosAdicionales();
						impresionManager.initialize(iv, datosAdicionales);
						for(PrototipoDatoAdicionalItemValor pdaIV :datosAdicionales ){
							impresionManager.initialize(pdaIV, pdaIV.getDetalle());
						}
						
						// Imprimiendo un item
						String nombreProducto = iv.getNombreCortoImprimible();
						controladorFiscal.imprimirItemTicket(nombreProducto, iv.getCantidad(), iv.getPrecioUnitario(), alicuotaIva);
						
						// The gross subtotal adds each item's total before any discount, and is
						// printed after the loop when nonzero.
						subtotalBruto = subtotalBruto.add(iv.getTotalItem());
						
						// Imprimiendo si hay descuento de item
						BigDecimal descuentoItem = BigDecimal.ZERO;
						String textoDescuento = "Dto.Item";
						BigDecimal descuentoItemH1000 = BigDecimal.ZERO;
						
						// A positive item discount goes into descuentoItem. A negative one goes
						// there too unless separate surcharges are on, in which case it is summed
						// per rate; for example -5 at rate 21 gives totalRecargosPorItem[21] = -5
						// and leaves descuentoItem at 0.
						if (BigDecimalUtils.nonZero(ifv.getDescuento())){
							if (BigDecimalUtils.negative(ifv.getDescuento()) && separaRecargosPorLinea){
								
								BigDecimal recargoPorAlicuota = totalRecargosPorItem.get(alicuotaIva);
								if (recargoPorAlicuota == null){
									totalRecargosPorItem.put(alicuotaIva, ifv.getDescuento());
								}else{
									recargoPorAlicuota = recargoPorAlicuota.add(ifv.getDescuento());	
									totalRecargosPorItem.put(alicuotaIva, recargoPorAlicuota);
								}								
								
							}else{
								descuentoItem = descuentoItem.add(ifv.getDescuento());
							}
						}
						
						// Checkeando descuentos de convenios aplicados al item
						aCargoAfiliado = aCargoAfiliado.add(iv.getTotalItem());
						
						// itemConvenioPromocion ends up holding the last agreement item in the
						// list, and is used when the controller returns -9990444 for a discount
						// line.
						List<ItemConvenio> itemsConvenio = coberturasDescuentosItems.get(iv.getNumeroOcurrencia());
						ItemConvenio itemConvenioPromocion = null;
						if(itemsConvenio != null){
							for(ItemConvenio itemConvenio : itemsConvenio){
								itemConvenioPromocion = itemConvenio;
								// Only nonzero affiliate discounts count. A promotion item, when
								// promotions are printed at the foot, counts only if
								// hayPromociones returns false for it. Otherwise it counts and
								// sets the label to the agreement entity's short name, prefixed
								// "PROMO:" unless it already contains "Promo" (for example "Club"
								// becomes "PROMO:Club"). Any other agreement item counts with the
								// label unchanged.
								if (itemConvenio.getDescuentoAfiliado() != null && BigDecimalUtils.nonZero(itemConvenio.getDescuentoAfiliado())){								
									if(itemConvenio instanceof ItemPromocion){
										if(Parametro.getManagerInstance().getImprimirPromocionesTySPie()){
											if(!hayPromociones(itemConvenio)){

												if (BigDecimalUtils.negative(itemConvenio.getDescuentoAfiliado()) && separaRecargosPorLinea){
													BigDecimal recargoPorAlicuota = totalRecargosPorItem.get(alicuotaIva);
													if (recargoPorAlicuota == null){
														totalRecargosPorItem.put(alicuotaIva, itemConvenio.getDescuentoAfiliado());
													}else{
														recargoPorAlicuota = recargoPorAlicuota.add(itemConvenio.getDescuentoAfiliado());	
														totalRecargosPorItem.put(alicuotaIva, recargoPorAlicuota);
													}
												}else{
													descuentoItem = descuentoItem.add(itemConvenio.getDescuentoAfiliado());
												}
											}
										}else{
											if (BigDecimalUtils.negative(itemConvenio.getDescuentoAfiliado()) && separaRecargosPorLinea){
												BigDecimal recargoPorAlicuota = totalRecargosPorItem.get(alicuotaIva);
												if (recargoPorAlicuota == null){
													totalRecargosPorItem.put(alicuotaIva, itemConvenio.getDescuentoAfiliado());
												}else{
													recargoPorAlicuota = recargoPorAlicuota.add(itemConvenio.getDescuentoAfiliado());	
													totalRecargosPorItem.put(alicuotaIva, recargoPorAlicuota);
												}	
											}else{
												descuentoItem = descuentoItem.add(itemConvenio.getDescuentoAfiliado());
											}											
											textoDescuento = itemConvenio.getConvenio().getEntidadHeavy().getNombreCorto();
											if(!StringUtils.containsIgnoreCase(textoDescuento, "Promo")){
												textoDescuento = "PROMO:"+textoDescuento;
											}
										}
									}else{
										if (BigDecimalUtils.negative(itemConvenio.getDescuentoAfiliado()) && separaRecargosPorLinea){
											BigDecimal recargoPorAlicuota = totalRecargosPorItem.get(alicuotaIva);
											if (recargoPorAlicuota == null){
												totalRecargosPorItem.put(alicuotaIva, itemConvenio.getDescuentoAfiliado());
											}else{
												recargoPorAlicuota = recargoPorAlicuota.add(itemConvenio.getDescuentoAfiliado());	
												totalRecargosPorItem.put(alicuotaIva, recargoPorAlicuota);
											}	
										}else{
											descuentoItem = descuentoItem.add(itemConvenio.getDescuentoAfiliado());
										}										
									}
								}
							}
						}
						
						if (BigDecimalUtils.nonZero(descuentoItem)) {							
							// The label is built from the current text, the amount still charged
							// and the discount before it is printed.
							textoDescuento = obtTextoDescuento(textoDescuento, aCargoAfiliado, descuentoItem);
							
							// On device type 333 without separate surcharges, a net negative
							// discount is printed as a "Recargo" item of quantity 1 at its
							// absolute value. If that print succeeds, the amount is kept in
							// descuentoItemH1000 and descuentoItem is zeroed, so no discount line
							// is printed for it later.
							if (BigDecimalUtils.negative(descuentoItem) && !separaRecargosPorLinea && 333L == controladorFiscal.getValidadorFiscal().getDispositivo().getTipoDispositivo().getId().longValue() ) { // Tipo de dispositivo 333: el recargo se imprime como item
									if (controladorFiscal.imprimirItemTicket("Recargo", BigDecimal.ONE, descuentoItem.abs(), alicuotaIva)){
										descuentoItemH1000 = descuentoItem;   //Esta variable guarda el recargo y se lo resta del valor Final Item.
										descuentoItem = BigDecimal.ZERO;
									}
							}else if (controladorFiscal.imprimirItemDescuentoTicket(textoDescuento, descuentoItem) == -9990444){
								hayPromociones(itemConvenioPromocion);
							}	
						}
						
						
						// Checkeando si hay coberturas de convenios aplicados al item 
						if(itemsConvenio != null){
							for(ItemConvenio itemConvenio : itemsConvenio){
								if(itemConvenio instanceof ItemReceta){
									hayReceta = true;
									controladorFiscal.imprimirDescuentoOSPTicket((ItemReceta)itemConvenio);
									if (BigDecimalUtils.nonZero(itemConvenio.getMontoTotalCubierto())){
										aCargoAfiliado = aCargoAfiliado.subtract(itemConvenio.getMontoTotalCubierto());
										if (Parametro.getManagerInstance().getMuestraACargoAfiliadoItem()){
											controladorFiscal.imprimirACargoAfiliadoItem(aCargoAfiliado);	
										} 
									}
								}
							}
						}
						
						// The affiliate total takes the share before the item discount is
						// subtracted; with total 100, covered 40 and discount 10 it adds 60, while
						// aCargoAfiliado then becomes 50.
						totalCargoAfiliado = totalCargoAfiliado.add(aCargoAfiliado);
						// When a discount is still nonzero, a second discount line is printed,
						// this time with the VAT rate, using "Dto.Item" unless the label mentions
						// "Promo".
						if (BigDecimalUtils.nonZero(descuentoItem)) {
							if(!StringUtils.containsIgnoreCase(textoDescuento,"Promo")){
								textoDescuento = "Dto.Item";	
							} 
							if (BigDecimalUtils.nonZero(aCargoAfiliado)){
							  textoDescuento = obtTextoDescuento(textoDescuento, aCargoAfiliado, descuentoItem);
							}
							
							if (controladorFiscal.imprimirItemDescuentoTicket(textoDescuento, descuentoItem, alicuotaIva) == -9990444){
								hayPromociones(itemConvenioPromocion);
							}							
							aCargoAfiliado = aCargoAfiliado.subtract(descuentoItem);
						}						
						
						// descuentoItemH1000 is negative or zero, so subtracting it adds the
						// surcharge back; for example 100 - (-5) gives 105.
						aCargoAfiliado = aCargoAfiliado.subtract(descuentoItemH1000);  //Resto el recargo H-1000 al importe a cargo afiliado.
						
						// "Prc.Final" is printed only when both parameters are on and the item had
						// a discount or surcharge; a negative final amount prints an empty null
						// item instead.
						if (Parametro.getManagerInstance().getMuestraPrecioFinalItem() && Parametro.getManagerInstance().getMuestraACargoAfiliadoItem()){
							if (BigDecimalUtils.nonZero(descuentoItem) || BigDecimalUtils.nonZero(descuentoItemH1000) ){
								if (aCargoAfiliado.compareTo(BigDecimal.ZERO) >= 0) {
									controladorFiscal.imprimirItemFiscalNulo(new StringBuilder("Prc.Final ").append(FiscalUtil.FormatNumber(aCargoAfiliado)).toString() );	
								}else{
									controladorFiscal.imprimirItemFiscalNulo("");
								}								
							}	
						}
						
						inicializaNodoPorTipoAlicuotaIvaItems(iv);
										
						
						// The item's own general discount is summed per its VAT rate in the same
						// map the payment forms add to below.
						if (iv.getDescuentoGeneral() != null){								
							BigDecimal descuentoComprobante = iv.getDescuentoGeneral();
							if (BigDecimalUtils.nonZero(descuentoComprobante)){
								BigDecimal descuentoGeneralPorAlicuota = descuentosPorAlicuota.get(alicuotaIva);
								if (descuentoGeneralPorAlicuota == null){
									descuentosPorAlicuota.put(alicuotaIva, descuentoComprobante);
								}else{
									descuentoGeneralPorAlicuota = descuentoGeneralPorAlicuota.add(descuentoComprobante);	
									descuentosPorAlicuota.put(alicuotaIva, descuentoGeneralPorAlicuota);
								}
							}
						}
					} // Fin si existe el item
					
					imprimrPrototiposItem(iv);
				} // Fin el recorrido por los items

				if (BigDecimalUtils.nonZero(subtotalBruto)) {
					controladorFiscal.imprimirItemFiscalNulo(new StringBuilder("SubTotal: ").append(FiscalUtil.FormatNumber(subtotalBruto)).toString() );
				}
				
				// The coverage summary is printed only when a receta was seen, either among the
				// agreements or among the item coverages.
				if (hayReceta && Parametro.getManagerInstance().getMuestraTotalCargoAfiliado()){
					imprimirCoberturasImporteAfiliado(operacion, valorManager, totalCargoAfiliado);
				}
			
				// The label printed for all general discounts is the one set by the last nonzero
				// payment-form discount. The label is the codification if it has 5 or more
				// characters, else the entity name, else "Dto.Forma Pago", and anything longer
				// than 14 becomes "Dto.General". For example codification "EF" with entity name
				// "Efectivo" gives "Efectivo".
				String textoDescuento = "Dto.General";
				int cantidadFormasPagoComprobante = 0;
				for(OperacionValor ov : operacion.getOperacionesValor()){
					if(ov.getValor() instanceof AbstractFormaDePago){
						for(ItemValor iv : ov.getValor().getItemsValor()){			
							// The rate comes from the matching invoice item, so payment-form
							// discounts group under the same keys as the item loop.
							ItemFactura ic = (ItemFactura)findItemComprobante(operacion, iv.getNumeroOcurrencia());
							if (iv.getDescuentoGeneral() != null){
								BigDecimal alicuotaIva = ic.getAlicuota();
								
								BigDecimal descuentoComprobante = iv.getDescuentoGeneral();
								if (BigDecimalUtils.nonZero(descuentoComprobante)){
									textoDescuento = iv.getValor().getCodificacion();
									if ( StringUtils.isBlank( textoDescuento) ||  textoDescuento.length()<5){
										textoDescuento = iv.getValor().getEntidad().getNombre(); 
									}
									if ( StringUtils.isBlank( textoDescuento) ||  textoDescuento.length()<5){
										textoDescuento = "Dto.Forma Pago"; 
									}
									if (textoDescuento.length()>14) textoDescuento = "Dto.General";
							    	BigDecimal descuentoGeneralPorAlicuota = descuentosPorAlicuota.get(alicuotaIva);
									if (descuentoGeneralPorAlicuota == null){
										descuentosPorAlicuota.put(alicuotaIva, descuentoComprobante);
									}else{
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
				
				// General discounts per rate, then promotions, then per-rate surcharges are
				// printed before subtotaling; they must come before subTotalizarTicket and the
				// payments.
				controladorFiscal.imprimirDescuentoGeneralTicket(textoDescuento, descuentosPorAlicuota,"T");
				
				imprimirPromocionesTicket(controladorFiscal);			
				
				controladorFiscal.imprimirDescuentoGeneralTicket("Recargos",totalRecargosPorItem, "T");
				
				fiscalResponse.setSubTotal(controladorFiscal.subTotalizarTicket());		

				BigDecimal totalPagos = BigDecimal.ZERO;
				// Invoice values and zero amounts are skipped. Cash (Billete) prints with code 8,
				// expanded text and the cash amount when that is nonzero. Receta gets the "RECETA
				// " prefix and code 99, card instalments 20, current account 6, and other
				// agreements 99. Any other type is not printed. For example cash of 50 with
				// totalEfectivoAbonar 60 prints 60.
				for (OperacionValorAdapter ova : operacionAdapter.getOperacionesValorAdapter()){ 
					// No imprimo los comprobantes (facturas) en si.
					if (ova.isComprobante() == false)
					{	
						BigDecimal importe = ova.getMontoPrincipal();
						if (BigDecimalUtils.nonZero(importe)){
							int codigo = 99;
							String descripcion = ova.getDescripcionConcepto();
							if (ova.getValorUnico() instanceof Billete){
								descripcion = controladorFiscal.obtTextoExpandido(((Billete)ova.getValorUnico()).getCodificacion().toUpperCase());
								if (BigDecimalUtils.nonZero(totalEfectivoAbonar)) importe = totalEfectivoAbonar;
								codigo = 8;
							}else{
								if (ova.getValorUnico() instanceof Receta){
									descripcion = "RECETA "+descripcion;
								}else if (ova.getValorUnico() instanceof CuotaTarjeta){
									codigo = 20;
								}else if (ova.getValorUnico() instanceof CuentaCorriente){
									codigo = 6;
								}else if (!(ova.getValorUnico() instanceof Convenio)){
									// Otras formas de pago no se imprimen
									continue;
								}
							}
							// Runs of spaces are collapsed to one before the description is sent
							// to the controller.
							descripcion = descripcion.replaceAll("[ ]+", " ");
							
							controladorFiscal.imprimirFormaDePagoTicket(descripcion, importe , codigo );	
							// The sum of printed payment amounts is what cerrarTicket receives.
							totalPagos = totalPagos.add(importe);
						}
					}
				}		
				
				try {
					// A blank number after closing marks the response as a yellow ticket and
					// throws, so the catch below records it and clears the header/trailer.
					String nroComprobante = controladorFiscal.cerrarTicket(totalPagos);
															
					if (StringUtils.isBlank(nroComprobante)){
						fiscalResponse.setEsTicketAmarillo(true);
						throw new Exception("NO fue posible obtener el n\u00famero del comprobante al cerrar el tique");
					}
					// The number is formatted with pattern "00000000" and the point of sale with
					// "0000", and both are stored together as "PV-number" for the last printed
					// fiscal document.
					fiscalResponse.setNumeroComprobante(FiscalUtil.FormatNumber(nroComprobante, "00000000"));
					try {
						// A failure re-reading the date is only printed to standard output, so the
						// earlier date stays and the ticket still counts as issued.
						fiscalResponse.setFechaEmision(controladorFiscal.obtenerFecha());
					} catch (Throwable e) {
						System.out.println("Error al obtener Fecha "+e.getMessage());
					}
					fiscalResponse.setPuntoVenta(FiscalUtil.FormatNumber(controladorFiscal.obtenerPuntoVenta(), "0000"));
					fiscalResponse.setEsFiscal("S");					
					setUltimoComprobanteFiscalImpreso(fiscalResponse.getPuntoVenta() + "-" + fiscalResponse.getNumeroComprobante());
				} catch (Throwable e) {
					fiscalResponse.setException(e);
					fiscalResponse.setEsTicketAmarillo(true);
					controladorFiscal.borrarHeaderTrailer();
				}
				
			}else{
				String mensajeErr = "Imposible abrir tique.\n";
				if (StringUtils.isNotBlank(ac.getMensajeErrorImpresion())) mensajeErr += "Mensaje Fiscal: "+ac.getMensajeErrorImpresion()+"\n";
				throw new Exception(mensajeErr);
			}
		} catch (Throwable e) {
			fiscalResponse.setException(e);
			logger.error("Imposible imprimir",e);
			controladorFiscal.borrarHeaderTrailer();
		}
		controladorFiscal.borrarHeaderTrailer();
		// The controller is disconnected after every ticket that passed the status check.
		controladorFiscal.desconectar();
		return fiscalResponse;
	}

	/**
	 * Returns the Receta values of the whole operation in order, or an empty list if there are
	 * none.
	 */
	private List<Receta> getListaRecetas(OperacionValor operacionValor) {
		List<Receta> recetas = new ArrayList<Receta>();
		for(OperacionValor ov : operacionValor.getOperacion().getOperacionesValor()){
			if (ov.getValor() instanceof Receta){
				Receta receta = (Receta) ov.getValor();
				recetas.add(receta);
			}
		}
		return recetas;
	}
	
	/**
	 * Returns the Bono values of the whole operation in order, or an empty list if there are none.
	 */
	private List<Bono> getListaBonos(OperacionValor operacionValor) {
		List<Bono> bonos = new ArrayList<Bono>();
		for(OperacionValor ov : operacionValor.getOperacion().getOperacionesValor()){
			if (ov.getValor() instanceof Bono){
				Bono bono = (Bono) ov.getValor();
				bonos.add(bono);
			}
		}
		return bonos;
	}
	

	/**
	 * Returns every Convenio value of the whole operation, which includes Receta values when they
	 * are Convenio subclasses, as the caller's instanceof check assumes.
	 */
	private List<Convenio> getListaConvenios(OperacionValor operacionValor) {
		List<Convenio> convenios = new ArrayList<Convenio>();
		for(OperacionValor ov : operacionValor.getOperacion().getOperacionesValor()){
			if (ov.getValor() instanceof Convenio){
				Convenio convenio = (Convenio) ov.getValor();
				convenios.add(convenio);
			}
		}
		return convenios;
	}

	/**
	 * Sets the fixed opening fields, identity, address, phone, copies and the default "C" for
	 * PreparaDNFHFar, which imprimir may later change to "G". tv must have an entity and an IVA
	 * situation, or this throws.
	 */
	private EntidadComercial obtenerDatosCliente(Impresion impresion, TicketVenta tv, AbrirComprobante ac) {
		// Datos del cliente (opcional)
		EntidadComercial entComercial = (EntidadComercial) tv.getEntidadHeavy();

		ac.setTipoSalida("C");
		ac.setTipoFormulario("F");
		ac.setLetraDocumento(" ");
		ac.setCantidadCopias("1");
		ac.setResponsabilidadIVA(tv.getSituacionIVA().getCodigoExterno());
		ac.setRazonSocial(entComercial.getRazonSocial()); //siempre va razon social
		// The name goes on the second line only when a razón social is present.
		if ( StringUtils.isNotBlank(ac.getRazonSocial()) && StringUtils.isNotBlank(entComercial.getNombre()) ){
			ac.setRazonSocialLinea2(entComercial.getNombre());
		}
		ac.setTipoDocumento(controladorFiscal.obtenerTipoDocumento("CUIT"));
		ac.setNroCUIT(entComercial.getCuit());
		ac.setCodigoInterno(entComercial.getCodigo());
		
		// For a Cliente with a blank CUIT, its own document type and number are used. A null
		// document is set to "1" on the Cliente itself, which changes the entity, and non-digits
		// are removed.
		if (StringUtils.isBlank(ac.getNroCUIT()) && entComercial instanceof Cliente){//si el CUIT estaba vacio y es Cliente
			Cliente cliente = ((Cliente)entComercial);
			ac.setTipoDocumento(controladorFiscal.obtenerTipoDocumento(cliente.getTipoDocumento()));
			if (cliente.getDocumento() == null)
				cliente.setDocumento("1");
			
			ac.setNroCUIT(toNumericStr(cliente.getDocumento()));
			
		}
		// Dashes are removed in every case, for example "30-11111111-2" becomes "30111111112".
		ac.setNroCUIT(StringUtils.replace(ac.getNroCUIT(), "-", ""));
		ac.setBienesUso("N");
		
		setDomicilio(tv, ac);
		setTelefono(tv, ac);
		ac.setPreparaDNFHFar("C");
		// The copy count from the print request overrides the "1" set earlier when present.
		if(impresion!=null && impresion.getCopias()!=null){
			ac.setCantidadCopias(impresion.getCopias().toString());
		}else{
			ac.setCantidadCopias("1");
		}
		return entComercial;
	}
	
	
	/**
	 * Removes every match of the regular expression from valor; the pattern is compiled on each
	 * call, and a null valor makes matcher throw NullPointerException.
	 */
	public static String filterString(String expressaoRegular,String valor) {
		Pattern pat = Pattern.compile(expressaoRegular);
		Matcher mat = pat.matcher(valor);
        return mat.replaceAll("");
    }
	
	/**
	 * Keeps only the digits 0-9, for example "DNI 12.345" becomes "12345".
	 */
	public static String toNumericStr(String valor) {
        return filterString("[^0-9]", valor);
    }

	/**
	 * Prints the amount covered by each recipe and then the affiliate total. Each line goes out as
	 * fiscal text while the counter has not passed getCantidadTextosFiscales. Once it has, the
	 * next line is printed as a null fiscal item and the counter restarts. For example, with a
	 * limit of 2, three texts are printed, then the fourth line is a null item.
	 */
	private void imprimirCoberturasImporteAfiliado(Operacion operacion, IValorManager valorManager, BigDecimal totalCargoAfiliado){
		OperacionAdapter operacionAdapter = new OperacionAdapter(operacion,coreManager);
		int textosFiscalesImpresos = 0;
		for (OperacionValorAdapter ova : operacionAdapter.getOperacionesValorAdapter()){
			if (!ova.isComprobante() && ova.getValorUnico() instanceof Receta) { 
				BigDecimal importeCobertura = ova.getMontoPrincipal();
				if (BigDecimalUtils.nonZero(importeCobertura)) {
					String descripcion = ova.getDescripcionConcepto();
					// Descriptions are cut or padded to exactly 8 characters so the amounts line
					// up, for example "ABC" becomes "ABC" plus five spaces.
					descripcion = descripcion.substring(0, Math.min(descripcion.length(), 8) );
					descripcion = StringUtils.rightPad(descripcion, 8);
					
					if (textosFiscalesImpresos > controladorFiscal.getCantidadTextosFiscales()){
						controladorFiscal.imprimirItemFiscalNulo(descripcion + ": " + FiscalUtil.FormatNumber(importeCobertura));
						textosFiscalesImpresos = 0;
					}else{
						controladorFiscal.imprimirTextoFiscal(descripcion + ": " + FiscalUtil.FormatNumber(importeCobertura));
						textosFiscalesImpresos++;
					}
				}
			} 
		}
		
		if (textosFiscalesImpresos > controladorFiscal.getCantidadTextosFiscales()){
			controladorFiscal.imprimirItemFiscalNulo("Afiliado: " + FiscalUtil.FormatNumber(totalCargoAfiliado));
			textosFiscalesImpresos = 0;
		}else{
			controladorFiscal.imprimirTextoFiscal("Afiliado: " + FiscalUtil.FormatNumber(totalCargoAfiliado));
			textosFiscalesImpresos++;
		}
		
		// An empty null item ends any run of fiscal texts still open.
		if (textosFiscalesImpresos > 0){
			controladorFiscal.imprimirItemFiscalNulo("");
		}
	}

	/**
	 * Imprime los datos adicionales imprimibles del item.
	 */
	private void imprimrPrototiposItem(ItemFactura iv) {
		// Uses the same counter rule as the coverage summary: up to limit+1 texts of the form
		// "name:dato", then a null item that resets the count, and a closing empty null item if
		// texts remain.
		int textosFiscalesImpresos = 0;
		
		List<PrototipoDatoAdicionalDetalle> datosAdicionalesImprimibles = iv.getDatosAdicionalesImprimibles();
		
		for (PrototipoDatoAdicionalDetalle prototipoDatoAdicionalDetalle : datosAdicionalesImprimibles) {
			String descripcion = prototipoDatoAdicionalDetalle.getPrototipoDetalle().getNombre() +":"+prototipoDatoAdicionalDetalle.getDato();
			if (textosFiscalesImpresos > controladorFiscal.getCantidadTextosFiscales()){
				controladorFiscal.imprimirItemFiscalNulo(descripcion);
				textosFiscalesImpresos = 0;
			}else{
				controladorFiscal.imprimirTextoFiscal(descripcion);
				textosFiscalesImpresos++;
			}
			
		}

		if (textosFiscalesImpresos > 0){
			controladorFiscal.imprimirItemFiscalNulo("");
		}
	}
}

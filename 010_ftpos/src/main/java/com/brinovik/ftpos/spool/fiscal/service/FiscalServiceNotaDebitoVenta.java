/*
 * Prints a customer debit note on a fiscal controller and reports the outcome in a FiscalResponse
 * instead of throwing. imprimir checks the controller status and sets the copy count. It fills an
 * AbrirComprobante through obtenerDatosCliente and gathers header and trailer text. It then opens
 * the note, prints each item with its discounts, surcharges and coverage lines, then the general
 * discounts and the payment lines, and closes it. Every step goes through the inherited
 * controladorFiscal in that fixed order. The copy count is reset and the controller disconnected
 * on every path that gets past the status check.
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
import com.brinovik.ftpos.valores.comprobante.modelo.NotaDebitoCliente;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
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
 * Debit-note variant of FiscalServiceBase. The amount getters near the end are protected so a
 * subclass can change where item prices and discounts come from.
 */
public class FiscalServiceNotaDebitoVenta extends FiscalServiceBase<NotaDebitoCliente>{
	
	public FiscalServiceNotaDebitoVenta(Dispositivo dispositivo,IReportManager impresionManager ,
			ControladorFiscalBase<?> controladorFiscal,
			ICoreManager coreManager,IPrototipoCoreManager prototipoCoreManager) {
		super(dispositivo, impresionManager, controladorFiscal,coreManager,prototipoCoreManager);
	}
	
	/**
	 * Failures never escape: each Throwable after the status check is stored with setException, so
	 * callers must inspect the response rather than catch.
	 */
	@Override
	protected FiscalResponse  imprimir(Impresion impresion, OperacionValor operacionValor, NotaDebitoCliente nd){
		FiscalResponse fiscalResponse = new FiscalResponse(controladorFiscal.getValidadorFiscal());
		boolean copiasFiscales=false;
		
		//1. Conexion con controlador fiscal y Status inicial
		if(!controladorFiscal.consultarStatus())
		{
			// This return happens before any copy count is set, so nothing needs restoring and the
			// controller is not disconnected here.
			fiscalResponse.setException(new Exception("imposible emitir comprobantes fiscales"));
			return fiscalResponse;
		}
		//2. Copias Fiscales
		
		try {
			// Only a positive copy count is sent. copiasFiscales records whether the controller
			// accepted it, and that later decides whether impresion's copies are zeroed. A failure
			// here is only logged, and printing continues.
			if(impresion.getCopias() > 0)
				copiasFiscales=controladorFiscal.setearCantidadComprobantes(impresion.getCopias());
		}
		catch(Throwable e){
			logger.error("Imposible configurar copias de Facturas",e);
		}
		
		// Any Throwable from here to the close is caught by the outer catch, which clears header
		// and trailer; the copy reset and disconnect after it still run.
		try {
			AbrirComprobante ac = new AbrirComprobante();
			EntidadComercial entComercial = this.obtenerDatosCliente(impresion, operacionValor, nd, ac);
			// This path returns before the shared cleanup at the end, so it resets the copy count
			// and disconnects itself; impresion keeps its copy count here even if the controller
			// accepted it.
			if (!ac.getCuitValido()) {
				fiscalResponse.setException(new Exception("CUIT del cliente Inválido. Imposible emitir comprobante fiscal"));
				try {
					if(impresion.getCopias() > 0)
						controladorFiscal.setearCantidadComprobantes(0);
				}
				catch(Throwable e){}
				controladorFiscal.desconectar();
				return fiscalResponse;
			}
			List<Receta> recetas = this.getListaRecetas(operacionValor);
			Operacion operacion = operacionValor.getOperacion();
			impresionManager.initialize(operacion, operacion.getObjUsuarioCreacion());
			
			List<BigDecimal> impuestos = this.obtImpuestosTransparenciaFiscal(operacion);
			
			String nombreVendedor = this.getNombreVendedor(operacion);
			String nombreCajero = this.getNombreCajero(operacion);

			//Obtengo totales de la operacion
			OperacionAdapter operacionAdapter = new OperacionAdapter(operacion,coreManager);
			// abonaCon goes into the header/trailer, while totalEfectivoAbonar later replaces the
			// printed cash payment amount.
			BigDecimal abonaCon = obtenerAbonaCon(operacionAdapter);
			BigDecimal totalEfectivoAbonar = operacionAdapter.obtenerEfectivoAbonar();
			// Both accumulators are filled inside the item loop: subtotalBruto feeds the optional
			// SubTotal line, totalCargoAfiliado the Afiliado line.
			BigDecimal totalCargoAfiliado = BigDecimal.ZERO;
			BigDecimal subtotalBruto = BigDecimal.ZERO;
			
			// Order of this list is the order passed to configurarHeaderTrailer: additional data
			// of every value in the operation, then address, cross streets, phone, vendor text,
			// observations of this value, client observation, three client observation lines and
			// the secondary account.
			List<String> datosImprimibles = new ArrayList<String>();
			// Promotion state is set before the item loop, which calls hayPromociones, and before
			// imprimirPromocionesFactura prints it after the general discounts.
			this.setearPromociones();
			controladorFiscal.setearTipoComprobante(nd.getLetraFactura());

			//Datos adicionales
			for (OperacionValor ov: operacion.getOperacionesValor()) {
				List<PrototipoDatoAdicionalDetalle> datosAdicionalesImprimibles = ov.getValor().getDatosAdicionalesImprimibles();
				for (PrototipoDatoAdicionalDetalle prototipoDatoAdicionalDetalle : datosAdicionalesImprimibles) {
					datosImprimibles.add(prototipoDatoAdicionalDetalle.getDato());
				}
			}

			if (StringUtils.isNotBlank(this.obtenerDomicilio(ac)))
				datosImprimibles.add("Dir:" + this.obtenerDomicilio(ac));
			if (StringUtils.isNotBlank(this.obtenerEntreCalles(ac)))
				datosImprimibles.add("Ent:" + this.obtenerEntreCalles(ac));
			if (StringUtils.isNotBlank(this.obtenerTelefono(ac)))
				datosImprimibles.add("Tel:" + this.obtenerTelefono(ac));

			String textoVendedor = controladorFiscal.obtenerVendedorFactura(nombreVendedor,nombreCajero);
			if(StringUtils.isNotBlank(textoVendedor)) 
				datosImprimibles.add(textoVendedor);

			String observaciones = operacionValor.getValor().getObservaciones(); 
			if(StringUtils.isNotBlank(observaciones)) 
				datosImprimibles.add(observaciones);

			String observacionesdelCliente = entComercial.getObservacion(); 
			if(StringUtils.isNotBlank(observacionesdelCliente)) 
				datosImprimibles.add(observacionesdelCliente);
			
			String observacionesNodoPorEntidad=entComercial.getObservacionesCliente1raLinea();
			if(StringUtils.isNotBlank(observacionesNodoPorEntidad)) 
				datosImprimibles.add(observacionesNodoPorEntidad);
			observacionesNodoPorEntidad=entComercial.getObservacionesCliente2daLinea();
			if(StringUtils.isNotBlank(observacionesNodoPorEntidad)) 
				datosImprimibles.add(observacionesNodoPorEntidad);
			observacionesNodoPorEntidad=entComercial.getObservacionesCliente3raLinea();
			if(StringUtils.isNotBlank(observacionesNodoPorEntidad)) 
				datosImprimibles.add(observacionesNodoPorEntidad);
			
			// Reading the secondary entity is isolated: a failure is only logged and the
			// "Cta.Sec.:" line is left out. A code 12 with short name X gives "Cta.Sec.:12-X".
			String entidadSecundaria=null;
			try{
				ValorBase vb = (ValorBase) operacionValor.getValor();
				impresionManager.initialize(vb, vb.getEntidadSecundaria());
				if (vb.getEntidadSecundaria()!= null)
					entidadSecundaria= vb.getEntidadSecundaria().getCodigo()+"-"+vb.getEntidadSecundaria().getNombreCorto(); 
			}
			catch(Throwable e){
				logger.error("Imposible leer Entidad Secundaria",e);
			}
			
			
			if(entidadSecundaria!=null) 
				datosImprimibles.add("Cta.Sec.:"+entidadSecundaria);
			
			
			List<Bono> bonos = this.getListaBonos(operacionValor);
			// Only the first value adapter's current balance is used; with no adapters,
			// iterator().next() throws NoSuchElementException, which the outer catch turns into
			// the response exception.
			BigDecimal totalSaldoActualCtaCte = (operacionAdapter.getOperacionesValorAdapter().iterator().next().getSaldoActual());
			// Header and trailer must be configured before abrirNotaDebito opens the document.
			controladorFiscal.configurarHeaderTrailer(recetas, bonos, datosImprimibles, abonaCon, totalSaldoActualCtaCte,impuestos);

			List<Convenio> convenios = this.getListaConvenios(operacionValor);

			// Groups every convention item by occurrence number so each note item can fetch its
			// coverage and discount items with its own number; items sharing a number from several
			// conventions are appended in convention order.
			Map<Short,List<ItemConvenio>> coberturasDescuentosItems = new HashMap<Short,List<ItemConvenio>>();
			for(Convenio convenio: convenios){
				for(ItemConvenio ic: convenio.getItemsConvenio()){
					Short n = ic.getNumeroOcurrencia();
					List<ItemConvenio> itemsConvenio = coberturasDescuentosItems.get(n);
					if(itemsConvenio == null){
						itemsConvenio = new ArrayList<ItemConvenio>();
						coberturasDescuentosItems.put(n, itemsConvenio);
					}
					itemsConvenio.add(ic);
				}
			}
			// The barcode is cleared first and reloaded only when the parameter is on, so a
			// barcode from an earlier document is not reused.
			controladorFiscal.borrarCodigoBarras("0");
			if(Parametro.getManagerInstance().getImprimirCodigoBarrasTySPie()) {
				String tipoCodigoBarra= "1";
				controladorFiscal.cargarCodigoBarras(tipoCodigoBarra,operacion.getIdCorto());
			}
			
			// A failed open throws with the controller's message appended when present; the outer
			// catch stores it.
			if (!controladorFiscal.abrirNotaDebito(ac, impresion.getCopias())) {
				String mensajeErr = new String("Imposible abrir la Nota de Débito.\n");
				mensajeErr += "Datos del Cliente faltantes o erróneos.\n";
				if (StringUtils.isNotBlank(ac.getMensajeErrorImpresion()))
					mensajeErr += "Mensaje Fiscal: " + ac.getMensajeErrorImpresion() + "\n";
				throw new Exception(mensajeErr);
			}

			// A missing parameter is treated as false, so all negative discounts stay on the item
			// lines.
			Boolean separaRecargosPorLinea = Parametro.getManagerInstance().getSeparaRecargosPorLinea();
			if(separaRecargosPorLinea==null)separaRecargosPorLinea = false;
			// Keyed by VAT rate, summing negative discounts (surcharges) when they are separated
			// from the line; printed once after the loop under "Recargos". BigDecimal keys match
			// by equals, so 21 and 21.00 are separate entries.
			Map<BigDecimal,BigDecimal> totalRecargosPorItem= new HashMap<BigDecimal,BigDecimal>();
			
			// The emission date is read from the controller after the document is open.
			fiscalResponse.setFechaEmision(controladorFiscal.obtenerFecha());

			// VENDEDORES
			if (StringUtils.isNotBlank(nombreCajero)) {
				controladorFiscal.imprimirVendedor(nombreVendedor,nombreCajero);
			}
			else {
				controladorFiscal.imprimirVendedor(nombreVendedor);
			}

			//DATOS FISCALES DE LA RECETA
			controladorFiscal.imprimirHeaderRecetaCoseguro(recetas);
			
			// hayReceta is set when any item has a recipe convention item and later gates the
			// coverage lines; descuentosPorAlicuota sums the general discount per VAT rate.
			boolean hayReceta = false;
			Map<BigDecimal,BigDecimal> descuentosPorAlicuota= new HashMap<BigDecimal,BigDecimal>();
			for (ItemValor iv : nd.getItemsValor()) {
				if (iv != null && iv.getProducto() != null) {
					// Items without a VAT type keep rate zero, which is also their key in both
					// per-rate maps.
					BigDecimal alicuotaIva=BigDecimal.ZERO;
					BigDecimal aCargoAfiliado=BigDecimal.ZERO;
					if(iv.getTipoAlicuotaIva() !=null){
						impresionManager.initialize(iv, iv.getTipoAlicuotaIva());
						alicuotaIva=iv.getAlicuota();
					}
					Set<PrototipoDatoAdicionalItemValor> datosAdicionales = iv.getDatosAdicionales();
					impresionManager.initialize(iv, datosAdicionales);
					for (PrototipoDatoAdicionalItemValor pdaIV : datosAdicionales) {
						impresionManager.initialize(pdaIV, pdaIV.getDetalle());
					}
					
					String nombreProducto =iv.getNombreCortoImprimible();
					BigDecimal precioUnitario = this.getPrecioUnitarioItem(iv);
					controladorFiscal.imprimirItemFactura(
							nombreProducto,
							iv.getCantidad(),
							precioUnitario,
							alicuotaIva,
							nd);
					// The gross subtotal adds each item's total before any discount or coverage.
					subtotalBruto=subtotalBruto.add(iv.getTotalItem());
					BigDecimal descuentoItem = BigDecimal.ZERO;
					String textoDescuento= "Dto. Item";
					
					// A negative discount with separation on goes to the surcharge map instead of
					// the line. Example: discount -5 at rate 21 makes totalRecargosPorItem[21] =
					// -5; with separation off, descuentoItem becomes -5 and prints on the item.
					if(BigDecimalUtils.negative(this.getDescuentoItem(iv)) && (separaRecargosPorLinea)){
						BigDecimal recargoPorAlicuota=totalRecargosPorItem.get(alicuotaIva);
						if(recargoPorAlicuota == null) 
							totalRecargosPorItem.put(alicuotaIva, this.getDescuentoItem(iv));
						else{
							recargoPorAlicuota=recargoPorAlicuota.add(this.getDescuentoItem(iv));
							totalRecargosPorItem.put(alicuotaIva,recargoPorAlicuota);
						}
					}
					else
						descuentoItem = descuentoItem.add(this.getDescuentoItem(iv));
						
					// The affiliate's share starts at the item total and is reduced below by
					// coverage and discount.
					aCargoAfiliado = aCargoAfiliado.add(iv.getTotalItem());
					
					// itemConvenioPromocion ends up holding the last convention item of the list,
					// which is what the -9990444 check below passes on.
					List<ItemConvenio> itemsConvenio = coberturasDescuentosItems.get(iv.getNumeroOcurrencia());
					ItemConvenio itemConvenioPromocion=null;
					if (itemsConvenio != null) {
						for (ItemConvenio itemConvenio : itemsConvenio) {
							itemConvenioPromocion=itemConvenio;
							// Affiliate discounts follow the same surcharge or line routing. A
							// promotion item is routed only when hayPromociones returns false
							// while ImprimirPromocionesTySPie is on. With that parameter off it is
							// always routed, and the line text becomes its convention entity's
							// short name.
							if(this.getDescuentoAfiliadoItem(itemConvenio)!=null){
								if(itemConvenio instanceof ItemPromocion){
									if(Parametro.getManagerInstance().getImprimirPromocionesTySPie()){
										if(!this.hayPromociones(itemConvenio, nd.getLetraFactura())){
											if(BigDecimalUtils.negative(this.getDescuentoAfiliadoItem(itemConvenio)) && (separaRecargosPorLinea)){
												BigDecimal recargoPorAlicuota=totalRecargosPorItem.get(alicuotaIva);
												if(recargoPorAlicuota == null) 
													totalRecargosPorItem.put(alicuotaIva, this.getDescuentoAfiliadoItem(itemConvenio));
												else{
													recargoPorAlicuota=recargoPorAlicuota.add(this.getDescuentoAfiliadoItem(itemConvenio));
													totalRecargosPorItem.put(alicuotaIva,recargoPorAlicuota);
												}
											}
											else
												descuentoItem = descuentoItem.add(this.getDescuentoAfiliadoItem(itemConvenio));
										}
									}
									else{
										if(BigDecimalUtils.negative(this.getDescuentoAfiliadoItem(itemConvenio)) && (separaRecargosPorLinea) ){
											BigDecimal recargoPorAlicuota=totalRecargosPorItem.get(alicuotaIva);
											if(recargoPorAlicuota == null) 
												totalRecargosPorItem.put(alicuotaIva, this.getDescuentoAfiliadoItem(itemConvenio));
											else{
												recargoPorAlicuota=recargoPorAlicuota.add(this.getDescuentoAfiliadoItem(itemConvenio));
												totalRecargosPorItem.put(alicuotaIva,recargoPorAlicuota);
											}
										}
										else
											descuentoItem = descuentoItem.add(this.getDescuentoAfiliadoItem(itemConvenio));
										textoDescuento=itemConvenio.getConvenio().getEntidadHeavy().getNombreCorto();
									}
								}
								else{
									if(BigDecimalUtils.negative(this.getDescuentoAfiliadoItem(itemConvenio)) && (separaRecargosPorLinea) ){
										BigDecimal recargoPorAlicuota=totalRecargosPorItem.get(alicuotaIva);
										if(recargoPorAlicuota == null) 
											totalRecargosPorItem.put(alicuotaIva, this.getDescuentoAfiliadoItem(itemConvenio));
										else{
											recargoPorAlicuota=recargoPorAlicuota.add(this.getDescuentoAfiliadoItem(itemConvenio));
											totalRecargosPorItem.put(alicuotaIva,recargoPorAlicuota);
										}
									}
									else
										descuentoItem = descuentoItem.add(this.getDescuentoAfiliadoItem(itemConvenio));
								}

							}
							
						}
					}
					// When the controller returns -9990444 for this discount line, hayPromociones
					// is called with the last convention item seen.
					if(BigDecimalUtils.nonZero(descuentoItem)){
						textoDescuento=this.obtTextoDescuento(textoDescuento, aCargoAfiliado, descuentoItem,alicuotaIva);
						int estado=	controladorFiscal.imprimirItemDescuentoFactura(textoDescuento, descuentoItem,nd.getLetraFactura());
						if (estado == -9990444)
							this.hayPromociones(itemConvenioPromocion, nd.getLetraFactura());
					}
					if (itemsConvenio != null) {
						for (ItemConvenio itemConvenio : itemsConvenio) {
							// Recipe coverage prints the OSP discount line and lowers the
							// affiliate share by the covered amount, optionally printing the
							// remainder.
							if (itemConvenio instanceof ItemReceta) {
								hayReceta = true;
								controladorFiscal.imprimirDescuentoOSPFactura((ItemReceta)itemConvenio);
								
								// Si hay importe cubierto, imprimo el importe a cargo del afiliado
								if(BigDecimalUtils.nonZero(itemConvenio.getMontoTotalCubierto())){ 
									aCargoAfiliado=aCargoAfiliado.subtract(itemConvenio.getMontoTotalCubierto());
									if ( Parametro.getManagerInstance().getMuestraACargoAfiliadoItem())
										controladorFiscal.imprimirACargoAfiliadoItemFactura(aCargoAfiliado);
								}
							}
						}
					}
					// The running total takes the affiliate share after coverage is subtracted.
					totalCargoAfiliado=totalCargoAfiliado.add(aCargoAfiliado);

					if(BigDecimalUtils.nonZero(descuentoItem)){
						textoDescuento=this.obtTextoDescuento(textoDescuento, aCargoAfiliado, descuentoItem);
						controladorFiscal.imprimirItemDescuentoFactura(textoDescuento, descuentoItem,alicuotaIva);
						aCargoAfiliado=aCargoAfiliado.subtract(descuentoItem);
					}
					
					// The final-price line needs both parameters, a nonzero discount and a
					// non-negative remainder. Example: total 100, covered 40, discount 10 gives
					// 100-40=60, then 60-10=50, printed as "Prc.Final" with 50.
					if ( Parametro.getManagerInstance().getMuestraPrecioFinalItem() && Parametro.getManagerInstance().getMuestraACargoAfiliadoItem() 
						&& BigDecimalUtils.nonZero(descuentoItem) && aCargoAfiliado.compareTo(BigDecimal.ZERO)>=0){
						controladorFiscal.imprimirPrecioFinalItemFactura("Prc.Final "+FiscalUtil.FormatNumber(aCargoAfiliado));
					}

					// The rate node is attached to the product before the general-discount query
					// below, which receives the item.
					NodoPorTipoAlicuotaIva nodoPorTipoAlicuotaIva = new NodoPorTipoAlicuotaIva(iv.getTipoAlicuotaIva(), iv.getAlicuota());
					iv.getProducto().setNodoPorTipoAlicuotaIva(nodoPorTipoAlicuotaIva );
					
					// A nonzero general discount for the item is added to its rate's sum; the
					// rates are printed together after the loop.
					if( controladorFiscal.getDescuentoGeneralFactura(iv,nd.getLetraFactura()) != null){//acumulo 
						BigDecimal descuentoComprobante = controladorFiscal.getDescuentoGeneralFactura(iv,nd.getLetraFactura());
						if(BigDecimalUtils.nonZero(descuentoComprobante)){
							BigDecimal descuentoGeneralPorAlicuota=descuentosPorAlicuota.get(alicuotaIva);
							if(descuentoGeneralPorAlicuota == null) 
								descuentosPorAlicuota.put(alicuotaIva, descuentoComprobante);
							else{
								descuentoGeneralPorAlicuota=descuentoGeneralPorAlicuota.add(descuentoComprobante);
								descuentosPorAlicuota.put(alicuotaIva,descuentoGeneralPorAlicuota);
							}
						}
					}
				}
				// Runs for every non-null entry of the list, including items skipped above for
				// having no product.
				if (iv != null)
					this.imprimirPrototiposItem(iv);
			}

			//carga descuentos generales o recargo de Items
			controladorFiscal.imprimirDescuentoGeneralFactura("Recargos",totalRecargosPorItem,"b",nd.getLetraFactura());
			
			//COBERTURAS
			Vector<String> coberturas = new Vector<String>();
			// The SubTotal line needs both the controller flag and a nonzero gross subtotal.
			if (((ControladorFiscalBase<?>) controladorFiscal).getImprimeSubTotalTicketFactura() && BigDecimalUtils.nonZero(subtotalBruto))
				coberturas.addElement("SubTotal: " + FiscalUtil.FormatNumber(subtotalBruto));

			// Coverage amounts and the affiliate total print only when an item had a recipe and
			// the parameter is on; both go into the same fiscal text block as SubTotal.
			if (hayReceta && Parametro.getManagerInstance().getMuestraTotalCargoAfiliado()) {
				agregarCoberturas(coberturas, operacion,valorManager);
				coberturas.addElement("Afiliado: " + FiscalUtil.FormatNumber(totalCargoAfiliado));
			}

			if (!coberturas.isEmpty())
				controladorFiscal.imprimirTextoFiscalFactura(coberturas);

			// PERCEPCIONES
			BigDecimal montoPer = operacion.getComprobante().getMontoConcepto(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_TOTAL);
			if (BigDecimalUtils.nonZero(montoPer))
				controladorFiscal.imprimirPercepciones(montoPer);

			// DESCUENTOS GENERALES
			String textoDescuento= "Dto.General";
			int cantidadFormasPagoComprobante = 0;
			controladorFiscal.getcantidadFormasPago(); 

			// General discounts per rate are printed after perceptions and before promotions and
			// the subtotal.
			controladorFiscal.imprimirDescuentoGeneralFactura(textoDescuento,descuentosPorAlicuota,"b",nd.getLetraFactura());
			this.imprimirPromocionesFactura(controladorFiscal);

			// SUBTOTAL
			fiscalResponse.setSubTotal(controladorFiscal.subTotalizarFactura());

			// Sum of the printed payment amounts, passed to cerrarFactura.
			BigDecimal totalPagos=BigDecimal.ZERO;
			// FORMAS DE PAGO
			for (OperacionValorAdapter ova : operacionAdapter.getOperacionesValorAdapter()) {
				// Values that are themselves the note are skipped, and so are zero amounts.
				if (!ova.isComprobante()) {

					BigDecimal importe = ova.getMontoPrincipal();

					//Ajuste por vuelto en efectivo 
					//Sino ajusto el importe sobre el efectivo, el comprobante de pago siempre muestra el importe de lo que el cliente entrega
					if(BigDecimalUtils.nonZero(importe)){
						// Code 99 stays for recipes and conventions; cash uses 8, card
						// installments 20 and current account 6. Any other value type is skipped
						// entirely and adds nothing to totalPagos.
						int codigo = 99;

						String descripcion = ova.getDescripcionConcepto();

						if ((ova.getValorUnico()) instanceof Billete) {
							descripcion = controladorFiscal.obtTextoExpandido(((Billete)ova.getValorUnico()).getCodificacion().toUpperCase());
							// When obtenerEfectivoAbonar is nonzero it replaces the cash amount,
							// both on the printed line and in totalPagos.
							if(BigDecimalUtils.nonZero(totalEfectivoAbonar))
								importe = totalEfectivoAbonar;
							codigo = 8;
						} 
						else if (ova.getValorUnico() instanceof Receta) {
							descripcion = "RECETA " + descripcion;
						} 
						else if (ova.getValorUnico() instanceof CuotaTarjeta) {
							codigo = 20;
						} 
						else if (ova.getValorUnico() instanceof CuentaCorriente) {
							codigo = 6;
						} 
						else if (ova.getValorUnico() instanceof Convenio) {
							// se imprime con la descripción del concepto
						} 
						else {
							continue;
						}
						// Runs of spaces collapse to one, so "A   B" prints as "A B".
						descripcion = descripcion.replaceAll("[ ]+"," ");
						controladorFiscal.imprimirFormaDePagoFactura(descripcion,importe,codigo);
						totalPagos = totalPagos.add(importe); 
					}
				}
			}

			// CERRAR COMPROBANTE
			try {
				// Closing needs the document letter, copy count and payment total; a blank number
				// marks a yellow ticket and throws into the inner catch.
				String nroComprobante = controladorFiscal.cerrarFactura(ac.getLetraDocumento(),impresion.getCopias(),totalPagos);

				if (StringUtils.isBlank(nroComprobante)) {
					fiscalResponse.setEsTicketAmarillo(true);
					throw new Exception("NO fue posible obtener el número del comprobante al cerrar la factura");
				}
				
				// The number is formatted with the pattern "00000000" and the point of sale with
				// "0000"; the last printed voucher is stored as "pointOfSale-number".
				fiscalResponse.setNumeroComprobante(FiscalUtil.FormatNumber(nroComprobante, "00000000"));
				
				String puntoVenta = ((ControladorFiscalBase<?>)controladorFiscal).obtenerPuntoVenta();
				fiscalResponse.setPuntoVenta(FiscalUtil.FormatNumber(puntoVenta, "0000"));
				fiscalResponse.setEsFiscal("S");
				setUltimoComprobanteFiscalImpreso(fiscalResponse.getPuntoVenta() + "-" + fiscalResponse.getNumeroComprobante());
			}
			catch(Throwable e){
				// Unlike the outer catch, close failures also mark the response as a yellow
				// ticket.
				fiscalResponse.setException(e);
				fiscalResponse.setEsTicketAmarillo(true);
				controladorFiscal.borrarHeaderTrailer();
			}
		}
		catch(Throwable e){
			fiscalResponse.setException(e);
			logger.error("Imposible imprimir",e);
			controladorFiscal.borrarHeaderTrailer();
		}
		
		//restauro copias a 0
		try {
			// The copy count is reset whenever copies were requested, even if setting it earlier
			// failed; errors here are ignored.
			if(impresion.getCopias() > 0)
				controladorFiscal.setearCantidadComprobantes(0);
		}
		catch(Throwable e){}

		// impresion's copies are zeroed only when the controller accepted the count at the start.
		if(copiasFiscales)
			impresion.setCopias((short)0);
		
		controladorFiscal.desconectar();
		return fiscalResponse;
	}
	
	/**
	 * Collects the operation's recipe values in the operation's order; an empty list when there
	 * are none.
	 */
	private List<Receta> getListaRecetas(OperacionValor operacionValor) {
		List<Receta> recetas = new ArrayList<Receta>();
		for (OperacionValor ov: operacionValor.getOperacion().getOperacionesValor()) {
			if (ov.getValor() instanceof Receta) {
				Receta receta = (Receta) ov.getValor();
				recetas.add(receta);
			}
		}
		return recetas;
	}

	/**
	 * Same filtering as getListaRecetas, for vouchers.
	 */
	private List<Bono> getListaBonos(OperacionValor operacionValor) {
		List<Bono> bonos = new ArrayList<Bono>();
		for (OperacionValor ov: operacionValor.getOperacion().getOperacionesValor()) {
			if (ov.getValor() instanceof Bono) {
				Bono bono = (Bono) ov.getValor();
				bonos.add(bono);
			}
		}
		return bonos;
	}
	/**
	 * Same filtering, for conventions; their items feed the occurrence-number map in imprimir.
	 */
	private List<Convenio> getListaConvenios(OperacionValor operacionValor) {
		List<Convenio> convenios = new ArrayList<Convenio>();
		for (OperacionValor ov: operacionValor.getOperacion().getOperacionesValor()) {
			if (ov.getValor() instanceof Convenio) {
				Convenio convenio = (Convenio) ov.getValor();
				convenios.add(convenio);
			}
		}
		return convenios;
	}
	
	/**
	 * Builds its own adapter and emits one line per non-note recipe with a nonzero amount. The
	 * description is cut or padded to exactly 8 characters: a 3-letter name gets five trailing
	 * spaces, and a 12-letter one keeps its first 8.
	 */
	private void agregarCoberturas(Vector<String> coberturas,Operacion operacion, IValorManager valorManager) {
		OperacionAdapter operacionAdapter = new OperacionAdapter(operacion,coreManager);
		for (OperacionValorAdapter ova : operacionAdapter.getOperacionesValorAdapter()) {
			if (!ova.isComprobante() && (ova.getValorUnico() instanceof Receta)) {
				BigDecimal importeCobertura = ova.getMontoPrincipal();
				if (BigDecimalUtils.nonZero(importeCobertura)) {
					String descripcion = ova.getDescripcionConcepto();
					descripcion = descripcion.substring(0, Math.min(descripcion.length(), 8));
					descripcion = StringUtils.rightPad(descripcion, 8);
					coberturas.addElement(descripcion + ": " + FiscalUtil.FormatNumber(importeCobertura));
				}
			}
		}
	}
		
	/**
	 * Prints the item's additional data as "name:value" lines in one fiscal text block; nothing is
	 * sent when the item has none.
	 */
	private void imprimirPrototiposItem(ItemValor iv) {
		
		List<PrototipoDatoAdicionalDetalle> datosAdicionalesImprimibles = iv.getDatosAdicionalesImprimibles();

		Vector<String> datosAdicionales = new Vector<String>();
		for (PrototipoDatoAdicionalDetalle prototipoDatoAdicionalDetalle : datosAdicionalesImprimibles) {
			String descripcion = prototipoDatoAdicionalDetalle.getPrototipoDetalle().
																getNombre()+":"+
																prototipoDatoAdicionalDetalle.getDato();
			datosAdicionales.addElement(descripcion);
		}

		if (!datosAdicionales.isEmpty())
			controladorFiscal.imprimirTextoFiscalFactura(datosAdicionales);
		
	}
	/**
	 * Here the price is read straight from the item; subclasses may supply another amount.
	 */
	protected BigDecimal getPrecioUnitarioItem(ItemValor iv){
		return iv.getPrecioUnitario();
	}

	/**
	 * Here the discount is read straight from the item; a negative value is routed as a surcharge
	 * when separation is on.
	 */
	protected BigDecimal getDescuentoItem(ItemValor iv){
		return iv.getDescuento(); 
	}
	
	/**
	 * Here the affiliate discount is read straight from the convention item; a null result skips
	 * it in imprimir.
	 */
	protected BigDecimal getDescuentoAfiliadoItem(ItemConvenio ic){
		return ic.getDescuentoAfiliado() ;
	}

	/**
	 * Fills the opening data on ac, which imprimir reuses for the header text and the close. The
	 * letter defaults to "B", and CUIT validity is decided here.
	 */
	private EntidadComercial obtenerDatosCliente(Impresion impresion, OperacionValor ov, NotaDebitoCliente nd, AbrirComprobante ac) {
		ac.setTipoSalida("C");
		ac.setTipoFormulario("P");
		ac.setCantidadCopias("1");
		if(impresion.getCopias() != null && impresion.getCopias() != 0  )
			FiscalUtil.FormatNumber(impresion.getCopias(), "0");
		// The VAT node comes from the situation of the node that created the value, not from the
		// client.
		ac.setNodoIVA(ov.getValor().getNodoCreacion().getObjSituacionIVA().getId().intValue());
		if ( StringUtils.isNotBlank(nd.getLetraFactura()) )
			ac.setLetraDocumento(nd.getLetraFactura());
		else
			ac.setLetraDocumento("B");
			
		impresionManager.initialize(nd, nd.getSituacionIVA());
		ac.setResponsabilidadIVA(nd.getSituacionIVA().getCodigoExterno());
		EntidadComercial entidadComercial = (EntidadComercial) nd.getEntidadHeavy();
		// The client name is kept as the second name line and is the fallback business name. Order
		// is business name, then that name, then "CF" when both are blank.
		String nombreCliente = entidadComercial.getNombre();
		if(StringUtils.isNotBlank(nombreCliente))
			ac.setRazonSocialLinea2(nombreCliente);
		String razonSocial = entidadComercial.getRazonSocial();
		if (StringUtils.isNotBlank(razonSocial))
			ac.setRazonSocial(razonSocial);
		else if (StringUtils.isNotBlank(ac.getRazonSocialLinea2()))
			ac.setRazonSocial(ac.getRazonSocialLinea2());
		if(StringUtils.isBlank(ac.getRazonSocial()))ac.setRazonSocial("CF");
		ac.setCodigoInterno(entidadComercial.getCodigo());
		
		String cuit =  entidadComercial.getCuit();
		ac.setCuitValido(true);
	
		// A responsibility code without "C" (any case) requires a CUIT. Such clients print the
		// CUIT with dashes removed. Everyone else prints the client's own document type and the
		// note's document when both exist, or else falls to DNI "1".
		if (!StringUtils.containsIgnoreCase(ac.getResponsabilidadIVA(), "C") && StringUtils.isBlank(cuit)) {
			logger.error("Imposible imprimir Notas de Débito a Cliente Consumidor Final sin CUIT");
			ac.setCuitValido(false);
		}
		if( StringUtils.isNotBlank(cuit) && !StringUtils.containsIgnoreCase(ac.getResponsabilidadIVA(), "C")) {
			ac.setTipoDocumento(controladorFiscal.obtenerTipoDocumento("CUIT"));
			ac.setNroCUIT(cuit);
			ac.setNroCUIT(ac.getNroCUIT().replace("-",""));
		}
		else {
			// The note's document is used only when the entity is a Cliente with a document type
			// and the note has a document; otherwise DNI with number "1" is sent.
			String documento = nd.getDocumentoCliente();
			if (entidadComercial instanceof Cliente && StringUtils.isNotBlank(((Cliente)entidadComercial).getTipoDocumento()) && StringUtils.isNotBlank(documento)) {
				ac.setTipoDocumento(controladorFiscal.obtenerTipoDocumento(((Cliente)entidadComercial).getTipoDocumento()));
				ac.setNroCUIT(documento);
			}
			else {
				ac.setTipoDocumento(controladorFiscal.obtenerTipoDocumento("DNI"));			
				ac.setNroCUIT("1");
			}
		}
		// The CUIT is validated only when the controller's document type comes back as "CUIT";
		// otherwise validity stays as set above.
		if (ac.getTipoDocumento().equals("CUIT")) {
			ac.setCuitValido(FtWebUtils.validarCUIT(ac.getNroCUIT()));
		}

		// Address and phone are stored on ac here and read back by imprimir for the Dir, Ent and
		// Tel lines.
		ac.setBienesUso("N");
		setDomicilio(nd,ac);
		setTelefono(nd,ac);
		ac.setPreparaDNFHFar("C");

		return entidadComercial;
	}
}

/*
 * Imports one purchase invoice from a remote documents web service and turns it into a
 * purchase-invoice operation. generarValoresFD asks the user for point of sale, number and letter,
 * stores them in fdDatosNodo and queries AdesfaDocumentsWSClient. generarOperacion then builds the
 * operation: it picks the operation type from the header type, fills header data, sets tax and
 * total concepts from the totals block, and finally creates one item per resolvable detail line
 * while summing discounts, gross and net amounts per VAT rate. The letter and number that
 * getLetraComprobante and getNumeroComprobante return are only present after generarValoresFD has
 * stored them in fdDatosNodo.
 */
package com.brinovik.ftpos.plugin.compras.facturadigital;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.facturaDigital.FacturaDigitalDatosNodo;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.json.dto.apipr.AdesfaInvoiceDTO;
import com.brinovik.ftpos.json.dto.apipr.DetailDTO;
import com.brinovik.ftpos.json.dto.apipr.HeaderDTO;
import com.brinovik.ftpos.json.dto.apipr.ItemDTO;
import com.brinovik.ftpos.json.dto.apipr.TaxDTO;
import com.brinovik.ftpos.json.dto.apipr.TotalDTO;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.compras.webservice.dialog.ComprobanteFDWebBrinovikDialog;
import com.brinovik.ftpos.valores.comprobante.modelo.FacturaCompra;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.web.service.client.impl.AdesfaDocumentsWSClient;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.producto.modelo.TipoAlicuotaIva;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.PlatformUI;
import org.springframework.util.StringUtils;

public class FacturaDigitalWebBRINOVIK extends AbstractImportadorFacturaCompra {

	/**
	 * Carries the user-entered letter, emission centre and number between the dialog and the
	 * overridden getters, and supplies the node-by-entity and entity code used in the service
	 * query.
	 */
	private final FacturaDigitalDatosNodo fdDatosNodo;
	
	public FacturaDigitalWebBRINOVIK(ICoreManager coreManager, EntidadThin entidad, FacturaDigitalDatosNodo fdDatosNodo) {
		super(coreManager, entidad);
		this.fdDatosNodo = fdDatosNodo;
	}

	@Override
	public List<Operacion> generarValoresFD(ILocalSession localSession) {
		List<Operacion> operacionesFD= new ArrayList<Operacion>();

		ComprobanteFDWebBrinovikDialog dialogComprobante = new ComprobanteFDWebBrinovikDialog(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell());
		
		// A dialog result of 1 is handled as cancel and returns the inherited cancel result.
		if (1 == dialogComprobante.open()) 
			return this.operacionesCancel();
		
		String puestoVenta = dialogComprobante.getPuestoVenta();
		String nroComprobante = dialogComprobante.getNroComprobante();
		String letraComprobante = dialogComprobante.getFacturaLetra();
		
		this.fdDatosNodo.setCentroEmision(puestoVenta);
		this.fdDatosNodo.setNumeroComprobante(nroComprobante);
		this.fdDatosNodo.setLetraComprobante(letraComprobante);
		this.fdDatosNodo.setTipoComprobante("FC");
		// Builds the number in the service's 0000-00000000 shape, e.g. point of sale " 3" and
		// number "125" give "0003-00000125", the same form getNumeroComprobante produces.
		String nroCompWS = new StringBuilder().append(String.format("%04d", Integer.parseInt(puestoVenta.trim()))).append("-").
				append(String.format("%08d", Integer.parseInt(nroComprobante.trim()))).toString();
		try {
			AdesfaDocumentsWSClient adesfaDocumentWSClient = new AdesfaDocumentsWSClient(localSession);
			NodoPorEntidad nxe = fdDatosNodo.getNodoxEntidad();
			AdesfaInvoiceDTO adesfaInvoiceDTO = adesfaDocumentWSClient.searchInvoiceAdesfaDocumentOne(
					letraComprobante,
					nroCompWS,
					nxe.getId(), 
					fdDatosNodo.getCodigoEntidad());
			// With no invoice data the method logs and shows the first two entries of the client's
			// error array and returns null, unlike the empty list returned after an exception.
			if (null==adesfaInvoiceDTO || adesfaInvoiceDTO.isEmpty())
			{
				String retError[] = adesfaDocumentWSClient.getRetError();
				logger.warn(new StringBuilder().append("No hay datos del comprobante solicitado\n").
						append(Arrays.toString(retError)).
						append("\n").
						append(retError[0]).
						append("\n").
						append(retError[1]).
						toString());
				NotifierDialog.notify("ATENCION", new StringBuilder().append("No hay datos del comprobante solicitado\n").
						append(retError[0]).toString(), NotificationType.ERROR);
				NotifierDialog.notify("", retError[1], NotificationType.WARN);
				return null;
			}
			Operacion operacion = generarOperacion(adesfaInvoiceDTO);
			operacionesFD.add(operacion);
			return operacionesFD;
			
		} catch (Throwable t) {
			logger.error("Error al obtener el comprobante",t);
			return operacionesFD;
		}
	}

	public Operacion generarOperacion(AdesfaInvoiceDTO adesfaInvoiceDTO) throws Exception {
		
		adesfaInvoiceDTO.getInvoice().getClient();
		DetailDTO detailDto = adesfaInvoiceDTO.getInvoice().getDetail();
		adesfaInvoiceDTO.getInvoice().getEstado();
		adesfaInvoiceDTO.getInvoice().getFactura();
		HeaderDTO headerDto = adesfaInvoiceDTO.getInvoice().getHeader();
		TotalDTO totalDto = adesfaInvoiceDTO.getInvoice().getTotal();
		adesfaInvoiceDTO.getInvoice().getTotalAmount();
		adesfaInvoiceDTO.getInvoice().getTransmitter();

		Operacion opIngFac = null;
		// Los comprobantes que no son factura ("F") ni "TI" se ingresan como transferencias
		if ( !(adesfaInvoiceDTO.getInvoice().getHeader().getType().contains("F")) && !(adesfaInvoiceDTO.getInvoice().getHeader().getType().contains("TI")) )
		{
			// Matching is by substring: a type such as "NC" contains neither "F" nor "TI" and
			// becomes a transfer, while any type containing "F" becomes an invoice.
			opIngFac = operacionIngresoFacturaDigital(TipoOperacion.ID_INGRESO_Y_CONTROL_TRANSFERENCIAS);
		}
		else	
			opIngFac = operacionIngresoFacturaDigital(TipoOperacion.ID_INGRESO_Y_CONTROL_FACTURAS);

		FacturaCompra factura = (FacturaCompra)opIngFac.getComprobante();
		setearDatosCabecera(factura, headerDto);
		factura.setEntidad(entidad);
		coreManager.getValorManager().setTipoTransmision(factura,5L);
		
		// Se setean comunes (independientes del formato de la factura)
		setearConceptos(factura,detailDto,totalDto);
		generarDetalle(factura,detailDto,totalDto);
		
		return opIngFac;
	}

	private void setearConceptos(FacturaCompra factura,DetailDTO detailDto,TotalDTO totalDto)
	{
		factura.setTipoEnvio(ValorBase.TipoEnvio.DIGITAL.toString());
		// setea todos los conceptos por defecto, luego se van pisando lo necesario.
		this.coreManager.getConceptoManager().fillValoresConcepto(factura);
		
		// IVA
		BigDecimal importeIva21 = getImporteIVA(totalDto,"21");
		// The 21 and 10.5 amounts come from the inherited per-rate lookup; "10" is the key used
		// for the 10.5 rate.
		if (BigDecimalUtils.nonZero(importeIva21))
			setIva21(factura, importeIva21);
		
		BigDecimal importeIva105 = getImporteIVA(totalDto,"10");
		
		if (BigDecimalUtils.nonZero(importeIva105))
			setIva105(factura, importeIva105);

		// Only when neither rate yields an amount is the single national VAT without rate used,
		// and it is booked on the 21 concept.
		if ( BigDecimalUtils.nullOrZero(importeIva21) &&
			 BigDecimalUtils.nullOrZero(importeIva105) ) {
			// IVA NO DISCRIMINADO x ALICUOTA
			// Si para 21 y 10,5 no hay IVA, se busca si hay IVA general.
			BigDecimal importeIva = getImporteIVA(totalDto);
			if (BigDecimalUtils.nonZero(importeIva))
				this.setIva21(factura, importeIva);
		}

		// Percepción de IVA
		boolean iva21 = BigDecimalUtils.positive(importeIva21) || BigDecimalUtils.biggerThan(importeIva21, importeIva105);
		// se busca la percepcion en el header.
		BigDecimal importe = getImportePercepcionIVA(totalDto, true);
		setPercepcionIVADesdeHead(factura, importe, iva21);
		
		// Total Bruto
		if (tomarTotalBrutoDesdeHead())
		{
			if (BigDecimalUtils.nonZero(totalDto.getExempt()))
				setTotalBrutoExentoDesdeHead(factura, totalDto.getExempt());
			
			if (BigDecimalUtils.nonZero(totalDto.getTaxed()))
				setTotalBrutoGravadoDesdeHead(factura, totalDto.getTaxed());
		}
		
		// Percepción IIBB
		BigDecimal importeIIBB = getImportePercepcionIIBB(totalDto, true);

		if (BigDecimalUtils.nonZero(importeIIBB)) {
			setPercepcionIIBB(factura, importeIIBB);
		}

		// Adesfa trae un Total Bruto
		if (BigDecimalUtils.nonZero(totalDto.getGross())) {
			// The gross total from the service is written to the total-gross concept with a null
			// second argument.
			setMontoConcepto(factura, ConceptoBase.ID_CONCEPTO_TOTAL_BRUTO, null, totalDto.getGross());
		}
		
		// Total
		if (BigDecimalUtils.nonZero(totalDto.getTotal()))
			setTotalComprobante(factura, totalDto.getTotal());
	}

	// toma el primer IVA nacional sin tasa.
	// solo se usa si no se discriminó por alícuota
	private BigDecimal getImporteIVA(TotalDTO totalDto)
	{
		// Returns the amount of the first tax that esIVANacionalSinTasa accepts, or zero when the
		// list is missing or no tax matches.
		if (totalDto.getTaxes() == null)
			return BigDecimal.ZERO;

		for(TaxDTO taxDTO : totalDto.getTaxes())
		{
		      if (esIVANacionalSinTasa(taxDTO))
		    	  return taxDTO.getAmount();
		}
		
		return BigDecimal.ZERO; 
		
	}	

	private boolean esIVANacionalSinTasa(TaxDTO taxDTO)
	{
		// IVA puede venir en este otro formato:
		boolean tipoIVA = "IVA".equalsIgnoreCase(taxDTO.getType());
		// Both comparisons are case-insensitive and give false for a null type or jurisdiction, so
		// such taxes never match.
		boolean jurisdiccionNacional = "NAC".equalsIgnoreCase(taxDTO.getJurisdiction());
		boolean sinRate = (null == taxDTO.getRate());
		
		// Si no tiene tasa, se asume que hay uno solo y lo tomamos
		if (tipoIVA && jurisdiccionNacional && sinRate)
			return true;
		
		return false;
	}
	
	private void setIva21(FacturaCompra factura,BigDecimal importe)
	{
		// A concept missing from the factura is skipped silently; a found one gets the amount and
		// is marked locked, as in the other concept setters below.
		ValorConcepto iva21 = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_IVA_21);
		
		if (iva21 == null) 
			return;
		
		iva21.setMonto(importe);
		iva21.setLock(true);
	}

	private void setIva105(FacturaCompra factura,BigDecimal importe)
	{
		ValorConcepto iva105 = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_IVA_105);
		
		if (iva105 == null) 
			return;
		
		iva105.setMonto(importe);
		iva105.setLock(true);
	}


	private void setPercepcionIVADesdeHead(FacturaCompra factura,BigDecimal importe,boolean iva21)
	{
		if (BigDecimalUtils.nonZero(importe))
		{
			ValorConcepto percepcionIVA = null;
			
			// The flag computed in setearConceptos decides between the 21 and the 10.5 perception
			// concepts; a zero or null amount leaves both untouched.
			if (iva21)
			{
				percepcionIVA = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_PERCEPCION_IVA_GRAVADO);
			}
			else
			{
				percepcionIVA = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_PERCEPCION_IVA_GRAVADO_105);
			}
			
			if (percepcionIVA == null) 
				return;
			
			percepcionIVA.setMonto(importe);
			percepcionIVA.setLock(true);
		}
	}

	
	
	private void setTotalBrutoExentoDesdeHead(FacturaCompra factura,BigDecimal importe)
	{
		if (BigDecimalUtils.nonZero(importe))
			setMontoConcepto(factura, ConceptoBase.ID_CONCEPTO_TOTAL_BRUTO_EXENTO, null, importe);
	}

	private void setTotalBrutoGravadoDesdeHead(FacturaCompra factura,BigDecimal importe)
	{
		if (BigDecimalUtils.nonZero(importe))
			setMontoConcepto(factura, ConceptoBase.ID_CONCEPTO_TOTAL_BRUTO_GRAVADO, null, importe);
	}

	
	
	private void setTotalComprobante(FacturaCompra factura,BigDecimal importe)
	{
		// The invoice total goes to the total-net concept, not a separate total concept.
		ValorConcepto total = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_TOTAL_NETO);
		
		if (total == null) 
			return;
		
		total.setMonto(importe);
		total.setLock(true);
	}
	
	
	private void generarDetalle(FacturaCompra factura,DetailDTO detailDto,TotalDTO totalDto)
	{
		// With no items nothing is created and the per-rate concept setters are not called at all.
		if (null == detailDto || null == detailDto.getItems() || detailDto.getItems().isEmpty())
			return;
		
		Map<TipoAlicuotaIva.Tipos, BigDecimal> descuentosPorAlicuota = new HashMap<TipoAlicuotaIva.Tipos, BigDecimal>(3);
		Map<TipoAlicuotaIva.Tipos, BigDecimal> totalesBrutosPorAlicuota = new HashMap<TipoAlicuotaIva.Tipos, BigDecimal>(3);
		Map<TipoAlicuotaIva.Tipos, BigDecimal> totalesNetosPorAlicuota = new HashMap<TipoAlicuotaIva.Tipos, BigDecimal>(3);
		BigDecimal alicuota;
		BigDecimal netoItem;
		BigDecimal netoBruto; 
		TipoAlicuotaIva.Tipos key;
		// Each item processed by procesarDetalle adds its discount, net and gross to the entry for
		// its VAT rate; e.g. two 21% items with net 100 and 50 leave 150 under the 21 key.
		for(ItemDTO itemDTO : detailDto.getItems())
		{
			if (procesarDetalle(factura, itemDTO, null))
			{
				alicuota = getAlicuotaIVA(itemDTO);
				descuentosPorAlicuota = getDescuentosPorAlicuota(descuentosPorAlicuota, itemDTO);
				netoItem = itemDTO.getNet();
				if (BigDecimalUtils.nonZero(netoItem)){
					key = TipoAlicuotaIva.Tipos.valueOf(alicuota);
					// A rate for which Tipos.valueOf gives no key leaves the item's amounts out of
					// the per-rate sums, though the item itself has already been added.
					if (key != null){
						BigDecimal monto = totalesNetosPorAlicuota.get(key);
						if (null==monto) monto=BigDecimal.ZERO;
						monto = monto.add(netoItem);
						totalesNetosPorAlicuota.put(key, monto);
					}
				}
				netoBruto = itemDTO.getGross();
				if (BigDecimalUtils.nonZero(netoBruto)){
					key = TipoAlicuotaIva.Tipos.valueOf(alicuota);
					if (key != null){
						BigDecimal monto = totalesBrutosPorAlicuota.get(key);
						if (null==monto) monto=BigDecimal.ZERO;
						monto = monto.add(netoBruto);
						totalesBrutosPorAlicuota.put(key, monto);
					}
				}
			}
		}
		// The three maps are handed to the inherited setters only after all items are summed, so
		// each concept receives the full per-rate total.
		setearConceptosDescuentos(factura, descuentosPorAlicuota);
		setearConceptosTotalBruto(factura, totalesBrutosPorAlicuota);
		setearConceptosTotalNeto(factura, totalesNetosPorAlicuota);
	}
 
	private Map<TipoAlicuotaIva.Tipos, BigDecimal> getDescuentosPorAlicuota(
			Map<TipoAlicuotaIva.Tipos, BigDecimal> descuentosPorAlicuota, ItemDTO itemDTO) {
		BigDecimal alicuota;
		BigDecimal descuentoItem;
		TipoAlicuotaIva.Tipos key;
		alicuota = getAlicuotaIVA(itemDTO);
		descuentoItem = itemDTO.getDiscount();
		// Zero or null discounts are not added, so a rate with no discounts gets no map entry.
		if (BigDecimalUtils.nonZero(descuentoItem)){
			key = TipoAlicuotaIva.Tipos.valueOf(alicuota);
			if (key != null){
				BigDecimal monto = descuentosPorAlicuota.get(key);
				if (null==monto) monto=BigDecimal.ZERO;
				monto = monto.add(descuentoItem);
				descuentosPorAlicuota.put(key, monto);
			}
		}
		return descuentosPorAlicuota;
	}

	/**
	 * Returns false, leaving the item out of the invoice and the sums, when the item is null or no
	 * product can be found by id or by barcode and description.
	 */
	private boolean procesarDetalle(FacturaCompra factura, ItemDTO itemDTO, ArrayList<BigDecimal> totalesGravNoGrav) {
		if (null==itemDTO)
			return false;
			Producto producto = getIdProducto(itemDTO);
			if (null==producto)
			{
				String codigoBarras = getCodigoBarras(itemDTO);
				
				// Without a product id match a barcode is required; an item with neither is
				// dropped.
				if (StringUtils.isEmpty(codigoBarras)) 
					return false;
							
				String descripcion = getDescripcion(itemDTO);
				producto = getOrFindProducto(codigoBarras,descripcion);
				if (null==producto)
					return false;
			}
			
			if (producto != null)
			{
				BigDecimal cantidad = getCantidad(itemDTO);
				BigDecimal alicuotaIVA = getAlicuotaIVA(itemDTO);
					
				ItemValor itemFactura = this.coreManager.getValorManager().crearItemValor(factura, producto, alicuotaIVA);
				itemFactura.setCantidad(cantidad);

				BigDecimal precioBase = calcularPrecioBase(itemDTO);
				// When calcularPrecioBase yields null, the item's unitary PVP is used as the base
				// price instead.
				precioBase = BigDecimalUtils.nullValue(precioBase, itemDTO.getUnitaryPvp());
	
				// The product's node selling price is set from this invoice only when it is still
				// empty or zero.
				if (BigDecimalUtils.nullOrZero(producto.getPrecioVentaNodo()))
					producto.setPrecioVentaNodo(precioBase);
				
				// When sumaAlicuota is on and the product has a rate, unit price and amount are
				// raised by their VAT amount, with the amount based on getTotalItem.
				if (sumaAlicuota() && producto.getNodoPorTipoAlicuotaIva() != null){
					itemFactura.setPrecioUnitario(precioBase.add(getMontoAlicuota(producto.getNodoPorTipoAlicuotaIva().getAlicuota(), precioBase)));
					
					itemFactura.setMonto(getTotalItem().add(getMontoAlicuota(producto.getNodoPorTipoAlicuotaIva().getAlicuota(), getTotalItem())));
				}
				else{
					itemFactura.setPrecioUnitario(precioBase);
	
					// The item amount is the net when non-zero, otherwise gross minus discount;
					// e.g. net 0, gross 120, discount 20 gives 100.
					BigDecimal neto = !BigDecimalUtils.zero(itemDTO.getNet()) ? itemDTO.getNet() : itemDTO.getGross().subtract(BigDecimalUtils.nullValue(itemDTO.getDiscount()));
					itemFactura.setMonto(neto);
				}
				
				factura.addItemValor(itemFactura);
				totalesGravNoGrav = sumatoriaGravNoGrav(totalesGravNoGrav, itemFactura.getMonto());
				
			}
			else
			{
				// Si no se encontro el producto se informa sin generar el valor
				totalesGravNoGrav =  sumatoriaGravNoGrav(totalesGravNoGrav, itemDTO.getNet());
				
				if (factura.getErrores() == null) {
					factura.setErrores(new StringBuffer());
				}
				factura.getErrores().append(StringUtils.trimAllWhitespace(getDescripcion(itemDTO)) +", C\u00f3digo: " + getCodigoBarras(itemDTO) + ", Cantidad: " + getCantidad(itemDTO).toString()).append("\n");
			}

		return true;
	}

	private BigDecimal calcularPrecioBase(ItemDTO itemDTO) {
		// A zero total returns null so the caller falls back to the unitary PVP.
		if(BigDecimalUtils.zero(itemDTO.getTotal())) {
			return null;
		}
		try {
			BigDecimal precioCalculado = BigDecimal.ZERO;
			if(!BigDecimalUtils.zero(itemDTO.getNet())) {
				precioCalculado = itemDTO.getNet();
			}

			// Gross minus discount is used only when there is no net; e.g. gross 100 and discount
			// 10 give 90.
			if(BigDecimalUtils.zero(precioCalculado) && !BigDecimalUtils.zero(itemDTO.getGross())) {
				precioCalculado = itemDTO.getGross();

				BigDecimal descuentoAplicable = BigDecimalUtils.nullValue(itemDTO.getDiscount(), BigDecimal.ZERO);
				precioCalculado = precioCalculado.subtract(descuentoAplicable);
			}

			if(!BigDecimalUtils.zero(precioCalculado)) {
				int unidades = 1;
				// Per-unit price is taken only for more than one unit, rounded to two decimals
				// half up: 90 over 3 units is 30.00 and 100 over 3 units is 33.33.
				if(itemDTO.getUnits() != null && itemDTO.getUnits().intValue() > 1) {
					unidades = itemDTO.getUnits();
					precioCalculado = precioCalculado.divide(BigDecimal.valueOf(unidades), 2, RoundingMode.HALF_UP);
				}
			}

			return precioCalculado;

		} catch (Exception ex) {
			logger.error("Error al calcular precio base: ", ex);
			return null;
		}
	}

	private BigDecimal getCantidad(ItemDTO itemDTO) {
		// Missing units count as quantity zero.
		BigDecimal cantidad =
				(itemDTO.getUnits() != null) ?
						new BigDecimal(itemDTO.getUnits().intValue()) : BigDecimal.ZERO;
		return cantidad;
	}

	private String getDescripcion(ItemDTO itemDTO) {
		String descripcion = itemDTO.getDescription();

		if (StringUtils.isEmpty(descripcion))
			return "";

		return descripcion.trim();
	}

	private String getCodigoBarras(ItemDTO itemDTO) {
    String codigoBarras = itemDTO.getBarCode();

    // An empty barcode becomes null; otherwise the inherited normalisation is applied before it is
    // used for lookup.
    if (StringUtils.isEmpty(codigoBarras))
      return null;

    return normalizarCodigoBarras(codigoBarras);
  }

  private BigDecimal getAlicuotaIVA(ItemDTO itemDTO) {
    if (itemDTO.getTaxes() == null)
    	return BigDecimal.ZERO;
    
    // Taxes are checked in order and the first decisive one wins: a tax with a rate counts only if
    // its type is exactly "IVA" (case-sensitive), and a tax without a rate is read from its
    // description.
    for (TaxDTO taxDTO : itemDTO.getTaxes()) {
    	BigDecimal tasa = taxDTO.getRate();
    	
    	if (null != tasa)
    	{
    	  // Con tasa: solo se toma si el tipo es IVA
    	  if (!StringUtils.isEmpty(taxDTO.getType()) && taxDTO.getType().equals("IVA"))
  			return tasa;
    	}
    	else
    	{ // aca no hay RATE (solo el monto), se deduce la alicuota de la descripcion
    		  // A description containing "IVA" and "21" gives 21 before "10" is tested, so one
    		  // mentioning both rates yields 21.
    		  if (!StringUtils.isEmpty(taxDTO.getDescription()) && taxDTO.getDescription().contains("IVA") && (taxDTO.getDescription().contains("21")))
    				return new BigDecimal(21.0);
    		  
    		  if (!StringUtils.isEmpty(taxDTO.getDescription()) && taxDTO.getDescription().contains("IVA") && (taxDTO.getDescription().contains("10")))
    				return new BigDecimal(10.5);
    	}
    }
    // Zero means no VAT rate was found, which then drives the per-rate key lookup and item
    // creation.
    return BigDecimal.ZERO;

  }


	private Producto getIdProducto(ItemDTO itemDTO)
	{
		Long productId = itemDTO.getProductId();
    	
    	// Items without a product id fall back to barcode lookup in procesarDetalle.
    	if (productId == null)
    		return null;
		
    	Producto producto = findProducto(productId);
    	
    	return producto;
	}

	private String generarCodificacion(String puestoVenta,String separador,String nroComprobante)
	{
		// Numeric padding only widens: "12" and "345" with "-" give "0012-00000345", and longer
		// values are kept as they are.
		return new StringBuilder().append(String.format("%04d", Integer.parseInt(puestoVenta.trim()))).append(separador).
				append(String.format("%08d", Integer.parseInt(nroComprobante.trim()))).toString();
	}
	
	@Override
	protected boolean tieneTotalBruto() {
		// The hook values below fix this importer's behaviour: a gross total is reported, IIBB
		// perception is not split by province in the header, and gross subtotals are not taken
		// from the header.
		return true;
	}

	@Override
	protected boolean hayPercepcionIIBBporProvinciasHead()
	{
		return false;
	}
	
	@Override
	protected boolean tomarTotalBrutoDesdeHead()
	{
		return false;
	}

	@Override
	protected String getObservaciones() {
		return null;
	}

	@Override
	protected String getLetraComprobante() {
		// Reads back the letter stored by generarValoresFD.
		return this.fdDatosNodo.getLetraComprobante();
	}

	@Override
	protected String getNumeroComprobante() {
		// Centro de emision y numero con el formato 0000-00000000
		String nroComprobante = generarCodificacion(this.fdDatosNodo.getCentroEmision(),"-",this.fdDatosNodo.getNumeroComprobante());
		
		return nroComprobante;
	}

	@Override
	public Calendar getFechaAutorizacion() throws ParseException {
		// No authorisation date is provided by this importer; the value is always null.
		Calendar fecha = null;

		return fecha;
	}

	@Override
	protected String getDescripcion() {

		// The no-argument item getters return null here because item data is read from each
		// ItemDTO by the overloads above.
		return null;
	}

	@Override
	protected String getCodigoBarras() {
		return null;
	}

	@Override
	protected Producto getProducto() {
		return null;
	}

	public static void main(String[] args)
	{
		// Prints false three times: equalsIgnoreCase returns false for a different string and for
		// null, the behaviour esIVANacionalSinTasa depends on.
		String tipoImpuesto = "pepe";
		Boolean tipoIVA = "IVA".equalsIgnoreCase(tipoImpuesto);
        System.out.println(tipoIVA.toString());
        
        tipoIVA = "IVA".equalsIgnoreCase(null);
        System.out.println(tipoIVA.toString());
        
        tipoImpuesto = null;
        tipoIVA = "IVA".equalsIgnoreCase(tipoImpuesto);
        System.out.println(tipoIVA.toString());
		
	}
	
}

/*
 * Imports one supplier purchase invoice from a digital-invoice web service into a purchase-invoice
 * entry operation. generarValoresFD asks the user for point of sale, letter and number, stores
 * them in fdDatosNodo, fetches the invoice DTO and passes it to generarOperacionDto, which fills
 * header, concepts and items. Items are handled one at a time: the private procesarDetalle stores
 * the current ItemDTO in itemDTOProducto, and the description, barcode and id lookups read that
 * field, so they only make sense while an item is being processed. The invoice totals are kept in
 * totDto, which the IVA and perception getters scan by normalized type and description text. Items
 * whose product cannot be matched go to the invoice's error buffer instead of becoming invoice
 * lines.
 */
package com.brinovik.ftpos.plugin.compras.facturadigital;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.facturaDigital.FacturaDigitalDatosNodo;
import com.brinovik.ftpos.commons.facturaDigital.FacturaDigitalWsClient;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.json.dto.apipr.AdesfaInvoiceDTO;
import com.brinovik.ftpos.json.dto.apipr.DetailDTO;
import com.brinovik.ftpos.json.dto.apipr.HeaderDTO;
import com.brinovik.ftpos.json.dto.apipr.ItemDTO;
import com.brinovik.ftpos.json.dto.apipr.TaxDTO;
import com.brinovik.ftpos.json.dto.apipr.TotalDTO;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.plugin.compras.webservice.dialog.ComprobanteFDWebBrinovikDialog;
import com.brinovik.ftpos.valores.comprobante.modelo.FacturaCompra;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoBase;
import com.brinovik.ftweb.gestion.producto.modelo.TipoAlicuotaIva;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.ui.PlatformUI;
import org.springframework.util.StringUtils;

public class FacturaDigitalWebApi extends AbstractImportadorFacturaCompra {
	
	/**
	 * Carries the invoice key: generarValoresFD sets letter, emission center, number and a fixed
	 * type on it before the web service call, and getLetraComprobante and getNumeroComprobante
	 * read those values back later.
	 */
	FacturaDigitalDatosNodo fdDatosNodo;

    /**
     * DTO que contiene la información para agregar un producto
     */
	private ItemDTO itemDTOProducto;
	
	
	/**
     * DTO que contiene la información totalizadora de los comprobante
     */
    private TotalDTO totDto;
    

    public FacturaDigitalWebApi(ICoreManager coreManager, EntidadThin entidad, FacturaDigitalDatosNodo fdDatosNodo) {
        super(coreManager, entidad);
        // The object is kept by reference, so the key written into it later is also visible to the
        // caller that passed it in.
        this.fdDatosNodo = fdDatosNodo;
    }
    
	@Override
	public List<Operacion> generarValoresFD(ILocalSession localSession) {
		
		List<Operacion> operacionesFD = new ArrayList<Operacion>();
		
		//Mostrar dialogo
		ComprobanteFDWebBrinovikDialog dialogComprobante = new ComprobanteFDWebBrinovikDialog(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell());
		
		// Cancelling skips the service call and returns what operacionesCancel gives, not the list
		// built below.
		if (Dialog.CANCEL == dialogComprobante.open()) {
			return operacionesCancel();
		}
		// Point of sale and number are zero-padded to 4 and 8 digits, e.g. " 3 " becomes "0003"
		// and "123" becomes "00000123". A non-numeric entry makes parseInt throw here, before the
		// try block, so the logging handler below does not catch it.
		String puestoVenta = String.format("%04d", Integer.parseInt(dialogComprobante.getPuestoVenta().trim()));
		String letraComprobante = dialogComprobante.getFacturaLetra();
		String nroComprobante = String.format("%08d", Integer.parseInt(dialogComprobante.getNroComprobante().trim()));

		try {
			FacturaDigitalWsClient facDig = new FacturaDigitalWsClient(localSession);
			fdDatosNodo.setLetraComprobante(letraComprobante);
			fdDatosNodo.setCentroEmision(puestoVenta);
			fdDatosNodo.setNumeroComprobante(nroComprobante);
			fdDatosNodo.setTipoComprobante("FC");
			// The lookup uses the id of the session's node together with the key just stored in
			// fdDatosNodo.
			AdesfaInvoiceDTO adesfaInvoiceDTO = facDig.obtenerFacturaDigital(localSession.getNodoSesion().getId(),fdDatosNodo);
			// A missing response, invoice or header yields an empty list rather than an error.
			if (adesfaInvoiceDTO != null && adesfaInvoiceDTO.getInvoice() != null && adesfaInvoiceDTO.getInvoice().getHeader() != null) {
				final Operacion operacion = generarOperacionDto(adesfaInvoiceDTO);
				operacionesFD.add(operacion);
			}
		} catch (Throwable t) {
			// Any failure while fetching or converting, Errors included, is only logged; since the
			// operation is added only after it is fully built, the list returned is then empty.
			logger.error("Error al obtener el comprobante", t);
		}
		return operacionesFD;
	}
	
	/**
     * Obtener el producto por id o por codigo de barras, devuelve null si no se encuentra ninguno.
     */
    @Override
    protected Producto getProducto() {
        // Id del item
        final Long itemId = getItemId();
        // The item id is tried first; when it gives no product, the barcode lookup still runs.
        if (itemId != null) {
            Producto producto = findProducto(itemId);
            if (producto != null) {
                return producto;
            }
        }

        // Codigo de barras
        final String codigoBarras = getCodigoBarras();
        // An empty barcode ends the search with null; the description alone is never used to find
        // a product.
        if (!StringUtils.isEmpty(codigoBarras)) {
            // Obtener la descripcion del producto
            final String descripcion = getDescripcion();
            return getOrFindProducto(codigoBarras, descripcion);
        }

        return null;
    }
    
    @Override
    protected boolean tieneTotalBruto() {
        return true;
    }
    
    @Override
	protected boolean tomarTotalBrutoDesdeHead() {
		return false;
	}
    
    @Override
    protected String getLetraComprobante() {
        return fdDatosNodo.getLetraComprobante();
    }

    /**
     * Número de comprobante
     * 
     * @return Centro de emision y numero del comprobante, separados por guion
     */
    @Override
    protected String getNumeroComprobante() {
        // Both parts are padded again, so values already padded by generarValoresFD keep their
        // form: center "1" and number "123" give "0001-00000123".
        return generarCodificacion(fdDatosNodo.getCentroEmision(), "-", fdDatosNodo.getNumeroComprobante());
    }

    private String generarCodificacion(String codAlfa, String sep, String codigo) {
        StringBuilder resultado = new StringBuilder();
        codAlfa = String.format("%04d", Integer.parseInt(codAlfa.trim()));
        codigo = String.format("%08d", Integer.parseInt(codigo.trim()));
        resultado.append(codAlfa).append(sep).append(codigo);
        return resultado.toString();
    }
    
    /**
     * Se asegura de crear los items del comprobante
     */
    @Override
    protected ArrayList<BigDecimal> procesarDetalle(final Valor factura,
            ArrayList<BigDecimal> totalesGravNoGrav) {

        // getProducto, as overridden here, reads barcode and description from itemDTOProducto, so
        // that field must already hold the matching item; quantity, unit price and row total come
        // from inherited getters.
        final Producto producto = getProducto();
        final BigDecimal cantidad = getCantidad();

        if (producto != null) {
            final ItemValor itemFactura = coreManager.getValorManager().crearItemValor(factura, producto,
                    getAlicuotaIVA());
            itemFactura.setCantidad(cantidad);

            // Actualizar el precio de venta del producto si no tiene
            if (BigDecimalUtils.nullOrZero(producto.getPrecioVentaNodo())) {
                producto.setPrecioVentaNodo(getPrecioUnitario());
            }

            // When sumaAlicuota holds and the product has a VAT type, unit price and line amount
            // are each raised by their VAT, e.g. price 100 at rate 21 becomes 100 plus what
            // getMontoAlicuota returns for 21 and 100.
            if (sumaAlicuota() && producto.getNodoPorTipoAlicuotaIva() != null) {
                itemFactura.setPrecioUnitario(getPrecioUnitario().add(
                        getMontoAlicuota(producto.getNodoPorTipoAlicuotaIva().getAlicuota(), getPrecioUnitario())));
                itemFactura.setMonto(getTotalItem().add(
                        getMontoAlicuota(producto.getNodoPorTipoAlicuotaIva().getAlicuota(), getTotalItem())));
            } else {
                itemFactura.setPrecioUnitario(getPrecioUnitario());
                itemFactura.setMonto(getMontoLinea(getTotalItem(), getPrecioUnitario().multiply(cantidad)));
            }

            factura.addItemValor(itemFactura);

            // Totals take the stored line amount, so the VAT-raised amount is summed when that
            // branch ran.
            totalesGravNoGrav = sumatoriaGravNoGrav(totalesGravNoGrav, itemFactura.getMonto());
        } else {
            // An unmatched product still adds its row total, but produces no item; a line with
            // description, barcode and quantity goes to the error buffer, which is created on
            // first use.
            totalesGravNoGrav = sumatoriaGravNoGrav(totalesGravNoGrav, getTotalItem());
            if (factura.getErrores() == null) {
                factura.setErrores(new StringBuffer());
            }

            factura.getErrores()
                    .append(StringUtils.trimAllWhitespace(getDescripcion()))
                    .append(", Código: ").append(getCodigoBarras()).append(", Cantidad: ").append(cantidad.toString())
                    .append("\n");
        }
        return totalesGravNoGrav;
    }
    
	public Operacion generarOperacionDto(AdesfaInvoiceDTO facturaDTO) throws Exception {
        // The operation is created first and its comprobante cast to FacturaCompra, so
        // operacionIngresoFacturaDigital must yield a purchase invoice.
        final Operacion opIngFac = operacionIngresoFacturaDigital();
        final FacturaCompra factura = (FacturaCompra) opIngFac.getComprobante();
        // detalle de la factura
    	final DetailDTO detailDto = facturaDTO.getInvoice().getDetail();
    	final HeaderDTO headerDto = facturaDTO.getInvoice().getHeader();
    	final TotalDTO totalDto = facturaDTO.getInvoice().getTotal();
        
        // Stored before any other step; the overridden tax getters read it, and it stays set until
        // the next invoice replaces it.
        totDto = totalDto;
     
        //llena datos comprobantes
        setearDatosCabecera(factura, headerDto); 

        factura.setEntidad(entidad);
        // A fixed transmission type is applied to every invoice imported here.
        coreManager.getValorManager().setTipoTransmision(factura, 5L);

        // Crear todos los conceptos necesarios de una vez
        setearConceptos(factura);

        // Items are processed after concept creation; generarDetalle ends by passing per-rate
        // discount, gross and net sums to the inherited concept setters.
        generarDetalle(factura, detailDto, totalDto);
        
        return opIngFac;
	}
	
	private void generarDetalle(FacturaCompra factura, DetailDTO detailDto, TotalDTO totalDto) {
		// With no items, the per-rate setters are not called and the inherited DesdeFactura maps
		// are left as they were.
		if (detailDto == null || detailDto.getItems() == null || detailDto.getItems().isEmpty()) {
			return;
		}

        // Descuentos por items, agrupados por alicuota
        Map<TipoAlicuotaIva.Tipos, BigDecimal> descuentosPorAlicuota = new HashMap<TipoAlicuotaIva.Tipos, BigDecimal>(3);

        // Each map is keyed by the VAT type derived from the item's rate and accumulates amounts
        // across all accepted items.
        Map<TipoAlicuotaIva.Tipos, BigDecimal> totalesBrutosPorAlicuota = new HashMap<TipoAlicuotaIva.Tipos, BigDecimal>(3);
        Map<TipoAlicuotaIva.Tipos, BigDecimal> totalesNetosPorAlicuota = new HashMap<TipoAlicuotaIva.Tipos, BigDecimal>(3);
        
        for (final ItemDTO itemDTO : detailDto.getItems()) {
        	
        	// This call resolves to the private overload because the second argument is an
        	// ItemDTO; false means neither an id match nor a barcode, and such an item stays out
        	// of every per-rate sum.
        	if (procesarDetalle(factura, itemDTO, null)) {
        		// Items whose product was not found still count here, since the overload returns
        		// true for them too.
        		final BigDecimal alicuotaIVA = getAlicuotaIVA(itemDTO);
        		 // Sumo los descuentos del item
                descuentosPorAlicuota = getDescuentosPorAlicuota(descuentosPorAlicuota, itemDTO);
                
                final BigDecimal netoItem = itemDTO.getNet();
                // Sumo el neto del item
                if (!BigDecimalUtils.nullOrZero(netoItem)) {
                	// A rate for which valueOf yields null drops the amount from the sums, even
                	// though the item itself was handled.
                	TipoAlicuotaIva.Tipos tipo = TipoAlicuotaIva.Tipos.valueOf(alicuotaIVA);
                 	if(tipo != null) {
                 		BigDecimal monto = totalesNetosPorAlicuota.get(tipo);
                 		if (monto == null) {
                             monto = BigDecimal.ZERO;
                         }
                 		monto = monto.add(netoItem);
                 		totalesNetosPorAlicuota.put(tipo, monto);
                 	}
                }
                
                // Gross amounts follow the same pattern as nets, in their own map.
                final BigDecimal netoBruto = itemDTO.getGross();
                // Sumo el bruto del item
                if (!BigDecimalUtils.nullOrZero(netoBruto)) {
                	TipoAlicuotaIva.Tipos tipo = TipoAlicuotaIva.Tipos.valueOf(alicuotaIVA);
                 	if(tipo != null) {
                 		BigDecimal monto = totalesBrutosPorAlicuota.get(tipo);
                 		if (monto == null) {
                             monto = BigDecimal.ZERO;
                         }
                 		monto = monto.add(netoBruto);
                 		totalesBrutosPorAlicuota.put(tipo, monto);
                 	}
                }
        		
        	}
        }
        
        // The inherited maps are replaced with empty ones for every invoice with items, so amounts
        // from an earlier invoice do not carry into the setters below.
        totalesBrutosPorAlicuotaDesdeFactura = new HashMap<TipoAlicuotaIva.Tipos, BigDecimal>(3);
        totalesNetosPorAlicuotaDesdeFactura = new HashMap<TipoAlicuotaIva.Tipos, BigDecimal>(3);


        // Discounts, then gross, then net per-rate sums are handed to the base class setters.
        setearConceptosDescuentos(factura, descuentosPorAlicuota);
        setearConceptosTotalBruto(factura, totalesBrutosPorAlicuota);
        setearConceptosTotalNeto(factura, totalesNetosPorAlicuota);
		
	}
	
	 /**
     * Obtener alicuota de iva del detalle
     */
	private BigDecimal getAlicuotaIVA(ItemDTO itemDTO) {
		if (itemDTO.getTaxes() == null) {
			return BigDecimal.ZERO;
		}
		// Taxes are scanned in order and the first usable one wins: a tax with a rate counts only
		// if its type is exactly "IVA"; a tax without a rate is matched by description text. No
		// match gives zero.
		for (TaxDTO taxDTO : itemDTO.getTaxes()) {
			BigDecimal tasa = taxDTO.getRate();
			if (tasa != null) {
				if (!StringUtils.isEmpty(taxDTO.getType()) && taxDTO.getType().equals("IVA")) {
					return tasa;
				}
			} else {
				// The "21" test runs before the "10" one, so "IVA 21%" gives 21 and "IVA 10,5%"
				// gives 10.5; a rate-less tax matching neither is passed over.
				if(!StringUtils.isEmpty(taxDTO.getDescription()) && (taxDTO.getDescription().contains("IVA") && taxDTO.getDescription().contains("21"))) { 
					return new BigDecimal(21);
				} else if(!StringUtils.isEmpty(taxDTO.getDescription()) && (taxDTO.getDescription().contains("IVA") && taxDTO.getDescription().contains("10"))) {
					return new BigDecimal(10.5);
				}
				
			}
		}
		return BigDecimal.ZERO;
	}
	
	private Map<TipoAlicuotaIva.Tipos, BigDecimal> getDescuentosPorAlicuota(Map<TipoAlicuotaIva.Tipos, BigDecimal> descuentosPorAlicuota,
            final ItemDTO itemDTO) {
		// The rate is found again here with the same first-match rules used in generarDetalle.
		BigDecimal alicuotaIVA = getAlicuotaIVA(itemDTO);
		final BigDecimal descuentoItem = itemDTO.getDiscount();
		// Only non-null, non-zero discounts are added; the map is changed in place and also
		// returned.
		if (!BigDecimalUtils.nullOrZero(descuentoItem)) {
         	TipoAlicuotaIva.Tipos tipo = TipoAlicuotaIva.Tipos.valueOf(alicuotaIVA);
         	if(tipo != null) {
         		BigDecimal monto = descuentosPorAlicuota.get(tipo);
         		if (monto == null) {
                     monto = BigDecimal.ZERO;
                 }
         		monto = monto.add(descuentoItem);
         		descuentosPorAlicuota.put(tipo, monto);
         	}
        }
		return descuentosPorAlicuota;
	}

	 /**
     * Se asegura de crear los items del comprobante
     */
	private boolean procesarDetalle(FacturaCompra factura, ItemDTO itemDTO, ArrayList<BigDecimal> totalesGravNoGrav) {
		// The item goes into the shared field first, because getProductoxId, getCodigoBarras and
		// getDescripcion read it.
		itemDTOProducto = itemDTO;
		Producto producto = getProductoxId();
		
		if (producto == null) {
			//Obtener el codigo de barras del item
			final String codigoBarras = getCodigoBarras();
	        // Returning false here, with no error line, is the only way this method reports
	        // failure.
	        if (codigoBarras == null) {
	            return false;
	        }
	        // Obtener la descripcion del producto
	        final String descripcion = getDescripcion();
	        
	        producto = getOrFindProducto(codigoBarras, descripcion);
		}
		final BigDecimal cantidad = new BigDecimal(itemDTO.getUnits().intValue());
		
		 if (producto != null) {
	         // The VAT rate passed here comes from the inherited no-argument getAlicuotaIVA, not
	         // from this item's taxes.
	         final ItemValor itemFactura = coreManager.getValorManager().crearItemValor(factura, producto, getAlicuotaIVA());
	         itemFactura.setCantidad(cantidad);

	         // Actualizar el precio de venta del producto si no tiene
	         if (BigDecimalUtils.nullOrZero(producto.getPrecioVentaNodo())) {
	        	 producto.setPrecioVentaNodo(itemDTO.getUnitaryPvp());
	         }

	         // The VAT branch also needs a unit price; without one the plain branch runs.
	         if (sumaAlicuota() && producto.getNodoPorTipoAlicuotaIva() != null && itemDTO.getUnitaryPvp() != null) {
	        	 itemFactura.setPrecioUnitario(itemDTO.getUnitaryPvp().add(
	                    getMontoAlicuota(producto.getNodoPorTipoAlicuotaIva().getAlicuota(), itemDTO.getUnitaryPvp())));
	        	 // The line amount in this branch comes from the inherited getTotalItem, not from
	        	 // the item's own net.
	        	 itemFactura.setMonto(getTotalItem().add(
	                    getMontoAlicuota(producto.getNodoPorTipoAlicuotaIva().getAlicuota(), getTotalItem())));
	         } else {
	        	   itemFactura.setPrecioUnitario(itemDTO.getUnitaryPvp());
	        	   BigDecimal unitarioPorCantidad = BigDecimal.ZERO;
	        	   if(itemDTO.getUnitaryPvp() != null && cantidad != null) {
	        		   unitarioPorCantidad = itemDTO.getUnitaryPvp().multiply(cantidad);
	        	   }
	        	   // getMontoLinea receives the item's net and unit price times quantity, the
	        	   // latter zero when there is no unit price.
	        	   itemFactura.setMonto(getMontoLinea(itemDTO.getNet(), unitarioPorCantidad));
	         }

	         factura.addItemValor(itemFactura);

	      // Totales
	         totalesGravNoGrav = sumatoriaGravNoGrav(totalesGravNoGrav, itemFactura.getMonto());
	         
		 } else {
			totalesGravNoGrav = sumatoriaGravNoGrav(totalesGravNoGrav, itemDTO.getNet());
		    if (factura.getErrores() == null) {
	            factura.setErrores(new StringBuffer());
	         }
		    
		    String codigoBarras = getCodigoBarras();
		    codigoBarras = (codigoBarras == null) ? "" : codigoBarras;

		    // trimAllWhitespace removes every whitespace character, so "Aceite 1 L" is logged as
		    // "Aceite1L".
		    factura.getErrores().append(StringUtils.trimAllWhitespace(getDescripcion())).append(", Código: ").append(codigoBarras)
	                .append(", Cantidad: ").append(cantidad.toString()).append("\n");
		 }
		
		return true;
	}
	
	private Producto getProductoxId() {
		// Only the id path; the caller falls back to the barcode when this gives null.
		final Long itemId = itemDTOProducto.getItemId();
        if (itemId != null) {
            Producto producto = findProducto(itemId);
            if (producto != null) {
                return producto;
            }
        }
        return null;
    }

	@Override
	protected String getObservaciones() {
		return null;
	}

	@Override
	protected String getDescripcion() {
		String descripcion = itemDTOProducto.getDescription();
		// A null or empty description becomes empty text, otherwise it is trimmed.
		if (StringUtils.isEmpty(descripcion)) {
			return "";
		}
		return descripcion.trim();
	}

	@Override
	protected Long getProductId() {
		return null;
	}

	 /**
     * Código de barras
     */
	@Override
	protected String getCodigoBarras() {
		final String codigoBarras = itemDTOProducto.getBarCode();
		// An empty barcode is reported as null, which procesarDetalle treats as no barcode;
		// otherwise it passes through normalizarCodigoBarras.
		if (StringUtils.isEmpty(codigoBarras)) {
	         return null;
		}
		return normalizarCodigoBarras(codigoBarras);
	}

	@Override
	protected BigDecimal getPercepcionIva() {
		 // Needs totDto, so it is valid only after generarOperacionDto has stored the totals.
		 if(totDto.getTaxes() == null) {
		     return BigDecimal.ZERO;
		 }
		 BigDecimal percepcionIva = BigDecimal.ZERO;
		 for (TaxDTO taxDTO : totDto.getTaxes()) {
			// Descriptions are lowercased with spaces removed, so "Perc. I.V.A." and "PERC.I.V.A."
			// both match; the first match's amount is returned, zero if none.
			String percepcion = getTaxDto(taxDTO.getDescription());
			if(percepcion.contains("perc.i.v.a.")) {
				percepcionIva = taxDTO.getAmount();
				break;
			}
		 }
		 return percepcionIva;
	}

	private String getTaxDto(final String dato) {
		if (StringUtils.isEmpty(dato)) {
	         return "";
		}
		// Lowercases, trims and drops spaces, e.g. " I.V.A. 21 % " becomes "i.v.a.21%".
		return dato.toString().toLowerCase().trim().replace(" ", "");
	}
	
	private BigDecimal getIVAByRate(String porcentajeBuscado) {
		if(totDto.getTaxes() == null) {
		     return BigDecimal.ZERO;
		 }
		 
		for (TaxDTO taxDTO : totDto.getTaxes()) {
			String tipo = getTaxDto(taxDTO.getType());
			String descripcion = getTaxDto(taxDTO.getDescription());
			 // Only taxes typed "iva" count; the rate is looked for as a substring of what is left
			 // of the description, e.g. "I.V.A. 10,5%" leaves "10,5", which contains "10".
			 if ("iva".equalsIgnoreCase(tipo)) {
		         String porcentaje = descripcion.replace("i.v.a.", "").replace("%", "").trim();
		         // The first matching tax wins, so two entries for the same rate are not added
		         // together.
		         if(porcentaje.contains(porcentajeBuscado)) {
		        	 return taxDTO.getAmount();
		         }
			 }
		 }
		return BigDecimal.ZERO;
	}

	@Override
	protected BigDecimal getIVA21() {
		return getIVAByRate("21");
	}

	@Override
	protected BigDecimal getIVA105() {
		return getIVAByRate("10");
	}

	@Override
	protected boolean hayPercepcionIIBBporProvinciasHead() {
		if(totDto.getTaxes() == null) {
		     return false;
		}
		
		for (TaxDTO taxDTO : totDto.getTaxes()) {
			String tipo = getTaxDto(taxDTO.getType());
			String provincia = getTaxDto(taxDTO.getProvince());
			BigDecimal importe = taxDTO.getAmount();
			// Uses the same filter as setPercepcionIIBBporProvinciasHead, so true here means that
			// method has at least one tax to process.
			if ("ib".equals(tipo) && !provincia.isEmpty() && !BigDecimalUtils.nullOrZero(importe)) {	
				return true;
				}
			}
		return false;
		}
	
	@Override
	protected void setPercepcionIIBBporProvinciasHead(Valor factura) {
	
		if(totDto.getTaxes() == null) {
			return;
		}
		
		// Identity-based set shared by every tax in the loop, so a concept already given an amount
		// by an earlier tax is detected regardless of how ValorConcepto defines equals.
		final Set<ValorConcepto> conceptosYaAsignados = Collections.newSetFromMap(new IdentityHashMap<ValorConcepto, Boolean>());
		for (TaxDTO taxDTO : totDto.getTaxes()) {
			String tipo = getTaxDto(taxDTO.getType());
			String provincia = getTaxDto(taxDTO.getProvince());
			BigDecimal importe = taxDTO.getAmount();
			if ("ib".equals(tipo) && !provincia.isEmpty() && !BigDecimalUtils.nullOrZero(importe)) {
				// The province must be numeric text; anything else makes parseInt throw out of
				// this method. Codes of zero or less are skipped.
				int codigoProvincia = Integer.parseInt(provincia);
				if (codigoProvincia > 0) {
					// For jurisdictions accepted by NodoBase.isJurisdiccionBsAs, a description
					// with "3%" goes to the exempt perception and one with "2,5%" to the taxed
					// one, both bypassing the per-province assignment and the identity set; other
					// descriptions fall through.
					if (NodoBase.isJurisdiccionBsAs(codigoProvincia)) {
						if (taxDTO.getDescription() != null && taxDTO.getDescription().contains("3%")) {
							setPercepcionIIBBExento(factura, importe);
							continue;
						} else if (taxDTO.getDescription() != null && taxDTO.getDescription().contains("2,5%")) {
							setPercepcionIIBBGravado(factura, importe);
							continue;
						}
					}
					asignarPercepcionIIBB(factura, codigoProvincia, taxDTO, importe, conceptosYaAsignados);
				}
			
			}
		}
	}
	
	/**
	 * Asigna el importe de una percepción de IIBB de la jurisdicción indicada al
	 * concepto de percepción de esa provincia. Cuando una jurisdicción tiene más de
	 * un concepto, el resolver elige uno según la alícuota declarada. Con un único
	 * concepto, este se marca como bloqueado y solo recibe un importe en toda la
	 * factura: una segunda percepción que caiga en él se informa en el log en lugar
	 * de sobrescribir el importe de la primera.
	 */
	private void asignarPercepcionIIBB(Valor factura, int codigoProvincia, TaxDTO taxDTO,
			BigDecimal importe, Set<ValorConcepto> conceptosYaAsignados) {
		// Fewer than two matching concepts means the concept is looked up directly by province and
		// concept id.
		List<ValorConcepto> candidatos = percepcionesIIBBDeLaJurisdiccion(factura, codigoProvincia);
		if (candidatos.size() < 2) {
			ValorConcepto percepcionIIBB = factura.buscarValorConcepto(codigoProvincia,
					ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB);
			if (percepcionIIBB == null) {
				logger.warn("No se encontró un concepto para guardar la Percepción de IIBB de la jurisdicción "
						+ codigoProvincia);
				return;
			}
			// add returns false when this concept was already filled for this invoice, which
			// leaves the first amount in place.
			if (!conceptosYaAsignados.add(percepcionIIBB)) {
				logger.warn("La percepción de IIBB de la jurisdicción " + codigoProvincia
						+ " resolvió en " + percepcionIIBB.getSubTipoValorCpto().getDescripcion()
						+ ", que ya tiene un importe de esta factura. No se sobrescribe.");
				return;
			}
			percepcionIIBB.setMonto(importe);
			percepcionIIBB.setLock(true);
			return;
		}
		// The tax's own rate is preferred; otherwise the resolver reads a rate from the
		// description text.
		BigDecimal alicuota = (taxDTO.getRate() != null) ? taxDTO.getRate()
				: PercepcionIIBBConceptoResolver.alicuotaDeclarada(taxDTO.getDescription());
		ValorConcepto elegido = PercepcionIIBBConceptoResolver.resolver(candidatos, alicuota);
		if (elegido == null) {
			// Sin alícuota para desempatar: el primer concepto, previo aviso en el log.
			elegido = candidatos.get(0);
			logger.warn("La jurisdicción " + codigoProvincia + " tiene " + candidatos.size()
					+ " conceptos de percepción de IIBB y la alícuota de \""
					+ taxDTO.getDescription() + "\" no permite elegir uno. Se acumula en "
					+ elegido.getSubTipoValorCpto().getDescripcion());
		}
		// The same identity set is passed on, so multi-concept assignments are tracked together
		// with single-concept ones.
		PercepcionIIBBConceptoResolver.asignar(elegido, importe, conceptosYaAsignados);
	}

	private List<ValorConcepto> percepcionesIIBBDeLaJurisdiccion(Valor factura, int codigoProvincia) {
		// Collects the IIBB perception concepts whose subtype code equals the province; concepts
		// with a null code are never included.
		List<ValorConcepto> candidatos = new ArrayList<ValorConcepto>(2);
		for (ValorConcepto vc : factura.buscarValoresConcepto(
				Collections.singletonList(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB))) {
			Integer codigo = vc.getSubTipoValorCpto().getCodigo();
			if (codigo != null && codigo.intValue() == codigoProvincia) {
				candidatos.add(vc);
			}
		}
		return candidatos;
	}

	@Override
	public Calendar getFechaAutorizacion() throws ParseException {
		return null;
	}
	
}

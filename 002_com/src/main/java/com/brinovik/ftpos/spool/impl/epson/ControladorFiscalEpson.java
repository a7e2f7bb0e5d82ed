package com.brinovik.ftpos.spool.impl.epson;

import com.taliter.fiscal.device.FiscalDevice;
import com.taliter.fiscal.device.FiscalPacket;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.spool.fiscal.util.FiscalUtil;
import com.brinovik.ftpos.spool.impl.ControladorFiscalBase;
import com.brinovik.ftpos.spool.impl.ValidadorBase;
import com.brinovik.ftpos.spool.impl.daruma.EnumTipoRelatorio;
import com.brinovik.ftpos.spool.message.AbrirComprobante;
import com.brinovik.ftpos.spool.message.CierreFiscal;
import com.brinovik.ftpos.spool.message.FiscalResponse;
import com.brinovik.ftpos.spool.message.StatusResponse;
import com.brinovik.ftpos.spool.message.SubTotal;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

/**
 * Drives a fiscal printer through ejecutar, using command codes with positional string fields.
 * Amounts are sent as scaled integers, and each result is a boolean from getEstadoImpresoraFiscal.
 */
public abstract class ControladorFiscalEpson extends
		ControladorFiscalBase<ValidadorFiscalEpson> {
	
	/**
	 * Extra attempts reSetHeaderTrailer makes after a failed header/trailer write.
	 */
	private final int CANTIDAD_INTENTOS = 3;
	
	/**
	 * Current document letter and type, filled by obtenerComprobanteActual.
	 */
	private String letraDocumento;
	private String tipoDocumento;

	/**
	 * Marks the dispositivo as fiscal. Pattern "0" makes every scaled amount an integer string
	 * without separators, so 1234 gives "1234".
	 */
	public ControladorFiscalEpson(Dispositivo dispositivo) {		
		super(dispositivo, ValidadorFiscalEpson.class);
		dispositivo.setFiscal(true);
		numberFormatter.applyPattern("0");
	}

	/**
	 * @return Número de comando para ticket.
	 */
	@Override
	public int getDiscountCommandTicket() {
		// Ticket discounts use the same command as ticket items; the "R" qualifier tells them
		// apart.
		return 0x42;
	}

	/**
	 * @return Número de comando para factura.
	 */
	@Override
	public int getDiscountCommandFactura() {
		// Factura discounts use the same command as factura items; the "R" qualifier tells them
		// apart.
		return 0x62;
	}

	/**
	 * Abrir ticket de venta.
	 */
	@Override
	public boolean abrirTicket(AbrirComprobante ac) {
		boolean retval = false;
    	
    	// Abrir el dispositivo fiscal.
    	try {
	    	// Opens the device if needed and leaves it open. Any exception is logged and gives
	    	// false.
	    	if (!isAbierto())
	    		abrir();

	    	// Fabricar ticket.
	    	if (isAbierto()) {
	    		FiscalPacket response = ejecutar (0x40, ac.getPreparaDNFHFar());	// Incluir DNFH Farmacia?
	    		
		        // Validar estado del dispositivo fiscal.
		        if (response != null ){
		        	retval = super.getEstadoImpresoraFiscal (response);
		        }
		        
		        if (!retval && response.getSize() > 3) {
		        	ac.setMensajeErrorImpresion (response.getString (3));
		        	// A ticket opening sends a single field, so only an error on field 1 gets a
		        	// name appended.
		        	String[] campos = {"Preparar DNFHFar?"};		        	
		        	ac.setMsjAperturaComprobante (campos);
		        	completarMsjErrorAperturaComprobante (ac);
		        }		        
	    	}    	        
    		
    	} catch (Exception e) {
    		logger.error (e.getMessage (), e);
    	}

        return retval;
	}

	/**
	 * Abrir factura de venta.
	 */
	@Override
	public boolean abrirFactura(AbrirComprobante ac, int copias) {
    	boolean retval = false;

    	String nodoIva = "I";
    	// Nodo IVA code: 4 maps to "E", 5 to "M", and any other value to "I".
    	if (ac.getNodoIVA() == 4)
    		nodoIva = "E";
    	else if (ac.getNodoIVA() == 5)
    		nodoIva = "M";
    	
    	String responsabilidadIva = ac.getResponsabilidadIVA ();
    	// getResponsabilidadIVA must not return null here. "C" is sent as "F"; every other code
    	// passes through unchanged.
    	if (responsabilidadIva.equalsIgnoreCase ("C"))
    		responsabilidadIva = "F";		// CONSUMIDOR_FINAL = F
    	
    	String razonSocial = obtenerRazonSocial (ac);
    	
    	String razonSocialLinea2 = ac.getRazonSocialLinea2 ();
    	// When obtenerRazonSocial fell back to line 2, or both lines match ignoring case, the
    	// second line is dropped so the name is not printed twice.
    	if (razonSocial.equalsIgnoreCase (razonSocialLinea2))
    		razonSocialLinea2 = null;
    	
	    // One more than copias is sent, so copias 1 gives "2".
	    Integer canCopias = new Integer (copias + 1);
	    
        // Run command.
        FiscalPacket response = ejecutar (0x60, 
        		"T",												// Tipo de Documento Fiscal: Ticket/Factura
        		fixStringVacio (ac.getTipoSalida ()),			// Tipo de Salida	
        		fixStringVacio (ac.getLetraDocumento ()), 		// Letra del Documento
        		canCopias.toString (),							// Cantidad de Copias
        		fixStringVacio (ac.getTipoFormulario ()),		// Tipo de Formulario
        		"17",											// Caracteres Por Pulgada
        		fixStringVacio (nodoIva),         				// Nodo de IVA
        		fixStringVacio (responsabilidadIva), 			// Responsabilidad de IVA
        		fixStringVacio (razonSocial), 					// Razón Social (Primera Línea)
        		fixStringVacio (razonSocialLinea2),		 		// Razón Social (Segunda Línea)
        		fixStringVacio (ac.getTipoDocumento ()),		// Tipo del Documento del Cliente	
        		fixStringVacio (ac.getNroCUIT ()),            	// Número del Documento/CUIT del Cliente
        		fixStringVacio (ac.getBienesUso ()),			// Flag de Bienes de Uso
            	fixStringVacio (ac.getDomicilio ()),          	// Domicilio (Primera Línea)
            	fixStringVacio (ac.getDomicilioLinea2 ()),    	// Domicilio (Segunda Línea)
            	fixStringVacio (ac.getDomicilioLinea3 ()),    	// Domicilio (Terceira Línea)
        		fixStringVacio (ac.getNumeroRemito ()), 		// Número del Remito (Primera Línea)
        		fixStringVacio (ac.getNumeroRemitoLinea2 ()), 	// Número del Remito (Segunda Línea)
        		fixStringVacio (ac.getPreparaDNFHFar ()));		// Incluir DNFH Farmacia?

        // Validar estado del dispositivo fiscal.
        if (response != null ){
        	retval = super.getEstadoImpresoraFiscal (response);
        }
        
        if (!retval && response != null && response.getSize() > 3) {
        	ac.setMensajeErrorImpresion (response.getString (3));        	
        	// These names must stay in the same order as the arguments of the command above,
        	// because completarMsjErrorAperturaComprobante picks a name by the field number the
        	// printer reports.
        	String[] campos = {"Tipo de Documento Fiscal", 		// Tipo de Documento Fiscal: Ticket o Factura
				        			             "Tipo de Salida", 				// Tipo de Salida
				        			             "Letra de Documento", 			// Letra del Documento
				        			             "Cantidad de copias", 			// Cantidad de Copias
				        			             "Tipo de Formulario", 			// Tipo de Formulario
				        			             "Caracteres por pulgada", 		// Caracteres Por Pulgada
				        			             "Resp.IVA del Vendedor", 			// Nodo de IVA
					        		             "Resp.IVA del Cliente", 			// Responsabilidad de IVA
					        		             "Raz\u00f3n Social",			// Razón Social (Primera Línea)
					        		             "Raz\u00f3n Social l\u00ednea 2",			// Razón Social (Segunda Línea)
					        		             "Tipo de Documento",			// Tipo del Documento
					        		             "N\u00famero Doc./CUIT",			// Número del Documento/CUIT del Cliente
					        		             "Venta Bienes de Uso?", 				// Flag de Bienes de Uso 
					        		             "Domicilio", 			// Domicilio (Primera Línea)
					        		             "Domicilio l\u00ednea 2", 			// Domicilio (Segunda Línea)
					        		             "Domicilio l\u00ednea 3", 			// Domicilio (Tercera Línea)
					        		             "N\u00famero de Remito", 			// Número del Remito (Primera Línea)
					        		             "N\u00famero de Remito l\u00ednea 2", 			// Número del Remito (Segunda Línea)
					        		             "Preparar DNFHFar?"};			// Incluir DNFH Farmacia?
        	ac.setMsjAperturaComprobante (campos);
        	completarMsjErrorAperturaComprobante (ac);
        }

        return retval;
	}
    
	/**
	 * Obtener razon social
	 */
	private String obtenerRazonSocial(AbrirComprobante ac) {
		// Razon Social
        String razonSocial = "";
        // Prefers line 1 and falls back to line 2. Returns "" when both are blank, never null.
        if(StringUtils.isNotBlank(ac.getRazonSocial())){
        	razonSocial = ac.getRazonSocial();
        } else if(StringUtils.isNotBlank(ac.getRazonSocialLinea2())){
        	razonSocial = ac.getRazonSocialLinea2();
        }
		return razonSocial;
	}

	/**
	 * Abrir nota de débito.
	 */
    @Override
    public boolean abrirNotaDebito(AbrirComprobante ac, int copias) {
        return false;
    }
    
	/**
	 * Abrir nota de crédito.
	 */
    @Override
    public boolean abrirNotaCredito(AbrirComprobante ac, int copias) {
    	boolean retval = false;

    	String nodoIva = "I";
    	if (ac.getNodoIVA() == 4)
    		nodoIva = "E";
    	else if (ac.getNodoIVA() == 5)
    		nodoIva = "M";
    	
    	String responsabilidadIva = ac.getResponsabilidadIVA ();
    	if (responsabilidadIva.equalsIgnoreCase ("C"))
    		responsabilidadIva = "F";		// CONSUMIDOR_FINAL = F
    	
    	String razonSocial = obtenerRazonSocial (ac);
    	
	    // Same copy rule as abrirFactura. A credit note differs in sending type "M", "10"
	    // characters per inch, and the internal code as the second name line; that line is never
	    // deduplicated.
	    Integer canCopias = new Integer (copias + 1);
	    
        // Run command.
        FiscalPacket response = ejecutar (0x60, 
        		"M",											// Tipo de Documento Fiscal: Nota de Crédito
        		fixStringVacio (ac.getTipoSalida ()),			// Tipo de Salida	
        		fixStringVacio (ac.getLetraDocumento ()), 		// Letra del Documento
        		canCopias.toString (),							// Cantidad de Copias
        		fixStringVacio (ac.getTipoFormulario ()),		// Tipo de Formulario
        		"10",											// Caracteres Por Pulgada
        		fixStringVacio (nodoIva),         							// Nodo de IVA
        		fixStringVacio (responsabilidadIva), 						// Responsabilidad de IVA
        		fixStringVacio (razonSocial), 								// Razón Social (Primera Línea)
        		fixStringVacio (ac.getCodigoInterno ()),			 		// Razón Social (Segunda Línea)
        		fixStringVacio (ac.getTipoDocumento ()),					// Tipo del Documento del Cliente	
        		fixStringVacio (ac.getNroCUIT ()),            				// Número del Documento/CUIT del Cliente
        		fixStringVacio (ac.getBienesUso ()),						// Flag de Bienes de Uso
        		fixStringVacio (ac.getDomicilio ()),          				// Domicilio (Primera Línea)
        		fixStringVacio (ac.getDomicilioLinea2 ()),    				// Domicilio (Segunda Línea)
        		fixStringVacio (ac.getDomicilioLinea3 ()),    				// Domicilio (Terceira Línea)
        		fixStringVacio (ac.getNumeroRemito ()), 					// Número del Remito (Primera Línea)
        		fixStringVacio (ac.getNumeroRemitoLinea2 ()), 				// Número del Remito (Segunda Línea)
        		fixStringVacio (ac.getPreparaDNFHFar ()));					// Incluir DNFH Farmacia?

        // Validar estado del dispositivo fiscal.
        if (response != null ){
        	retval = super.getEstadoImpresoraFiscal (response);
        }
        
        if (!retval && response != null && response.getSize() > 3) {
        	ac.setMensajeErrorImpresion (response.getString (3));        	
        	// Keep this list in step with the argument order of the command above, for the same
        	// reason as in abrirFactura.
        	String[] campos = {"Tipo de Documento Fiscal", 		// Tipo de Documento Fiscal: Ticket o Factura
				        			             "Tipo de Salida", 				// Tipo de Salida
				        			             "Letra de Documento", 			// Letra del Documento
				        			             "Cantidad de copias", 			// Cantidad de Copias
				        			             "Tipo de Formulario", 			// Tipo de Formulario
				        			             "Caracteres por pulgada", 		// Caracteres Por Pulgada
				        			             "Resp.IVA del Vendedor", 			// Nodo de IVA
					        		             "Resp.IVA del Cliente", 			// Responsabilidad de IVA
					        		             "Raz\u00f3n Social",			// Razón Social (Primera Línea)
					        		             "Raz\u00f3n Social l\u00ednea 2",			// Razón Social (Segunda Línea)
					        		             "Tipo de Documento",			// Tipo del Documento
					        		             "N\u00famero Doc./CUIT",			// Número del Documento/CUIT del Cliente
					        		             "Venta Bienes de Uso?", 				// Flag de Bienes de Uso 
					        		             "Domicilio", 			// Domicilio (Primera Línea)
					        		             "Domicilio l\u00ednea 2", 			// Domicilio (Segunda Línea)
					        		             "Domicilio l\u00ednea 3", 			// Domicilio (Tercera Línea)
					        		             "N\u00famero de Remito", 			// Número del Remito (Primera Línea)
					        		             "N\u00famero de Remito l\u00ednea 2", 			// Número del Remito (Segunda Línea)
					        		             "Preparar DNFHFar?"};			// Incluir DNFH Farmacia?
        	ac.setMsjAperturaComprobante (campos);
        	completarMsjErrorAperturaComprobante (ac);
        }

        return retval;
    }

	/**
	 * Abrir comprobante de no fiscal no homologado.
	 */
	@Override
	public boolean abrirNoFiscalNoHomologado() {
		boolean retval = false;
		boolean bOpen = isAbierto ();
		
		// Abrir el dispositivo fiscal.
		if (!bOpen)
			bOpen = abrir ();
    	
        if (bOpen) {
        	FiscalPacket response = ejecutar (0x48);
        
            // Validar estado del dispositivo fiscal.
            if (response != null )
            	retval = super.getEstadoImpresoraFiscal (response);
        }

        return retval;
	}

	/**
	 * Item en un ticket.
	 */
	@Override
    public boolean imprimirItemTicket (String descripcion, BigDecimal cantidad, BigDecimal precioUnitario, 
    								   BigDecimal alicuotaIva) {
		return imprimirItemTicket(descripcion, cantidad, precioUnitario, alicuotaIva, "M");
	}
	
	/**
	 * calificadorItem: String - "M" ingresa el artículo, "m" anula un artículo ingresado previamente
     *							 en el comprobante.
	 */
	private boolean imprimirItemTicket (String descripcion, BigDecimal cantidad, BigDecimal precioUnitario,
			 						    BigDecimal alicuotaIva, String calificadorItem) {
		// Ticket amounts are sent as integers: quantity in thousandths, price and VAT rate in
		// hundredths. For example, 2.5 units at 12.34 with 21 % VAT become "2500", "1234" and
		// "2100".
		boolean retval = false;
        
		// El Controlador va a pasar la Descr con el formato correspondiente.
		// Se agrega este método para que tengan la maniobra qd salen del controlador.
		if (descripcion.length () > getCantidadCaracteresItemFiscal40 ()) {
			descripcion = descripcion.substring (0, 20);
		}
		
               
        // Run command.
        FiscalPacket response = ejecutar (0x42, 
        		fixStringIF (descripcion), 
        		numberFormatter.format (cantidad.multiply (new BigDecimal (1000))),
        		numberFormatter.format (precioUnitario.multiply (new BigDecimal (100))),
        		numberFormatter.format (alicuotaIva.multiply (new BigDecimal (100))),
        		calificadorItem,
        		"1",							// indica ajuste de stock, no modificable.
        		"00000000",
        		"00000000");

        // Validar estado del dispositivo fiscal.
        if (response != null ){
        	retval = super.getEstadoImpresoraFiscal (response);
        }
        
        return retval;
        
	}
	
	
	/**
	 * Imprime el item de una factura
	 */
    @Override
    public boolean imprimirItemFactura (String descripcion, BigDecimal cantidad, BigDecimal precioUnitario, 
            BigDecimal alicuotaIva, Valor cmp) {
    	String letraComprobante = cmp.getLetraFactura();
    	return imprimirItemFactura (descripcion, cantidad, precioUnitario, alicuotaIva, letraComprobante);		
	}
	
	/**
	 * Imprime el item de una factura.
	 */
	@Override
	public boolean imprimirItemFactura (String descripcion, BigDecimal cantidad, BigDecimal precioUnitario,
			 						    BigDecimal alicuotaIva, String letraComprobante) {
		
		// Factura items use different scales from tickets: quantity in hundredths, price in
		// thousandths. So 2 units at 12.34 become "200" and "12340". At a unit price of 100000 or
		// more, the quantity is sent before the price; below that the price goes first. Keep both
		// branches in step when changing the fields.
		boolean retval = false;
        FiscalPacket response = null;
		
        // Run command.
		if(precioUnitario.compareTo(new BigDecimal(100000)) >= 0){
	        response = ejecutar (0x62, 
	        		fixStringIF (descripcion),
	        		numberFormatter.format (cantidad.multiply (new BigDecimal (100))),				// Cantidad
	        		numberFormatter.format (precioUnitario.multiply (new BigDecimal (1000))),			// Precio unitario
	        		numberFormatter.format (alicuotaIva.multiply (new BigDecimal (100))),			// Alicuota
	        		"M",
	        		"1",
	        		"00000000",
	        		fixStringVacio (null),
	        		fixStringVacio (null),
	        		fixStringVacio (null),
	        		"00",
	        		"00000000");
		}else{
	        response = ejecutar (0x62, 
	        		fixStringIF (descripcion),
	        		numberFormatter.format (precioUnitario.multiply (new BigDecimal (1000))),			// Precio unitario
	        		numberFormatter.format (cantidad.multiply (new BigDecimal (100))),				// Cantidad
	        		numberFormatter.format (alicuotaIva.multiply (new BigDecimal (100))),			// Alicuota
	        		"M",
	        		"1",
	        		"00000000",
	        		fixStringVacio (null),
	        		fixStringVacio (null),
	        		fixStringVacio (null),
	        		"00",
	        		"00000000");
		}

        // Validar estado del dispositivo fiscal.
        if (response != null ){
        	retval = super.getEstadoImpresoraFiscal (response);
        }
        
        return retval;        
	}

	/**
	 * Texto no fiscal en una factura/nota de débito/nota de crédito.
	 */
	@Override
	public boolean imprimirTextoFiscalFactura (String texto, String lineaExtra1, String lineaExtra2, String lineaExtra3) {
				
		// A blank texto sends nothing and returns false, which also stops the Vector overload.
		if (StringUtils.isBlank (texto))
			// Si no existe texto a imprimir devuelve false.
			return false;
		
		// The last non-blank line becomes the description field, and the earlier lines move into
		// the extra fields in their original order. For example, ("A", "B", "", "") is sent with
		// description "B" and extra line 1 "A". With no extra lines, texto goes to extra line 1
		// and a dashed line becomes the description.
		if (StringUtils.isNotBlank (lineaExtra3)) {
			String temp	= lineaExtra3;
			lineaExtra3 = lineaExtra2;
			lineaExtra2 = lineaExtra1;
			lineaExtra1 = texto;
			texto 		= temp;
		} else if (StringUtils.isNotBlank (lineaExtra2)) {
			String temp	= lineaExtra2;
			lineaExtra2 = lineaExtra1;
			lineaExtra1 = texto;
			texto		= temp;
		} else if (StringUtils.isNotBlank (lineaExtra1)) {
			String temp	= lineaExtra1;
			lineaExtra1 = texto;
			texto		= temp;
		} else if (StringUtils.isBlank (lineaExtra1)) {
			lineaExtra1 = texto;
			texto 		= "----------------";
		}			
		
		// Extra line 1 is never sent blank; two spaces take its place. Blank lines 2 and 3 become
		// null before fixStringVacio.
		lineaExtra1 = StringUtils.isBlank (lineaExtra1) ? "  " : lineaExtra1;
		lineaExtra2 = StringUtils.isBlank (lineaExtra2) ? null : lineaExtra2;
		lineaExtra3 = StringUtils.isBlank (lineaExtra3) ? null : lineaExtra3;
		
		
		boolean retval = false;

		FiscalPacket response = ejecutar (0x62, 
        		fixStringIF (texto),
        		numberFormatter.format (1000),		// Cantidad
        		numberFormatter.format (0),			// Precio
        		numberFormatter.format (0),			// %Iva
        		"M",
        		"1",
        		"00000000",
        		fixStringVacio (lineaExtra1),
        		fixStringVacio (lineaExtra2),
        		fixStringVacio (lineaExtra3),
        		"00",
        		"00000000");		

        // Validar estado del dispositivo fiscal.
        if (response != null ){
        	retval = super.getEstadoImpresoraFiscal (response);
        }
        
        return retval;

	}	
	
	/**
	 * Texto no fiscal en una factura/nota de débito/nota de crédito.
	 */
	@Override
	public boolean imprimirTextoFiscalFactura (Vector<String> textos) {

		// Consumes the list four entries at a time: texto plus up to three extra lines. For
		// example, 6 entries give two calls, the second with entries 4 and 5 and two empty lines.
		// The first failing call stops the loop and returns false. An empty list returns true.
		for (int i = 0; i < textos.size(); i += 4) {
			
			String texto 		= textos.size() >= (i + 1) ? textos.get (i) : "";
			String lineaExtra1 	= textos.size() >= (i + 2) ? textos.get (i + 1) : "";
			String lineaExtra2 	= textos.size() >= (i + 3) ? textos.get (i + 2) : "";
			String lineaExtra3 	= textos.size() >= (i + 4) ? textos.get (i + 3) : "";
				
			// Null entries in positions 2 and 3 become "". A null texto makes the call return
			// false.
			lineaExtra2 = lineaExtra2 == null ? "" : lineaExtra2;
			lineaExtra3 = lineaExtra3 == null ? "" : lineaExtra3;			
			
			if (!imprimirTextoFiscalFactura (texto, lineaExtra1, lineaExtra2, lineaExtra3))
				return false;
		}

		return true;

	}	
		
	/**
	 * Item en una nota de crédito.
	 */
    @Override
    public boolean imprimirItemNotaCredito (String descripcion, BigDecimal cantidad, BigDecimal precioUnitario,
            BigDecimal alicuotaIva, String letraComprobante) {
        return imprimirItemFactura (descripcion, cantidad, precioUnitario, alicuotaIva, letraComprobante);
    }    
    
    /**
     * Item de descuento en un ticket.
     */
    @Override
	public int imprimirItemDescuentoTicket (String descripcion, BigDecimal monto, BigDecimal alicuotaIva) {
    	// Return codes are 999990999 for success and -9990444 for failure, as
    	// imprimirItemDescuentoNotaCredito compares them. A positive amount is a discount. A
    	// negative amount is a surcharge, printed as a normal item of quantity 1 for the absolute
    	// amount. Zero sends nothing and fails.
    	if (monto.compareTo (BigDecimal.ZERO) > 0)
    		return imprimirItemDescuentoTicketEpson (descripcion, monto, alicuotaIva) ? 999990999: -9990444;
    	else if (monto.compareTo (BigDecimal.ZERO) < 0) {
    		descripcion = getTextoRecargoGral (descripcion);
    		return imprimirItemTicket (descripcion, BigDecimal.ONE, monto.abs (), alicuotaIva) ? 999990999: -9990444;
    	}
    	
    	return -9990444;
	}    
    
	/**
	 * Quantity "1000" is one unit at the ticket's thousandths scale. The amount goes in hundredths
	 * times getDiscountSign(), so 5.00 becomes 500 times the sign.
	 */
	private boolean imprimirItemDescuentoTicketEpson (String descripcion, BigDecimal monto, BigDecimal alicuotaIva) {
		boolean retval = false;
		
		if (monto.compareTo (BigDecimal.ZERO) < 0)
    		descripcion = getTextoRecargoGral (descripcion);		
      
              
        // Run command.
		FiscalPacket response = ejecutar (getDiscountCommandTicket (), 
				getDiscountPrefix () + fixStringIF (descripcion),
        		"1000",
        		numberFormatter.format (monto.multiply (new BigDecimal (100)).multiply (getDiscountSign ())),
        		numberFormatter.format (alicuotaIva.multiply (new BigDecimal (100))),
        		"R",		// R = Corresponde ingresar un Descuento
        		"1",		// indica ajuste de stock, no modificable.
        		"00000000",
        		"00000000");
        
        // Validar estado del dispositivo fiscal.
        if (response != null ){
        	retval = super.getEstadoImpresoraFiscal (response);
        }
        
        return retval;

	}

	
	
	@Override
	public int imprimirItemDescuentoTicket (String descripcion, BigDecimal monto) {
		return 99990123;
	}    
    
	/**
	 * Item de descuento en una factura.
	 */
    @Override
	public int imprimirItemDescuentoFactura (String descripcion, BigDecimal monto, BigDecimal alicuotaIva) {
    	// Same sign rules and return codes as imprimirItemDescuentoTicket. The surcharge goes
    	// through imprimirItemFactura with an empty letter.
    	if (monto.compareTo (BigDecimal.ZERO) > 0)
    		return imprimirItemDescuentoFacturaEpson (descripcion, monto, alicuotaIva);
    	else if (monto.compareTo (BigDecimal.ZERO) < 0) {
    		descripcion = getTextoRecargoGral (descripcion);
    		return imprimirItemFactura (descripcion, BigDecimal.ONE, monto.abs (), alicuotaIva, "") ? 999990999: -9990444;
    	}
    	
    	return -9990444;
	}    
    
	private int imprimirItemDescuentoFacturaEpson (String descripcion, BigDecimal monto, BigDecimal alicuotaIva) {
		// Stays at the failure code when the command gives no response.
		int retval = -9990444;
        
        // Run command.
		FiscalPacket response = ejecutar (getDiscountCommandFactura (), 		
                getDiscountPrefix () + fixStringIF (descripcion),
        		"1000",
        		numberFormatter.format (monto.multiply (new BigDecimal (100)).multiply (getDiscountSign ())),
        		numberFormatter.format (alicuotaIva.multiply (new BigDecimal (100))),
        		"R",		// R = Corresponde ingresar un Descuento
        		"1",		// indica ajuste de stock, no modificable.
        		"00000000",
        		"",
        		"",
        		"",
        		"00",
        		"00000000");

        // Validar estado del dispositivo fiscal.
        if (response != null ){
        	retval = super.getEstadoImpresoraFiscal (response) ? 999990999 : -9990444;
        }
        
        return retval;

	}
	
	@Override
	public int imprimirItemDescuentoFactura (String descripcion, BigDecimal monto) {
		return 99990123;
	}    
    
	/**
	 * Item de descuento en una nota de crédito.
	 */
	@Override
    public boolean imprimirItemDescuentoNotaCredito (String descripcion, BigDecimal monto, BigDecimal alicuotaIva) {
        // Maps the discount code back to a boolean; only 999990999 counts as success.
        if (imprimirItemDescuentoFactura (descripcion, monto, alicuotaIva) == 999990999)
        	return true;
        else
        	return false;
    }    

	@Override
	public boolean imprimirItemDescuentoNotaCredito (String descripcion, BigDecimal monto) {
		return false;
	}
	
    
	/**
	 * Forma de pago en un ticket. 
	 */
	@Override
	public boolean imprimirFormaDePagoTicket (String descripcion, BigDecimal monto, Integer codigo) {
		// The amount is sent in hundredths and truncated by intValue, so 10.555 becomes "1055".
		// Amounts above about 21 million do not fit an int.
		boolean retval = false;
		
		// A zero amount sends nothing and counts as success.
		if (BigDecimalUtils.nonZero (monto)) {
			if (descripcion.length () > getCantidadCaracteresFormaPago ())
				descripcion = descripcion.substring (0, getCantidadCaracteresFormaPago ());
			
	        // Run command.
	        FiscalPacket response = ejecutar (0x44, 
	        		fixStringIF (descripcion),				// Descripción de la forma de pago
	        		(new Integer(monto.multiply (BigDecimalUtils.BD_100).intValue())).toString (),					// Monto del pago
	        		"T");									// T = Cierre total del comprobante
	        
	        if (response != null )
	        	retval = super.getEstadoImpresoraFiscal (response);
		} else {
			retval = true;
		}
        
        return retval;
	}

	
	/**
	 * Forma de pago en una factura/nota de débito/nota de crédito. 
	 */
	@Override
	public boolean imprimirFormaDePagoFactura (String descripcion, BigDecimal monto, Integer codigo) {
		// Unlike the ticket version, a zero amount is still sent. The same hundredths truncation
		// applies.
		boolean retval = false;
		
		if (descripcion.length () > getCantidadCaracteresFormaPago ())
			descripcion = descripcion.substring (0, getCantidadCaracteresFormaPago ());
		
        // Run command.
        FiscalPacket response = ejecutar (0x64, 
        		fixStringIF (descripcion),					// Descripción de la forma de pago
        		(new Integer(monto.multiply (BigDecimalUtils.BD_100).intValue())).toString (),						// Monto del pago
        		"T");										// T = Cierre total del comprobante
        
        if (response != null )
        	retval = super.getEstadoImpresoraFiscal (response);
        
        return retval;
	}
	

	@Override
	public boolean imprimirFormaDePagoNotaCredito (String descripcion, BigDecimal monto, Integer codigo) {
		return imprimirFormaDePagoFactura (descripcion, monto, codigo);
	}
	

	/**
	 * Cerrar ticket de venta.
	 */
	@Override
	public String cerrarTicket (BigDecimal totalPagos) {
		// Returns field 3 as the receipt number only when the response has more than three fields
		// and the status is valid; otherwise returns null.
		String nroComprobante = null;
		
        // Run command.
		FiscalPacket response = ejecutar (0x45, "T");
        
        // Validar estado del dispositivo fiscal.
        if (response != null && response.getSize () > 3) {
        	if (super.getEstadoImpresoraFiscal (response))
        		nroComprobante = response.getString (3);
        }
        
        return nroComprobante;

	}

	/**
	 * Cerrar factura de venta.
	 */
	@Override
	public String cerrarFactura (String letraDocumento, int copias, BigDecimal totalPagos)
	{
		// Any letter other than "A", including null, closes as "B". The number rule is the same as
		// in cerrarTicket.
		String nroComprobante = null;
		
        // Run command.
        FiscalPacket response = ejecutar (0x65, "T", "A".equalsIgnoreCase (letraDocumento) ? "A" : "B");
        
        // Validar estado del dispositivo fiscal.
        if (response != null && response.getSize () > 3) {
        	if (super.getEstadoImpresoraFiscal (response))
        		nroComprobante = response.getString (3);
        }
        
        return nroComprobante;
	}

	/**
	 * Cerrar nota de crédito.
	 */
	@Override
	public String cerrarNotaCredito (String letraDocumento, int copias, BigDecimal totalPagos)
	{
		// Same as cerrarFactura, but with document type "M".
		String nroComprobante = null;
		
        // Run command.
        FiscalPacket response = ejecutar (0x65, "M", "A".equalsIgnoreCase (letraDocumento) ? "A" : "B");
        
        // Validar estado del dispositivo fiscal.
        if (response != null && response.getSize () > 3) {
        	if (super.getEstadoImpresoraFiscal (response))
        		nroComprobante = response.getString (3);
        }
        
        return nroComprobante;
	}

	/**
	 * Cerrar comprobante no fiscal no homologado.
	 */
	@Override
	public String cerrarNoFiscalNoHomologado()
	{
		String nroComprobante = null;

        // Run command.
        FiscalPacket response = ejecutar (0x4A, "T");
        
        // Validar estado del dispositivo fiscal.
        if (response != null){
        	if (super.getEstadoImpresoraFiscal (response)){
                // With a valid status but no number field, "1" is returned so callers can still
                // tell success from null.
                nroComprobante = "1";
                if (response.getSize() > 3){
                	nroComprobante = response.getString (3);
                }
            }
        }
        
        return nroComprobante;
	}

	/**
	 * Subtotalizar ticket de venta.
	 */
	@Override
	public SubTotal subTotalizarTicket () {
		// Only fields present in the response are read. Amounts arrive in hundredths and are
		// divided by 100, so 12345 becomes 123.45. The item count in field 4 is used as is.
		// Returns null on a bad status.
		SubTotal subTotal = null;
		
        // Run command.
		FiscalPacket response = ejecutar (0x43, "N", "A");
        
        // Validar estado del dispositivo fiscal.
        if (response != null && 
        	super.getEstadoImpresoraFiscal (response)) {
        	
        	subTotal = new SubTotal ();
        	
            if (response.getSize () > 4)
            	subTotal.setCantItemVendidos (response.getBigDecimal (4));
            if (response.getSize () > 5)
            	subTotal.setMontoVentas (response.getBigDecimal (5).divide (BigDecimalUtils.BD_100));
            if (response.getSize () > 6)
            	subTotal.setMontoIva (response.getBigDecimal(6).divide (BigDecimalUtils.BD_100));
            if (response.getSize () > 7)
            	subTotal.setMontoPagado (response.getBigDecimal (7).divide (BigDecimalUtils.BD_100));
            if (response.getSize () > 8)
            	subTotal.setPorcentualImpInternos (response.getBigDecimal (8).divide (BigDecimalUtils.BD_100));
            if (response.getSize () > 9)
            	subTotal.setMontoImpInternos (response.getBigDecimal (9).divide (BigDecimalUtils.BD_100));
            if (response.getSize () > 10)
            	subTotal.setMontoNetoSinImp (response.getBigDecimal (10).divide (BigDecimalUtils.BD_100));
        }
        
        return subTotal;
	}

	/**
	 * Subtotalizar factura de venta.
	 */
	@Override
	public SubTotal subTotalizarFactura () {
    	// Same field layout and scaling as subTotalizarTicket.
    	SubTotal subTotal = null;

    	// Run command.
    	FiscalPacket response = ejecutar (0x63, "N", "SUBTOTAL");

    	// Validar estado del dispositivo fiscal.
    	if (response != null && 
    		super.getEstadoImpresoraFiscal (response)) {
    		
    		subTotal = new SubTotal ();
        	
            if (response.getSize () > 4)
            	subTotal.setCantItemVendidos (response.getBigDecimal (4));
            if (response.getSize () > 5)
            	subTotal.setMontoVentas (response.getBigDecimal (5).divide (BigDecimalUtils.BD_100));
            if (response.getSize () > 6)
            	subTotal.setMontoIva (response.getBigDecimal (6).divide (BigDecimalUtils.BD_100));
            if (response.getSize () > 7)
            	subTotal.setMontoPagado (response.getBigDecimal (7).divide (BigDecimalUtils.BD_100));
            if (response.getSize () > 8)
            	subTotal.setPorcentualImpInternos (response.getBigDecimal (8).divide (BigDecimalUtils.BD_100));
            if (response.getSize () > 9)
            	subTotal.setMontoImpInternos (response.getBigDecimal (9).divide (BigDecimalUtils.BD_100));
            if (response.getSize () > 10)
            	subTotal.setMontoNetoSinImp (response.getBigDecimal (10).divide (BigDecimalUtils.BD_100));
    	}	

    	return subTotal;
	}

	/**
	 * Subtotalizar nota de crédito.
	 */
	@Override
	public SubTotal subTotalizarNotaCredito () {
		return subTotalizarFactura();
	}

	/**
	 * Obtener el número de punto de venta actual.
	 */
	@Override
	public String obtenerPuntoVenta () {

		// Valor por defecto hasta no obtener uno válido
		String puntoVenta = "0000";

		// "0000" is returned when the device cannot be opened or reports an error. The device is
		// closed again only if this call opened it.
		boolean bWasOpen;

		// Abrir el dispositivo fiscal.
		bWasOpen = isAbierto ();
		boolean bOpen = bWasOpen;

		if (!bOpen)
			bOpen = abrir ();

		if (bOpen) {
			FiscalPacket response = ejecutar (0x2a, "C");
			if (response != null && super.getEstadoImpresoraFiscal (response)) {

				puntoVenta = response.getString (0x04);
				puntoVenta = FiscalUtil.FormatNumber(puntoVenta, "0000");
			}

			if (!bWasOpen)
				cerrar ();
		}

		return puntoVenta;
	} 

	/**
	 * Chequear el estado del controlador fiscal.
	 */
	@Override
	public StatusResponse chequearEstado ()
	{
		boolean bWasOpened;
		boolean bOpen;
		StatusResponse sr = null;

		FiscalDevice device = null;

		bOpen = false;
		bWasOpened = false;
		device = getDevice ();

		// Opens the channel directly on the FiscalDevice rather than through abrir(), and closes
		// it only if this call opened it. Returns null when there is no device, opening fails, or
		// there is no response.
		if (device != null) {

			// Open channel.
			bOpen = device.isOpen ();

			bWasOpened = bOpen;
			if (!bOpen) {
				try {
					device.open ();
					bOpen = true;
				} catch (Exception e) {
					logger.error (e.getMessage (), e);
				}
			}

			if (bOpen) {
				FiscalPacket response = ejecutar (0x2a);

				if (response != null ) {
					sr = new StatusResponse ();

					sr.setDocumentoAbierto (FiscalUtil.isBit (response.getFiscalStatus (), 0x0c) ||
											FiscalUtil.isBit (response.getFiscalStatus (), 0x0d));
					sr.setEstadoImpresora (response.getPrinterStatus ());
					sr.setEstadoFiscal (response.getFiscalStatus ());
					sr.setUltNroTiquet (response.getLong (3));
				}

				// Close channel before exiting.
				if (!bWasOpened && bOpen)
					try {
						device.close ();
					} catch (Exception e) {
						logger.error (e.getMessage (), e);
					}
			}
		}

		return sr;
	}
	
	/**
	 * Cambiar fecha de la impresora fiscal.<br>
	 * <br>
	 * 
	 * @param nuevaFecha - Objeto con la nueva fecha que se desea asignar.<br> 
	 * @return true: OK, false: Error en comunicación con impresor.
	 */
    @Override
    public Boolean cambiarFecha (Calendar nuevaFecha) {
    	
    	boolean retval = false;
		
		// Does not open the device itself. The date goes in field 1 and the time in field 2, on a
		// 24-hour clock. Exceptions are logged and give false.
		FiscalDevice device = getDevice();
		FiscalPacket request = device.createFiscalPacket();
		request.setCommandCode (0x58); 
		
		request.setDate (1, nuevaFecha);
		request.setTime (2, nuevaFecha.get(Calendar.HOUR_OF_DAY), nuevaFecha.get(Calendar.MINUTE), nuevaFecha.get(Calendar.SECOND));
		
		FiscalPacket response = null;		
		
		try {
			response = device.execute (request);
			retval = super.getEstadoImpresoraFiscal (response); 
		} catch (Exception e) {
			logger.error (e.getMessage(), e);
		}
		
		return retval;		
    }
    
	/**
	 * Obtener fecha de la impresora fiscal.<br>
	 * <br>
	 * 
	 * @return Objeto Calendar sobreescrito con el dato. null si fallo.
	 */
    @Override
    public Calendar obtenerFecha() {    	
    	// Reads date and time from fields 3 and 4. Returns null when the device cannot be opened,
    	// the status is bad, or the call throws. Closes the device only when this call opened it.
    	Calendar retval = null;
    	boolean bWasOpen;

    	// Open device;
        bWasOpen = isAbierto ();
        boolean bOpen = bWasOpen;
    	
		try {
	        if (!bOpen)
	        	bOpen = abrir ();

	        if (bOpen) {
	    		FiscalDevice device = getDevice();
	    		FiscalPacket request = device.createFiscalPacket();
	    		request.setCommandCode (0x59); 
	    		
	    		FiscalPacket response = null;		
 					
	
				response = device.execute (request);
				
				if (super.getEstadoImpresoraFiscal (response)) {
	                retval = response.getDateAndTime (3, 4, Calendar.getInstance ());
				}

		        if (!bWasOpen)
		        	cerrar ();
			}
			
		} catch (Exception e) {
			logger.error (e.getMessage (), e);
		}

    	return retval;
    }
    
	/**
	 * Emitir un cierre fiscal.
	 */
    @Override
	public CierreFiscal emitirCierreFiscal (String tipoCierre) {
	
		// Does not open the device itself. Field positions come from CierreFiscalEpson, and
		// amounts arrive in hundredths and are divided by 100. Returns null on a bad status.
		FiscalDevice device = getDevice ();
		FiscalPacket request = device.createFiscalPacket ();

		// Set command.
		request.setCommandCode (0x39);
		request.setString (1, tipoCierre);
		request.setByte (2, 0x50);		// P = Impresor	

		FiscalPacket response = null;
		try {
			response = device.execute (request);
		} catch (Exception e) {
			logger.error (e.getMessage (), e);
		}

		CierreFiscal cf = null;

		// Validar estado del dispositivo fiscal.
		if (response == null || !super.getEstadoImpresoraFiscal (response)) {
			logger.error ("Error en Cierre Z " + response);
		} else {
			cf = new CierreFiscalEpson ();

			cf.setTipoCierre (tipoCierre);
			
			cf.setNumeroComprobante (response.getInt (cf.getFldNumeroComprobante()));
			cf.setCantidadDocumentosFiscalesCancelados (
			response.getInt (cf.getFldCantidadDocumentosFiscalesCancelados()));
			cf.setCantidadDocumentosNoFiscalesHomologados (
			response.getInt (cf.getFldCantidadDocumentosNoFiscalesHomologados()));
			cf.setCantidadDocumentosNoFiscalesNoHomologados (
			response.getInt (cf.getFldCantidadDocumentosNoFiscalesNoHomologados()));
			cf.setCantidadDocumentosTicket (
			response.getInt (cf.getFldCantidadDocumentosTicket()));
			cf.setCantidadDocumentosFacturaA (
			response.getInt (cf.getFldCantidadDocumentosFacturaA()));
			cf.setUltimoNumeroTicket (
			response.getLong (cf.getFldUltimoNumeroTicket()));
			cf.setUltimoNumeroFacturaA (
			response.getLong (cf.getFldUltimoNumeroFacturaA()));
			cf.setMontoTotalDocumentosFiscales (
			response.getBigDecimal (cf.getFldMontoTotalDocumentosFiscales()).divide (BigDecimalUtils.BD_100));
			cf.setMontoIVADocumentosFiscales (
			response.getBigDecimal (cf.getFldMontoIVADocumentosFiscales()).divide (BigDecimalUtils.BD_100));
			
			// The remaining fields are optional. Each is read only when the response is long
			// enough, so shorter responses leave them unset.
			if (response.getSize () > cf.getFldMontoPercepcionesDocumentosFiscales()) {
				cf.setMontoPercepcionesDocumentosFiscales (
				response.getBigDecimal (cf.getFldMontoPercepcionesDocumentosFiscales()).
																divide (BigDecimalUtils.BD_100));
			} else if (logger.isDebugEnabled ()) {
				logger.debug ("DEBUG: Este impresor NO captura Monto de Percepciones");
			}
			
			if (response.getSize () > cf.getFldUltimoNumeroNotaCreditoA ()) {
				cf.setUltimoNotaCreditoA (
				response.getLong (cf.getFldUltimoNumeroNotaCreditoA()));
			} else if (logger.isDebugEnabled ()) {
				logger.debug ("DEBUG: Este impresor NO captura Ultimo N\u00famero de Nota de Cr\u00e9dito A");
			}
			
			if (response.getSize () > cf.getFldUltimoNumeroNotaCreditoB ()) {
				cf.setUltimaNotaCreditoB (
				response.getLong (cf.getFldUltimoNumeroNotaCreditoB()));
			} else if (logger.isDebugEnabled ()) {
				logger.debug ("DEBUG: Este impresor NO captura Ultimo N\u00famero de Nota de Cr\u00e9dito B O C");
			}
			
			if (response.getSize () > cf.getFldMontoNotaCredito()) {
				cf.setMontoNotaCredito (
				response.getBigDecimal (cf.getFldMontoNotaCredito()).
						divide (BigDecimalUtils.BD_100));
				if (logger.isDebugEnabled ()) {
					logger.debug ("DEBUG: Este impresor NO captura el Monto de las Notas de Cr\u00e9dito");
				}
			}
			
			if (response.getSize () > cf.getFldMontoIVANotaCredito()) {
				cf.setMontoIVANotaCredito (
				response.getBigDecimal (cf.getFldMontoIVANotaCredito()).
						divide (BigDecimalUtils.BD_100));
				if (logger.isDebugEnabled ()) {
					logger.debug ("DEBUG: Este impresor NO captura el Monto del IVA de " +
															"las Notas de Cr\u00e9dito");
				}
			}
			
			if (response.getSize () > cf.getFldMontoPercepcionesNotaCredito()) {
				cf.setMontoPercepcionesNotaCredito (
				response.getBigDecimal (cf.getFldMontoPercepcionesNotaCredito()).
						divide (BigDecimalUtils.BD_100));
				if (logger.isDebugEnabled ()) {
					logger.debug ("DEBUG: Este impresor NO captura el Monto de las Percepciones " +
																"de las Notas de Cr\u00e9dito");
				}
			}
			
			try {
				// The date comes from a second command sent after the closure. If that fails, the
				// closure is still returned, without a date.
				FiscalResponse fiscalResponse = new FiscalResponse (getValidadorFiscal ()); 
				fiscalResponse.setFechaEmision (obtenerFecha ());
				cf.setFechaComprobante (fiscalResponse.getFechaEmision ());
			} catch (Exception e) {
				if (logger.isDebugEnabled ())
					logger.debug ("Error al obtener la fecha del impresor fiscal", e);
			}
		}

		return cf;
	}
	 
	
	/**
	 * Reimprimir un cierre fiscal.
	 */
    @Override
	public CierreFiscal reimprimirCierreFiscal (String tipoCierre, boolean global, 
												Calendar fechaDesde, Calendar fechaHasta,
												int comprobanteDesde, int comprobanteHasta) {
		FiscalDevice device = getDevice();
		FiscalPacket request = device.createFiscalPacket();

		// A null fechaHasta selects a range by receipt numbers; otherwise the range is by dates
		// and the number arguments are ignored. global chooses the byte in field 3.
		if (fechaHasta == null) {

			// Set command
			request.setCommandCode (0x3b);
			request.setInt (1, comprobanteDesde);
			request.setInt (2, comprobanteHasta);
			request.setByte (3, global ? 0x54 : 0x44);
		} else {
			request.setCommandCode (0x3a);
			request.setDate (1, fechaDesde);
			request.setDate (2, fechaHasta);
			request.setByte (3, global ? 0x54 : 0x44);
		}

		FiscalPacket response = null;
		try {
			response = device.execute (request);
		} catch (Exception e) {
			logger.error (e.getMessage (), e);
		}

		// Only signals success; the returned object carries no totals.
		CierreFiscal cf = null;

		// Validar estado del dispositivo fiscal.
		if (response != null && super.getEstadoImpresoraFiscal (response))
			cf = new CierreFiscalEpson ();

		return cf;
	}
    
	/**
	 * @brief Obtener tipo de documento a emitir.
	 * 
	 * Este método, de ser necesario, puede leer el tipo de documento y
	 * reemplazarlo por el valor correcto.
	 */
    @Override
	public String obtenerTipoDocumento (String tipoDocumento) {
		return tipoDocumento;
	}

	/**
	 * Imprimir texto fiscal.
	 */
	@Override
	public boolean imprimirTextoFiscal (String textoFiscal) {
		
		// El texto fiscal debe tener 23 caracteres en control fiscal
		textoFiscal = obtTextoFiscal (textoFiscal);
		
		textoFiscal = fixStringIF (textoFiscal);
		
		FiscalDevice device = getDevice();
		FiscalPacket request = device.createFiscalPacket();
		request.setCommandCode (0x41);
		request.setString (1, textoFiscal);

		FiscalPacket response = null;		
		
		try {
			response = device.execute (request);
		} catch (Exception e) {
			logger.error (e.getMessage (), e);
		}
		
		return super.getEstadoImpresoraFiscal (response);
	}
	
	/**
	 * Imprimir texto no fiscal.
	 */
	@Override
	public boolean imprimirTextoNoFiscal (String textoNoFiscal) {
		
		// El texto no fiscal debe tener 40 caracteres en control no fiscal
		textoNoFiscal = obtTextoNoFiscal (textoNoFiscal);
		
		textoNoFiscal = fixStringHeaderTrailer (textoNoFiscal);
		
		FiscalDevice device = getDevice();
		FiscalPacket request = device.createFiscalPacket();
		request.setCommandCode (0x49);
		// Carriage returns are stripped, leaving only line feeds. The device is opened if needed
		// and closed only when this call opened it.
		request.setString (1, textoNoFiscal.replaceAll ("\r", ""));

		FiscalPacket response = null;		
		
		try {

			boolean bWasOpen;
	
			// Abrir el dispositivo fiscal.
			bWasOpen = isAbierto ();
			boolean bOpen = bWasOpen;
	
			if (!bOpen)
				bOpen = abrir ();
			
			if (bOpen)
				response = device.execute (request);

			if (!bWasOpen)
				cerrar ();

		} catch (Exception e) {
			logger.error (e.getMessage (), e);
		}		

		return super.getEstadoImpresoraFiscal (response);
	}

	/**
	 * Imprimir nombre del vendedor.
	 */
    @Override
	public boolean imprimirVendedorTicket (String nombre) {
		boolean retval = false;
        // Run command.
        FiscalPacket response = ejecutar (0x42, 
        		fixStringIF ("Vendedor: " + nombre), 
        				numberFormatter.format (0),
        				numberFormatter.format (0),
        				numberFormatter.format (0),
        		"M",						// "M" = Corresponde ingresar un artículo por su nombre.
        		"1",						// indica ajuste de stock, no modificable.
        		"00000000",					// Código interno del artículo. Abarca de 1 a 8 caracteres.
        		"00000000");				// Código de barras EAN13 reducido (depende del tipo de artículo)

        // Validar estado del dispositivo fiscal.
        if (response != null ){
        	retval = super.getEstadoImpresoraFiscal (response);
        }
        
        return retval;
	}

	/**
	 * Imprimir nombre del vendedor para factura.
	 */
	@Override
    public boolean imprimirVendedor(String nombreVendedor, String nombreCajero) {
        
    	// With both names present, one text call prints them above a dashed line; otherwise each
    	// present name gets its own call. Results are not checked, and true is always returned.
    	if(StringUtils.isNotBlank(nombreVendedor) && !StringUtils.isBlank(nombreCajero)){
	    	imprimirTextoFiscalFactura("Vendedor: " + nombreVendedor, 
		                               "Cajero  : " + nombreCajero, 
		                               "-----------------", "");
    	} else {
    		if(StringUtils.isNotBlank(nombreVendedor)) {
    			imprimirTextoFiscalFactura("Vendedor: " + nombreVendedor, "-----------------", "", "");
    		}
    		if(StringUtils.isNotBlank(nombreCajero)) {
    			imprimirTextoFiscalFactura("Cajero  : " + nombreCajero, "-----------------", "", "");
    		}
    	}
        return true;
        
    }

	/**
	 * Imprimir nombre del vendedor/cajero.
	 */
    @Override
	public boolean imprimirVendedor (String nombre) {
        // Always returns true, even when nothing is printed or printing fails.
        if (StringUtils.isNotBlank (nombre)) {
            imprimirTextoFiscalFactura (obtTextoFiscal ("Vendedor: " + nombre), obtTextoFiscal ("-----------------"), "", "");
        }

        return true;
	}
	
	/**
	 * Obtener información del controlador fiscal.<br>
	 * Esta información se usará luego para mostrar el estado del controlador fiscal.
	 */    
    @Override
    public String getStatus(){
    	StringBuilder retval = new StringBuilder ();
    	
        // Status "N" supplies the last ticket (field 3), the first document of the day (fields 4
        // and 5) and the last closure (field 6). Status "A" supplies the last factura (7), credit
        // note A (11) and credit note B/C (12). Status results are ignored, so the text is built
        // even when the printer reports an error.
        FiscalPacket response = ejecutar (0x2a, "N");
        
        if (response != null){
	        
	        super.getEstadoImpresoraFiscal (response);
	        
	        retval.append ("Ultimo comprobante: ");
	        retval.append (response.getLong (3));
	        
	        retval.append ("|\n");
	        retval.append ("Primer comprobante de la jornada: ");
	        retval.append (
	        (new SimpleDateFormat (ApplicationConfigurationsFormatters.DATE_TIME_SHORT_FORMAT_PATTERN)).format (response.getDateAndTime(4, 5)));
	                        		            
	        retval.append ("|\n");
	        retval.append ("Ultimo cierre: ");
	        retval.append (response.getLong (6));
        }

        response = ejecutar (0x2a, "A");

        // Validar estado del dispositivo fiscal.
        if (response != null){	        
	        super.getEstadoImpresoraFiscal (response);

	        retval.append ("|\n");
	        retval.append ("Ultimo factura: ");
	        retval.append (response.getLong (7));

	        retval.append ("|\n");
	        retval.append ("Ultima nota de credito A: ");
	        retval.append (response.getLong (11));

	        retval.append ("|\n");
	        retval.append ("Ultima nota de credito B/C: ");
	        retval.append (response.getLong (12));
        } 
        
        retval.append ("\n");

        // Messages pending in validador are appended after the status lines.
        for (ValidadorBase.ValidatorMessage m : validador.pop ()) {
        	retval.append ("|\n");
        	retval.append (m.getMessage());
        }

        return retval.toString();    	
    }

	/**
	 * Obtener información Header/Trailer del controlador fiscal.<br>
	 * Esta información se usará luego para mostrar el estado del controlador fiscal.
	 */    
    @Override
    public String getHeaderTrailer(){
    	// Builds one entry per line, "n|H|text" for lines 1 to 10 and "n|T|text" for lines 11 to
    	// 20, joined by newlines.
    	StringBuilder retval = new StringBuilder();
        
    	// Iterar sobre cada una de las líneas claves que componen el Header y el Trailer
    	// Pedir la línea y agregarlo al resumen de información.
    	for (int i = 1; i < 21; i++){
	        	        
	        if (retval.length () > 0) 
	        	retval.append ("\n");

	        retval.append (i);
    		retval.append (i < 11 ? "|H|" : "|T|");
        
    		FiscalPacket response = ejecutar (0x5E, Integer.toString (i));
        	
        	// Validar estado del dispositivo fiscal.
        	if (response != null){
            	super.getEstadoImpresoraFiscal (response);

        		String aux = response.getString (4);

        		if (StringUtils.isNotBlank (aux)) {
                    // The first character is a style marker. 0xF4 is shown as E and 0xF2 as D;
                    // both drop the marker and the last two characters. 0xF0 is shown as N,
                    // dropping only the marker. Anything else is shown as N with the text
                    // untouched.
                    switch (aux.charAt (0)) // Normal / Expandido / Doble Ancho
	                {
	                    case 0xF4:
	                    	retval.append ("E"); 
	                    	retval.append (aux.substring (1, aux.length () - 2));
	                        break;
	                    case 0xF2:
	                    	retval.append ("D"); 
	                    	retval.append (aux.substring (1, aux.length () - 2));
	                        break;
	                    case 0xF0:
	                    	retval.append ("N"); 
	                    	retval.append (aux.substring (1));
	                        break;
	                    default:
	                    	retval.append ("N"); 
	                    	retval.append (aux);
	                        break;
	                }
        		}
        	}    
    	}
    	    	
        return retval.toString ();
    }
        

	/**
	 * Setear la información Header/Trailer del controlador fiscal.<br>
	 * Esta información se usará luego para mostrar el estado del controlador fiscal.
	 */    
    @Override
    public Boolean setHeaderTrailer (String headerTrailer) {
    	try {
	    	// Input is one string with lines separated by "|". Array element i goes to device line
	    	// i + 1.
	    	String[] lines = headerTrailer.split ("\\|");
    		String aux;
    		
	    	// Iterar sobre cadauna de las líneas claves que componen el Header y el Trailer
	    	// Pedir la línea y agregarlo al resumen de información.
	    	for (int i = 0; i < 20; i ++){
	    		
	    		aux = "";
	    		
	    		// Missing or blank lines become a single space, so every line is overwritten. A
	    		// leading N, D or E in either case is read as a style prefix and removed, so any
	    		// text starting with one of those letters loses its first character. D and E wrap
	    		// the rest in the double-height or expanded attribute and close it with the normal
	    		// one.
	    		if (i < lines.length)
	        		aux = lines[i];
	        	
	    		// Asegurar al menos un espacio queda mejor.
	    		if (StringUtils.isBlank (aux))
	    			aux = " ";
	    		else if (aux.toUpperCase ().startsWith ("N"))
	    			aux = aux.substring (1);
	    		else if (aux.toUpperCase ().startsWith ("D"))
	    			aux = CHARACTER_DOBLEALTO + aux.substring (1) + CHARACTER_NORMAL;
	    		else if (aux.toUpperCase ().startsWith ("E"))
	    			aux = CHARACTER_EXPANDIDO + aux.substring (1) + CHARACTER_NORMAL;
	    			
	    		FiscalPacket response = ejecutar (0x5D, Integer.toString (i + 1), fixStringHeaderTrailer (aux));
	
	        	// Validar estado del dispositivo fiscal.
	        	if (response != null)
	            	super.getEstadoImpresoraFiscal (response);
	    	}
    	} catch (Throwable t) {
    		// An exception aborts the remaining lines and returns false. Errors reported through
    		// the status check do not stop the loop.
    		if (logger.isDebugEnabled ()) logger.debug (t.getMessage (), t);
    		return false;
    	}
    	
        return true;
    }
    
	/**
	 * Obtener información Header/Trailer de una línea del controlador fiscal.<br>
	 * Esta información se usará luego para mostrar el estado del controlador fiscal.
	 */    
    @Override
    public String getHeaderTrailer (int nroLinea){
    	// Only lines 1 to 20 are read; any other number returns an empty string without contacting
    	// the device. The decoding is the same as in getHeaderTrailer().
    	StringBuilder retval = new StringBuilder();
        
    	// Iterar sobre la línea solicitada
    	// Pedir la línea y agregarlo al resumen de información.
	        	        
        if (nroLinea < 1 || nroLinea > 20)
        	return retval.toString ();
                
        FiscalPacket response = ejecutar (0x5E, Integer.toString (nroLinea));
        	
        // Validar estado del dispositivo fiscal.
        if (response != null){
            	super.getEstadoImpresoraFiscal (response);
                	
                if (retval.length () > 0) 
                	retval.append ("\n");
                
                retval.append (nroLinea);
        		retval.append (nroLinea < 11 ? "|H|" : "|T|");
        		
        		String aux = response.getString (4);
        		
        		if (StringUtils.isNotBlank (aux)) {
                    switch (aux.charAt (0)) // Normal / Expandido / Doble Ancho
	                {
	                    case 0xF4:
	                    	retval.append ("E"); 
	                    	retval.append (aux.substring (1, aux.length () - 2));
	                        break;
	                    case 0xF2:
	                    	retval.append ("D"); 
	                    	retval.append (aux.substring (1, aux.length () - 2));
	                        break;
	                    case 0xF0:
	                    	retval.append ("N"); 
	                    	retval.append (aux.substring (1));
	                        break;
	                    default:
	                    	retval.append ("N"); 
	                    	retval.append (aux);
	                        break;
	                }
        		}
        	}
    	
        return retval.toString ();
    }
        

	/**
	 * Setear información Header/Trailer de una línea del controlador fiscal.<br>
	 * Esta información se usará luego para mostrar el estado del controlador fiscal.
	 */    
    @Override
    public Boolean setHeaderTrailer (String headerTrailer, int nroLinea) {
    	boolean ret = false;
    	
    	logger.debug("Setear Header Trailer: " + (new Integer (nroLinea)).toString() + " : "+ headerTrailer);
    	
        if (nroLinea < 1 || nroLinea > 20)
        	return false;
        
        String aux = "";
        
        // An empty line is sent as the single character 127 rather than as an empty field.
        // configurarHeaderTrailer and borrarHeaderTrailer rely on this to blank a line.
        if (headerTrailer.length () == 0)
        	aux += Character.toString((char) 127);
        
        aux += headerTrailer;
        
        // Text is capped at 40 characters, after the character 127 substitution.
        if (aux.length () > 40)
        	aux = aux.substring (0, 40);
        
    	try {
    		boolean bOpen = isAbierto ();
    		if (!bOpen)
    			bOpen = abrir ();

    		if (bOpen) {			
	    		FiscalPacket response = ejecutar (0x5D, Integer.toString (nroLinea), fixStringHeaderTrailer (aux));
	    		
	        	// Validar estado del dispositivo fiscal.
	        	if (response != null)
	            	ret = super.getEstadoImpresoraFiscal (response);	
    		}
    	} catch (Throwable t) {
    		if (logger.isDebugEnabled ()) logger.debug (t.getMessage (), t);
    	}
    	
        if (!ret) {
        	ret = reSetHeaderTrailer (aux, nroLinea, CANTIDAD_INTENTOS);
        }
       
        return ret;
    }

    /**
     * Retries the header/trailer write up to intentos more times, closing and reopening the device
     * before each attempt. With CANTIDAD_INTENTOS at 3, a failing line gets up to three more
     * attempts after the first one in setHeaderTrailer. Each failed attempt is only logged at
     * debug level.
     */
    private Boolean reSetHeaderTrailer (String aux, int nroLinea, int intentos) {
        
        if (intentos <= 0)
        	return true;
        
    	boolean ret = false;
    	try {
    		boolean bOpen = isAbierto ();
    		if (bOpen)
    			cerrar ();
    		abrir ();
			if (isAbierto ()) {			
	    		FiscalPacket response = ejecutar (0x5D, Integer.toString (nroLinea), fixStringHeaderTrailer (aux));
	    		
	        	// Validar estado del dispositivo fiscal.
	        	if (response != null)
	            	ret = super.getEstadoImpresoraFiscal (response);	
			}    				
    	} catch (Throwable t) {
    		if (logger.isDebugEnabled ()) {
    			logger.debug ("Reintento Fallido de setear el Header Trailer: " + Integer.toString (nroLinea));
    			logger.debug (t.getMessage (), t);
    		}
    	}
			
        if (!ret) { 
			intentos--;
			ret = reSetHeaderTrailer (aux, nroLinea, intentos);
        }
        
        return ret;    	
    }
    
    
	/**
	 * @brief Obtener cantidad de formas de pago disponibles.
	 * 
	 * Este método devuelve la cantidad de formas de pago.
	 */
    
    @Override
	public int getcantidadFormasPago () {
		return 6;
	}

	/**
	 * @brief Obtener cantidad de descuentos disponibles.
	 * 
	 * Este método devuelve la cantidad de descuentos.
	 */
    @Override
	public int getcantidadDescuentosComprobantes () {
		return 2;
	}
    
    /**
	 * Ya se imprime el texto
	 */
    @Override
	public boolean imprimirItemFiscalNulo (String texto) {
    	// A blank text becomes a dashed line, sent as a zero-price item at 21 % VAT.
    	texto = StringUtils.isBlank (texto) ? "-----------------------" : texto;
    	texto = obtTextoFiscal (texto);
    	
		boolean retval = false;
		
        // Run command.
        FiscalPacket response = ejecutar (0x42, 
        		fixStringIF (texto),
        		numberFormatter.format (1000),
        		numberFormatter.format (0),
        		"2100",			// 2100 = 21.00%.
        		"M",
        		"1",
        		"00000000",
        		"00000000");

        // Validar estado del dispositivo fiscal.
        if (response != null ){
        	retval = super.getEstadoImpresoraFiscal (response);
        }
        
        return retval;
		
	}
    
	@Override
	public boolean imprimirItemFacturaFiscalNulo (String texto) {
    	// Factura counterpart of imprimirItemFiscalNulo, with the same text rule.
    	texto = StringUtils.isBlank (texto) ? "-----------------------" : texto;
    	texto = obtTextoFiscal (texto);
    	
		boolean retval = false;
        FiscalPacket response = null;
		
        // Run command.
        response = ejecutar (0x62, 
        		fixStringIF (texto),
        		numberFormatter.format (1000),
        		numberFormatter.format (0),
        		"2100",			// 2100 = 21.00%.
        		"M",
        		"1",
        		"00000000",
        		fixStringVacio (null),
        		fixStringVacio (null),
        		fixStringVacio (null),
        		"00",
        		"00000000");

        // Validar estado del dispositivo fiscal.
        if (response != null ){
        	retval = super.getEstadoImpresoraFiscal (response);
        }
        
        return retval;
        
	}

	
	/**
	 * @brief Obtener cantidad de caracteres para texto fiscal.
	 * 
	 * Este método devuelve la cantidad de caracteres permitidos en el controlador fiscal para el texto fiscal.
	 */
    @Override
	public int getCantidadCaracteresTextoFiscal () {
		return 23;
	}

	/**
	 * @brief Obtener cantidad de caracteres para texto no fiscal.
	 * 
	 * Este método devuelve la cantidad de caracteres permitidos en el controlador fiscal para el texto no fiscal.
	 */
    @Override
	public int getCantidadCaracteresTextoNoFiscal () {
		return 40;
	}
    
	/**
	 * @brief Obtener cantidad de caracteres para descripción de item.
	 * 
	 * Este método devuelve la cantidad de caracteres permitidos en el controlador fiscal para el item de 40 columnas.
	 */
    @Override
	public int getCantidadCaracteresItemFiscal40 () {
		return 20;
	}

    @Override
	public void configurarHeaderTrailer (List<String> headers, List<String> trailers, List<String> rgTranspFiscal) {        

		// Positions 0–3 take the headers and 4–7 the trailers. Entries beyond the fourth of each
		// list are ignored, and missing ones blank the line, so all eight lines are always
		// rewritten.
		Integer[] posHeaderTrailer = obtenerPosHeaderTrailer();

		Iterator<String> headersIt = headers.iterator();
		Iterator<String> trailersIt = trailers.iterator();
		
		// Inicializar Cabecera y Pie con espacios
		for (int i = 0; i <= 3; i++) {
			if (headersIt.hasNext()){
				this.setHeaderTrailer(headersIt.next(), posHeaderTrailer[i]);
			} else {
				this.setHeaderTrailer("", posHeaderTrailer[i]);
			}
		}
		
		for (int i = 4; i <= 7; i++) {
			if (trailersIt.hasNext()){
				this.setHeaderTrailer(trailersIt.next(), posHeaderTrailer[i]);
			} else {
				this.setHeaderTrailer("", posHeaderTrailer[i]);
			}
		}
		
		setTrailerRgTF(rgTranspFiscal);

    }

	private void setTrailerRgTF(List<String> rgTranspFiscal) {
		// An empty list leaves lines 16 to 20 as they are. A non-empty list rewrites all five,
		// blanking those without an entry.
		if(rgTranspFiscal.isEmpty()){
			return;
		}
		Iterator<String> rgTranspFiscalIt = rgTranspFiscal.iterator();
		Integer[] posRgTranspFiscal = new Integer[]{16, 17, 18, 19, 20};
		for (int i = 16; i <= 20; i++) {
			if (rgTranspFiscalIt.hasNext()){
				this.setHeaderTrailer(rgTranspFiscalIt.next(), posRgTranspFiscal[i - 16]);
			} else {
				this.setHeaderTrailer("", posRgTranspFiscal[i - 16]);
			}
		}
	}

	@Override
	protected Integer[] obtenerPosHeaderTrailer() {
		// Device line numbers in the order configurarHeaderTrailer and borrarHeaderTrailer use
		// them. There must be eight entries, since both index 0 to 7.
		Integer[] posHeaderTrailer = new Integer[]
							  {9, 10, 4, 5, 11, 12, 13, 14};
		return posHeaderTrailer;
	}

	@Override
	public void borrarHeaderTrailer() {
		// Opens the device if needed and closes it again only if this call opened it. Errors are
		// logged at debug level and swallowed.
		try {
    		boolean bOpen = isAbierto ();
    		if (!bOpen) abrir ();
    			
			if (isAbierto ()) {
				// Inicializar Cabecera y Pie con espacios
				Integer[] posHeaderTrailer = obtenerPosHeaderTrailer();

				// encabezado y pie
				for (int i = 0; i <= 7; i++) {
					this.setHeaderTrailer("", posHeaderTrailer[i]);
				}
				
				// Líneas de transparencia fiscal
				for (int i= 16; i <= 20; i++) {
					this.setHeaderTrailer("", i);
				}			
			}
    				
    		if (!bOpen) cerrar ();
    				
    	} catch (Throwable t) {
    		if (logger.isDebugEnabled ()) logger.debug (t.getMessage (), t);
    	}		
	}

	/**
	 * Se puede agregar el "Importe a Abonar" en el mensaje no fiscal que se imprime luego del Trailer
	 */
    @Override
	public String obtenerImporteAbonar (BigDecimal importeAbonar) {
    	
    	// Zero counts as an amount to pay. Negative amounts print as DEVOLVER with the absolute
    	// value. StringUtils.center pads to 40 characters and leaves longer text as is; the
    	// attribute characters count toward that width.
    	String texto = CHARACTER_DOBLEALTO + "<< IMPORTE A ";
    	
    	if (importeAbonar.compareTo (BigDecimal.ZERO) >= 0)
    		texto += "ABONAR";
    	else
    		texto += "DEVOLVER";	
    	
    	texto += " $ " + FiscalUtil.FormatNumber(importeAbonar.abs ()) + " >>" + CHARACTER_NORMAL;
    	
    	return StringUtils.center (texto, 40);
	}    

	
	/**
	 * Descuento general en el un ticket.
	 */
    @Override
	public boolean imprimirDescuentoGeneralTicket (String descripcion, BigDecimal monto, String imputacion) {
		return imprimirDescuentoGeneralTicket (descripcion, monto);
	}
    
	@Override
	public boolean imprimirDescuentoGeneralTicket (String descripcion, BigDecimal monto) {
        boolean retval = false;
        
        if (monto.compareTo (BigDecimal.ZERO) < 0)
        	descripcion = getTextoRecargoGral (descripcion);
                
        FiscalPacket response = ejecutar (0x54, 
        		getDiscountPrefix () + fixStringIF (descripcion),
        		numberFormatter.format (monto.multiply (new BigDecimal (100)).multiply (getDiscountSign ())),
        		"m",
        		"1",
        		"T");

        if (response != null ){
        	retval = super.getEstadoImpresoraFiscal (response);
        }
        	
        return retval;
	}
    
	/**
	 * Descuento general en el un ticket por alícuota con imputación.
	 */
	@Override
	public boolean imprimirDescuentoGeneralTicket (String descripcion, Map<BigDecimal, BigDecimal> descuentosPorAlicuota, String imputacion) {
		
		// Each rate is handled on its own: positive amounts as discounts, negative ones as
		// surcharge items for the absolute amount, and zero skipped. Individual results are not
		// checked; the method always returns true.
		for (BigDecimal alicuota : descuentosPorAlicuota.keySet()) {
			BigDecimal descuento = descuentosPorAlicuota.get(alicuota);
			
			if (descuento.compareTo(BigDecimal.ZERO) > 0) {
				imprimirItemDescuentoTicket(descripcion, descuento, alicuota);
			}
			
			if (descuento.compareTo(BigDecimal.ZERO) < 0) {
				descripcion = getTextoRecargoGral(descripcion);
				imprimirItemTicket(descripcion, BigDecimal.ONE, descuento.abs(), alicuota);
			}
		}
		
		return true;
	}
	
    /**
	 * Descuento general en una factura por alícuota con imputación.
	 */
	@Override
	public boolean imprimirDescuentoGeneralFactura (String descripcion, Map<BigDecimal, BigDecimal> descuentosPorAlicuota, String imputacion) {
		
		// Same per-rate rules as the ticket version. Surcharges go through imprimirItemFactura
		// with an empty letter, and the method always returns true.
		for (BigDecimal alicuota : descuentosPorAlicuota.keySet()) {
			
			BigDecimal descuento = descuentosPorAlicuota.get(alicuota);
			
			if (descuento.compareTo(BigDecimal.ZERO) > 0) {
				imprimirItemDescuentoFactura(descripcion, descuento, alicuota);
			}
			
			if (descuento.compareTo(BigDecimal.ZERO) < 0) {
				descripcion = getTextoRecargoGral(descripcion);
				imprimirItemFactura(descripcion, BigDecimal.ONE, descuento.abs(), alicuota, "");
			}
		}
		
		return true;
	}    
	
    /**
	 * Descuento general en una factura.
	 */
	@Override
    public boolean imprimirDescuentoGeneralFactura (String descripcion, BigDecimal monto, String imputacion) {
		return false;
	}
	
	/**
	 * Obtener los diagnósticos del controlador fiscal.<br>
	 * Esta información se usará luego para mostrar el estado del controlador fiscal.
	 */    
    @Override
    public String getDiagnostics(){
    	
        return "No implementado";
    }
    
	/**
	 * Obtener el texto que se puede emitir para instruir sobre "ahora apago el controlador fiscal por...".
	 */  
	@Override
	public String getCancelarFiscal() {
		return "Apagar el Impresor Fiscal.";
	}
	

	/**
	 * Obtener el texto expandido de acuerdo a las especificaciones del controlador fiscal.
	 */  	
    @Override
	public String obtTextoExpandido(String texto) {
		return CHARACTER_EXPANDIDO + texto + CHARACTER_NORMAL;
	}


	/**
	 * @brief Obtener la cantidad de caracteres para la descripción de cada forma de pago.
	 * 
	 */
	@Override
	public int getCantidadCaracteresFormaPago () {
		return 27;
	}
	
	
	@Override
	public int imprimirItemDescuentoFactura (String descripcion, BigDecimal monto, BigDecimal alicuotaIva, String letraDocumento) {
		return imprimirItemDescuentoFactura (descripcion, monto, alicuotaIva);
	}
	
	
	@Override
	public boolean imprimirItemDescuentoNotaCredito (String descripcion, BigDecimal monto, BigDecimal alicuotaIva, String letraDocumento) {
        if (imprimirItemDescuentoFactura (descripcion, monto, alicuotaIva, letraDocumento) == 999990999)
        	return true;
        else
        	return false;
	}
	
	/**
	 * Descuento específico de los valores a mostrar en la factura.
	 */
	@Override
	public BigDecimal getDescuentoGeneralFactura(ItemValor iv, String letraComprobante) {		
		// Para la factura "A" se usa el descuento sin IVA; para las demás, con IVA.
		if (letraComprobante.equalsIgnoreCase("A")) {
			return iv.getDescuentoGeneralSinIva();
		}
		
		return iv.getDescuentoGeneral();
	}	

	@Override
	public boolean imprimirPercepciones (BigDecimal monto) {
		// Amount in hundredths, so 12.5 becomes "1250".
		boolean retval = false;
		
        // Run command.
		FiscalPacket response = ejecutar (0x66, 
        		"Ingresos Brutos",
        		"O",
        		numberFormatter.format (monto.multiply (new BigDecimal (100))));

        // Validar estado del dispositivo fiscal.
        if (response != null ){
        	retval = super.getEstadoImpresoraFiscal (response);
        }
        
        return retval;
	}
	
	/**
	 * Queries status with the given type, or with no argument when the type is blank. Opens and
	 * closes the channel directly, as chequearEstado does. Returns null when there is no device.
	 */
	private FiscalPacket obtenerEstadoActual (String tipoEstado){ 
		
		FiscalPacket response = null;
		boolean bOpen = false, bWasOpened = false;
		FiscalDevice device = getDevice();
	    if (device != null){

			// Open channel.
			bOpen = device.isOpen ();
			bWasOpened = bOpen;
			if (!bOpen) {
	            try {
	                device.open ();
	                bOpen = true;
	            } catch (Exception e) {
	            	logger.error (e.getMessage(), e);
	            }
	        }
	        if (StringUtils.isBlank (tipoEstado)) 
	    		response = ejecutar (0x2a);
	    	else
	    		response = ejecutar (0x2a, tipoEstado);

	        if (!bWasOpened && bOpen) {
	            try {
	            	device.close ();
	            } catch (Exception e) {
	                logger.error (e.getMessage(), e);
	            }
	        }
	    }   	
		
		return response;
	}
	
	@Override
	public int obtenerNumeroComprobanteActual (Long tipoComprobante, String letraComprobante) {
		
		// Obtener último número
		int nroComprobante = 0;			
		
    	FiscalPacket response;
    	
		// Letter-A documents and credit notes are read from status "A", the rest from status "N".
		// Field map: ticket and non-A factura use 3, factura A uses 7, credit note A uses 11, and
		// other credit notes use 12. Unknown types give 0.
		if (letraComprobante.equalsIgnoreCase("A") || tipoComprobante.equals (TipoValorBase.ID_NOTA_DE_CREDITO_POS)) {
			response = obtenerEstadoActual("A");
    	} else {
    		response = obtenerEstadoActual("N");
    	}
		
		if (tipoComprobante.equals(TipoValorBase.ID_TICKET_DE_VENTA_POS)) {
			nroComprobante = response.getInt(3);
		} else if (tipoComprobante.equals (TipoValorBase.ID_FACTURA_DE_VENTA_POS)) {
			if (letraComprobante.equalsIgnoreCase ("A"))
				nroComprobante = response.getInt(7);
			else
				nroComprobante = response.getInt(3);
		} else if (tipoComprobante.equals (TipoValorBase.ID_NOTA_DE_CREDITO_POS)) {
			if (letraComprobante.equalsIgnoreCase ("A"))
				nroComprobante = response.getInt(11);
			else
				nroComprobante = response.getInt(12);
		} 		

		return nroComprobante;
	}


	@Override
	public int obtenerNumeroComprobanteActual () {
		// Reads the current document's type and letter first. Types K, T and M take the same
		// fields as ticket, factura and credit note in the overload above; any other type gives 0.
		this.obtenerComprobanteActual();
		
		String letra = this.getLetraDocumento();
		String documento = this.getTipoDocumento();
		
		// Obtener último número
		int nroComprobante = 0;			
		
    	FiscalPacket response;
    	
		if (letra.equalsIgnoreCase("A") || documento.equalsIgnoreCase("M")) {
			response = obtenerEstadoActual("A");
    	} else {
    		response = obtenerEstadoActual("N");
    	}
		
		
		if (documento.equalsIgnoreCase("K")) {
			nroComprobante = response.getInt(3);
		} else if (documento.equalsIgnoreCase("T")) {
			if (letra.equalsIgnoreCase("A"))
				nroComprobante = response.getInt(7);
			else
				nroComprobante = response.getInt(3);
		} else if (documento.equalsIgnoreCase("M")) {
			if (letra.equalsIgnoreCase("A"))
				nroComprobante = response.getInt(11);
			else
				nroComprobante = response.getInt(12);
		} 		

		return nroComprobante;
	}
	
	/**
	 * Never returns null: a blank value becomes " ", so the equalsIgnoreCase calls on it are
	 * always safe from null.
	 */
	private String getLetraDocumento () {
		return StringUtils.isBlank(letraDocumento) ? " " : letraDocumento;
	}

	private void setLetraDocumento (String letraDocumento) {
		this.letraDocumento = letraDocumento;
	}

	private String getTipoDocumento () {
		return StringUtils.isBlank(tipoDocumento) ? " " : tipoDocumento;
	}

	private void setTipoDocumento (String tipoDocumento) {
		this.tipoDocumento = tipoDocumento;
	}

	private void obtenerComprobanteActual () {
		// Reset first so a short response does not leave the previous document's values. The type
		// comes from field 3 and the letter from field 4.
		this.setLetraDocumento(" ");
		this.setTipoDocumento(" ");
		
		FiscalPacket response = obtenerEstadoActual("D");
		
		if (response.getSize () >= 4) {
			this.setLetraDocumento(response.getString(4));
			this.setTipoDocumento(response.getString(3));
		}
	}

	@Override
	public void cancelar () {
		cancelarComprobanteAbierto();
	}

	@Override
	public boolean cancelarComprobanteAbierto () {
		boolean retval = false;
		obtenerComprobanteActual();
    	FiscalPacket response = null;

		// Only types K and T are cancelled, by a zero payment with the "C" qualifier on the ticket
		// or factura payment command. Any other type sends nothing and returns false.
		if (this.getTipoDocumento().equalsIgnoreCase("K")) {
			response = ejecutar(0x44,
					obtTextoFiscal("Cancelado por el Usuario"),
					new Integer(0).toString(),
					"C");
		}

		if (this.getTipoDocumento().equalsIgnoreCase("T")) {
			response = ejecutar(0x64,
					obtTextoFiscal("Cancelado por el Usuario"),
					new Integer(0).toString(),
					"C");
		}

		// Validar estado del dispositivo fiscal.
		if (response != null ){
        	retval = super.getEstadoImpresoraFiscal (response);
        }

		return retval;
	}
	
    /**
     * Anula un item ingresado previamente en el ticket.
     */
	@Override
	public boolean cancelItem (ItemValor itemValor) {
		
		String descripcion = itemValor.getDescription();
		BigDecimal cantidad = itemValor.getCantidad();
		BigDecimal precioUnitario = itemValor.getPrecioUnitario();
		BigDecimal alicuotaIva = itemValor.getAlicuota();
		
		// Uses the same command as an item sale; the "m" qualifier voids a previously entered
		// item.
		return imprimirItemTicket (descripcion, cantidad, precioUnitario, alicuotaIva, "m");
	}	
	 
	//TODO: Implementar.
	@Override
	public boolean gerarVendasPorPeriodo(String przIni, String przFin, EnumTipoRelatorio tipoRelatorio) {
		return false;
	}

	/**
	 * Agrega el campo que ha generado un error de la función abrir comprobante. 
	 * @param ac 
	 */
	public void completarMsjErrorAperturaComprobante (AbrirComprobante ac) {
		
		String mensajeErrorImpresion = ac.getMensajeErrorImpresion();
		
		if (StringUtils.isNotBlank (mensajeErrorImpresion)) {

			String numeroCampo = getNumberFromString (ac.getMensajeErrorImpresion ());
			
			// The error text carries the number of the rejected field, counted from 1. Subtracting
			// 1 indexes the campos array, so field 3 of a factura gives "Letra de Documento".
			// Numbers outside the array leave the message as it was.
			int numero = Integer.parseInt(numeroCampo) - 1; // Se le resta 1 para que acceda al array correctamente
			
			try {
				if (numero >= 0 && numero < ac.getMsjAperturaComprobante().length) {
					mensajeErrorImpresion = mensajeErrorImpresion + "\nCampo: " + ac.getMsjAperturaComprobante() [numero];
					ac.setMensajeErrorImpresion(mensajeErrorImpresion);
				}
			} catch (Exception e) {
				logger.error (e.getMessage(), e);
			}
		}
	}
	
	
	@Override
	public boolean setearCantidadComprobantes (int copias) {
		return false;
	}
	
	@Override
	public boolean borrarCodigoBarras (String tipoCodigoBarra) {
		return false;
	}
	
	@Override
	public boolean cargarCodigoBarras (String tipoCodigoBarra, Object codigoBarra) {
		return false;
	}

	@Override
	public void desconectar() {
		//no hace nada
	}

	@Override
	public BigDecimal getDescuentoPromocionFactura(ItemConvenio itemConvenio) {
		return itemConvenio.getDescuentoAfiliadoSinIva();
	}
}

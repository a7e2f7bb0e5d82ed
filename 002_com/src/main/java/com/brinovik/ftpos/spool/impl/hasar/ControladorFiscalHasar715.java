/*
 * Drives a Hasar 715F fiscal printer on top of the base Hasar controller. Print methods clean and
 * shorten text with inherited helpers and send a command through ejecutar or a hand-built
 * FiscalPacket. They map the reply to a success flag with getEstadoImpresoraFiscal; in the
 * ejecutar-based methods a null reply counts as failure. Item printing sends credit notes to a
 * credit-note item command, and the discount maps for tickets and credit notes both fan out to one
 * private command per non-zero rate. The capability getters report support for ticket-invoices,
 * credit notes and both kinds of homologated non-fiscal documents, and reemplazaAscii narrows text
 * to plain characters.
 */
package com.brinovik.ftpos.spool.impl.hasar;

import com.taliter.fiscal.device.FiscalDevice;
import com.taliter.fiscal.device.FiscalPacket;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.valores.comprobante.modelo.NotaCreditoCliente;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * Controlador para impresoras fiscales Hasar modelo 715F.
 */
public class ControladorFiscalHasar715 extends ControladorFiscalHasar 
{

	public ControladorFiscalHasar715(Dispositivo dispositivo) 
	{
		super(dispositivo);
	}

	@Override
	public int getDiscountCommandTicket()
	{
		return 0x55;
	}

	@Override
	public String getDiscountPrefix()
	{
		// This prefix is prepended to every discount description before the description is cut to
		// the fiscal text width, so it uses 7 of the 20 characters.
		return "BONIF. ";
	}	

	@Override
	public int getCantidadTextosFiscales() 
	{
		return 4;
	}
	
	@Override
	public int getCantidadCaracteresFormaPago()
	{
		return 20;
	}	
	
	@Override
	public boolean imprimirFormaDePagoTicket( String descripcion, BigDecimal monto, Integer codigo )
	{
    	boolean retval = false;
    	// A zero amount sends nothing and reports success.
    	if( BigDecimalUtils.nonZero( monto ) )
    	{
        	descripcion = fixStringIF( descripcion );
        	// Descriptions longer than the fiscal text width (20 here) are cut and trimmed. If
        	// fixStringIF leaves the text unchanged, "TARJETA CREDITO VISA 3 CUOTAS" becomes
        	// "TARJETA CREDITO VISA".
        	if( descripcion.length() > getCantidadCaracteresTextoFiscal() ) descripcion = descripcion.substring( 0, getCantidadCaracteresTextoFiscal() ).trim();
	    	FiscalPacket response;
	    	response = ejecutar( 
	    			0x44,
	    			descripcion,
	    			numberFormatter.format(monto),
	    			"T",
	    			"0"
	    	);
			if ( response != null ) retval = super.getEstadoImpresoraFiscal( response );
    	}
    	else retval = true;
    	return retval;
	}	
	

	/** {@inheritDoc} */
	@Override
	public boolean imprimirTextoNoFiscal(String textoNoFiscal) 
	{
		textoNoFiscal = obtTextoNoFiscal(textoNoFiscal);
		// Unlike the 615 controller, the text also passes through fixStringHeaderTrailer after
		// obtTextoNoFiscal.
		textoNoFiscal = fixStringHeaderTrailer(textoNoFiscal);
	    // Creo el packet con codigo de comando
		FiscalDevice device = getDevice();
	    FiscalPacket request = device.createFiscalPacket();
	    // Comando imprimir no fiscal
	    request.setCommandCode(0x49);							
	    // Opciones y texto
	    request.setString(1, textoNoFiscal );					// texto
	    request.setString(2, "0" );								// orientacion
	    FiscalPacket response = null;
		try 
		{
			// A failure in execute is only logged; the null response is still handed to
			// getEstadoImpresoraFiscal.
			response = device.execute(request);
		}
		catch (Exception e) 
		{
			logger.error(e.getMessage(), e );
		}
		return super.getEstadoImpresoraFiscal( response );
	}

	/** {@inheritDoc} */
	@Override
	public String obtenerDomicilioFiscal( String domicilioFiscal )
	{
		// Se limita el domicilio fiscal a 40 caracteres
		if( domicilioFiscal.length() > 40 ) domicilioFiscal = domicilioFiscal.substring( 0, 40 );
		return domicilioFiscal;
	}

	/** {@inheritDoc} */
	@Override
	public boolean getImprimeTicketFactura()
	{
		return true;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean getImprimeNotaCredito()
	{
		// Hasar 715F puede emitir notas de credito
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean getImprimeDocNoFiscalHomologado()
	{
		// Hasar 715F puede imprimir DNFHs
		return true;
	}

	/**
	 * This width limits both payment descriptions and discount descriptions in this class.
	 */
	@Override
	public int getCantidadCaracteresTextoFiscal() 
	{
		return 20;
	}

	@Override
	public boolean getImprimeDocNoFiscalHomologadoFarmacia()
	{
		// Hasar 715F puede imprimir DNFHs
		return true;
	}

	@Override
	public boolean imprimirDNFHFarmacia(
			String nombreOSP, 
			String coseguro1, 
			String coseguro2, 
			String coseguro3, 
			String numeroAfiliado, 
			String nombreAfiliado, 
			String fechaVencimiento, 
			String domicilioVendedor,
			String domicilioVendedorLinea2,
			String establecimiento,
			String nroInterno,
			String nota,
			String notalinea2,
			String domicilio,
			String documento,
			String firma,
			String aclaracion,
			String telefono )
	{
		FiscalPacket response;
		boolean retval = false;
		// Solo se envia el tipo de impresion; el resto de los datos no se transmite
		int tipo_impresion = 1;
		response = ejecutar( 0x68, Integer.toString( tipo_impresion ) );
		if ( response != null ) retval = super.getEstadoImpresoraFiscal( response );
		return retval;
		
	}

	@Override
	public boolean imprimirItemFiscalNulo( String texto, String iva )
	{
		boolean retval = false;
		texto = StringUtils.isBlank( texto ) ? "-----------------------" : texto;
		// A blank text becomes a dash line. The item is then sent with a fixed quantity of "1.000"
		// and a zero price.
		texto = obtTextoFiscal( fixStringIF( texto ) );		
		FiscalPacket response = ejecutar( 
				0x42,
				texto,
				"1.000",
				"0.00",	
				"0.00",	
				"M",
				"0.00000000",
				"1",
				"T" );
		if ( response != null ) retval = super.getEstadoImpresoraFiscal( response );
		return retval;
	}

    /** {@inheritDoc} */
    @Override
    public boolean imprimirItemFactura( String descripcion, BigDecimal cantidad, BigDecimal precioUnitario, BigDecimal alicuotaIva, Valor cmp )
    {
    	// Credit notes go to the credit-note item command together with the comprobante letter.
    	// Every other document goes to the imprimirItemFactura overload that takes the letter.
    	String letraComprobante = cmp.getLetraFactura();
    	if( cmp instanceof NotaCreditoCliente ) return imprimirItemNotaCredito( descripcion, cantidad, precioUnitario, alicuotaIva, letraComprobante );
    	else if( precioUnitario.compareTo( new BigDecimal(1000) ) >= 0 ) return imprimirItemFactura( descripcion, cantidad, precioUnitario, alicuotaIva, letraComprobante );
    	else return imprimirItemFactura( descripcion, cantidad, precioUnitario, alicuotaIva, letraComprobante );
    }
    
    @Override
    /**{@inheritDoc}*/ 
	public  boolean imprimirItemNotaCredito( String descripcion, BigDecimal cantidad, BigDecimal precioUnitario, BigDecimal alicuotaIva, String letraFactura )
	    {
		boolean retval = false;
		// The quantity is sent through toString without formatting, while the price and the rate
		// go through numberFormatter. The last field is "B" for letter "A" and "T" for any other
		// letter.
		FiscalPacket response = ejecutar( 
				0x42,
				fixStringIF(descripcion),
				cantidad.toString(),
				numberFormatter.format(precioUnitario),
				numberFormatter.format(alicuotaIva),
				"M",
				"0.00000000",
				"1",
				letraFactura.equals("A") ? "B" : "T" );
		if ( response != null ) retval = super.getEstadoImpresoraFiscal( response );
		return retval;
	    }

	    /** {@inheritDoc} */
	    @Override
	    public boolean imprimirDescuentoGeneralTicket( String descripcion, Map<BigDecimal, BigDecimal> descuentosPorAlicuota, String imputacion )
	    {
	    	// Starts true, so an empty map or one holding only zero discounts returns true. Each
	    	// non-zero entry sends one command, and the value returned is false if any of those
	    	// commands failed.
	    	boolean retval = true;
	    	for( BigDecimal alicuota : descuentosPorAlicuota.keySet() )
	    	{
	    		BigDecimal descuento = descuentosPorAlicuota.get( alicuota );
	    		// The call sits before && so that every non-zero rate is still sent after an
	    		// earlier failure; with the operands reversed, short-circuiting would skip the
	    		// remaining rates.
	    		if( descuento.compareTo( BigDecimal.ZERO ) != 0 ) retval = imprimirDescuentoGeneralTicket( descripcion, descuento, alicuota, imputacion ) && retval;
	    	}
	    	return retval;
	    }

	/** Imprime el descuento (o recargo, si el monto es negativo) para una alicuota de IVA. */
	private  boolean imprimirDescuentoGeneralTicket( String descripcion, BigDecimal monto, BigDecimal alicuotaIVA, String imputacion )
    {

		boolean retval = false;
		// A negative amount marks a surcharge, so its description is rewritten by
		// getTextoRecargoGral before the prefix is added. The signed amount itself is sent
		// unchanged.
		if( monto.compareTo( BigDecimal.ZERO ) < 0 ) descripcion = getTextoRecargoGral( descripcion ); 
		descripcion = getDiscountPrefix() + fixStringIF(descripcion);
		// With the 7-character prefix, "DESCUENTO EMPLEADOS" becomes "BONIF. DESCUENTO EMPLEADOS"
		// (26 characters) and is cut to "BONIF. DESCUENTO EMP", assuming fixStringIF leaves it
		// unchanged.
		if( descripcion.length() > getCantidadCaracteresTextoFiscal() ) descripcion = descripcion.substring( 0, getCantidadCaracteresTextoFiscal() ).trim();
		FiscalPacket response = ejecutar(
				0x6D,
				descripcion,
				numberFormatter.format(monto),
				numberFormatter.format(alicuotaIVA),
				"m",
				"0.00000",
				"1",
				imputacion,
				"B" );
		if ( response != null ) retval = super.getEstadoImpresoraFiscal( response );
		return retval;
    }

	/** {@inheritDoc} */
    @Override
    public boolean imprimirDescuentoGeneralNotaCredito( String descripcion, Map<BigDecimal, BigDecimal> descuentosPorAlicuota, String imputacion, String letraFactura )
    {
    	// Credit notes use the same per-rate discount command as tickets, with the same return
    	// rule: true when nothing is sent, otherwise false if any command failed.
    	boolean retval = true;
    	for( BigDecimal alicuota : descuentosPorAlicuota.keySet() )
    	{
    		BigDecimal descuento = descuentosPorAlicuota.get( alicuota );
    		// Credit notes reuse the ticket discount method, so they get the same prefix, the same
    		// truncation and the same surcharge handling.
    		if( descuento.compareTo( BigDecimal.ZERO ) != 0 ) retval = imprimirDescuentoGeneralTicket( descripcion, descuento, alicuota, imputacion ) && retval;
    	}
    	return retval;
    }
	
	/** {@inheritDoc} 
	 * @see com.brinovik.ftpos.spool.impl.hasar.ControladorFiscalHasar#reemplazaAscii(char) */
	@Override
	public char reemplazaAscii( char caracter )
	{
		int ascii = caracter;
		// Printable ASCII 32 to 126 and code 127 pass through unchanged. Every other character is
		// replaced below.
		if( ! ( ascii == 127 || ascii >= 32 && ascii <= 126 ) )
		{
			// The first character of each style marker (CHARACTER_DOBLEALTO, CHARACTER_EXPANDIDO,
			// CHARACTER_NORMAL) becomes a space, so these markers print as blanks.
			if( caracter == CHARACTER_DOBLEALTO.charAt( 0 ) ) caracter = ' ';
			else if( caracter == CHARACTER_EXPANDIDO.charAt( 0 ) ) caracter = ' ';
			else if( caracter == CHARACTER_NORMAL.charAt( 0 ) ) caracter = ' ';
			else
			{
				/** mapa inicial para los caracteres de la impresora **/ 
				if( ascii == 225 ) caracter = 'a';// á 
				else if( ascii == 233 ) caracter = 'e';// é 
				else if( ascii == 237 ) caracter = 'i';// í 
				else if( ascii == 243 ) caracter = 'o';// ó 
				else if( ascii == 250 ) caracter = 'u';// ú 
				else if( ascii == 241 ) caracter = 'n';// ñ 
				else if( ascii == 193 ) caracter = 'A';// Á 
				else if( ascii == 201 ) caracter = 'E';// É 
				else if( ascii == 205 ) caracter = 'I';// Í 
				else if( ascii == 211 ) caracter = 'O';// Ó 
				else if( ascii == 218 ) caracter = 'U';// Ú 
				else if( ascii == 209 ) caracter = 'N';// Ñ 
				else if( ascii == 176 ) caracter = '#';// ° 
				else caracter = ' ';// DEFAULT -> BLANCO
			}
		}
		// For example, "Año 3°" comes out as "Ano 3#", and a tab becomes a space.
		return caracter;
	}	
}

/*
 * Drives a Hasar 615F fiscal printer on top of the base Hasar controller. Each print method shapes
 * its text with inherited helpers such as obtTextoFiscal, obtTextoNoFiscal and fixStringIF. It
 * then sends one command, either as a hand-built FiscalPacket through the device or through the
 * inherited ejecutar helper, and turns the reply into a success flag with
 * getEstadoImpresoraFiscal. The capability getters report that this model prints ticket-invoices
 * but neither credit notes nor homologated non-fiscal documents.
 */
package com.brinovik.ftpos.spool.impl.hasar;

import com.taliter.fiscal.device.FiscalDevice;
import com.taliter.fiscal.device.FiscalPacket;
import com.brinovik.ftpos.spool.message.AbrirComprobante;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * Controlador para impresoras fiscales Hasar modelo 615F.
 */
public class ControladorFiscalHasar615 extends ControladorFiscalHasar 
{

	public ControladorFiscalHasar615(Dispositivo dispositivo) 
	{
		super(dispositivo);
	}

	@Override
	public boolean imprimirTextoNoFiscal(String textoNoFiscal) 
	{
		// The text is shaped by obtTextoNoFiscal before it is packed, and the packet is built by
		// hand instead of through ejecutar.
		textoNoFiscal = obtTextoNoFiscal(textoNoFiscal);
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
			// A failure in execute is only logged; response then stays null and is still passed to
			// getEstadoImpresoraFiscal, whose answer becomes the return value.
			response = device.execute(request);
		}
		catch (Exception e) 
		{
			logger.error(e.getMessage(), e );
		}
		return super.getEstadoImpresoraFiscal( response );
	}

	@Override
	public boolean imprimirTextoFiscal(String textoFiscal) {
		// This follows the same pattern as imprimirTextoNoFiscal, but the text is shaped by
		// obtTextoFiscal and the packet carries a single field.
		textoFiscal = obtTextoFiscal(textoFiscal);
		// Creo el packet con codigo de comando
		FiscalDevice device = getDevice();
	    FiscalPacket request = device.createFiscalPacket();
	    // Comando imprimir texto fiscal
	    request.setCommandCode(0x41);
	    // Opciones y texto
	    request.setString(1, textoFiscal );					// texto
	    FiscalPacket response = null;
		try 
		{
			response = device.execute(request);
		}
		catch (Exception e) 
		{
			logger.error(e.getMessage(), e );
		}
		return super.getEstadoImpresoraFiscal( response );		
	}

	@Override
	public int getCantidadTextosFiscales() 
	{
		return 2;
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
		// Hasar 615 no emite notas de credito
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public boolean getImprimeDocNoFiscalHomologado()
	{
		// Hasar 615 no puede imprimir DNFHs 
		return false;
	}

	/** {@inheritDoc} 
	 * @see com.brinovik.ftpos.spool.impl.hasar.ControladorFiscalHasar#imprimirCliente(com.brinovik.ftpos.spool.message.AbrirComprobante) */
	@Override
	public boolean imprimirCliente( AbrirComprobante ac )
	{
		FiscalPacket response;
		boolean retval = false;
		String nroDocumento = ac.getNroCUIT();
		// A blank CUIT is replaced by "1", so the document-number field sent to the printer is
		// never blank.
		if( StringUtils.isBlank( nroDocumento ) ) nroDocumento = "1";
		response = ejecutar(
                0x62,
                fixStringVacio( ac.getCodigoInterno() + "-" + ac.getRazonSocial() ),
                fixStringVacio( nroDocumento ),
                fixStringVacio( ac.getResponsabilidadIVA() ),
                fixStringVacio( ac.getTipoDocumento() )
        );
        // A null reply from ejecutar leaves retval false without asking for the printer status.
        if ( response != null )
        {
            retval = super.getEstadoImpresoraFiscal( response );
        }
		// On failure the blank customer fields are listed, one per line, in the comprobante's
		// print-error message, for example "Campos con error:\nDomicilio" when only the address is
		// blank. On success the message is left untouched.
		if ( ! retval )
		{
			StringBuilder mensajeError = new StringBuilder();
			mensajeError.append( "Campos con error:" );
			if( StringUtils.isBlank( ac.getRazonSocial() )) mensajeError.append( "\nRazón Social" );
			if( StringUtils.isBlank( nroDocumento )) mensajeError.append( "\nNúmero de Documento" );
			if( StringUtils.isBlank( ac.getResponsabilidadIVA() ) ) mensajeError.append( "\nResponsabilidad ante IVA" );
			if( StringUtils.isBlank( ac.getTipoDocumento() ) ) mensajeError.append( "\nTipo de Documento" );
			if( StringUtils.isBlank( ac.getDomicilio() ) ) mensajeError.append( "\nDomicilio" );
			ac.setMensajeErrorImpresion( mensajeError.toString() );
		}
        return retval;
	}

    /** {@inheritDoc} */
    @Override
    public boolean imprimirItemFiscalNulo(String texto, String iva)
    {
            boolean retval = false;
            // A blank description becomes a dash line so the item still carries text. That text is
            // then cleaned by fixStringIF and shaped by obtTextoFiscal.
            texto = StringUtils.isBlank( texto ) ? "-----------------------" : texto;
            texto = obtTextoFiscal( fixStringIF( texto ) );
            // An IVA value containing "**.**", in any case, is replaced by zero formatted with
            // numberFormatter. Quantity and price are sent as zero too, so the item is printed
            // with zero amounts.
            iva = StringUtils.containsIgnoreCase( iva, "**.**" ) ? numberFormatter.format(0L) : iva;
            FiscalPacket response = ejecutar(
                    0x42,
                    texto,
                    numberFormatter.format(0L),
                    numberFormatter.format(0L),
                    iva,
                    "M",
                    "0.00",
                    "0",
                    "T"
            );
            if ( response != null ) {
                retval = super.getEstadoImpresoraFiscal( response );
            }
            return retval;
    }

	/** {@inheritDoc} */
	@Override
	public int getCantidadCaracteresTextoNoFiscal()
	{
		return 20;
	}
}

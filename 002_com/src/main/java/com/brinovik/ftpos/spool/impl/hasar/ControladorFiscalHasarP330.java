/*
 * Adapts the base Hasar controller to the 330F. It reports support for ticket-invoices, credit
 * notes and homologated non-fiscal documents, and names invoice items by their printable invoice
 * name.
 */
package com.brinovik.ftpos.spool.impl.hasar;

import com.brinovik.ftpos.valores.comprobante.modelo.ItemFactura;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

/**
 * <p>
 * Controlador para impresoras fiscales Hasar modelo 330F.
 */
public class ControladorFiscalHasarP330 extends ControladorFiscalHasar 
{

	public ControladorFiscalHasarP330(Dispositivo dispositivo) 
	{
		super(dispositivo);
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
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean getImprimeDocNoFiscalHomologado()
	{
		return true;
	}

	@Override
	public String getNombreProductoFactura( ItemFactura iv )
	{
		// The item's printable invoice name is used as the product text, whatever other names the
		// item holds.
		return iv.getNombreImprimibleFactura();
	}
}

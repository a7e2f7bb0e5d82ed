/*
 * Result for one voucher, whose header JAXB fills from the Cabecera element using the header type
 * of the DelSud result.
 */
package com.brinovik.ftpos.plugin.compras.webservice.brinovik.webservice.result;

import com.brinovik.ftpos.plugin.compras.webservice.delsud.webservice.result.ComprobanteDelSudResultWS;

import javax.xml.bind.annotation.XmlElement;

public class ComprobanteBrinovikResultWS
{
	String nroComprobante;

	/**
	 * There is no setter, so JAXB writes this private field directly when unmarshalling.
	 */
	@XmlElement( name = "Cabecera" )
	private ComprobanteDelSudResultWS.Cabecera cabecera;

	public void setNroComprobante(String nroComprobante)
	{
		this.nroComprobante = nroComprobante;
	}

	public String getNroComprobante()
	{
		return nroComprobante;
	}

	public ComprobanteDelSudResultWS.Cabecera getCabecera()
	{
		return cabecera;
	}
}

/*
 * Request body for looking up invoices by voucher. It holds a client code plus the internal and
 * legal voucher numbers. JAXB writes each of the three as an element named exactly like its field,
 * in the namespace set for the package. The accessors only read and write those fields, and
 * toString lists all three.
 */
package com.brinovik.ftpos.plugin.compras.webservice.brinovik.webservice.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.NONE)
public class PeticionFacturasBrinovikPorNumeroComprobante
{

	@XmlElement
	protected String CodigoCliente;

	@XmlElement
	protected String NumeroInternoComprobante;

	@XmlElement
	protected String NumeroLegalComprobante;

	public String getCodigoCliente()
	{
		return CodigoCliente;
	}

	public void setCodigoCliente(String codigoCliente)
	{
		CodigoCliente = codigoCliente;
	}

	public String getNumeroInternoComprobante()
	{
		return NumeroInternoComprobante;
	}

	public void setNumeroInternoComprobante(String numeroInternoComprobante)
	{
		NumeroInternoComprobante = numeroInternoComprobante;
	}

	public String getNumeroLegalComprobante()
	{
		return NumeroLegalComprobante;
	}

	public void setNumeroLegalComproante(String numeroLegalComprobante)
	{
		NumeroLegalComprobante = numeroLegalComprobante;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append( "PeticionFacturasBrinovikPorNumeroComprobante [CodigoCliente=" );
		builder.append( CodigoCliente );
		builder.append( ", NumeroInternoComprobante=" );
		builder.append( NumeroInternoComprobante );
		builder.append( ", NumeroLegalComprobante=" );
		builder.append( NumeroLegalComprobante );
		builder.append( "]" );
		return builder.toString();
	}
}

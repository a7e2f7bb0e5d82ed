package com.brinovik.ftweb.factura;

import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.CentroEmision;
import com.brinovik.ftweb.gestion.producto.modelo.TipoAlicuotaIva;
import com.brinovik.ftweb.valores.modelo.ItemValor;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Set;

/**
 * Interfaz a implementar por las clases relacionadas con Operaciones y que la dejen subir electrónicamente
 * y tener un CAE.
 *
 */
public interface IFacturaElectronica {
	
	/**
	 * Carga el CAE
	 */
	public void setCAE(String cae);
	
	/** 
	 * Setea el mensaje de error que devolvio el WEBSERVICE
	 */
	public void setObservacionesAFIP(String errores);
	
	/** 
	 * Setea un número a la Factura
	 */
	
	public void setNumero(String numero);

	/**
	 * Carga la fecha de vencimiento de CAE
	 */
	public void setFechaVencimientoCAE(Calendar fecha);
	
	/**
	 * Carga la fecha de Emision
	 */
	public void setFechaEmision(Calendar fecha);
	
	/**
	 * @return el id del tipo de valor a utilizar para el cálculo final 
	 */
	public Long getIdTipoValor();

	/**
	 * @return el centro emisor del comprobante
	 */
	public CentroEmision getCentroEmision();

	/**
	 * @return Devuelve la lista de objetos ValorConcepto
	 */
	public Set<ValorConcepto> getValoresConcepto();
	
	/**
	 * @return El CUIT del Emisor
	 */
	public long getCuitEmisor();

	/**
	 * @return La letra interna de Factura.
	 */
	public String getLetraFactura();
	
	/**
	 * @return La entidad receptora del comprobante
	 */
	public Entidad getEntidad();
	
	/**
	 * Each returned item can be passed to getAlicuotaIVAItem and getTipoAlicuotaIVAItem to obtain
	 * its VAT rate and rate type.
	 */
	public Set<ItemValor> getItemsValor();

	/**
	 * @return El iva del item que representa el TipoAlicuotaIva 
	 */
	public BigDecimal getAlicuotaIVAItem(ItemValor itemValor);

	/**
	 * @return El TipoAlicuotaIva del item
	 */
	public TipoAlicuotaIva getTipoAlicuotaIVAItem(ItemValor itemValor);
}

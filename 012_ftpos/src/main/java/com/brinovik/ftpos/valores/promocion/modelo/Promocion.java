/*
 * A promotion built as a Convenio whose lines are ItemPromocion objects held in the inherited item
 * set. addDescuentoAfiliadoPorPromocion splits a total discount across those lines. equals and
 * toString take the sale voucher into account when one is present.
 */
package com.brinovik.ftpos.valores.promocion.modelo;

import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftweb.contrato.promocion.PromocionPrioridad;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Promocion extends Convenio {


	private static final long serialVersionUID = -2983460270875598406L;
	public static final Long TIPO_VALOR_PROMOCION 	= 268L;
	public static final Long TOTAL_NETO = new Long(2521);
	/**
	 * Transient, so it is null again after Java deserialization.
	 */
	private transient PromocionPrioridad promoUso;
	private Integer cantidadAplicaciones; 
	private String idPromoUso;


	public PromocionPrioridad getPromoUso() {
		return promoUso;
	}

	public void setPromoUso(PromocionPrioridad promoUso) {
		this.promoUso = promoUso;
	}

	public void addDescuentoAfiliadoPorPromocion(BigDecimal totalDescuentoPromocion, List<BigDecimal> brutosXItem) {
		// Yields one share per gross amount, split by prorratearMontoProporcionalmente.
		List<BigDecimal> montosDto = prorratearMontoProporcionalmente (totalDescuentoPromocion, brutosXItem);
		
		Iterator<BigDecimal> iteratorDtos  = montosDto.iterator();
		
		// The shares are paired with the items in the set's iteration order. brutosXItem must
		// therefore list the grosses in that same order and have at least as many entries as there
		// are items, or next() throws NoSuchElementException.
		for (ItemPromocion ip: getItemsPromocion()){
			// Adds to the existing affiliate discount rather than replacing it, so calling this
			// twice doubles the promotion's share.
			ip.setDescuentoAfiliado(ip.getDescuentoAfiliado().add(iteratorDtos.next()));
		}
}

	@SuppressWarnings("unchecked")
	public Set<ItemPromocion> getItemsPromocion() {
		Set<?> set = getItemsValor();
		// An unchecked cast: it holds only while the inherited set contains only ItemPromocion, or
		// else iterating it throws ClassCastException.
		return (Set<ItemPromocion>) set;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setItemsPromocion(Set<ItemPromocion> _itemsPromocion) {
		setItemsValor((Set) _itemsPromocion);
	}

	// the sale voucher when present, otherwise the ticket number
	public Object getTicket() {
		if ( getComprobante() == null) 
			return getNumeroTicket();
		
		return getComprobante();
	}
	
	public String getNumeroTicket() {
		return getNumeroResumen();
	}

	public void setNumeroTicket(String numeroTicket) {
		setNumeroResumen(numeroTicket);
	}


	public Integer getCantidadAplicaciones() {
		return cantidadAplicaciones;
	}

	public void setCantidadAplicaciones(Integer cantidadAplicaciones) {
		this.cantidadAplicaciones = cantidadAplicaciones;
	}

	public String getIdPromoUso() {
		return idPromoUso;
	}

	public void setIdPromoUso(String idPromoUso) {
		this.idPromoUso = idPromoUso;
	}

	/**
	 * When either lacks a voucher, equality is the inherited one; otherwise both the vouchers and the
	 * inherited equality must match.
	 */
	public boolean equals(Object o){
		if (!(o instanceof Promocion))
			return false;
		
		Promocion promocion = (Promocion)o;
		
		if (getComprobante()== null || promocion.getComprobante() == null)
			return super.equals(o); 
		
		if (getComprobante().equals(promocion.getComprobante()) && super.equals(promocion))
			return true;
		
		return false;
	}

	public String toString(){
		// Falls back to the inherited text unless both the voucher's emission date and this
		// promotion's own emission date are set.
		if (getComprobante() == null || getComprobante().getFechaEmision() == null || getFechaEmision() == null)
			return super.toString();
		
		// Appends the sale date and the response date, each as eight digits of year, month and
		// day.
		return super.toString() + " Vta " +  new SimpleDateFormat("yyyyMMdd").format(getComprobante().getFechaEmision().getTime()) +
							   " Rta " +  new SimpleDateFormat("yyyyMMdd").format(getFechaEmision().getTime());
	}
	
	

}

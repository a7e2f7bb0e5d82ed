/*
 * Models one invoice with header, detail, total, transmitter and client sections bound from JSON,
 * plus two transient fields for local state. getFactura builds a display label from header fields
 * through the padding helper formatear.
 */
package com.brinovik.ftpos.json.dto.apipr;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;

public class InvoiceDTO {
	
	public static final String ESTADO_DISPONIBLE = "Disponible";

	@JsonProperty("Cabecera")
	private HeaderDTO header;
	
	@JsonProperty("Detalle")
	private DetailDTO detail;
	
	@JsonProperty("Total")
	private TotalDTO total; 
	
	@JsonProperty("Emisor")
	private TransmitterDTO transmitter;
	
	@JsonProperty("Cliente")
	private ClientDTO client;
	
	/**
	 * transient keeps this field and idOperacion out of Java serialization; both are changed
	 * through their setters.
	 */
	private transient String estado = "";
	
	private transient Long idOperacion = null;

	public HeaderDTO getHeader() {
		return header;
	}

	public void setHeader(HeaderDTO header) {
		this.header = header;
	}

	public DetailDTO getDetail() {
		return detail;
	}

	public void setDetail(DetailDTO detail) {
		this.detail = detail;
	}

	public TotalDTO getTotal() {
		return total;
	}

	public void setTotal(TotalDTO total) {
		this.total = total;
	}
	
	public TransmitterDTO getTransmitter() {
		return transmitter;
	}

	public void setTransmitter(TransmitterDTO transmitter) {
		this.transmitter = transmitter;
	}
	
	public ClientDTO getClient() {
		return client;
	}

	public void setClient(ClientDTO client) {
		this.client = client;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}
	
	/**
	 * Returns the amount from the Total section when both the section and its value are present,
	 * and null otherwise. It does not add up the detail items.
	 */
	public BigDecimal getTotalAmount() {
	    if (getTotal() != null && getTotal().getTotal() != null) {
	        return getTotal().getTotal();	        
	    } 
	    
	    if (getDetail() == null) {
	        return null;
	    }
	    
	    return null;
	}
	
	/**
	 * Expects a header with a sale point. Joins type, letter, the sale point padded to 4 and the
	 * number, each followed by a space. A null type or letter is dropped along with its space. For
	 * example, FC, A, 3 and 45 give "FC A 0003 00000045".
	 */
	public String getFactura() {
		HeaderDTO h = getHeader();
		String codificacion = h.getNumber();
		if (StringUtils.isNumeric(codificacion)  ) {
			codificacion = formatear(codificacion,8);							
		} 		
		StringBuilder factura = new StringBuilder();
		factura.append(h.getType()==null?"":h.getType()+" ");
		factura.append(h.getLetter()==null?"":h.getLetter()+" ");
		factura.append(formatear(h.getSalePoint(), 4)+" ");
		factura.append(codificacion);		 
		return factura.toString();		
	}
	//rellena con ceros a la izquierda hasta la longitud indicada
	private String formatear(String dato, int cantidad) {
		// The width is the larger of cantidad and the input length, so longer input is never cut.
		// For example, "3" with 4 gives "0003", and "123456789" with 4 stays whole.
		return StringUtils.right("000000000" + dato, Math.max(dato.length(), cantidad));
	}
	
	public Long getIdOperacion() {		
		return idOperacion;
	}

	public void setIdOperacion(Long idOperacion) {
		this.idOperacion = idOperacion;
	}
	
	
	
}

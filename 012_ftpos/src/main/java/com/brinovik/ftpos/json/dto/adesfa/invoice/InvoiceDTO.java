/*
 * Maps one invoice's header, detail lines, total, issuer and client from capitalized JSON keys. It
 * derives a total amount and a printable invoice label from those parts.
 */
package com.brinovik.ftpos.json.dto.adesfa.invoice;

import com.brinovik.ftpos.json.dto.apipr.TotalDTO;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;

public class InvoiceDTO {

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

	private transient String estado = "";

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
	 * The stated Total wins when it and its value are present. Otherwise the method sums the
	 * DetailDTO items, and it returns null only when the detail is also absent.
	 */
	public BigDecimal getTotalAmount() {
		if (getTotal() != null && getTotal().getTotal() != null) {
			return getTotal().getTotal();
		}
		if (getDetail() == null) {
			return null;
		}
		return getDetail().getTotalAmount();
	}

	/**
	 * The header must be set. For example, type T, letter B, sale point 3 and number 45 give "T B
	 * 0003-00000045", and a non-numeric number such as A12 is kept as is.
	 */
	public String getFactura() {
		final HeaderDTO header = getHeader();
		String codificacion = header.getNumber();
		if (StringUtils.isNumeric(codificacion)) {
			codificacion = formatear(codificacion, 8);
		}
		return header.getType() + " " +
				header.getLetter() + " " +
				formatear(header.getSalePoint(), 4) + "-" +
				codificacion;
	}

	/**
	 * Left-pads with zeros to at least cantidad characters and never truncates. It prepends nine
	 * zeros and keeps the rightmost max(length, cantidad) characters, so 12345 with a width of 4
	 * stays 12345.
	 */
	private String formatear(String dato, int cantidad) {
		return StringUtils.right("000000000" + dato, Math.max(dato.length(), cantidad));
	}

}

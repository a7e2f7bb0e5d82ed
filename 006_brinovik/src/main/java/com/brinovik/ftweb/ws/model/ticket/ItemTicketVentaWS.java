/*
 * Describes one line of a sale ticket for XML binding: product id, four product codes, name,
 * units, unit price, discount and observation. Values come in through the full constructor, since
 * every setter but setObservacion is protected; JAXB, given annotated fields, sets the fields
 * directly and uses the protected no-argument constructor. TicketVentaWSRequest carries a list of
 * these, and nothing here computes totals from the amounts.
 */
package com.brinovik.ftweb.ws.model.ticket;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.NONE) //no se serializan los elementos por defecto, hay que agregar un elemento para ser serializado
public class ItemTicketVentaWS {

	/**
	 * Has package access, unlike the private fields below; the annotation still binds it, and
	 * toString labels it id.
	 */
	@XmlElement Long idProducto;

	@XmlElement
	private String codigoExterno;
	@XmlElement
	private String codigoAlfabeta;
	@XmlElement
	private String codigoTroquel;
	@XmlElement
	private String codigoBarra;
	@XmlElement
	private String nombreProducto;

	/**
	 * Amounts are BigDecimal so exact decimal values pass through; no sign, scale or null check is
	 * made here.
	 */
	@XmlElement
	private BigDecimal unidades;

	@XmlElement
	private BigDecimal precioVentaUnitario;

	/**
	 * Kept as given; no method here applies it to precioVentaUnitario.
	 */
	@XmlElement
	private BigDecimal descuento;

	@XmlElement
	private String observacion;

	/**
	 * Constructor vacío necesario para JAXB.
	 */
	protected ItemTicketVentaWS() {
	}

	/**
	 * Stores each argument as passed, without copying or checking, so any of them may be null;
	 * toString copes with that.
	 */
	public ItemTicketVentaWS(Long idProducto, String codigoExterno, String codigoAlfabeta, String codigoTroquel, String codigoBarra, String nombreProducto,
							 BigDecimal unidades, BigDecimal precioVentaUnitario, BigDecimal descuento, String observacion) {
		super();
		this.idProducto = idProducto;
		this.codigoExterno = codigoExterno;
		this.codigoAlfabeta = codigoAlfabeta;
		this.codigoTroquel = codigoTroquel;
        this.codigoBarra = codigoBarra;
        this.nombreProducto = nombreProducto;
		this.unidades = unidades;
		this.precioVentaUnitario = precioVentaUnitario;
		this.descuento = descuento;
		this.observacion = observacion;
	}

	public Long getIdProducto() {
		return idProducto;
	}

	/**
	 * Protected setters limit changes to this package and subclasses; JAXB does not need them
	 * because it binds the fields.
	 */
	protected void setIdProducto(Long idProducto) {
		this.idProducto = idProducto;
	}

	public String getCodigoExterno() {
		return codigoExterno;
	}

	protected void setCodigoExterno(String codigoExterno) {
		this.codigoExterno = codigoExterno;
	}

	public String getCodigoAlfabeta() {
		return codigoAlfabeta;
	}

	protected void setCodigoAlfabeta(String codigoAlfabeta) {
		this.codigoAlfabeta = codigoAlfabeta;
	}

	public String getCodigoTroquel() {
		return codigoTroquel;
	}

	protected void setCodigoTroquel(String codigoTroquel) {
		this.codigoTroquel = codigoTroquel;
	}

	public String getCodigoBarra() {
		return codigoBarra;
	}

	protected void setCodigoBarra(String codigoBarra) {
		this.codigoBarra = codigoBarra;
	}

	public String getNombreProducto() {
		return nombreProducto;
	}

	protected void setNombreProducto(String nombreProducto) {
		this.nombreProducto = nombreProducto;
	}

	public BigDecimal getUnidades() {
		return unidades;
	}

	protected void setUnidades(BigDecimal unidades) {
		this.unidades = unidades;
	}

	public BigDecimal getPrecioVentaUnitario() {
		return precioVentaUnitario;
	}

	protected void setPrecioVentaUnitario(BigDecimal precioVentaUnitario) {
		this.precioVentaUnitario = precioVentaUnitario;
	}

	public BigDecimal getDescuento() {
		return descuento;
	}

	protected void setDescuento(BigDecimal descuento) {
		this.descuento = descuento;
	}

	public String getObservacion() {
		return observacion;
	}

	/**
	 * The one public setter, so observacion is the only value that classes outside the package can
	 * change after construction.
	 */
	public void setObservacion(String observacion) {
		this.observacion = observacion;
	}

	/**
	 * Appends name=value followed by a comma and space for each non-null field, so id 5 and
	 * unidades 2 yield ItemTicketVentaWS [id=5, unidades=2, ] and an all-null item yields
	 * ItemTicketVentaWS [].
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ItemTicketVentaWS [");

        if (this.idProducto != null) {
            builder.append("id=");
            builder.append(this.idProducto);
            builder.append(", ");
        }
		if (this.codigoExterno != null) {
			builder.append("codigoExterno=");
			builder.append(this.codigoExterno);
			builder.append(", ");
		}
		if (this.codigoAlfabeta != null) {
			builder.append("codigoAlfabeta=");
			builder.append(this.codigoAlfabeta);
			builder.append(", ");
		}
		if (this.codigoTroquel != null) {
			builder.append("codigoTroquel=");
			builder.append(this.codigoTroquel);
			builder.append(", ");
		}
        if (this.codigoBarra != null) {
            builder.append("codigoBarra=");
            builder.append(this.codigoBarra);
            builder.append(", ");
        }
        if (this.nombreProducto != null) {
            builder.append("nombreProducto=");
            builder.append(this.nombreProducto);
            builder.append(", ");
        }
		if (this.unidades != null) {
			builder.append("unidades=");
			builder.append(this.unidades);
			builder.append(", ");
		}
		if (this.precioVentaUnitario != null) {
			builder.append("precioVentaUnitario=");
			builder.append(this.precioVentaUnitario);
			builder.append(", ");
		}
		if (this.descuento != null) {
			builder.append("descuento=");
			builder.append(this.descuento);
			builder.append(", ");
		}

		if (this.observacion != null) {
			builder.append("observacion=");
			builder.append(this.observacion);
			builder.append(", ");
		}

		// Closes the bracket right after the last separator, with no trimming.
		builder.append("]");
		return builder.toString();
	}
}

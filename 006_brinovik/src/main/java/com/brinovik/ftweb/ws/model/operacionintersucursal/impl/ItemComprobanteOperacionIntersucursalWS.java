/*
 * Carries one line item of an inter-branch operation through XML: product identification codes and
 * name, then BigDecimal quantities, expected amounts, four discounts and a unit sale price. JAXB,
 * set to access type NONE, reads and writes only the @XmlElement fields and uses the public
 * no-argument constructor to create instances when unmarshalling. All state is plain mutable
 * fields set through setters, and toString builds a log summary that skips null fields.
 */
package com.brinovik.ftweb.ws.model.operacionintersucursal.impl;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.NONE)
public class ItemComprobanteOperacionIntersucursalWS {
	/**
	 * The numeric id and the text codes below are separate values; nothing in this class checks
	 * one against another.
	 */
	@XmlElement
	private Long idProducto;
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
	@XmlElement
	private BigDecimal unidadesPedidas;
	@XmlElement
	private BigDecimal unidadesRecibir;
	@XmlElement
	private BigDecimal baseEsperada;
	@XmlElement
	private BigDecimal condicionEsperada;
	@XmlElement
	private BigDecimal netoEsperado;
	/**
	 * The four discount fields are independent values; nothing in this class combines them or
	 * relates them to netoEsperado or the quantities.
	 */
	@XmlElement
	private BigDecimal descuento1;
	@XmlElement
	private BigDecimal descuento2;
	@XmlElement
	private BigDecimal descuento3;
	@XmlElement
	private BigDecimal descuento4;
	@XmlElement
	private BigDecimal cantidad1;
	@XmlElement
	private BigDecimal cantidad2;
	@XmlElement
	private BigDecimal unidades;
	@XmlElement
	private BigDecimal precioVentaUnitario;

	/**
	 * JAXB needs this public no-argument constructor to create instances when reading XML; every
	 * field starts as null.
	 */
	public ItemComprobanteOperacionIntersucursalWS() {
		super();
	}

	public Long getIdProducto() {
		return idProducto;
	}

	public void setIdProducto(Long idProducto) {
		this.idProducto = idProducto;
	}

	public String getCodigoExterno() {
		return codigoExterno;
	}

	public void setCodigoExterno(String codigoExterno) {
		this.codigoExterno = codigoExterno;
	}

	public String getCodigoAlfabeta() {
		return codigoAlfabeta;
	}

	public void setCodigoAlfabeta(String codigoAlfabeta) {
		this.codigoAlfabeta = codigoAlfabeta;
	}

	public String getCodigoTroquel() {
		return codigoTroquel;
	}

	public void setCodigoTroquel(String codigoTroquel) {
		this.codigoTroquel = codigoTroquel;
	}

	public String getCodigoBarra() {
		return codigoBarra;
	}

	public void setCodigoBarra(String codigoBarra) {
		this.codigoBarra = codigoBarra;
	}

	public String getNombreProducto() {
		return nombreProducto;
	}

	public void setNombreProducto(String nombreProducto) {
		this.nombreProducto = nombreProducto;
	}

	public BigDecimal getUnidadesPedidas() {
		return unidadesPedidas;
	}

	public void setUnidadesPedidas(BigDecimal unidadesPedidas) {
		this.unidadesPedidas = unidadesPedidas;
	}

	public BigDecimal getUnidadesRecibir() {
		return unidadesRecibir;
	}

	public void setUnidadesRecibir(BigDecimal unidadesRecibir) {
		this.unidadesRecibir = unidadesRecibir;
	}

	public BigDecimal getBaseEsperada() {
		return baseEsperada;
	}

	public void setBaseEsperada(BigDecimal baseEsperada) {
		this.baseEsperada = baseEsperada;
	}

	public BigDecimal getCondicionEsperada() {
		return condicionEsperada;
	}

	public void setCondicionEsperada(BigDecimal condicionEsperada) {
		this.condicionEsperada = condicionEsperada;
	}

	public BigDecimal getNetoEsperado() {
		return netoEsperado;
	}

	public void setNetoEsperado(BigDecimal netoEsperado) {
		this.netoEsperado = netoEsperado;
	}

	public BigDecimal getDescuento1() {
		return descuento1;
	}

	public void setDescuento1(BigDecimal descuento1) {
		this.descuento1 = descuento1;
	}

	public BigDecimal getDescuento2() {
		return descuento2;
	}

	public void setDescuento2(BigDecimal descuento2) {
		this.descuento2 = descuento2;
	}

	public BigDecimal getDescuento3() {
		return descuento3;
	}

	public void setDescuento3(BigDecimal descuento3) {
		this.descuento3 = descuento3;
	}

	public BigDecimal getDescuento4() {
		return descuento4;
	}

	public void setDescuento4(BigDecimal descuento4) {
		this.descuento4 = descuento4;
	}

	public BigDecimal getCantidad1() {
		return cantidad1;
	}

	public void setCantidad1(BigDecimal cantidad1) {
		this.cantidad1 = cantidad1;
	}

	public BigDecimal getCantidad2() {
		return cantidad2;
	}

	public void setCantidad2(BigDecimal cantidad2) {
		this.cantidad2 = cantidad2;
	}

	public BigDecimal getUnidades() {
		return unidades;
	}

	public void setUnidades(BigDecimal unidades) {
		this.unidades = unidades;
	}

	/**
	 * This class never multiplies the unit price by any quantity field.
	 */
	public BigDecimal getPrecioVentaUnitario() {
		return precioVentaUnitario;
	}

	public void setPrecioVentaUnitario(BigDecimal precioVentaUnitario) {
		this.precioVentaUnitario = precioVentaUnitario;
	}

	@Override
	public String toString() {
		// Appends only non-null fields, in declaration order, so the output length depends on how
		// much data is set. For example, with idProducto 5 and codigoExterno "A1" and everything
		// else null, the result is "ItemComprobanteOperacionIntersucursalWS [id=5,
		// codigoExterno=A1, idProducto=5]".
		StringBuilder builder = new StringBuilder();
		builder.append("ItemComprobanteOperacionIntersucursalWS [");
		// Each of the first six fields ends with its own ", " separator, while the fields from
		// unidadesPedidas onward put the separator before their value.
		if (idProducto != null) {
			builder.append("id=");
			builder.append(idProducto);
			builder.append(", ");
		}
		if (codigoExterno != null) {
			builder.append("codigoExterno=");
			builder.append(codigoExterno);
			builder.append(", ");
		}
		if (codigoAlfabeta != null) {
			builder.append("codigoAlfabeta=");
			builder.append(codigoAlfabeta);
			builder.append(", ");
		}
		if (codigoTroquel != null) {
			builder.append("codigoTroquel=");
			builder.append(codigoTroquel);
			builder.append(", ");
		}
		if (codigoBarra != null) {
			builder.append("codigoBarra=");
			builder.append(codigoBarra);
			builder.append(", ");
		}
		if (nombreProducto != null) {
			builder.append("nombreProducto=");
			builder.append(nombreProducto);
			builder.append(", ");
		}
		if (idProducto != null) {
			builder.append("idProducto=");
			builder.append(idProducto);
		}
		// From here on each non-null field is written with a leading ", ", and a null field adds
		// nothing, not even a separator.
		if (unidadesPedidas != null) {
			builder.append(", unidadesPedidas=");
			builder.append(unidadesPedidas);
		}
		if (unidadesRecibir != null) {
			builder.append(", unidadesRecibir=");
			builder.append(unidadesRecibir);
		}
		if (baseEsperada != null) {
			builder.append(", baseEsperada=");
			builder.append(baseEsperada);
		}
		if (condicionEsperada != null) {
			builder.append(", condicionEsperada=");
			builder.append(condicionEsperada);
		}
		if (netoEsperado != null) {
			builder.append(", netoEsperado=");
			builder.append(netoEsperado);
		}
		if (descuento1 != null) {
			builder.append(", descuento1=");
			builder.append(descuento1);
		}
		if (descuento2 != null) {
			builder.append(", descuento2=");
			builder.append(descuento2);
		}
		if (descuento3 != null) {
			builder.append(", descuento3=");
			builder.append(descuento3);
		}
		if (descuento4 != null) {
			builder.append(", descuento4=");
			builder.append(descuento4);
		}
		if (cantidad1 != null) {
			builder.append(", cantidad1=");
			builder.append(cantidad1);
		}
		if (cantidad2 != null) {
			builder.append(", cantidad2=");
			builder.append(cantidad2);
		}
		if (unidades != null) {
			builder.append(", unidades=");
			builder.append(unidades);
		}
		if (precioVentaUnitario != null) {
			builder.append(", precioVentaUnitario=");
			builder.append(precioVentaUnitario);
		}
		// The closing bracket is always appended, so an item whose fields are all null yields
		// "ItemComprobanteOperacionIntersucursalWS []".
		builder.append("]");
		return builder.toString();
	}

}

package com.brinovik.ftweb.ws.model.olap;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Sales of one product in a branch, keyed by product id in {@link VentaPorNodoOlapWS}.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class ProductoVentaOlapWS {

	@XmlElement
	protected BigDecimal unidades;

	@XmlElement
	protected BigDecimal importe;

	public BigDecimal getUnidades() {
		return unidades;
	}

	public void setUnidades(BigDecimal unidades) {
		this.unidades = unidades;
	}

	public BigDecimal getImporte() {
		return importe;
	}

	public void setImporte(BigDecimal importe) {
		this.importe = importe;
	}
}

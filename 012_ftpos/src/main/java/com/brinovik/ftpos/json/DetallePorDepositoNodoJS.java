/*
 * Builds one row per warehouse for a product: the warehouse id, name and code, its current stock
 * from a stock movement, and a node's replenishment settings for that warehouse. The fields have
 * no getters and are serialised directly through their Jackson annotations.
 */
package com.brinovik.ftpos.json;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoReposicionDeposito;
import com.brinovik.ftweb.stock.modelo.MovimientoStock;

import java.math.BigDecimal;

public class DetallePorDepositoNodoJS {

	/**
	 * Written as a JSON string, so 123 becomes "123" and an id above 2^53 keeps every digit when
	 * read by JavaScript.
	 */
	@JsonFormat(shape = JsonFormat.Shape.STRING)
	Long idDeposito;
	@JsonProperty
	String nombreDeposito;
	@JsonProperty
	String codigoDeposito;
	@JsonProperty
	BigDecimal stock;
	@JsonProperty
	String criterioReposicion;
	@JsonProperty
	Long criterioReposicionId;
	@JsonProperty
	Integer diasMin;
	@JsonProperty
	Integer diasMax;
	@JsonProperty
	BigDecimal stockMin;
	@JsonProperty
	BigDecimal stockMax;
	@JsonProperty
	BigDecimal unidadesLote;

	/* CONSTRUCTORES */

	protected DetallePorDepositoNodoJS() {
	}

	/**
	 * deposito must be non-null. A null stock leaves stock null, and a null nodoRep leaves every
	 * replenishment field null.
	 */
	public DetallePorDepositoNodoJS(Producto producto, Deposito deposito, MovimientoStock stock,
			NodoPorProductoReposicionDeposito nodoRep) {
		this.idDeposito = deposito.getId();
		this.nombreDeposito = deposito.getNombre();
		this.codigoDeposito = deposito.getCodigo();
		this.stock = (stock != null) ? stock.getStockActual() : null;

		if (nodoRep != null) {
			// Without a replenishment type, only its name and id stay null; the day and stock
			// limits are still copied.
			if (nodoRep.getTipoReposicion() != null) {
				this.criterioReposicion = nodoRep.getTipoReposicion().getNombre();
				this.criterioReposicionId = nodoRep.getTipoReposicion().getId();
			}

			this.diasMin = nodoRep.getDiasMin();
			this.diasMax = nodoRep.getDiasMax();
			this.stockMin = nodoRep.getStockMinimo();
			this.stockMax = nodoRep.getStockMaximo();
			this.unidadesLote = nodoRep.getUnidadesLote();
		}
	}

}

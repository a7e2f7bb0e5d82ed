/*
 * Carries an operation summary as a Serializable object: observations, the node, user, sale point
 * and client ids, and products keyed by Long. getTotal adds up the subtotals of those products.
 */
package com.brinovik.ftpos.json.dto;

import com.brinovik.ftpos.contabilidad.modelo.Asiento;
import com.brinovik.ftpos.operaciones.modelo.Operacion;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class OperationDTO implements Serializable {

	private static final long serialVersionUID = -1179473205627986821L;
	
	private String observations;
	private Long nodo;
	private Long usuario;
	private Long puestoVenta;
	private Long cliente;
	private Map<Long, MinimalProductDTO> products;

	public OperationDTO() {
		super();
		// Starting with an empty HashMap lets getTotal return zero before any product is added.
		// The Operacion constructor keeps this start through this().
		this.products = new HashMap<>();
	}

	public OperationDTO(Operacion operation) {
		this();
		// Only the observations are copied from the operation; the node, user, sale point and
		// client ids stay null until they are set.
		this.observations = operation.getObservaciones();
		new OperationTypeDTO(operation.getTipoOperacion());
		Asiento entry = (Asiento) operation.getAsiento();
		if (entry != null) {
			new AccountingJournalRecordDTO(entry, true);
		}
	}

	public Long getNodo() {
		return nodo;
	}
	
	public void setNodo(Long nodo) {
		this.nodo = nodo;
	}

	public Long getCliente() {
		return cliente;
	}
	
	public void setCliente(Long cliente) {
		this.cliente = cliente;
	}


	public void setUsuario(final Long usuario) {
		this.usuario = usuario;
	}
	public Long getUsuario() {
		return usuario;
	}

	public void setPuestoVenta(final Long puestoVenta) {
		this.puestoVenta = puestoVenta;
	}
	public Long getPuestoVenta() {
		return puestoVenta;
	}

	public String getObservations() {
		return observations;
	}

	public void setObservations(String observations) {
		this.observations = observations;
	}

	public Map<Long, MinimalProductDTO> getProducts() {
		return products;
	}

	/**
	 * Passing null here makes a later getTotal call throw NullPointerException.
	 */
	public void setProducts(Map<Long, MinimalProductDTO> products) {
		this.products = products;
	}

	/**
	 * Sums each product subtotal starting from zero. Subtotals of 10.50 and 4.25 give 14.75, and
	 * an empty map gives 0. A null subtotal throws NullPointerException.
	 */
	public BigDecimal getTotal() {
		BigDecimal total = BigDecimal.ZERO;
		for (MinimalProductDTO minimalProductDTO : this.products.values()) {
			total = total.add(minimalProductDTO.getSubtotal());
		}
		return total;
	}
}

/*
 * Plain holder for the values a stock header grid row exposes, with nothing computed or checked,
 * so each value is what the code building the row put there. The fields are protected, so
 * subclasses can fill them directly as well as through the setters.
 */
package com.brinovik.ftpos.plugin.stock.model;

import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.valores.modelo.Valor;

import java.util.Calendar;

/**
 * Base row for the stock header grids (inventories, adjustments, differences, movements): the
 * value behind the row and the data every one of them shows. Subclasses pick the columns.
 */
public abstract class AbstractInventarioGridRow implements OneLineBigHeaderFTPosConfiguredGridRow {

	/**
	 * The setter stores the reference it is given, so changes made to that Valor elsewhere show
	 * through this row.
	 */
	protected Valor valor;
	protected Long id;
	protected String numero;
	protected String aStock;
	protected String depositoStr;
	protected String usuarioCreacion;
	protected String usuarioModificacion;
	protected Calendar fechaHora;
	/**
	 * Starts false for each new row and changes only when setModificado is called.
	 */
	protected boolean modificado = false;

	public Valor getValor() {
		return valor;
	}

	public void setValor(Valor valor) {
		this.valor = valor;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getaStock() {
		return aStock;
	}

	public void setaStock(String aStock) {
		this.aStock = aStock;
	}

	/**
	 * This class has no setter for depositoStr, so it is filled through the protected field.
	 */
	public String getDepositoStr() {
		return depositoStr;
	}

	public String getUsuarioCreacion() {
		return usuarioCreacion;
	}

	public void setUsuarioCreacion(String usuarioCreacion) {
		this.usuarioCreacion = usuarioCreacion;
	}

	public String getUsuarioModificacion() {
		return usuarioModificacion;
	}

	public void setUsuarioModificacion(String usuarioModificacion) {
		this.usuarioModificacion = usuarioModificacion;
	}

	public Calendar getFechaHora() {
		return fechaHora;
	}

	public void setFechaHora(Calendar fechaHora) {
		this.fechaHora = fechaHora;
	}

	public boolean isModificado() {
		return modificado;
	}

	public void setModificado(boolean modificado) {
		this.modificado = modificado;
	}
}

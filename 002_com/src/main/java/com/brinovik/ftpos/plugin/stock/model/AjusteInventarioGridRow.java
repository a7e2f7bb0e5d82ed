/*
 * Grid row listing an inventory document, with columns for its number, warehouse, creating user,
 * date and modifying user in that order. The full constructor fills the inherited fields from its
 * arguments and derives the warehouse label from the Valor's entity, so a null Valor fails there.
 * compareTo orders rows by document number.
 */
package com.brinovik.ftpos.plugin.stock.model;

import com.brinovik.ftpos.commons.config.grid.ZColumnDateTimeFormatProvider;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;

import java.util.Calendar;

@GridColumnOrder(order = { "numero", "depositoStr", "usuarioCreacion",
		"fechaHora", "usuarioModificacion" })
public class AjusteInventarioGridRow extends AbstractInventarioGridRow
		implements Comparable<StockGridRow> {

	private String operacion;
	private SubTipoValor subTipoValor;

	public AjusteInventarioGridRow() {

	}

	public AjusteInventarioGridRow(Valor valor, Long id, String operacion,
			String numeroPedido, String aStock, String usuarioCreacion,
			Calendar fechaHora, String usuarioModificacion) {
		super();
		this.valor = valor;
		this.id = id;
		this.operacion = operacion;
		this.numero = numeroPedido;
		this.aStock = aStock;
		this.usuarioCreacion = usuarioCreacion;
		this.usuarioModificacion = usuarioModificacion;
		this.fechaHora = fechaHora;
		// The warehouse label is the entity's name, or the fixed text "PRINCIPAL" when the Valor
		// has no entity.
		if (valor.getEntidad() != null)
			depositoStr = valor.getEntidad().getNombre();
		else
			depositoStr = "PRINCIPAL";
	}

	// Compares numero as a String against the other row's getNumeroPedido(), so "10" sorts before
	// "9". A null numero raises NullPointerException.
	public int compareTo(StockGridRow o) {
		return getNumero().compareTo(o.getNumeroPedido());
	}

	public String getOperacion() {
		return operacion;
	}

	public void setOperacion(String operacion) {
		this.operacion = operacion;
	}

	@Override
	@GridColumn(label = "Usuario", width = 80, wrapText = false, sortable = true)
	public String getUsuarioCreacion() {
		return usuarioCreacion;
	}

	@Override
	@GridColumn(label = "Usuario M", width = 80, wrapText = false, sortable = true)
	public String getUsuarioModificacion() {
		return usuarioModificacion;
	}

	@Override
	@GridColumn(label = "Fecha / Hora", hAlign = GridColumn.HorizontalAlignment.CENTER, width = 110, wrapText = false, sortable = true, dateTimeFormatPattern = ZColumnDateTimeFormatProvider.class)
	public Calendar getFechaHora() {
		return fechaHora;
	}

	public void setFechaHora(Calendar fechaHora) {
		this.fechaHora = fechaHora;
	}

	public SubTipoValor getSubTipoValor() {
		return subTipoValor;
	}

	// Stores the subtype only; nothing else in this row is derived from it.
	public void setSubTipoValor(SubTipoValor subTipoValor) {
		this.subTipoValor = subTipoValor;
	}

	@GridColumn(label = "Comprobante N°", width = 120, wrapText = false, sortable = true)
	public String getNumero() {
		return numero;
	}

	@Override
	@GridColumn(label = "Depósito", width = 100, wrapText = false, sortable = true)
	public String getDepositoStr() {
		return super.getDepositoStr();
	}
}

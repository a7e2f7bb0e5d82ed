/*
 * Grid row for an inventory record, with columns for its inventory name, warehouse, creating user,
 * date and state. Both constructors copy their arguments and label the warehouse with the Valor
 * entity's name, or "PRINCIPAL" when there is none. Only the first constructor takes the numero
 * that compareTo reads. The nested MayorACeroValidator accepts only values above zero.
 */
package com.brinovik.ftpos.plugin.stock.model;

import com.brinovik.ftpos.grid.DataValidator;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.modelo.Valor;

import java.math.BigDecimal;
import java.util.Calendar;

@GridColumnOrder(order = { "inventario", "depositoStr", "usuarioCreacion",
		"fechaHora", "estado" })
public class DiferenciaInventarioGridRow extends AbstractInventarioGridRow
		implements Comparable<StockGridRow> {

	private String inventario;
	private String exportado;
	private String estado;

	public static class MayorACeroValidator implements
			DataValidator<DiferenciaInventarioGridRow> {

		/**
		 * Same rule as the movement row's validator: the -1 default rejects null and unhandled
		 * types. Strings parse through Long.valueOf, so "7" passes while "0", "1.5" or "x" return
		 * false.
		 */
		public boolean validate(Object newValue,
				DiferenciaInventarioGridRow object) {
			BigDecimal valor = BigDecimal.valueOf(-1L);
			try {
				if (newValue != null) {
					if (newValue instanceof Integer) {
						valor = new BigDecimal(((Integer) newValue).intValue());
					} else if (newValue instanceof BigDecimal) {
						valor = (BigDecimal) newValue;
					} else if (newValue instanceof String) {
						valor = new BigDecimal(Long.valueOf(newValue.toString())
								.longValue());

					}
				}

			} catch (Exception e) {
				return false;
			}

			if (valor.compareTo(BigDecimal.ZERO) > 0) {
				return true;
			} else {
				return false;
			}

		}

	}

	public DiferenciaInventarioGridRow() {

	}

	public DiferenciaInventarioGridRow(Valor valor, Long id,
			String inventario, String numero, String aStock, String exportado,
			String usuarioCreacion, Calendar fechaHora, String estado) {
		super();
		this.valor = valor;
		this.id = id;
		this.inventario = inventario;
		this.numero = numero;
		this.aStock = aStock;
		this.exportado = exportado;
		setUsuarioCreacion(usuarioCreacion);
		this.fechaHora = fechaHora;
		this.estado = estado;
		// A null Valor throws here; a Valor with no entity gets the "PRINCIPAL" label.
		if (valor.getEntidadThin() != null)
			depositoStr = valor.getEntidadThin().getNombre();
		else
			depositoStr = "PRINCIPAL";
	}

	// Unlike the constructor above, takes no numero and does not assign one.
	public DiferenciaInventarioGridRow(Valor valor, Long id,
			String inventario, String aStock, String exportado,
			String usuarioCreacion, Calendar fechaHora, String estado) {
		super();
		this.valor = valor;
		this.id = id;
		this.inventario = inventario;
		this.aStock = aStock;
		this.exportado = exportado;
		setUsuarioCreacion(usuarioCreacion);
		this.fechaHora = fechaHora;
		this.estado = estado;
		if (valor.getEntidadThin() != null)
			depositoStr = valor.getEntidadThin().getNombre();
		else
			depositoStr = "PRINCIPAL";
	}

	// Compares numero as a String against getNumeroPedido(), so "10" sorts before "9".
	public int compareTo(StockGridRow o) {
		return getNumero().compareTo(o.getNumeroPedido());
	}

	// Edits to this column are checked by InventarioGridRow.LongitudValidator, which is declared
	// in another row class.
	@GridColumn(label = "Inventario", width = 140, wrapText = false, sortable = true, dataValidator = InventarioGridRow.LongitudValidator.class)
	public String getInventario() {
		return inventario;
	}

	public void setInventario(String inventario) {
		this.inventario = inventario;
	}

	public String getExportado() {
		return exportado;
	}

	public void setExportado(String exportado) {
		this.exportado = exportado;
	}

	@Override
	@GridColumn(label = "Usuario", width = 100, wrapText = false, sortable = true)
	public String getUsuarioCreacion() {
		return usuarioCreacion;
	}

	@Override
	@GridColumn(label = "Fecha / Hora", hAlign = GridColumn.HorizontalAlignment.CENTER, width = 110, wrapText = false, sortable = true)
	public Calendar getFechaHora() {
		return fechaHora;
	}

	public void setFechaHora(Calendar fechaHora) {
		this.fechaHora = fechaHora;
	}

	@GridColumn(label = "Estado", hAlign = GridColumn.HorizontalAlignment.CENTER, width = 150, wrapText = false, sortable = true)
	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	@Override
	@GridColumn(label = "Depósito", width = 100, wrapText = false, sortable = true)
	public String getDepositoStr() {
		return super.getDepositoStr();
	}

	// Overrides the supertype getter and returns the aStock value set by the constructors.
	@Override
	public String getaStock() {
		return aStock;
	}
}

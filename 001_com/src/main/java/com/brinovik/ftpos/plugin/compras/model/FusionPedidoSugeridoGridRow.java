/*
 * Shows a suggested Pedido as a grid row, computing the amount, line count and unit total from its
 * ItemValor list every time a getter is called. Nothing is cached, so the values follow the
 * Pedido's current items. The row gives no display text and no id.
 */
package com.brinovik.ftpos.plugin.compras.model;

import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.commons.search.BaseSearchGridRow;
import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;

import java.math.BigDecimal;
import java.util.Calendar;

@Grid(freezableColumn = "numero")
@GridColumnOrder(order = {"fechaCreacion", 
						  "numero", 
						  "importe", 
						  "renglones", 
						  "unidades", 
						  "usuario"})
public class FusionPedidoSugeridoGridRow extends BaseSearchGridRow<Pedido> implements	OneLineBigHeaderFTPosConfiguredGridRow
{
	public FusionPedidoSugeridoGridRow(Pedido item)
	{
		super(item);
	} 

	/**
	 * Gettea el Pedido asociado a este grid row.
	 */
	public Pedido getItem()
	{
		return getBaseEntity();
	}

	@GridColumn(label = "Fecha Creaci\u00f3n", width = 100, wrapText=false, sortable = true)
	public Calendar getFechaCreacion() 
	{
		return this.getItem().getFechaCreacion();
	}

	@GridColumn(label = "N\u00famero", width = 100, wrapText=false, sortable = true)
	public String getNumero() 
	{
		return this.getItem().getCodificacion();
	}
	
	@GridColumn(label = "Importe", width = 100, wrapText=false, sortable = true)
	public BigDecimal getImporte()
	{
		BigDecimal importe = BigDecimal.ZERO;
		// Skips items with no monto, e.g. amounts 10, null and 5 sum to 15.
		for(ItemValor iv : this.getItem().getItemsValor())
		{
			if(iv.getMonto() == null)
				continue;
			importe = importe.add(iv.getMonto());
		}
		return importe;
	}
	
	@GridColumn(label = "Renglones", width = 100, wrapText=false, sortable = true)
	public Long getRenglones()
	{
		// The int size is widened to long so it fits the Long column type.
		return (long) this.getItem().getItemsValor().size();
	}
	
	@GridColumn(label = "Unidades", width = 100, wrapText=false, sortable = true)
	public BigDecimal getUnidades() 
	{
		BigDecimal unidades = BigDecimal.ZERO;
		// Unlike getImporte, nothing is skipped here, so every item must have a non-null cantidad.
		for(ItemValor iv : this.getItem().getItemsValor())
		{
			unidades = unidades.add(iv.getCantidad());
		}
		return unidades;
		
	}
	
	@GridColumn(label = "Usuario", width = 100, wrapText=false, sortable = true)
	public String getUsuario()
	{
		// Shows the creating user's alias, or "Sin usuario" when there is none.
		return this.getItem().getObjUsuarioCreacion() != null ? this.getItem().getObjUsuarioCreacion().getAlias() : "Sin usuario";
	}

	@Override
	public String getDisplayText() 
	{
		//no hay displayText
		return null;
	}

	@Override
	public Long getId() 
	{
		//no tiene Id
		return null;
	}

}

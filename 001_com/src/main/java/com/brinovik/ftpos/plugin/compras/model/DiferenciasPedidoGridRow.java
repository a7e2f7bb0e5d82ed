/*
 * Collects counts for one product while an order is checked: how many item lines were seen, the
 * ordered quantity, and how many units were selected and left unselected. The difference column is
 * the absolute gap between the selected units and the ordered quantity. A non-blank errores text
 * paints every column light red and becomes the cell tooltip. The count setters are private, so
 * callers change the totals only through the increment and add methods.
 */
package com.brinovik.ftpos.plugin.compras.model;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.grid.OneLineFTPosConfiguredGridRow;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.CellColor;
import com.brinovik.ftpos.grid.ToolTipTextAdapter;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.graphics.Color;

@GridColumnOrder(order = {
	"descripcion",
	"cantItems",
	"cantPedido",
	"cantSel",
	"diferencia"
	})
public class DiferenciasPedidoGridRow implements OneLineFTPosConfiguredGridRow
{
	// isNotBlank treats null, empty and whitespace-only errores alike, so none of them colour the
	// row.
	public static class UTExistenteCellColor implements CellColor<DiferenciasPedidoGridRow>
	{
		@Override
		public Color getBackgroundColor(DiferenciasPedidoGridRow row)
		{
			if (StringUtils.isNotBlank(row.getErrores()))
			{
				return GUIHelper.COLOR_LIGHT_RED;
			}
			return null;
		}

		@Override
		public Color getForegroundColor(DiferenciasPedidoGridRow row)
		{
			return null;
		}
	}

	public static class UTExistenteToolTipText extends ToolTipTextAdapter<DiferenciasPedidoGridRow>
	{

		@Override
		public String getText(DiferenciasPedidoGridRow row)
		{
			if (StringUtils.isNotBlank(row.getErrores()))
			{
				return row.getErrores();
			}
			// Returns an empty tooltip rather than null when there is no error.
			return "";
		}
	}
	
	private Producto producto;
	private String descripcion;
	private BigDecimal cantItems;
	// Starts at zero, while cantItems has no initial value and is only ever read through
	// BigDecimalUtils.nullValue.
	private BigDecimal cantPedido = BigDecimal.ZERO;
	private int cantSel = 0;
	// Has no column annotation, so it is not displayed; it is set directly rather than
	// accumulated.
	private int cantNoSel;
	private String errores;

	public DiferenciasPedidoGridRow(String nombreProducto)
	{
		this.descripcion = nombreProducto;
	}

	public DiferenciasPedidoGridRow()
	{
	}

	@GridColumn(label = "@@Descripcion", width = 300, wrapText = false, sortable = true, cellColor = UTExistenteCellColor.class, cellToolTipText = UTExistenteToolTipText.class)
	public String getDescripcion()
	{
		// The name of an assigned Producto wins over the stored descripcion, so the string given
		// to the constructor shows only while producto is null.
		if (this.getProducto() != null)
		{
			return this.getProducto().getNombre();
		}
		return descripcion;
	}

	public void setDescripcion(String descripcion)
	{
		this.descripcion = descripcion;
	}

	@GridColumn(label = "Cant. Items", width = 110, wrapText = false, sortable = true, cellColor = UTExistenteCellColor.class, cellToolTipText = UTExistenteToolTipText.class, numberFormatPattern = "#,##0")
	public BigDecimal getCantItems()
	{
		return BigDecimalUtils.nullValue(cantItems);
	}

	private void setCantItems(BigDecimal cantItems)
	{
		this.cantItems = cantItems;
	}

	public void incrementCantItems()
	{
		addCantItems(BigDecimal.ONE);
	}

	public void addCantItems(BigDecimal cantItem)
	{
		// Read, add, write: for example, two calls to incrementCantItems on a fresh row go through
		// addCantItems with ONE each time.
		this.setCantItems(this.getCantItems().add(cantItem));
	}

	@GridColumn(label = "Cant. Pedido", width = 110, wrapText = false, sortable = true, cellColor = UTExistenteCellColor.class, cellToolTipText = UTExistenteToolTipText.class, numberFormatPattern = "#,##0")
	public BigDecimal getCantPedido()
	{
		return BigDecimalUtils.nullValue(cantPedido);
	}

	private void setCantPedido(BigDecimal cantPedido)
	{
		this.cantPedido = cantPedido;
	}

	public void addCantPedido(BigDecimal cantidad)
	{
		// Accumulates across calls, e.g. adding 3 and then 2 gives an ordered quantity of 5.
		this.setCantPedido(this.getCantPedido().add(cantidad));
	}

	@GridColumn(label = "Cant. A Ingresar", width = 110, wrapText = false, sortable = true, cellColor = UTExistenteCellColor.class, cellToolTipText = UTExistenteToolTipText.class, numberFormatPattern = "#,##0")
	public int getCantSel()
	{
		return cantSel;
	}

	private void setCantSel(int cantSel)
	{
		this.cantSel = cantSel;
	}

	public void addCantSel(int cantSel)
	{
		// Plain int addition, so several calls add up, e.g. 2 then 1 gives 3.
		this.setCantSel(this.getCantSel() + cantSel);
	}

	public int getCantNoSel()
	{
		return cantNoSel;
	}

	public void setCantNoSel(int cantNoSel)
	{
		this.cantNoSel = cantNoSel;
	}

	@GridColumn(label = "Diferencia", width = 110, wrapText = false, sortable = true, cellColor = UTExistenteCellColor.class, cellToolTipText = UTExistenteToolTipText.class, numberFormatPattern = "#,##0")
	public BigDecimal getDiferencia()
	{
		if (this.getCantPedido() == null)
		{
			return BigDecimal.ZERO;
		}

		// Example: cantSel 3 and cantPedido 5 give |3 - 5| = 2. Because of abs, selecting 7
		// against 5 also shows 2, so the column does not tell over from under.
		return BigDecimal.valueOf(this.getCantSel()).subtract(this.getCantPedido()).abs();
	}

	public Producto getProducto()
	{
		return producto;
	}

	public void setProducto(Producto producto)
	{
		this.producto = producto;
	}

	public String getErrores()
	{
		return errores;
	}

	public void setErrores(String errores)
	{
		this.errores = errores;
	}
}

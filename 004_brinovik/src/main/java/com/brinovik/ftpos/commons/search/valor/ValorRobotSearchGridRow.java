/*
 * Grid row wrapping one Valor for the robot intake dialog, with columns for codification, creation
 * date, unit total and line count. The unit total is not computed here. The provider sets it
 * through setUnidades after summing the item quantities, so it stays null until then. Both numeric
 * columns share a tooltip that renders a fixed-width table of the valor's products, sorted by
 * name, with quantity and trace count.
 */
package com.brinovik.ftpos.commons.search.valor;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.config.grid.ZColumnDateTimeShortFormatProvider;
import com.brinovik.ftpos.commons.search.BaseSearchGridRow;
import com.brinovik.ftpos.grid.ToolTipTextAdapter;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Font;

@GridColumnOrder(order={ "codificacion", "fechaCreacion", "unidades", "renglones" })
public class ValorRobotSearchGridRow extends BaseSearchGridRow<Valor> {

	// Tooltip adapter named by the Unidades and Renglones annotations. It delegates to the row and
	// asks for the large fixed font so the padded columns line up.
	public static class DetalleProductosToolTipText extends ToolTipTextAdapter<ValorRobotSearchGridRow> {

		@Override
		public String getText(ValorRobotSearchGridRow row) {
			return row.getDetalleProductosToolTipText();
		}

		public Font getFont() {
			return ApplicationConfigurations.FIXED_FONT_LARGE;
		}
		
	}

	private Integer unidades;

	public ValorRobotSearchGridRow( Valor valor ) {
		super( valor );
	}

	public Valor getValor() {
		return getBaseEntity();
	}
	
	@GridColumn( label="Codificación", width=350, wrapText=false, sortable=true )
	public String getCodificacion() {
		// A null codification is shown as an empty string.
		return getValor().getCodificacion() != null ? getValor().getCodificacion() : "";
	}

	@GridColumn( label="Fecha creación", width=250, wrapText=false, sortable=true,
			dateTimeFormatPattern=ZColumnDateTimeShortFormatProvider.class
	)
	public Calendar getFechaCreacion() {
		return getValor().getFechaCreacion();
	}

	@GridColumn( label="Unidades", width=150, wrapText=false, sortable=true, numberFormatPattern="#,##0"
			, cellToolTipText=DetalleProductosToolTipText.class
	)
	public Integer getUnidades() {
		return unidades;
	}

	public void setUnidades( Integer unidades ) {
		this.unidades = unidades;
	}

	@GridColumn( label="Renglones", width=150, wrapText=false, sortable=true, numberFormatPattern="#,##0"
			, cellToolTipText=DetalleProductosToolTipText.class
	)
	public Integer getRenglones() {
		// Line count is the number of items, or 0 when the item set is null.
		return getValor().getItemsValor() != null ? getValor().getItemsValor().size() : 0;
	}

	// Prints a header line before the first item only, which it detects by the buffer still being
	// empty. Each later item starts with a newline, so the text ends without one. For example, a
	// product Arroz with quantity 2.5 and 3 trace events prints Arroz padded to 30 chars, then
	// 2.50 right-aligned in 10, then 3 in 5. Returns an empty string when the items are null or
	// empty.
	protected String getDetalleProductosToolTipText() {
		StringBuffer sb = new StringBuffer();
		Formatter printf = new Formatter( sb );
		Set<? extends ItemValor> itemsValor = getValor().getItemsValor();
		if( itemsValor != null ) {
			// Copied into a list so it can be sorted without touching the set.
			List<? extends ItemValor> itemsValorSorted = new ArrayList<ItemValor>( itemsValor );
			// Items are ordered by product name using String.compareTo, which is case-sensitive.
			Collections.sort(itemsValorSorted, new Comparator<ItemValor>() {
	
				@Override
				public int compare(ItemValor o1, ItemValor o2) {
					return o1.getProducto().getNombre().compareTo( o2.getProducto().getNombre() );
				}
			});
			for( ItemValor itemValor : itemsValorSorted ) {
				if( sb.length() == 0 ) {
					printf.format(
							"%1$-30s %2$10s %3$5s\n",
							MessagesManager.tra("@@Producto"),
							"Cantidad", "Traza" );
				} else {
					sb.append( '\n' );
				}
				printf.format(
						"%1$-30s %2$10.2f %3$5s",
						itemValor.getProducto().getNombre(),
						itemValor.getCantidad().doubleValue(),
						printTZ( itemValor )
					);
			}
		}
		printf.close();
		return sb.toString();
	}

	// Trace column: the item's number of trazabilidad events, as text.
	private String printTZ( ItemValor itemValor ) {
		return Integer.toString(
				itemValor.getEventosTrazabilidad().size()
		);
	}

	
}

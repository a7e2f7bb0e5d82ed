/*
 * Grid row showing one ItemValor of an Operacion, with columns declared by @GridColumn getters and
 * ordered by @GridColumnOrder. The constructor derives the editable vale and replenish quantities
 * from the item; their setters accept only in-range values and report rejects through
 * NotifierDialog. Nested checker, click, tooltip and color classes are named in the annotations
 * and read the row back. The prototype column depends on a static esTemporal flag shared by all
 * rows and overwritten by every constructor call.
 */
package com.brinovik.ftpos.commons.search.valor;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.grid.DefaultFTPosConfiguredGridRow;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.views.ValidacionPrototipoType;
import com.brinovik.ftpos.grid.CellColor;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.FalseEditable;
import com.brinovik.ftpos.grid.IButtonClick;
import com.brinovik.ftpos.grid.ShowColumnValidator;
import com.brinovik.ftpos.grid.ToolTipTextAdapter;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperaValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.valores.modelo.EstadoItemValor;

import java.math.BigDecimal;
import java.util.Set;

import org.apache.commons.lang.BooleanUtils;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

@GridColumnOrder(order = {"producto", "cantidad", "vale", "stock", "pendiente", "cantidadAReponer", "repuesto", "prototipo"})
public class ComprobanteItemGridRow implements DefaultFTPosConfiguredGridRow {
	
	// Column keys match the property names listed in @GridColumnOrder.
	public static final String COL_CANTIDAD_REPONER = "cantidadAReponer";
	
	public static final String COL_PROTOTIPO = "prototipo";
	
	// Reponer is editable only when the operation type has a TipoOperaValor whose tipo valor
	// equals the item's. The first such match in set iteration order decides: it is editable
	// unless modificaStock equals TipoOperacion.IGUAL or the valor is marked repuesto. No match,
	// or a missing row, operation or type, means read-only.
	public static class CantidadAReponerEditableChecker implements EditableChecker<ComprobanteItemGridRow> {
		@Override
		public boolean check(ComprobanteItemGridRow row) {
			if (row == null || row.getOperacion() == null || row.getOperacion().getTipoOperacion() == null) {
				return false;
			}
			Set<TipoOperaValor> tiposOperaValor = row.getOperacion().getTipoOperacion().getTiposOperaValor();
			for (TipoOperaValor tov : tiposOperaValor) {
				if (tov.getTipoValor().equals(row.getItemValor().getValor().getTipoValor())) {
					if (tov.getModificaStock().equals(TipoOperacion.IGUAL) || row.getItemValor().getValor().getRepuesto()) {
						return false;
					} else {
						return true;
					}
				}
			}
			
			return false;
		}
	}
	
	// Vale is editable only for items with a product, and only when the operation type id is none
	// of the listed presupuesto, remito, vale and debit-note types. A missing operation or type
	// makes it read-only.
	public static class ValeEditableChecker implements EditableChecker<ComprobanteItemGridRow> {
		@Override
		public boolean check(ComprobanteItemGridRow row) {
			if (row == null || row.getOperacion() == null || row.getOperacion().getTipoOperacion() == null) {
				return false;
			}
			Long tipoOperacionId = row.getOperacion().getTipoOperacion().getId();
			if (row.getItemValor().getProducto() != null &&
				   !(TipoOperacion.ID_EMITIR_PRESUPUESTO.equals(tipoOperacionId) ||
					 TipoOperacion.ID_EMITIR_REMITO.equals(tipoOperacionId) ||
					 TipoOperacion.ID_POS_EMITIR_REMITO_TEMPORAL.equals(tipoOperacionId) ||
					 TipoOperacion.ID_EMITIR_VALE.equals(tipoOperacionId) ||
					 TipoOperacion.ID_ENTREGAR_VALE.equals(tipoOperacionId) ||
					 TipoOperacion.ID_RETIRAR_VALE.equals(tipoOperacionId) ||
					 TipoOperacion.ID_EMITIR_VALE_TEMPORAL.equals(tipoOperacionId) ||
					 TipoOperacion.ID_NOTA_DE_DEBITO.equals(tipoOperacionId)) ) {
				return true;
			}
			return false;
		}
	}

	// A click pushes a CargarTzItemComprobanteEvent for the row's ItemValor. This happens only
	// when rows are temporal and the row's execution status is NULL, EXECUTE or ERROR; any other
	// status ignores the click.
	public static class PrototipoClick implements IButtonClick<ComprobanteItemGridRow> {

		@Override
		public void run(ComprobanteItemGridRow row, MouseEvent event) {
			if (isEsTemporal() && 
					(ValidacionPrototipoType.NULL.equals(row.getExecutionStatus()) || 
					 ValidacionPrototipoType.EXECUTE.equals(row.getExecutionStatus()) || 
					 ValidacionPrototipoType.ERROR.equals(row.getExecutionStatus()) 
					)
				) {
				ItemValor iv = row.getItemValor();
				Publisher.pushEvent(new CargarTzItemComprobanteEvent(this, iv));
			}
		}
	}
	
	// The tooltip comes from the prototype status only in temporal mode; otherwise it is null.
	public static class PrototipoToolTipText  extends ToolTipTextAdapter<ComprobanteItemGridRow> {

		@Override
		public String getText(ComprobanteItemGridRow row) {
			if (isEsTemporal()) {
				return row.getPrototipoExecutionStatus().getToolTipText();
			}
			return null;
		}
	}
	
	// Cancelled items are painted gray, but only when the Touch and Sale Brasil parameter is on;
	// otherwise both colors are null.
	public static class ComprobanteItemCellColor implements CellColor<ComprobanteItemGridRow> {

		@Override
		public Color getBackgroundColor(ComprobanteItemGridRow row) {
		    if (USA_TS_BRASIL) {
		    	if (row.getItemValor().getEstadoItemValor() == EstadoItemValor.CANCELADO) {
		    		return GUIHelper.COLOR_GRAY;
		    	}
		    }
			return null;
		}

		@Override
		public Color getForegroundColor(ComprobanteItemGridRow row) {
			return null;
		}
		
	}
	
	// "esTemporal" se usa para mostrar la columna prototipo
	private static boolean esTemporal = true;
	
	// Final and never null-checked by the getters, so rows are expected to be built with an
	// ItemValor.
	private final ItemValor itemValor;

	private Operacion operacion;
	private BigDecimal vale;
	private BigDecimal cantidadAReponer;
	
	// These flags are fixed at class initialization, so the Parametro manager must be available
	// before the class is first used.
	private static final boolean USA_TS_BRASIL;
	private static final boolean USO_STOCK_RESERVADO;
	private static final boolean USA_MULTIPLES_DEPOSITOS;
	
	static {
    	// Los parámetros se leen una sola vez y quedan en memoria estática para la clase.
        USA_TS_BRASIL = Parametro.getManagerInstance().getUsaTouchAndSaleBrasil();
        USO_STOCK_RESERVADO = Parametro.getManagerInstance().getUsoStockReservado();
        USA_MULTIPLES_DEPOSITOS = Parametro.getManagerInstance().getUsaMultiplesDepositos();
	}
	
	public ComprobanteItemGridRow(Operacion operacion, ItemValor itemValor, boolean esCtrlT) {
		
		this.itemValor = itemValor;
		this.operacion = operacion;
		// esTemporal is static, so the last row constructed sets the prototype behavior for every
		// existing row.
		esTemporal = esCtrlT;
		
		init();
	}

	// Vale starts as cantidad minus cantidadEnVale, for example 10 - 3 = 7. It is zero when either
	// value is null. Reponer starts from the item's stored cantidadAReponer, falling back to the
	// full cantidad, or zero when there is no cantidad.
	private void init() {

		if (itemValor != null && itemValor.getCantidad() != null && itemValor.getCantidadEnVale() != null) {
				this.vale = itemValor.getCantidad().subtract(itemValor.getCantidadEnVale());
		} else {
			this.vale = BigDecimal.ZERO;
		}
		
		if (itemValor != null && itemValor.getCantidad() != null) {
				this.cantidadAReponer = itemValor.getCantidadAReponer() != null ?
										itemValor.getCantidadAReponer() : itemValor.getCantidad();
		} else {
			this.cantidadAReponer = BigDecimal.ZERO;
		}		
	}
	
	public ItemValor getItemValor() {
		return itemValor;
	}

	@GridColumn(label = "@@Producto",
			    editableChecker = FalseEditable.class, 
			    width=250,
			    cellColor = ComprobanteItemCellColor.class)
	public String getProducto() {
		return itemValor.getNombreLargoImprimible();
	}

	@GridColumn(label = "@@Cant",
			editableChecker = FalseEditable.class,
			width=50,
			hAlign = GridColumn.HorizontalAlignment.RIGHT,
			numberFormatPattern = "#,##0",
			toolTipText = "@@Cantidad",
			cellColor = ComprobanteItemCellColor.class)
	public BigDecimal getCantidad() {
		return itemValor.getCantidad();
	}

	// The column shows nothing when the item has no product or the product's accumulated stock
	// string equals the NO_MOSTRAR constant's name. Reserved stock, when non-zero, is truncated to
	// an int and appended in parentheses. With multiple depots the accumulated string is shown;
	// otherwise stockActual is truncated toward zero. For example, a stock of 12.7 with 3 reserved
	// shows "12 (3)".
	@GridColumn(label = "@@Stock",
			width = 50,
			hAlign = GridColumn.HorizontalAlignment.RIGHT,
			numberFormatPattern = "#,##0",
			cellColor = ComprobanteItemCellColor.class)
	public String getStock() {
		// An item without a product shows an empty cell.
		if (itemValor.getProducto() == null) {
			return null;
		}
		if (itemValor.getProducto().getStockActualyAcumulado() != null) {
			if (itemValor.getProducto().getStockActualyAcumulado()
					.equals(AbstractComprobanteSearchDialog.MostrarStockEnDetalle.NO_MOSTRAR.toString())) {
				return null;
			}
		}

		String stockReservado = "";
		if (USO_STOCK_RESERVADO) {
			if (itemValor != null && itemValor.getProducto() != null) {
				if (BigDecimalUtils
						.nonZero(itemValor.getProducto().getNodoPorProductoMasCercano().getStockReservado())) {
					Integer r = itemValor.getProducto().getNodoPorProductoMasCercano().getStockReservado()
							.intValue();
					stockReservado = new StringBuilder(" (").append(r.toString()).append(stockReservado).append(")")
							.toString();
				}
			}
		}

		if (USA_MULTIPLES_DEPOSITOS) {
			return new StringBuilder(String.valueOf(itemValor.getProducto().getStockActualyAcumulado())).append(stockReservado).toString();
		} else {
			return new StringBuilder(String.valueOf(itemValor.getProducto().getStockActual().toBigInteger().toString())).append(stockReservado).toString();
		}
	}

	@GridColumn(label = "@@Vale",
			editableChecker=ValeEditableChecker.class,
			width=50,
			hAlign = GridColumn.HorizontalAlignment.RIGHT,
			numberFormatPattern = "#,##0",
			toolTipText = "@@Vale",
			cellColor = ComprobanteItemCellColor.class,
			showColumn = ShowColumnVale.class)
	public BigDecimal getVale() {
		return vale;
	}

		// Accepts 0 up to cantidad minus cantidadEnVale, with a null cantidadEnVale counted as
		// zero. With cantidad 10 and 3 in vale, 7 is accepted and 8 is rejected. A null or
		// negative value is rejected too. A rejected value shows an error and leaves the old one
		// in place.
		public void setVale(BigDecimal vale) {
			if (vale == null || BigDecimal.ZERO.compareTo(vale) > 0 ||
					vale.compareTo(itemValor.getCantidad().subtract(itemValor.getCantidadEnVale() == null ? 
							BigDecimal.ZERO : itemValor.getCantidadEnVale())) > 0) {
				NotifierDialog.notify("@@ErrorDatos", "@@NoMasUnidadesValeQueFacturadas", NotificationType.ERROR);
				return;
			}
			this.vale = vale;
		}
		
	@GridColumn(label = "@@Pendiente",
			editableChecker = FalseEditable.class,
			width=50,
			hAlign = GridColumn.HorizontalAlignment.RIGHT,
			numberFormatPattern = "#,##0",
			toolTipText = "Pendiente",
			cellColor = ComprobanteItemCellColor.class)
	public BigDecimal getPendiente() {
		// A null cantidadEnVale shows as zero pending.
		return itemValor.getCantidadEnVale() == null ? 
				BigDecimal.ZERO : itemValor.getCantidadEnVale();
	}	

	@GridColumn(label = "@@Reponer",
			editableChecker=CantidadAReponerEditableChecker.class,
			width=50,
			hAlign = GridColumn.HorizontalAlignment.RIGHT,
			numberFormatPattern = "#,##0",
			toolTipText = "@@CantidadAReponer",
			cellColor = ComprobanteItemCellColor.class)
	public BigDecimal getCantidadAReponer() {
		return cantidadAReponer;
	}

		// Accepts 0 up to the sold cantidad. With cantidad 5, a value of 6, a negative number or
		// null shows an error and keeps the old value.
		public void setCantidadAReponer(BigDecimal cantidadAReponer) {
			if (cantidadAReponer == null || BigDecimal.ZERO.compareTo(cantidadAReponer) > 0 ||
					cantidadAReponer.compareTo(itemValor.getCantidad()) > 0) {
				NotifierDialog.notify("@@ErrorDatos", "@@NoMasUnidadesAReponerQueVendidas", NotificationType.ERROR);
				return;
			}
			this.cantidadAReponer = cantidadAReponer;
		}

	@GridColumn(label = "@@Repuesto",
			editableChecker = FalseEditable.class,
			width=50,
			hAlign = GridColumn.HorizontalAlignment.RIGHT,
			toolTipText = "@@Repuesto",
			cellColor = ComprobanteItemCellColor.class)
	public boolean getRepuesto() {
		// BooleanUtils.isTrue treats a null repuesto as false.
		return BooleanUtils.isTrue(itemValor.getValor().getRepuesto());
	}
	
	@GridColumn(label = "Prototipos", width = 85,
			buttonClick = PrototipoClick.class, cellToolTipText = PrototipoToolTipText.class,
			showColumn = ShowPrototipo.class)
	public Image getPrototipo() {
		// The image follows getPrototipoExecutionStatus, not the execute field that the click
		// handler checks.
		if (isEsTemporal()) {
			return getPrototipoExecutionStatus().getImage();
		}
		return null;
	}

	boolean mostrarPrototipo = true;
	
	// The prototype column is always shown; the getter and tooltip return null outside temporal
	// mode.
	public static class ShowPrototipo implements ShowColumnValidator {
		public boolean show() {
			return true;
		}
	}
	
	// Starts as NULL, one of the statuses that lets PrototipoClick push its event.
	protected ValidacionPrototipoType execute = ValidacionPrototipoType.NULL;
	
	public ValidacionPrototipoType getExecutionStatus() {
		return execute;
	}
	
	public void setExecutionStatus(ValidacionPrototipoType status) {
		execute = status;
	}

	// Depends only on mostrarPrototipo: true gives PROTOTIPO and false gives NULL.
	private ValidacionPrototipoType getPrototipoExecutionStatus() {
		return mostrarPrototipo ? ValidacionPrototipoType.PROTOTIPO : ValidacionPrototipoType.NULL;
	}

	public Operacion getOperacion() {
		return operacion;
	}

	public void setOperacion(Operacion operacion) {
		this.operacion = operacion;
	}

	public static boolean isEsTemporal() {
		return esTemporal;
	}
}

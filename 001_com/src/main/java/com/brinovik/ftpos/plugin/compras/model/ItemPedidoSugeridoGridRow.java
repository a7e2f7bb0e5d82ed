/*
 * Grid row for a suggested purchase order line, built on ComprasBaseGridRow and identified by the
 * product's id. The ItemValor constructor copies the editado flag, computes rentabilidad from the
 * cost including IVA and the sale price, and resets the stock strings to "0". Supplier setters
 * mark the row as modified, and setModificado(true) also turns on editado, which the "Edi" column
 * shows. The quantity tooltip builds a fixed-width text table of the origin relations, sorted by
 * emission date and then occurrence number, and renders it in a fixed font through
 * CantidadToolTipText. Nested classes supply that tooltip, the non-negative quantity validator and
 * the grey color for read-only flag columns.
 */
package com.brinovik.ftpos.plugin.compras.model;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.grid.CellColor;
import com.brinovik.ftpos.grid.DataValidator;
import com.brinovik.ftpos.grid.ToolTipTextAdapter;
import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorRelacion;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * 
 * El id es el idProducto
 *
 */
@GridColumnOrder(order = { "selected", "discarded", "nombreProducto", 
		"cantidad", "proveedorNombre", 
		"stockActual", "stockPendiente", "stockEnProveedor", 
		"ventaMedia",
		 "precioBase", "costo",  
		"unidadesVendidas", "unidadesVales", "unidadesEncargadas", "unidadesTransferencia", 
		"unidadesAjusteStock", "faltantePedidoPrevio", "conOferta", "tienePadre", "editado", 
		"condicionManual",
		"rubro", "fabricante", "ubicacion",
		"precioVenta", "precioPromedioPonderado",
		"rentabilidad", "criterioReposicion", 
		"condicionesCompra", "condicionCompra1", "condicionCompra2", 
		"condicionCompra3", "condicionCompra4", "cantidad1Esperado", "cantidad2Esperado",
		"fechaHora" })
@Grid(multiselect = true, discardable = true)
public class ItemPedidoSugeridoGridRow extends ComprasBaseGridRow {


	// Backs the "DS -/" column, which is always editable and pairs with @Grid(discardable = true).
	private boolean discarded;
	private boolean conOferta;
	private boolean tienePadre;
	// getStockActualyAcumulado never reads this field; it derives its value from stock instead.
	private String stockActualyAcumulado;
	private boolean editado;
	
	// getFont returns the fixed-width font so that the padded columns built by
	// getCantidadToolTipText line up.
	public static class CantidadToolTipText extends ToolTipTextAdapter<ItemPedidoSugeridoGridRow> {

		@Override
		public String getText(ItemPedidoSugeridoGridRow row) {
			return row.getCantidadToolTipText();
		}
		
		public Font getFont() {
			return getFixedFont();
		}
	}
	
	// Accepts a value only when it is a BigDecimal that BigDecimalUtils.positiveOrZero approves. A
	// null or any other type, such as a String, is rejected.
	public static class MayorOIgualACeroValidator implements DataValidator<ItemPedidoSugeridoGridRow> {

		@Override
		public boolean validate(Object newValue, ItemPedidoSugeridoGridRow row) {
			if(newValue!=null&&newValue instanceof BigDecimal){
				return BigDecimalUtils.positiveOrZero((BigDecimal) newValue);
			}
			return false;
		}

	}
	
	// Fixed light grey background (240,240,240) with black text; used on the read-only Ofe, Padre
	// and Edi columns.
	public static class NonEditableCellColor implements CellColor<ItemPedidoSugeridoGridRow> {

		@Override
		public Color getBackgroundColor(ItemPedidoSugeridoGridRow row) {
			return GUIHelper.getColor(240, 240, 240);
		}

		@Override
		public Color getForegroundColor(ItemPedidoSugeridoGridRow row) {
			return GUIHelper.getColor(0, 0, 0);	
		}
		
	}
	
	public ItemPedidoSugeridoGridRow() {
		super();
		setStockActualyAcumulado("0");
	}
	
	public ItemPedidoSugeridoGridRow(ItemValor iv) {
		super(iv);
		// editado is overwritten only when the entity holds a value; otherwise it stays false.
		if(iv.getEditado()!=null)
			this.editado=iv.getEditado();
		//setear a mano la rentabilidad
		super.setRentabilidad(calcularRentabilidad(getCostoConIva(), getPrecioVenta()));
		// Resets the product's own stock string as well as the row's.
		iv.getProducto().setStockActualyAcumulado("0");
		setStockActualyAcumulado("0");
	}
	
	// A row is valid only with an ItemValor, a product and a quantity; zero still counts as a
	// quantity.
	public boolean isValid() {
		boolean valid = true; 
		
		if (getItemValor() == null || getProducto() == null || getCantidad() == null) {
			valid = false;
		}
		
		return valid;
	}
	
	@GridColumn(label = "DS -/", editableChecker = TrueEditable.class, width = 40, sortable = true)
	public boolean isDiscarded() {
		return discarded;
	}
	
	public void setDiscarded(boolean discarded) {
		this.discarded = discarded;
	}
	
	// Requires a product. Two rows for the same product report the same id.
	public Long getId() {
		return getProducto().getId();
	}
	
	// The quantity column is unsigned, accepts only values that pass MayorOIgualACeroValidator,
	// and shows the origin table as its tooltip.
	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Cantidad", unsigned=true, editableChecker = TrueEditable.class, dataValidator = MayorOIgualACeroValidator.class, width = 55, numberFormatPattern = "#,##0", wrapText = false, sortable = true, cellToolTipText = CantidadToolTipText.class)
	public BigDecimal getCantidad() {
		return super.getCantidad();
	}
	
	public String getCantidadToolTipText() {
		if (getItemValor() == null) {
			return "";
		}
		
		StringBuffer tt = new StringBuffer();
		Formatter printf = new Formatter(tt);
		
		// Copies the relations into a new list so that sorting does not reorder the entity's own
		// collection.
		List<ItemValorRelacion> ivrOrigenLista = null;
		
		if (getItemValor().getItemsValorRelacionOrigen() != null) {
			ivrOrigenLista = new ArrayList<ItemValorRelacion>(getItemValor().getItemsValorRelacionOrigen());
		} else {
			ivrOrigenLista = new ArrayList<ItemValorRelacion>();
		}
		
		// Orders by the origin valor's emission date, then by occurrence number; both values must
		// be non-null.
		Collections.sort(ivrOrigenLista, new Comparator<ItemValorRelacion>() {
			@Override
			public int compare(ItemValorRelacion o1, ItemValorRelacion o2) {
				int compFE = o1.getItemValorOrigen().getValor().getFechaEmision().compareTo(o2.getItemValorOrigen().getValor().getFechaEmision());
				
				if (compFE != 0) {
					return compFE;
				} else {
					return o1.getItemValorOrigen().getNumeroOcurrencia().compareTo(o2.getItemValorOrigen().getNumeroOcurrencia());
				}
			}
		});
		
		// The product description always comes first, even when there are no relations.
		tt.append("Producto: ").append(getItemValor().getProducto().getDescripcion());
		
		// The header and separator rows are written only when at least one relation exists, so an
		// item with no origins gets just the description and the optional notes.
		if (!ivrOrigenLista.isEmpty()) {
			printf.format("\n\n%1$-20s | %2$-13s | %3$13s | %4$-20s | %5$5s | %6$-19s | %7$6s | %8$-19s | %9$-12s\n", "Comprobante", "Nro", "Monto", "Entidad", "Venta", "Fecha emisión comp.", "Repuso", "Fecha pedido sug.", "Usuario P.S.");
			printf.format("%1$20s-+-%2$-13s-+-%3$13s-+-%4$-20s-+-%5$5s-+-%6$-19s-+-%7$6s-+-%8$-19s-+-%9$-12s\n", "--------------------", "-------------", "-------------", "--------------------", "-----", "-------------------", "------", "-------------------", "------------");
			
			for (ItemValorRelacion ivro : ivrOrigenLista) {
				ItemValor ivOrigen = ivro.getItemValorOrigen();
				Valor vOrigen = ivOrigen.getValor();
				
				// For stock-adjustment origins, the row describes the adjustment's comprobante
				// instead of the adjustment itself.
				if (TipoValor.ID_AJUSTE_DE_STOCK_RESTA.equals(vOrigen.getTipoValor().getId()) || TipoValor.ID_AJUSTE_DE_STOCK_SUMA.equals(vOrigen.getTipoValor().getId())) {
					vOrigen = vOrigen.getComprobante();
				}
				
				// Text cells are cut with StringUtils.left to their column widths, so a
				// 25-character entidad name prints as its first 20 characters. A relation without
				// a creation user prints an empty Usuario cell.
				printf.format("%1$-20s | %2$-13s | %3$13s | %4$-20s | %5$5s | %6$-19s | %7$6s | %8$-19s | %9$-12s\n", StringUtils.left(vOrigen.getSubTipoValor().getNombre(), 20), StringUtils.left(vOrigen.getCodificacion(), 13), "$"+ApplicationConfigurationsFormatters.formatDecimal(vOrigen.getMontoPrincipal()), StringUtils.left(vOrigen.getEntidad().getNombre(), 20), ApplicationConfigurationsFormatters.formatInteger(ivOrigen.getCantidad()), ApplicationConfigurationsFormatters.formatDateTime(vOrigen.getFechaEmision()), ApplicationConfigurationsFormatters.formatInteger(ivro.getCantidad()), ApplicationConfigurationsFormatters.formatDateTime(ivro.getFechaCreacion()), StringUtils.left(ivro.getObjUsuarioCreacion() != null ? ivro.getObjUsuarioCreacion().getAlias() : "", 12));
			}
		}
		
		if (StringUtils.isNotBlank(getItemValor().getObservacion())) {
			tt.append("\n").append(getItemValor().getObservacion());
		}
		
		// Appends the product's replenishment rule only when a node exists and the rule text is
		// not blank.
		if (getItemValor().getProducto().getNodoPorProdRepos() != null && StringUtils.isNotBlank(getItemValor().getProducto().getNodoPorProdRepos().getReglaAplicacionCrp())) {
			tt.append("\n\n").append(getItemValor().getProducto().getNodoPorProdRepos().getReglaAplicacionCrp());
		}
		
		// The text is read before closing; the Formatter writes straight into tt, so nothing is
		// left to flush.
		String text = tt.toString();
		
		printf.close();
		
		return text;
	}
	
	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Proveedor", editableChecker = TrueEditable.class, width = 70, wrapText = false, sortable = true)
	public String getProveedorNombre() {
		return super.getProveedorNombre();
	}

	// The current proveedor may be null. A null argument clears the proveedor but keeps the
	// old name.
	@Override
	public void setProveedor(Entidad proveedor) {
		// Null-safe change test. Going from null to null changes nothing. Going from supplier A to
		// supplier B marks the row modified, stores B and copies B's short name.
		if (this.proveedor == null ? proveedor != null : !this.proveedor.equals(proveedor)) {
			setModificado(true);
			
			super.setProveedor(proveedor);
			
			if (proveedor != null) {
				setProveedorNombre(proveedor.getNombreCorto());
			}
		}
	}
	
	// A null current name always counts as a change, even when the new name is also null. An equal
	// name leaves the modified flag alone.
	public void setProveedorNombre(String proveedorNombre) {
		if (getProveedorNombre() == null || !getProveedorNombre().equals(proveedorNombre)) {
			setModificado(true);
		}
		
		super.setProveedorNombre(proveedorNombre);
	}
	
	// The final cost column is editable and its cell color comes from EstadoColor.
	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.CostoFinal", toolTipText = "Costo Final(sin iva)", editableChecker = TrueEditable.class, width = 75, wrapText = false, sortable = true, cellColor=EstadoColor.class)
	public BigDecimal getCosto() {
		return super.getCosto();
	}
	
	public void setCosto(BigDecimal costo) {
		super.setCosto(costo);
	}
	
	@GridColumn(label = "Ofe", width = 30, wrapText = false, sortable = true, cellColor=NonEditableCellColor.class)
	public boolean isConOferta() {
		return conOferta;
	}
	
	public void setConOferta(boolean conOferta) {
		this.conOferta = conOferta;
	}
	
	@GridColumn(label = "Padre", width = 30, wrapText = false, sortable = true, cellColor=NonEditableCellColor.class)
	public boolean isTienePadre() {
		return tienePadre;
	}
	
	public void setTienePadre(boolean tienePadre) {
		this.tienePadre = tienePadre;
	}
	
	@GridColumn(label = "Edi", editableChecker = TrueEditable.class, width = 30, wrapText = false, sortable = true, cellColor=NonEditableCellColor.class)
	public boolean isEditado() {
		return editado;
	}
	
	public void setEditado(boolean editado) {
		this.editado= editado;
	}
	
	// Any call that leaves the row modified also sets editado. Calling with false does not clear
	// editado.
	public void setModificado(boolean modificado) {
		super.setModificado(modificado);
		if(isModificado())
			setEditado(true);
	}
	
	public boolean isModificado() {
		return super.isModificado();
	}
	
	// The product name doubles as the row's display text.
	public String getDisplayText() {
		return getNombreProducto();
	}
	
	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.CondicionCompra", editableChecker = TrueEditable.class, width = 75, wrapText = false, sortable = true)
	public String getCondicionesCompra() {
		return super.getCondicionesCompra();
	}
	
	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Desc1", editableChecker = TrueEditable.class, width = 75, wrapText = false, sortable = true)
	public BigDecimal getCondicionCompra1() {
		return super.getCondicionCompra1();
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Desc2", editableChecker = TrueEditable.class, width = 75, wrapText = false, sortable = true)
	public BigDecimal getCondicionCompra2() {
		return super.getCondicionCompra2();
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Desc3", editableChecker = TrueEditable.class, width = 75, wrapText = false, sortable = true)
	public BigDecimal getCondicionCompra3() {
		return super.getCondicionCompra3();
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Desc4", editableChecker = TrueEditable.class, width = 75, wrapText = false, sortable = true)
	public BigDecimal getCondicionCompra4() {
		return super.getCondicionCompra4();
	}	
	
	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Cant1", editableChecker = TrueEditable.class, width = 55, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getCantidad1Esperado() {
		return super.getCantidad1Esperado();
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Cant2", editableChecker = TrueEditable.class, width = 55, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getCantidad2Esperado() {
		return super.getCantidad2Esperado();
	}
	
	// Shows the average sale with five decimals, e.g. 0.12345.
	@GridColumn(label="@@com.brinovik.ftpos.commons.gridrows.VentaMedia", width=75, numberFormatPattern = "###0.00000", wrapText = false, sortable = true)
	public BigDecimal getVentaMedia() {
		return super.getVentaMedia();
	}
	
	//Metodos de unificacion
	public void unificar() {
		
	}
	
	
	//Fuente de ancho fijo para el tooltip de cantidad
	public static Font getFixedFont() {
		// Shared by CantidadToolTipText so that the tooltip columns align.
		return ApplicationConfigurations.FIXED_FONT_LARGE;
	}
	
	public BigDecimal getStock() {
		return stock;
	}
	
	// Truncates stock to whole units, so 12.7 gives "12", and a null stock gives "0".
	public String getStockActualyAcumulado() {
		return getStock() != null ? Integer.valueOf(getStock().intValue()).toString() : "0";
	}
	
	public void setStockActualyAcumulado(String stockActualyAcumulado){
		this.stockActualyAcumulado= stockActualyAcumulado;
	}
	
	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Stock", width = 60, numberFormatPattern = "#,##0", wrapText = false, sortable = true)
	public BigDecimal getStockActual() {
		return new BigDecimal(getStockActualyAcumulado());
	}
	
	
}

/*
 * Builds one row of a search grid of traceable units tied to a sale item. Each row shows the
 * unit's GTIN, serial, batch, expiry and stock, plus either a selection mark or a quantity. The
 * static flag EventoTzSearchVentasDialog.isLote picks the mode. In batch mode the Stock and
 * Cantidad columns show and the quantity is a free number. Otherwise the GTIN, serial and
 * selection columns show, and the quantity is 1 or 0 depending on selection. The nested
 * validators, editable checkers, colour and tooltip classes are wired in through the GridColumn
 * annotations. setUnidadTrazable copies every displayed field from the unit, and for a unit
 * without an id the stock follows the selected quantity.
 */
package com.brinovik.ftpos.commons.dialog.lote;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.commons.dialog.lote.TzIngresoGridRow.UTExistenteEnum;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.CellColor;
import com.brinovik.ftpos.grid.DataValidator;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.MultiselectSearchGridRow;
import com.brinovik.ftpos.grid.ShowColumnValidator;
import com.brinovik.ftpos.grid.ToolTipTextAdapter;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnIgnored;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoCodigo;
import com.brinovik.ftweb.gestion.producto.modelo.TipoCodigo;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Calendar;

import org.eclipse.swt.graphics.Color;

@GridColumnOrder(order={"selected", "cantidadSeleccionada", "nombreProducto", "gtin", "serie", "lote", "fechaVencimiento", "stock", "UTExistenteCelda"})
@GridColumnIgnored(ignore = {"editable"})
public class EventoTzSearchVentasGridRow extends MultiselectSearchGridRow implements Comparable<EventoTzSearchVentasGridRow>, OneLineBigHeaderFTPosConfiguredGridRow, ITzData {

  public static final String COL_GTIN = "gtin";
  public static final String COL_FECHA_VENCIMIENTO = "fechaVencimiento";

  public static final String COL_CANTIDAD_SELECCIONADA = "cantidadSeleccionada";

  public static class CantidadSeleccionadaValidator implements DataValidator<EventoTzSearchVentasGridRow> {
    @Override
    public boolean validate(Object newValue, EventoTzSearchVentasGridRow gridRow) {
      // Outside batch mode no limit is checked, because there the quantity is derived from
      // selection and its column is hidden.
      if (!EventoTzSearchVentasDialog.isLote) {
        return true;
      }

      // Stock-adjustment and inventory-load value types skip every limit, so any value is accepted
      // for them. An exception anywhere in the item, value and type chain is swallowed and the
      // common checks below run instead.
      try {
        Long idTpoValor = gridRow.getItemValor().getValor().getTipoValor().getId();
        if (TipoValor.ID_COMP_DE_AJUSTE_DE_STOCK.equals(idTpoValor) ||
            TipoValor.ID_AJUSTE_DE_STOCK_SUMA.equals(idTpoValor) ||
            TipoValor.ID_AJUSTE_DE_STOCK_RESTA.equals(idTpoValor) ||
            TipoValor.ID_AJUSTE_DE_STOCK_IGUAL.equals(idTpoValor) ||
            TipoValor.ID_COMP_DE_CARGA_DE_INVENTARIO.equals(idTpoValor)) {
          return true;
        }
      } catch (Exception e) {
        // sin tipo de valor accesible: se sigue con la validacion comun
      }
      final BigDecimal nuevaCantidadSeleccionada = (BigDecimal) newValue;
      // Accepted only when non-null and not negative. It must also not exceed the item quantity
      // when the item was loaded from merchandise control. When the unit has an id, it must not
      // exceed the row stock. Example: an existing unit with stock 5 accepts 5 and rejects 6,
      // while a null unit or one with a null id skips the stock limit.
      if (nuevaCantidadSeleccionada != null && 
          !BigDecimalUtils.lowerThan(nuevaCantidadSeleccionada, BigDecimal.ZERO) &&
          (!gridRow.getItemValor().isCargadoDesdeControlMercaderia() ||
           !BigDecimalUtils.biggerThan(nuevaCantidadSeleccionada, gridRow.getItemValor().getCantidad())) &&
          (gridRow.getUnidadTrazable() == null ||
           gridRow.getUnidadTrazable().getId() == null ||
           !BigDecimalUtils.biggerThan(nuevaCantidadSeleccionada, gridRow.getStock()))) {
        return true;
      }

      return false;
    }
  }

  public static class EditaRow implements EditableChecker<EventoTzSearchVentasGridRow> {
    @Override
    public boolean check(EventoTzSearchVentasGridRow gridRow) {
      // A unit already used by another item is locked whatever the editable flag says.
      if (gridRow.usadaEnOtroItem) {
        return false;
      }
      return gridRow.editable;
    }
  }

  public static class EditaRowSeleccion implements EditableChecker<EventoTzSearchVentasGridRow> {
    @Override
    public boolean check(EventoTzSearchVentasGridRow gridRow) {
      // Selection is blocked only for units used in another item; unlike EditaRow, the editable
      // flag is not consulted.
      return !gridRow.usadaEnOtroItem;
    }
  }

  public static class EditaRowTrue implements EditableChecker<EventoTzSearchVentasGridRow> {
    @Override
    public boolean check(EventoTzSearchVentasGridRow gridRow) {
      // The quantity column stays editable on every row, and CantidadSeleccionadaValidator
      // enforces its limits.
      return true;
    }
  }

  public static class GtinValidator implements DataValidator<EventoTzSearchVentasGridRow> {
    @Override
    public boolean validate(Object newValue, EventoTzSearchVentasGridRow gridRow) {
      // Length must be 12 to 14 characters inclusive. The value then passes only if it contains
      // the product barcode, or one of the product's barcode-type codes, as a substring. For
      // example, a 14-character value with a leading zero passes when the product barcode is the
      // remaining 13 characters.
      if (newValue != null &&
          newValue.toString().length() >= 12 &&
          newValue.toString().length() <= 14) {

        if (gridRow.itemValor != null &&
            gridRow.itemValor.getProducto() != null &&
            (newValue.toString().contains(gridRow.itemValor.getProducto().getCodigoBarra()) ||
             existeEnCodigosProducto(gridRow.itemValor.getProducto(), newValue.toString()))) {
          return true;
        }
      }
      return false;
    }

    /**
     * Only codes whose type id equals TipoCodigo.ID_BARRAS are checked, and the first code
     * contained in the entered text returns true.
     */
    private boolean existeEnCodigosProducto(Producto producto, String gtinIngresado) {
      if (producto.getCodigosProducto() != null &&
          producto.getCodigosProducto().size() > 0) {
        for (ProductoCodigo pc : producto.getCodigosProducto()) {
          if (TipoCodigo.ID_BARRAS.equals(pc.getTipoCodigo().getId()) && gtinIngresado.toString().contains(pc.getCodigo())){
            return true;
          }
        }
      }
      return false;
    }
  }

  public static class LoteValidator implements DataValidator<EventoTzSearchVentasGridRow> {
    @Override
    public boolean validate(Object newValue, EventoTzSearchVentasGridRow gridRow) {
      // Null is rejected, but an empty string passes because only the 20-character maximum is
      // checked.
      if (newValue != null &&
          newValue.toString().length() <= 20) {
        return true;
      }
      return false;
    }
  }

  public static class SerieValidator implements DataValidator<EventoTzSearchVentasGridRow> {

    @Override
    public boolean validate(Object newValue, EventoTzSearchVentasGridRow gridRow) {
      if (newValue != null &&
          newValue.toString().length() <= 20) {
        return true;
      }
      return false;
    }

  }

  public static class UTExistenteCellColor implements CellColor<EventoTzSearchVentasGridRow> {
    @Override
    public Color getBackgroundColor(EventoTzSearchVentasGridRow element) {
      // A unit with a real GTIN (not empty and not "-") is coloured from utExistenteOrigen; every
      // other unit is coloured from utExistente. Unselected rows get no colour in either case.
      String gtin = element.getUnidadTrazable() != null ? element.getUnidadTrazable().getGtin() : null;
      if (gtin != null &&
          !gtin.isEmpty() &&
          !gtin.equals("-")) {
        if (element.isSelected()) {
          // In this branch, use by another item overrides origin state, and NO_EXISTE is yellow
          // rather than red.
          if (element.usadaEnOtroItem) {
            return GUIHelper.COLOR_LIGHT_YELLOW;
          } else {
            if (element.utExistenteOrigen != null) {
              if (UTExistenteEnum.EXISTE.equals(element.utExistenteOrigen)) {
                return GUIHelper.COLOR_LIGHT_GREEN;
              } else if (UTExistenteEnum.SIN_STOCK.equals(element.utExistenteOrigen)) {
                return GUIHelper.COLOR_LIGHT_YELLOW;
              } else if (UTExistenteEnum.NO_EXISTE.equals(element.utExistenteOrigen)) {
                return GUIHelper.COLOR_LIGHT_YELLOW;
              }
            }
          }
        }
      } else if (element.utExistente != null &&
                 element.isSelected()) {
        if (UTExistenteEnum.EXISTE.equals(element.utExistente)) {
          return GUIHelper.COLOR_LIGHT_GREEN;
        } else if (UTExistenteEnum.SIN_STOCK.equals(element.utExistente)) {
          return GUIHelper.COLOR_LIGHT_YELLOW;
        } else if (UTExistenteEnum.NO_EXISTE.equals(element.utExistente)) {
          return GUIHelper.COLOR_LIGHT_RED;
        }
      }
      // Null leaves the grid's default background.
      return null;
    }

    @Override
    public Color getForegroundColor(EventoTzSearchVentasGridRow element) {
      return null;
    }
  }

  public static class UTExistenteToolTipText extends ToolTipTextAdapter<EventoTzSearchVentasGridRow> {
    @Override
    public String getText(EventoTzSearchVentasGridRow element) {
      // The text always comes from utExistente, even on rows whose colour came from
      // utExistenteOrigen.
      if (element.utExistente != null) {
        if (UTExistenteEnum.EXISTE.equals(element.utExistente)) {
          return "Hay stock disponible";
        } else if (UTExistenteEnum.SIN_STOCK.equals(element.utExistente)) {
          return "No hay stock disponible";
        } else if (UTExistenteEnum.NO_EXISTE.equals(element.utExistente)) {
          return "Unidad inexistente en el sistema";
        }
        return "";
      }
      return "";
    }
  }

  private UnidadTrazable unidadTrazable = null;

  private String gtin;
  private String serie;
  private String lote;
  private Calendar vencimiento;
  private BigDecimal stock;
  // Raw value; getCantidadSeleccionada ignores it outside batch mode and maps null to zero.
  private BigDecimal cantidadSeleccionada;
  private ItemValor itemValor = null;
  private boolean editable;
  // Set by the caller when the unit is already taken by another item; it locks both editing and
  // selection.
  private boolean usadaEnOtroItem = false;
  private UTExistenteEnum utExistente;
  private UTExistenteEnum utExistenteOrigen;

  // cantidadSeleccionada is assigned before setUnidadTrazable, because for a null unit or a new
  // unit the stock is initialised from it. Reversing the two lines would leave that stock null.
  public EventoTzSearchVentasGridRow(ItemValor itemValor, UnidadTrazable unidadTrazable, BigDecimal cantidadSeleccionada, boolean isSelected) {
    this.itemValor = itemValor;
    this.cantidadSeleccionada = cantidadSeleccionada;
    setUnidadTrazable(unidadTrazable);
    setSelected(isSelected);
  }

  public UnidadTrazable getUnidadTrazable() {
    return unidadTrazable;
  }

  public void setUnidadTrazable(UnidadTrazable _unidadTrazable) {
    unidadTrazable = _unidadTrazable;
    // Every derived field is overwritten here, so earlier setGtin, setSerie, setLote or setStock
    // values are replaced when the unit changes.
    gtin = TzHelper.gtinFromUnidadTrazable(unidadTrazable);
    serie = TzHelper.serieFromUnidadTrazable(unidadTrazable);
    lote = TzHelper.loteFromUnidadTrazable(unidadTrazable);
    vencimiento = TzHelper.vencimientoFromUnidadTrazable(unidadTrazable);
    // A unit with an id takes its stock from TzHelper. A null unit, or a unit without an id,
    // starts with the selected quantity as its stock.
    stock = (unidadTrazable != null && unidadTrazable.getId() != null? TzHelper.stockFromUnidadTrazable(unidadTrazable) : cantidadSeleccionada);
  }

  @Override
  public ItemValor getItemValor() {
    return itemValor;
  }

  @GridColumn(label = "Producto", width = 340, sortable = true)
  public String getNombreProducto() {
    // A non-empty description is preferred over the product name; with no product the cell is
    // empty.
    if (getProducto() == null) {
      return "";
    }
    if (getProducto().getDescripcion() != null &&
        !getProducto().getDescripcion().isEmpty()) {
      return getProducto().getDescripcion();
    }
    return getProducto().getNombre();
  }

  @Override
  public Producto getProducto() {
    // The sale item's product wins; the unit's product is used only when there is no item.
    if (itemValor != null) {
      return itemValor.getProducto();
    } else if (getUnidadTrazable() != null) {
      return (Producto) getUnidadTrazable().getProducto();
    }
    return null;
  }

  @GridColumn(label = "Gtin", width = 200, sortable = false, editableChecker = EditaRow.class, showColumn = ShowColGtinSerie.class, dataValidator = GtinValidator.class)
  public String getGtin() {
    // Null is shown as an empty string; the same holds for serial and batch below.
    return gtin != null? gtin : "";
  }

  public void setGtin(String _gtin) {
    gtin = _gtin;
  }

  @GridColumn(label = "Serie", width = 200, sortable = false, editableChecker = EditaRow.class, showColumn = ShowColGtinSerie.class, dataValidator = SerieValidator.class)
  public String getSerie() {
    return serie != null? serie : "";
  }

  public void setSerie(String _serie) {
    serie = _serie;
  }

  @GridColumn(label = "Nro Lote", width = 200, editableChecker = EditaRow.class, sortable = true, dataValidator = LoteValidator.class)
  public String getLote() {
    return (lote != null? lote : "");
  }

  public void setLote(String _lote) {
    lote = _lote;
  }

  @GridColumn(label = "F. Vencimiento", editableChecker = EditaRow.class, width = 140, sortable = true, cellColor = VencimientoVencidoCellColor.class)
  public Calendar getFechaVencimiento() {
    return vencimiento;
  }

  public void setFechaVencimiento(Calendar _vencimiento) throws ParseException {
    vencimiento = _vencimiento;
  }

  // Only a non-null unit without an id counts as new, so a null unit returns false, unlike the
  // ITzData default of true.
  public boolean esNuevaUT() {
    UnidadTrazable ut = getUnidadTrazable();
    if (ut != null &&
        ut.getId() == null) {
      return true;
    }
    return false;
  }

  @GridColumn(label = "Stock", width = 140, sortable = true, showColumn = ShowColStock.class)
  public BigDecimal getStock() {
    // Null reads as zero, so callers such as incrementarEnUnoStockSiEsNuevaUnidadTrazable can add
    // to it without a null check.
    return stock != null? stock : BigDecimal.ZERO;
  }

  public void setStock(BigDecimal _stock) {
    stock = _stock;
  }

  @Override
  @GridColumn(label = "SM +*", toolTipText = "Selección Múltiple: \"+\":uno, \"*\": todos", editableChecker = EditaRowSeleccion.class, width = 40, sortable = true, showColumn = ShowColSelected.class)
  public boolean isSelected() {
    return super.isSelected();
  }

  @GridColumn(label = "Cantidad", editableChecker = EditaRowTrue.class, width = 140, sortable = true, showColumn = ShowColCantidadSeleccionada.class, dataValidator = CantidadSeleccionadaValidator.class)
  public BigDecimal getCantidadSeleccionada() {
    // In batch mode this returns the stored value, or zero when it is null. Otherwise it returns 1
    // when selected and 0 when not, whatever is stored.
    if (EventoTzSearchVentasDialog.isLote && cantidadSeleccionada != null) {
      return cantidadSeleccionada;
    } else if (!EventoTzSearchVentasDialog.isLote) {
      return isSelected()? BigDecimal.ONE : BigDecimal.ZERO;
    }
    return BigDecimal.ZERO;
  }

  public void setCantidadSeleccionada(BigDecimal cantidadSeleccionada) {
    this.cantidadSeleccionada = cantidadSeleccionada;
    // For a null unit or a new unit, the stock mirrors the quantity and is also written into the
    // unit. Example: setting 3 on a new unit makes both the row stock and the unit stock 3. An
    // existing unit keeps its stock.
    if (getUnidadTrazable() == null ||
        getUnidadTrazable().getId() == null) {
      setStock(cantidadSeleccionada);
      if (getUnidadTrazable() != null) {
        getUnidadTrazable().setStock(cantidadSeleccionada);
      }
    }
  }

  // Excluded from the grid by the class-level GridColumnIgnored annotation; EditaRow reads the
  // field directly.
  @GridColumn(label = "editable", width = 340)
  public boolean getEditable() {
    return editable;
  }

  public void setEditable(boolean _editable) {
    editable = _editable;
  }

  public boolean isUsadaEnOtroItem() {
    return usadaEnOtroItem;
  }

  public void setUsadaEnOtroItem(boolean _usadaEnOtroItem) {
    usadaEnOtroItem = _usadaEnOtroItem;
  }

  @GridColumn(label = " ", width = 40, showColumn = ShowColUTExistente.class, cellColor = UTExistenteCellColor.class, cellToolTipText = UTExistenteToolTipText.class)
  public String getUTExistenteCelda() {
    return "";
  }

  public UTExistenteEnum getUTExistente() {
    return utExistente;
  }

  public void setUTExistente(UTExistenteEnum utExistente) {
    this.utExistente = utExistente;
  }

  public UTExistenteEnum getUTExistenteOrigen() {
    return utExistenteOrigen;
  }

  public void setUTExistenteOrigen(UTExistenteEnum _utExistenteOrigen) {
    utExistenteOrigen = _utExistenteOrigen;
  }

  @Override
  public int compareTo(EventoTzSearchVentasGridRow gridRow) {
    // Orders rows by expiry, earliest first. If either date is missing, or the other row is null,
    // it returns 1.
    if (vencimiento != null &&
        gridRow != null &&
        gridRow.vencimiento != null) {
      return this.vencimiento.compareTo(gridRow.vencimiento);
    }
    return 1;
  }

  // Column visibility is decided from the static batch flag each time it is asked. GTIN, serial
  // and selection show outside batch mode, while stock and quantity show only in batch mode.
  public static class ShowColGtinSerie implements ShowColumnValidator {
    public boolean show() {
      // solo no se muestra cuando filtro "Lote"
      if (EventoTzSearchVentasDialog.isLote) {
        return false;
      }
      return true;
    }
  }

  public static class ShowColStock implements ShowColumnValidator {
    public boolean show() {
      if (EventoTzSearchVentasDialog.isLote) {
        return true;
      }
      return false;
    }
  }

  public static class ShowColSelected implements ShowColumnValidator {
    public boolean show() {
      if (!EventoTzSearchVentasDialog.isLote) {
        return true;
      }
      return false;
    }
  }

  public static class ShowColCantidadSeleccionada implements ShowColumnValidator {
    public boolean show() {
      if (EventoTzSearchVentasDialog.isLote) {
        return true;
      }
      return false;
    }
  }

  // The existence-indicator column is shown in both modes.
  public static class ShowColUTExistente implements ShowColumnValidator {
    public boolean show() {
      return true;
    }
  }

  public String getDisplayText() {
    return (unidadTrazable != null)? unidadTrazable.getDescription() : "";
  }

  public Long getId() {
    // A missing unit gives -1, while a new unit gives its null id.
    return (unidadTrazable != null? unidadTrazable.getId() : Long.valueOf(-1));
  }

  public void incrementarEnUnoCantidadSeleccionada() {
    if (EventoTzSearchVentasDialog.isLote) {
      // Going through setCantidadSeleccionada means a new unit's stock follows too. Example:
      // quantity 2 becomes 3, and a new unit's stock becomes 3.
      setCantidadSeleccionada(getCantidadSeleccionada().add(BigDecimal.ONE));
    } else {
      setSelected(true);
    }
  }

  public void incrementarEnUnoStockSiEsNuevaUnidadTrazable() {
    // Only a non-null unit with a null id is changed; an existing unit or a null unit keeps its
    // stock.
    if (this.getUnidadTrazable() != null &&
        this.getUnidadTrazable().getId() == null) {
      this.setStock(getStock().add(BigDecimal.ONE));
    }
  }

  public void decrementarEnUnoCantidadSeleccionada() {
    if (EventoTzSearchVentasDialog.isLote) {
      // There is no floor check in this method, so a quantity of 0 becomes -1. Outside batch mode
      // it only deselects the row.
      setCantidadSeleccionada(getCantidadSeleccionada().subtract(BigDecimal.ONE));
    } else {
      setSelected(false);
    }
  }

}

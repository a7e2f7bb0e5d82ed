/*
 * Models one row of the goods-control grid, where the items of several sales documents for one
 * product are checked against a counted quantity. The constructor folds a list of ItemValor into
 * three quantities: the document total minus per-document display reductions, the amount still
 * pending after earlier controls, and the amount counted in this session, which starts at zero.
 * The grid reads each @GridColumn getter for a cell and asks the nested helper classes for
 * colours, editability, validation and tooltips. The colour helpers read getEstadoControl, which
 * classifies the row from those quantities. The Comprobantes cell and its rich tooltip both group
 * through agruparPorTipo, so they list the same document-type groups.
 */
package com.brinovik.ftpos.plugin.ventas.dialog.controlmercaderia;

import com.brinovik.app.manager.Basic;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.search.AbstractBasicSearchGridRow;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.CellColor;
import com.brinovik.ftpos.grid.DataValidator;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.RichCellToolTip;
import com.brinovik.ftpos.grid.ToolTipTextAdapter;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoPrecio;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

@GridColumnOrder(order = {"codigoDeBarras", "nombreProducto", "cantidadControlada", "cantidadPendiente", "cantidad", "fabricante", "comprobantes"})
public class ControlMercaderiaGridRow extends AbstractBasicSearchGridRow<Basic> {

    // States are tested in declaration order by getEstadoControl, so NADA_QUE_CONTROLAR wins over
    // every other state whenever the row's total quantity is null or zero.
    public enum EstadoControl {NADA_QUE_CONTROLAR, SIN_CONTROLAR, PARCIAL, COMPLETO}

    // Equals the property name derived from getCantidadControlada and the name used in the column
    // order above.
    public static final String COL_CANTIDAD_CONTROLADA = "cantidadControlada";

    public static class CodigoDeBarrasCellColor implements CellColor<ControlMercaderiaGridRow> {
        @Override
        public Color getBackgroundColor(ControlMercaderiaGridRow row) {
            switch (row.getEstadoControl()) {
                case NADA_QUE_CONTROLAR:
                    return GUIHelper.COLOR_GRAY;
                case SIN_CONTROLAR:
                    // Si no hay código de barras para controlar, es gris
                    return StringUtils.isBlank(row.getCodigoDeBarras()) ? GUIHelper.COLOR_GRAY : GUIHelper.COLOR_RED;
                case PARCIAL:
                    return GUIHelper.COLOR_LIGHT_YELLOW;
                case COMPLETO:
                default:
                    return GUIHelper.COLOR_LIGHT_GREEN;
            }
        }

        @Override
        public Color getForegroundColor(ControlMercaderiaGridRow row) {
            // Returning null leaves the grid's default text colour in place.
            return null;
        }
    }

    // Shared background rule for every column except the barcode one: gray, red, light yellow or
    // light green by control state.
    public static class TodosControladosCellColor implements CellColor<ControlMercaderiaGridRow> {
        @Override
        public Color getBackgroundColor(ControlMercaderiaGridRow row) {
            switch (row.getEstadoControl()) {
                case NADA_QUE_CONTROLAR:
                    return GUIHelper.COLOR_GRAY;
                case SIN_CONTROLAR:
                    return GUIHelper.COLOR_RED;
                case PARCIAL:
                    return GUIHelper.COLOR_LIGHT_YELLOW;
                case COMPLETO:
                default:
                    return GUIHelper.COLOR_LIGHT_GREEN;
            }
        }

        @Override
        public Color getForegroundColor(ControlMercaderiaGridRow row) {
            return null;
        }
    }

    /**
     * Tooltip enriquecido para la columna comprobantes.
     */
    public static class ComprobantesRichToolTip implements RichCellToolTip<ControlMercaderiaGridRow> {
        @Override
        public void createContent(ControlMercaderiaGridRow row, Composite parent) {
            // The bold font is built from a copy of the parent's font data with the style changed
            // to bold; SWT fonts are operating-system resources, so the dispose listener frees
            // this one when the tooltip composite goes away.
            FontData[] fds = parent.getFont().getFontData();
            for (FontData fd : fds) fd.setStyle(SWT.BOLD);
            Font boldFont = new Font(parent.getDisplay(), fds);
            parent.addDisposeListener(e -> boldFont.dispose());

            label(parent, row.getNombreProducto(), boldFont, null);
            separator(parent);
            label(parent, "Comprobantes involucrados:", boldFont, null);

            // Uses the long labels, for example "Facturas (FV)", while the table cell uses the
            // short ones, so each group heading here matches one short code in the cell.
            Map<String, List<Entry<ValorBase, BigDecimal>>> porTipo = row.agruparPorTipo(true);

            for (Entry<String, List<Entry<ValorBase, BigDecimal>>> tipoEntry : porTipo.entrySet()) {
                label(parent, tipoEntry.getKey(), boldFont, GUIHelper.COLOR_BLUE);
                bulletGrid(parent, tipoEntry.getValue());
            }

            separator(parent);
            // The total is the row's cantidad, which already has the display reductions
            // subtracted, not a sum of the bullet values shown above it.
            totalRow(parent, boldFont, ApplicationConfigurationsFormatters.formatDecimal(row.getCantidad()) + " unidades");
        }

        /**
         * Grid de 2 columnas: "• CODIFICACION" a la izquierda, "(cantidad)" a la derecha.
         */
        private static void bulletGrid(Composite parent, List<Entry<ValorBase, BigDecimal>> comps) {
            // Each document becomes two labels in a two-column grid, so the codes line up on the
            // left and the quantities on the right.
            Composite grid = new Composite(parent, SWT.NONE);
            GridLayout gl = new GridLayout(2, false);
            gl.marginWidth = 0;
            gl.marginHeight = 0;
            gl.horizontalSpacing = 8;
            grid.setLayout(gl);
            grid.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

            for (Entry<ValorBase, BigDecimal> comp : comps) {
                String cod = comp.getKey().getCodificacion();
                // A null document code prints as an empty bullet instead of the text "null".
                if (cod == null) cod = "";
                // Cancelling documents are drawn in red on both labels.
                Color color = comp.getKey().isAnulador() ? GUIHelper.COLOR_RED : null;

                Label left = new Label(grid, SWT.NONE);
                left.setText("  • " + cod);
                left.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
                if (color != null) left.setForeground(color);

                Label right = new Label(grid, SWT.NONE);
                // The absolute value is shown, so a document whose net quantity is -3 appears as
                // "(3)"; the red colour is the only sign that it cancels.
                right.setText("(" + ApplicationConfigurationsFormatters.formatDecimal(comp.getValue().abs()) + ")");
                right.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
                if (color != null) right.setForeground(color);
            }
        }

        /**
         * Null font or colour keeps the parent's defaults.
         */
        private static void label(Composite parent, String text, Font font, Color foreground) {
            Label lbl = new Label(parent, SWT.NONE);
            lbl.setText(text);
            lbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            if (font != null) lbl.setFont(font);
            if (foreground != null) lbl.setForeground(foreground);
        }

        private static void separator(Composite parent) {
            Label sep = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
            sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        }

        private static void totalRow(Composite parent, Font boldFont, String value) {
            Composite row = new Composite(parent, SWT.NONE);
            GridLayout gl = new GridLayout(2, false);
            gl.marginWidth = 0;
            // A small vertical margin separates the total from the separator line above it.
            gl.marginHeight = 2;
            row.setLayout(gl);
            row.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

            Label key = new Label(row, SWT.NONE);
            key.setText("Total: ");
            key.setFont(boldFont);

            Label val = new Label(row, SWT.NONE);
            val.setText(value);
        }
    }

    public static class CantidadControladaChecker implements EditableChecker<ControlMercaderiaGridRow> {
        @Override
        public boolean check(ControlMercaderiaGridRow row) {
            // Rows with nothing to control (total null or zero) are read-only.
            return row.isEditable();
        }

    }

    public static class CantidadControladaToolTipText extends ToolTipTextAdapter<ControlMercaderiaGridRow> {
        @Override
        public String getText(ControlMercaderiaGridRow row) {
            // Calcular cantidad controlada previa sumando cantidadControlada de todos los ItemValor
            BigDecimal totalControlado = row.getItems().stream()
                    .map(iv -> iv.getCantidadControlada() != null ? iv.getCantidadControlada() : BigDecimal.ZERO)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            return new StringBuilder("Cantidad controlada previamente: ")
                    .append(ApplicationConfigurationsFormatters.formatDecimal(totalControlado))
                    .toString();
        }
    }

    public static class MayorACeroValidator implements DataValidator<ControlMercaderiaGridRow> {
        @Override
        public boolean validate(Object newValue, ControlMercaderiaGridRow row) {
            // Rejects null and any non-BigDecimal value, and accepts zero as well as positive
            // amounts.
            if (newValue != null && newValue instanceof BigDecimal) {
                return BigDecimalUtils.positiveOrZero((BigDecimal) newValue);
            } else {
                return false;
            }

        }
    }

    public static class GranelValidator extends MayorACeroValidator {

        @Override
        public boolean validate(Object newValue, ControlMercaderiaGridRow row) {
            // The parent check guarantees newValue is a non-negative BigDecimal before the cast
            // below.
            if (!super.validate(newValue, row)) return false;
            // Products not sold in bulk accept whole numbers only: 1.5 leaves a remainder of 0.5
            // and is rejected, while 2.000 leaves zero and passes; bulk products accept any
            // non-negative fraction.
            if (!row.isVentaGranel() && BigDecimalUtils.nonZero(((BigDecimal) newValue).remainder(BigDecimal.ONE)))
                return false;
            return true;
        }
    }

    // Quantity counted in this grid session; the constructor sets it to zero and the editable
    // column, guarded by GranelValidator, changes it.
    private BigDecimal cantidadControlada;

    @GridColumn(
            label = "@@com.brinovik.ftweb.model.constant.ContratoProducto.codigoBarras",
            width = 140,
            sortable = true,
            toolTipText = "@@com.brinovik.ftweb.model.constant.ContratoProducto.codigoBarras",
            cellColor = ControlMercaderiaGridRow.CodigoDeBarrasCellColor.class
    )
    public String getCodigoDeBarras() {
        // Reads the barcode of the first item only, so all items in the row are expected to share
        // one product.
        return getItemValor().getProducto().getCodigoBarra();
    }

    @GridColumn(
            label = "@@producto",
            width = 300,
            sortable = true,
            wrapText = true,
            toolTipText = "@@producto",
            cellColor = ControlMercaderiaGridRow.TodosControladosCellColor.class
    )
    public String getNombreProducto() {
        com.brinovik.ftpos.gestion.producto.modelo.Producto producto = getItemValor().getProducto();
        // The description is preferred; a null or empty description falls back to the product
        // name.
        if (producto.getDescripcion() != null && !producto.getDescripcion().isEmpty()) {
            return producto.getDescripcion();
        }
        return producto.getNombre();
    }

    @GridColumn(
            label = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.control.CantidadControlada",
            editableChecker = CantidadControladaChecker.class,
            width = 120,
            sortable = true,
            hAlign = GridColumn.HorizontalAlignment.RIGHT,
            dataValidator = GranelValidator.class,
            numberFormatPattern = "#,##0.###",
            toolTipText = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.control.CantidadControlada",
            cellToolTipText = ControlMercaderiaGridRow.CantidadControladaToolTipText.class,
            cellColor = ControlMercaderiaGridRow.TodosControladosCellColor.class
    )
    public BigDecimal getCantidadControlada() {
        // getEstadoControl reads this value: zero or null here means SIN_CONTROLAR whenever the
        // row has a quantity to control.
        return cantidadControlada;
    }

    public void setCantidadControlada(BigDecimal cantidadControlada) {
        this.cantidadControlada = cantidadControlada;
    }

    // Set once in the constructor as total minus earlier controls; changing cantidadControlada
    // does not update it, so only a call to setCantidadPendiente moves the row between PARCIAL and
    // COMPLETO.
    private BigDecimal cantidadPendiente;

    // Net quantity of all items after display reductions; null or zero makes the row
    // NADA_QUE_CONTROLAR and read-only.
    private BigDecimal cantidad;

    @GridColumn(
            label = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.control.CantidadTotalComprobante",
            width = 120,
            sortable = true,
            hAlign = GridColumn.HorizontalAlignment.RIGHT,
            toolTipText = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.control.CantidadTotalComprobante",
            cellColor = ControlMercaderiaGridRow.TodosControladosCellColor.class
    )
    public BigDecimal getCantidad() {
        return cantidad;
    }

    public void setCantidad(BigDecimal cantidad) {
        this.cantidad = cantidad;
    }

    @GridColumn(
            label = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.control.CantidadPendiente",
            width = 120,
            sortable = true,
            hAlign = GridColumn.HorizontalAlignment.RIGHT,
            toolTipText = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.control.CantidadPendiente",
            cellColor = ControlMercaderiaGridRow.TodosControladosCellColor.class
    )
    public BigDecimal getCantidadPendiente() {
        return cantidadPendiente;
    }

    public void setCantidadPendiente(BigDecimal cantidadPendiente) {
        this.cantidadPendiente = cantidadPendiente;
    }

    @GridColumn(
            label = "@@com.brinovik.ftpos.commons.gridrows.Fabricante",
            width = 100,
            sortable = true,
            toolTipText = "@@com.brinovik.ftpos.commons.gridrows.Fabricante",
            cellColor = ControlMercaderiaGridRow.TodosControladosCellColor.class
    )
    public String getFabricante() {
        // A product without a manufacturer shows an empty cell rather than null.
        if (getItemValor().getProducto().getFabricante() != null) {
            return getItemValor().getProducto().getFabricante().getNombreCorto();
        }
        return "";
    }

    @GridColumn(
            label = "Comprobantes",
            width = 220,
            sortable = false,
            wrapText = true,
            toolTipText = "Comprobantes involucrados",
            richCellToolTip = ControlMercaderiaGridRow.ComprobantesRichToolTip.class,
            cellColor = ControlMercaderiaGridRow.TodosControladosCellColor.class
    )
    public String getComprobantes() {
        // Builds the short table text, one "CODE (sum)" pair per type joined by ", ", for example
        // "FV (5), NC (-2)" when a credit note nets to minus two.
        Map<String, List<Entry<ValorBase, BigDecimal>>> porTipo = agruparPorTipo(false);
        StringBuilder sb = new StringBuilder();
        for (Entry<String, List<Entry<ValorBase, BigDecimal>>> tipoEntry : porTipo.entrySet()) {
            if (sb.length() > 0) sb.append(", ");
            BigDecimal total = tipoEntry.getValue().stream()
                    .map(Entry::getValue)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            // intValue drops the fractional part, so a group that sums to 2.75 is shown as 2.
            sb.append(tipoEntry.getKey()).append(" (").append(total.intValue()).append(")");
        }
        return sb.toString();
    }

    // The row keeps the caller's list and reads it on every call; the first element stands for the
    // whole row in the product getters, so the list needs at least one item.
    private final List<ItemValor> items;


    // Example: cantidad 10, controlada 4, pendiente 6 gives PARCIAL; pendiente 0 with controlada 4
    // gives COMPLETO; controlada 0 gives SIN_CONTROLAR whatever remains pending.
    public EstadoControl getEstadoControl() {
        if (esNadaQueControlar())
            return EstadoControl.NADA_QUE_CONTROLAR;
        if (BigDecimalUtils.nullOrZero(getCantidadControlada()))
            return EstadoControl.SIN_CONTROLAR;
        if (!BigDecimalUtils.nullOrZero(getCantidadPendiente()))
            return EstadoControl.PARCIAL;
        return EstadoControl.COMPLETO;
    }

    public boolean esNadaQueControlar() {
        return BigDecimalUtils.nullOrZero(getCantidad());
    }

    // Checked by CantidadControladaChecker before the grid lets the counted-quantity cell be
    // edited.
    public boolean isEditable() {
        return !esNadaQueControlar();
    }


    /**
     * Reducciones por comprobante. Se restan del total de la columna Cantidad
     * y de la cantidad mostrada por comprobante.
     */
    private Map<ValorBase, BigDecimal> displayReductions = Collections.emptyMap();

    // Shorthand for a row with no display reductions, so cantidad equals the plain sum of the item
    // quantities.
    public ControlMercaderiaGridRow(List<ItemValor> items) {
        this(items, Collections.emptyMap());
    }

    public ControlMercaderiaGridRow(List<ItemValor> items, Map<ValorBase, BigDecimal> displayReductions) {
        this.items = items;
        this.displayReductions = displayReductions;

        // Every item quantity is added, including items with no document, which cantPorComprobante
        // skips.
        BigDecimal totalPositive = items.stream()
                .map(ItemValor::getCantidad)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal totalReduction = displayReductions.values().stream()
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        // Example: items of 5 and 3 with one reduction of 2 give cantidad 6; if earlier controls
        // add up to 1, cantidadPendiente becomes 5 and cantidadControlada starts at 0.
        BigDecimal totalCantidad = totalPositive.subtract(totalReduction);

        // Calcular cantidad controlada previa sumando cantidadControlada de todos los ItemValor
        BigDecimal totalYaControlado = items.stream()
                .map(iv -> iv.getCantidadControlada() != null ? iv.getCantidadControlada() : BigDecimal.ZERO)
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        setCantidad(totalCantidad);
        setCantidadPendiente(totalCantidad.subtract(totalYaControlado));
        setCantidadControlada(BigDecimal.ZERO);
    }

    public ItemValor getItemValor() {
        // Throws IndexOutOfBoundsException when the list is empty.
        return items.get(0);
    }

    public List<ItemValor> getItems() {
        return items;
    }

    public Producto getProducto() {
        return getItemValor().getProducto();
    }

    /**
     * Cantidad por ValorBase, descontando las reducciones de cada comprobante.
     */
    Map<ValorBase, BigDecimal> cantPorComprobante() {
        // A LinkedHashMap keeps documents in the order their first item appears, which fixes the
        // order of groups and bullets on screen.
        Map<ValorBase, BigDecimal> result = new LinkedHashMap<>();
        for (ItemValor iv : items) {
            // Items without a document cannot be grouped and are left out of the per-document
            // view.
            if (iv.getValor() == null)
                continue;

            // Items that share a document are summed under one key, so document X with items of 4
            // and 1 yields 5.
            result.merge(iv.getValor(), iv.getCantidad(), BigDecimal::add);
        }

        // Restar la reducción de cada comprobante
        for (Map.Entry<ValorBase, BigDecimal> e : displayReductions.entrySet()) {
            // Subtracting by merge means a reduction of 2 on X leaves 3, while a reduction for a
            // document with no item here adds a new entry holding the negative amount.
            result.merge(e.getKey(), e.getValue().negate(), BigDecimal::add);
        }

        return result;
    }

    /**
     * Agrupa los items por tipo de comprobante.
     *
     * @param nombreLargo true para nombre completo (tooltip), false para abreviatura (tabla)
     * @return mapa ordenado con key=nombre/abreviatura y value=lista de entries del grupo
     */
    private Map<String, List<Entry<ValorBase, BigDecimal>>> agruparPorTipo(boolean nombreLargo) {
        // Groups are keyed by label text, so every document type mapping to the same label, for
        // example the four invoice types to "FV", shares one group in first-seen order.
        Map<String, List<Entry<ValorBase, BigDecimal>>> porTipo = new LinkedHashMap<>();
        for (Entry<ValorBase, BigDecimal> entry : cantPorComprobante().entrySet()) {
            TipoValorBase tipo = entry.getKey().getTipoValor();
            // Both label methods test the same sets of type ids, so the table and tooltip always
            // form the same groups.
            String key = nombreLargo ? abreviaturaLarga(tipo) : abreviaturaCorta(tipo);
            porTipo.computeIfAbsent(key, k -> new ArrayList<>()).add(entry);
        }
        return porTipo;
    }

    private static String abreviaturaCorta(TipoValorBase tipo) {
        // A null type gives "?", a type without an id gives its own name, and an id outside the
        // listed sets falls through to the type name.
        Long id = tipo != null ? tipo.getId() : null;
        if (id == null) {
            return tipo != null ? tipo.getNombre() : "?";
        } else if (id.equals(TipoValorBase.ID_FACTURA_DE_VENTA)
                || id.equals(TipoValorBase.ID_FACTURA_DE_VENTA_POS)
                || id.equals(TipoValorBase.ID_FACTURA_DE_VENTA_ELECTRONICA)
                || id.equals(TipoValorBase.ID_FACTURA_DE_CREDITO_MIPYME)) {
            return "FV";
        } else if (id.equals(TipoValorBase.ID_TICKET_DE_VENTA)
                || id.equals(TipoValorBase.ID_TICKET_DE_VENTA_POS)) {
            return "TV";
        } else if (id.equals(TipoValorBase.ID_TRANSFERENCIA_A_SUCURSAL)
                || id.equals(TipoValorBase.ID_TRANSFERENCIA_DE_SUCURSAL)
                || id.equals(TipoValorBase.ID_TRANSFERENCIA_DE_SUCURSAL_POS)) {
            return "TX";
        } else if (id.equals(TipoValorBase.ID_NOTA_DE_CREDITO_POS)
                || id.equals(TipoValorBase.ID_NOTA_DE_CREDITO_MIPYME)
                || id.equals(TipoValorBase.ID_NOTA_DE_CREDITO_ELECTRONICA)) {
            return "NC";
        } else if (id.equals(TipoValorBase.ID_NOTA_DE_DEBITO_POS)
                || id.equals(TipoValorBase.ID_NOTA_DE_DEBITO_MIPYME)
                || id.equals(TipoValorBase.ID_NOTA_DE_DEBITO__ELECTRONICA)) {
            return "ND";
        } else if (id.equals(TipoValorBase.ID_REMITO_A_CLIENTE)) {
            return "RM";
        } else if (id.equals(TipoValorBase.ID_VALE_POS)) {
            return "V";
        }
        return tipo.getNombre();
    }

    // Mirrors abreviaturaCorta case by case but returns the plural name followed by the short code
    // in parentheses, for headings in the tooltip.
    private static String abreviaturaLarga(TipoValorBase tipo) {
        Long id = tipo != null ? tipo.getId() : null;
        if (id == null) {
            return tipo != null ? tipo.getNombre() : "?";
        } else if (id.equals(TipoValorBase.ID_FACTURA_DE_VENTA)
                || id.equals(TipoValorBase.ID_FACTURA_DE_VENTA_POS)
                || id.equals(TipoValorBase.ID_FACTURA_DE_VENTA_ELECTRONICA)
                || id.equals(TipoValorBase.ID_FACTURA_DE_CREDITO_MIPYME)) {
            return "Facturas (FV)";
        } else if (id.equals(TipoValorBase.ID_TICKET_DE_VENTA)
                || id.equals(TipoValorBase.ID_TICKET_DE_VENTA_POS)) {
            return "Tickets (TV)";
        } else if (id.equals(TipoValorBase.ID_TRANSFERENCIA_A_SUCURSAL)
                || id.equals(TipoValorBase.ID_TRANSFERENCIA_DE_SUCURSAL)
                || id.equals(TipoValorBase.ID_TRANSFERENCIA_DE_SUCURSAL_POS)) {
            return "Transferencias (TX)";
        } else if (id.equals(TipoValorBase.ID_NOTA_DE_CREDITO_POS)
                || id.equals(TipoValorBase.ID_NOTA_DE_CREDITO_MIPYME)
                || id.equals(TipoValorBase.ID_NOTA_DE_CREDITO_ELECTRONICA)) {
            return "Notas de Crédito (NC)";
        } else if (id.equals(TipoValorBase.ID_NOTA_DE_DEBITO_POS)
                || id.equals(TipoValorBase.ID_NOTA_DE_DEBITO_MIPYME)
                || id.equals(TipoValorBase.ID_NOTA_DE_DEBITO__ELECTRONICA)) {
            return "Notas de Débito (ND)";
        } else if (id.equals(TipoValorBase.ID_REMITO_A_CLIENTE)) {
            return "Remitos (RM)";
        } else if (id.equals(TipoValorBase.ID_VALE_POS)) {
            return "Vales (V)";
        }
        return tipo.getNombre();
    }


    protected boolean isVentaGranel() {
        // True only when a price node exists and its bulk flag is Boolean.TRUE; a null node or
        // null flag counts as not bulk, which limits the counted quantity to whole numbers.
        NodoPorProductoPrecio nxpPrecio = getProducto().getNodoPorProductoPrecio();
        if (nxpPrecio != null && BooleanUtils.isTrue(nxpPrecio.getVentaGranel()))
            return true;
        return false;
    }

    // Traceability data carried with the row; nothing else in this class reads or sets it besides
    // the accessors below.
    private DatosTrazabilidad datosTrazabilidad;

    public void setDatosTrazabilidad(DatosTrazabilidad datosTrazabilidad) {
        this.datosTrazabilidad = datosTrazabilidad;
    }

    public DatosTrazabilidad getDatosTrazabilidad() {
        return datosTrazabilidad;
    }
}

/*
 * Row type for the totals grid, with columns ordered concepto, total, abonaCon and vuelto. Only a
 * row whose value type has id ID_BILLETE can edit abonaCon, and only that row shows vuelto,
 * computed as abonaCon minus total. Other rows show a null vuelto. The dialog finds this row
 * through isBillete to focus its abonaCon cell and read the amount.
 */
package com.brinovik.ftpos.plugin.ventas.search.valor;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.grid.DataValidator;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;

import java.math.BigDecimal;

@GridColumnOrder(order = {"concepto", "total", "abonaCon", "vuelto"})
public class SumaComprobantesGridRow extends ComprobanteTemporalTotalesGridRow {

    // The grid consults this checker per row. It returns isBillete(), so only the cash row's
    // abonaCon cell is editable.
    public static class AbonaConEditableChecker implements EditableChecker<SumaComprobantesGridRow> {

        @Override
        public boolean check(SumaComprobantesGridRow row) {
            if (row.isBillete()) return true;
            else return false;
        }

    }

    // Casts the new value to BigDecimal and passes it together with the row total to
    // BigDecimalUtils.biggerOrEquals. The cast assumes the grid supplies a BigDecimal.
    public static class ValidaAbonaCon implements DataValidator<SumaComprobantesGridRow> {

        @Override
        public boolean validate(Object newValue, SumaComprobantesGridRow row) {
            return BigDecimalUtils.biggerOrEquals((BigDecimal) newValue, row.getTotal());
        }

    }

    // ABONA_CON matches the "abonaCon" column name the dialog passes to selectCell.
    public static final String ABONA_CON = "abonaCon";
    public static final String VUELTO = "vuelto";

    private BigDecimal abonaCon;

    public SumaComprobantesGridRow(String concepto, BigDecimal monto) {
        super(concepto, monto);
        // Starts at zero, so a cash row with total 150 shows vuelto -150 until an amount is
        // entered.
        this.abonaCon = BigDecimal.ZERO;
    }

    public SumaComprobantesGridRow(TipoValor tipoValor, BigDecimal monto) {
        super(tipoValor, monto);
        this.abonaCon = BigDecimal.ZERO;
    }

    @Override
    @GridColumn(label = "@@com.brinovik.ftweb.model.constant.Commons.Total", width = 100, cellColor = ConceptoCellColor.class)
    public BigDecimal getTotal() {
        return super.getTotal();
    }

    @GridColumn(label = "Abona Con", width = 80, editableChecker = AbonaConEditableChecker.class, dataValidator = ValidaAbonaCon.class)
    public BigDecimal getAbonaCon() {
        return this.abonaCon;
    }

    public void setAbonaCon(BigDecimal abonaCon) {
        this.abonaCon = abonaCon;
    }

    @GridColumn(label = "Vuelto", width = 80)
    public BigDecimal getVuelto() {
        // For example, with total 150 and abonaCon 200, vuelto is 50. Non-cash rows return null,
        // which leaves the cell empty.
        if (this.isBillete()) return this.abonaCon.subtract(this.total);
        else return null;
    }

    // False when tipoValor is null. Otherwise it compares the type's id with ID_BILLETE using
    // equals.
    protected boolean isBillete() {
        if (this.tipoValor != null && TipoValor.ID_BILLETE.equals(this.tipoValor.getId())) return true;
        else return false;
    }

}

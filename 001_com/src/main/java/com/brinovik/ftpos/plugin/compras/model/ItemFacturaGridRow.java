/*
 * Shows one ValorConcepto as a grid row with its order, concept name, amount and a formula-lock
 * flag, while the nested checkers decide cell by cell what the user may edit. The constructor
 * derives the lock flag, and the amount and lock setters write straight into the wrapped
 * ValorConcepto, so grid edits change it directly; rows sort by concept name.
 */
package com.brinovik.ftpos.plugin.compras.model;

import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;

@GridColumnOrder(order = { "orden", "concepto", "monto", "bloqueaFormula" })
public class ItemFacturaGridRow implements Comparable<ItemFacturaGridRow>, OneLineBigHeaderFTPosConfiguredGridRow {

    // The lock cell is editable only when a concept is set and its subtype allows editing.
    public static class EditaBloqueo implements EditableChecker<ItemFacturaGridRow> {
        public boolean check(ItemFacturaGridRow row) {
            if (row.getValorConcepto() != null && row.isEditable()) {
                return true;
            }
            return false;
        }
    }

    // The amount needs the same two conditions plus an active lock, so an amount driven by a
    // formula can be typed over only after the formula is blocked.
    public static class EditaMonto implements EditableChecker<ItemFacturaGridRow> {
        public boolean check(ItemFacturaGridRow row) {
            if (row.getValorConcepto() != null && row.isEditable() && row.isBloqueaFormula()) {
                return true;
            }
            return false;
        }
    }

    public static class EditaConcepto implements EditableChecker<ItemFacturaGridRow> {
        public boolean check(ItemFacturaGridRow row) {
            return false;
        }
    }

    private ValorConcepto valorConcepto;
    private boolean bloqueaFormula;

    public ItemFacturaGridRow() {
    }

    public ItemFacturaGridRow(ValorConcepto vc) {
        setValorConcepto(vc);
        // Needs vc and its subtype to be non-null. The lock starts on when vc is already locked or
        // the subtype has no calculation script; because setBloqueaFormula also sets vc's lock, an
        // unlocked vc with a blank script ends up locked.
        setBloqueaFormula(vc.getLock() || StringUtils.isBlank(vc.getSubTipoValorCpto().getScriptCalculo()));
    }

    public ValorConcepto getValorConcepto() {
        return valorConcepto;
    }

    public void setValorConcepto(ValorConcepto valorConcepto) {
        this.valorConcepto = valorConcepto;
    }

    public boolean isEditable() {
        return getValorConcepto().getSubTipoValorCpto().getEditable();
    }

    @GridColumn(label = "Orden", width = 85, sortable = true)
    public Long getOrden() {
        return getValorConcepto().getSubTipoValorCpto().getOrden();
    }

    @GridColumn(label = "Concepto", editableChecker = EditaConcepto.class, width = 340, sortable = false)
    public String getConcepto() {
        return getValorConcepto().getSubTipoValorCpto().getNombre();
    }

    @GridColumn(label = "Monto", editableChecker = EditaMonto.class, width = 140, sortable = false)
    public BigDecimal getMonto() {
        return getValorConcepto().getMonto();
    }

    @GridColumn(label = "Bloq. Form.",  editableChecker = EditaBloqueo.class, width = 82, sortable = false)
    public boolean isBloqueaFormula() {
        return bloqueaFormula;
    }

    public void setMonto(BigDecimal monto) {
        getValorConcepto().setMonto(monto);
    }

    // Keeps the row's flag, which the checkers read, equal to the lock stored on the concept.
    public void setBloqueaFormula(boolean bloqueaFormula) {
        this.bloqueaFormula = bloqueaFormula;
        getValorConcepto().setLock(bloqueaFormula);
    }

    // Orders by concept name, which must not be null.
    public int compareTo(ItemFacturaGridRow row) {
        return getConcepto().compareTo(row.getConcepto());
    }
}

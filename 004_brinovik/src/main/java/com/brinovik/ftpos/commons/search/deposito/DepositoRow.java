/*
 * Shows a Deposito as a grid row. Each annotated getter reads the wrapped entity from the
 * BaseSearchGridRow base and supplies one column, laid out in the GridColumnOrder sequence: code,
 * name, description.
 */
package com.brinovik.ftpos.commons.search.deposito;

import com.brinovik.ftpos.commons.search.BaseSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;

/**
 * @see BaseSearchGridRow
 */
@GridColumnOrder(order = {"codigo", "numero", "descripcion"})
public class DepositoRow extends BaseSearchGridRow<Deposito> {

    public DepositoRow(Deposito deposito) {
        super(deposito);
    }

    public Deposito getDeposito() {
        return getBaseEntity();
    }

    @GridColumn(label = "C\u00f3digo", width = 150, wrapText = false, sortable = true)
    public String getCodigo() {
        return getDeposito().getCodigo();
    }

    // The "numero" key in the column order matches this getter's name, but the value shown under
    // "Nombre" is the depot's name.
    @GridColumn(label = "Nombre", width = 150, wrapText = false, sortable = true)
    public String getNumero() {
        return getDeposito().getNombre();
    }

    @GridColumn(label = "Descripci\u00f3n", width = 100, sortable = true)
    public String getDescripcion() {
        return getDeposito().getDescription();
    }

    // The text shown for the chosen row is the entity's own toString().
    @Override
    public String getDisplayText() {
        return getDeposito().toString();
    }
}

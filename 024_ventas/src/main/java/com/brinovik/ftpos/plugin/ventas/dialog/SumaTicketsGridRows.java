/*
 * Row model for the ticket-summary grid, where the annotations define four columns. Subtotal holds
 * an amount that the dialog adds to or subtracts from, and on bill rows the user enters the amount
 * tendered to get the change. Total rows are built with a null value type and entity, which makes
 * their Abona Con read-only and their Vuelto blank.
 */
package com.brinovik.ftpos.plugin.ventas.dialog;

import com.brinovik.ftpos.commons.config.grid.OneLineFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import java.math.BigDecimal;

@GridColumnOrder(order = {SumaTicketsGridRows.FORMA_PAGO, SumaTicketsGridRows.SUBTOTAL, SumaTicketsGridRows.ABONA_CON, SumaTicketsGridRows.VUELTO})
public class SumaTicketsGridRows implements OneLineFTPosConfiguredGridRow {
	public final static String FORMA_PAGO = "formasPago";
	public static final String SUBTOTAL = "subtotal";
	public final static String ABONA_CON = "abonaCon";
	public final static String VUELTO = "vuelto";

    // Allows editing of the Abona Con column only for rows whose value type id is the bill id; the
    // null check covers the total rows.
    public static class AbonaConEditableChecker implements EditableChecker<SumaTicketsGridRows> {
        @Override
        public boolean check(SumaTicketsGridRows row) {
            if (row.getTipoValor() != null && TipoValor.ID_BILLETE.equals(row.getTipoValor().getId())) {
                return true;
            } else {
                return false;
            }
        }
    }

	private final TipoValor tipoValor;
	private final String descripcion;
	private final Entidad entidad;
	
	// Both amounts start at zero, so adding and subtracting work on a fresh row. Before any input,
	// the change equals minus the subtotal, for example -120.
	private BigDecimal montoAcumulado = BigDecimal.ZERO;
	private BigDecimal abonaCon = BigDecimal.ZERO;
	
	public SumaTicketsGridRows(TipoValor tipoValor, Entidad entidad, String descripcion){
		this.tipoValor = tipoValor;
		this.entidad = entidad;
		this.descripcion = descripcion;
	}

	@GridColumn(label="Formas de Pago", width=220)
	public String getFormasPago(){
		return descripcion;
	}
	
	@GridColumn(label="Subtotal", width=80)
	public BigDecimal getSubtotal(){
		return montoAcumulado;
	}

	// Overwrites the accumulated amount; the dialog uses it for the total rows.
	public void setSubTotal(BigDecimal montoTotal){
		this.montoAcumulado = montoTotal;
	}
	
	@GridColumn(label="Abona Con", width=80, editableChecker=SumaTicketsGridRows.AbonaConEditableChecker.class)
	public BigDecimal getAbonaCon(){
		return this.abonaCon;
	}

	public void setAbonaCon(BigDecimal abonaCon){
		this.abonaCon = abonaCon;
	}

	@GridColumn(label="Vuelto", width=80)
	public BigDecimal getVuelto(){
        // Change is the amount tendered minus the subtotal: a subtotal of 120 with Abona Con 200
        // gives 80, and a negative result means the amount given is short. Rows that are not bills
        // return null.
        if (tipoValor != null && TipoValor.ID_BILLETE.equals(tipoValor.getId())) {
		    return this.abonaCon.subtract(this.montoAcumulado);
        } else {
            return null;
        }
	}

	public TipoValor getTipoValor() {
		return tipoValor;
	}

	public Entidad getEntidad() {
		return entidad;
	}

	public void acumularMonto(BigDecimal monto) {
		montoAcumulado = montoAcumulado.add(monto);		
	}

	public void restarMonto(BigDecimal monto) {
		montoAcumulado = montoAcumulado.subtract(monto);
	}
}

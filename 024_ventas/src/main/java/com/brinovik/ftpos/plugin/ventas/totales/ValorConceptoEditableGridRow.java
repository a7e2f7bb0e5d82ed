/*
 * Editor row for a value concept, working on a clone taken in the constructor. Only the lock and
 * the amount are copied back to the original, and only when applyChanges is called. The formula
 * lock starts on when the concept is locked or its subtype has no calculation script. Setting the
 * amount or the lock marks the row as edited. The two checker classes decide editability: the lock
 * column opens only for editable subtypes of three specific concepts, and the amount also needs
 * the lock on. getEditableRows builds one row for each given concept, in list order.
 */
package com.brinovik.ftpos.plugin.ventas.totales;

import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Representa una fila en la grilla editable de ValorConcepto.
 * Esta clase es un wrapper de ValorConcepto que trabaja sobre un clon
 * y copia los cambios a la entidad original al aplicarlos.
 */
@GridColumnOrder(order={"orden","concepto","monto","bloqueaFormula"})
public class ValorConceptoEditableGridRow extends ValorConceptoGridRow {

	public static final String COL_ORDEN = "orden";
	public static final String COL_BLOQ = "bloqueaFormula";

	public static class EditaBloqueo implements
			EditableChecker<ValorConceptoEditableGridRow> {
		@Override
		public boolean check(ValorConceptoEditableGridRow row) {
			// The lock cell is editable only when a clone exists and isEditable accepts the
			// concept.
			if(row.getValorConceptoClone() != null && row.isEditable()){
				return true;
			}
			return false;
		}
	}

	public static class EditaMonto implements
			EditableChecker<ValorConceptoEditableGridRow> {
		@Override
		public boolean check(ValorConceptoEditableGridRow row) {
			// The amount cell has the same conditions as the lock cell, plus the lock being on.
			// Turning the lock off closes the amount again.
			if(row.getValorConceptoClone() != null && row.isEditable() && row.isBloqueaFormula()){
				return true;
			}
			return false;
		}
	}

	/** Instancia clonada del valor concepto base. */
	protected ValorConcepto valorConceptoClone;
	private boolean bloqueaFormula;

	private boolean edited = false;

	public ValorConceptoEditableGridRow(ValorConcepto vc) {
		super(vc);
		// The clone must exist before setBloqueaFormula below, which writes the lock into the
		// clone. The original's lock therefore stays untouched until applyChanges.
		this.valorConceptoClone = (ValorConcepto)vc.clone();
		// For example, an unlocked concept whose subtype script is blank starts with the lock on.
		// An unlocked concept with a script starts with it off.
		this.setBloqueaFormula(BooleanUtils.isTrue(vc.getLock())
				||
				StringUtils.isBlank(vc.getSubTipoValorCpto().getScriptCalculo())
				);
		// setBloqueaFormula in the constructor sets edited to true. Resetting it here makes a
		// freshly built row report that it was not edited.
		this.edited = false;
	}

	public ValorConcepto getValorConceptoClone() {
		return valorConceptoClone;
	}

	@GridColumn(label="Orden",width=70,numberFormatPattern="#,##0")
	public Long getOrden(){
		return getValorConceptoClone().getSubTipoValorCpto().getOrden();
	}

	@Override
	@GridColumn(label="@@Monto", width=80, editableChecker=EditaMonto.class, cellColor = ConceptoCellColor.class)
	public BigDecimal getMonto() {
		return getValorConceptoClone().getMonto();
	}

	public void setMonto(BigDecimal monto) {
		getValorConceptoClone().setMonto(monto);
		edited = true;
	}

	@GridColumn(label="Bloq. Form.", editableChecker=EditaBloqueo.class, width=82, sortable=false)
	public boolean isBloqueaFormula() {
		return bloqueaFormula;
	}

	public void setBloqueaFormula(boolean bloqueaFormula) {
		this.bloqueaFormula = bloqueaFormula;
		getValorConceptoClone().setLock(bloqueaFormula);
		edited = true;
	}

	public boolean isEditable() {

		// An editable subtype is not enough: only the IIBB perception total, the IIBB rate and the
		// IVA perception total concepts return true. Every other concept returns false.
		if(getValorConceptoClone().getSubTipoValorCpto().getEditable())
		{
			if(getValorConceptoClone().getSubTipoValorCpto().getConcepto().getId().equals(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_TOTAL)
					|| getValorConceptoClone().getSubTipoValorCpto().getConcepto().getId().equals(ConceptoBase.ID_CONCEPTO_ALICUOTA_IIBB)
					|| getValorConceptoClone().getSubTipoValorCpto().getConcepto().getId().equals(ConceptoBase.ID_CONCEPTO_PERCEPCION_IVA_TOTAL))
			{
				return true;
			}
		}
		return false;
	}

	public boolean isEdited() {
		return edited;
	}

	/**
	 * Devuelve una lista de instancias de esta clase para mostrar el editor.
	 */
	public static List<ValorConceptoEditableGridRow> getEditableRows(List<ValorConcepto> valoresConcepto){
		// The list is presized to the input and keeps its order, giving one row per ValorConcepto.
		List<ValorConceptoEditableGridRow> rows = new ArrayList<ValorConceptoEditableGridRow>(valoresConcepto.size());

		for(ValorConcepto vc: valoresConcepto){
			rows.add(new ValorConceptoEditableGridRow(vc));
		}
		return rows;
	}

	/**
	 * Aplica los cambios realizados en el editor copiando los valores editables.
	 */
	public void applyChanges(){
		// Only the lock and the amount go back to the original; anything else changed on the clone
		// is discarded. The edited flag is not checked, so unchanged rows copy back their
		// unchanged values.
		this.getValorConcepto().setLock(this.getValorConceptoClone().getLock());
		this.getValorConcepto().setMonto(this.getValorConceptoClone().getMonto());
	}
}

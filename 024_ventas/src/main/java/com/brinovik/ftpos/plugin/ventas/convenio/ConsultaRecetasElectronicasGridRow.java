/*
 * Grid row for one RecetaConsulta in the prescription list. Its columns show the receta number,
 * the prescriber, the date, and the form's type, number and series, in GridColumnOrder order.
 * Form-based columns show empty text when the receta has no form.
 */
package com.brinovik.ftpos.plugin.ventas.convenio;

import com.brinovik.app.manager.Basic;
import com.brinovik.ft.adesfa.RecetaConsulta;
import com.brinovik.ftpos.commons.search.AbstractBasicSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;

import java.util.Calendar;

@GridColumnOrder(order = {"nroReceta", "prescriptor","fecha", "tipo", "numero", "serie"})
public class ConsultaRecetasElectronicasGridRow extends AbstractBasicSearchGridRow<Basic> {

	RecetaConsulta receta;
	
	public ConsultaRecetasElectronicasGridRow(RecetaConsulta receta) {
		this.receta = receta;
	}
	
	public RecetaConsulta getReceta() {
		return receta;
	}
	
	@GridColumn(label = "Nro. Receta", width = 100, sortable = true)
	public String getNroReceta() {
		return receta.getNroReceta();
	}
	
	@GridColumn(label = "Prescriptor", width = 300,  wrapText = false, sortable = true, numberFormatPattern = "#,##0")
	public String getPrescriptor(){
		return receta.getPrescriptor();
	}
	
	@GridColumn(label = "Fecha", width = 100, sortable = true, hAlign = GridColumn.HorizontalAlignment.RIGHT)
	public Calendar getFecha() {
		// Returns fechaFormulario, which ConsultaRecetasElectronicasDialog fills from the form
		// date; when it is null, the dialog's sort compares this row by receta number.
		return  receta.getFechaFormulario()!=null? receta.getFechaFormulario() : null;
	}

	@GridColumn(label = "Tipo", width = 80, sortable = true, hAlign = GridColumn.HorizontalAlignment.RIGHT)
	public String getTipo() {
		return  receta.getFormulario()!=null? receta.getFormulario().getTipo() : "";
	}
	
	@GridColumn(label = "Nro.", width = 120, sortable = true, hAlign = GridColumn.HorizontalAlignment.RIGHT)
	public String getNumero() {
		// The dialog requires this value to be non-blank before accepting the row.
		return receta.getFormulario()!=null? receta.getFormulario().getNumero() : "";
	}
	
	@GridColumn(label = "Serie", width = 80, sortable = true)
	public String getSerie() {
		return receta.getFormulario()!=null? receta.getFormulario().getSerie() : "";
	}
	
}

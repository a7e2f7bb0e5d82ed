/*
 * Carries the validation response and an optional convenio into ConfirmResultDialog, plus the
 * Results value the dialog computes from the response code and stores back for
 * ConfirmRevertResultDialog.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;

public class ConfirmResultDialogData {
	private final Convenio convenio;
	private final Mensaje respuesta;
	private ConfirmResultDialog.Results results;

	public ConfirmResultDialog.Results getResults() {
		return results;
	}

	public void setResults(ConfirmResultDialog.Results results) {
		this.results = results;
	}

	public Convenio getConvenio() {
		return convenio;
	}

	public Mensaje getRespuesta() {
		return respuesta;
	}

	/**
	 * Leaves convenio null, so the dialog shows no matched item rows.
	 */
	public ConfirmResultDialogData(Mensaje respuesta) {
		this.respuesta = respuesta;
		this.convenio = null;
	}

	public ConfirmResultDialogData(Convenio convenio, Mensaje respuesta) {
		this.respuesta = respuesta;
		this.convenio = convenio;
	}
}

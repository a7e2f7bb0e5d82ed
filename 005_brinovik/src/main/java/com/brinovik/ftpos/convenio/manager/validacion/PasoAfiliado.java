/*
 * Since validaAfiliado is final and false, this step always just hands over to PasoObraSocial.
 */
package com.brinovik.ftpos.convenio.manager.validacion;

public class PasoAfiliado extends PasoAbstracto {
	private final boolean validaAfiliado = false;

	@Override
	public void execute() {
		if (!validaAfiliado) {
			setSiguientePaso(new PasoObraSocial());
			return;
		}
	}
}

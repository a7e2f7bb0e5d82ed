/*
 * Answers Eclipse expression property tests about traceability settings. Both values are read from
 * the parameter manager once, in the constructor, so a tester instance does not see later changes.
 * Unknown properties give false, and receiver, args and expectedValue are never consulted.
 */
package com.brinovik.ftpos.plugin.trazabilidad;

import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftweb.app.manager.Parametros;

import org.eclipse.core.expressions.PropertyTester;

public class TrazabilidadPropertyTester extends PropertyTester {

	public static String PROPERTY_PAUSAR_TRAZABILIDAD_EN_VENTAS = "pausarTrazabilidadEnVentas";
	public static String PROPERTY_IS_TRAZABILIDAD_TRAZAINFORMA = "isTrazabilidadTrazaInforma";

	private final boolean pausarTrazabilidadEnVentas;
	private final Parametros.Trazabilidad trazabilidad;

	public TrazabilidadPropertyTester() {
		pausarTrazabilidadEnVentas = Parametro.getManagerInstance().getPausarTrazabilidadEnVentas();
		trazabilidad = Parametro.getManagerInstance().getTrazabilidad();
	}

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		if (PROPERTY_PAUSAR_TRAZABILIDAD_EN_VENTAS.equals(property)) {
			return pausarTrazabilidadEnVentas;
		} else if (PROPERTY_IS_TRAZABILIDAD_TRAZAINFORMA.equals(property)) {
			// equals is called on the constant, so a null trazabilidad yields false rather than
			// throwing.
			return Parametros.Trazabilidad.TRAZAINFORMA.equals(trazabilidad);
		}
		return false;
	}

}

/*
 * Static product utilities: one builds a message from the reciprocal of vmd, the other removes
 * brace-named products in place.
 */
package com.brinovik.ftweb.gestion.producto;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Iterator;
import java.util.List;

public class ProductoHelper {

	public static String getVmdPorUnidadPorDias(BigDecimal vmd) {
		String vmdPorUnidadPorDias = "";

		// vmd must not be null, since compareTo is called on it; zero skips the division and
		// returns an empty string. For 0.3, 1/0.3 = 3.33 rounds up to 4; for 2, 0.5 rounds up to
		// 1.
		if (vmd.compareTo(BigDecimal.ZERO) != 0) {
			// 1 dividido por el VMD calcula los dias para 1 unidad, redondeando hacia arriba
			vmd = BigDecimal.ONE.divide(vmd, 0, RoundingMode.CEILING);

			vmdPorUnidadPorDias = MessagesManager.tra("@@com.brinovik.ftweb.model.constant.Productos.vmdPorUnidad", new String[] { vmd.toString() });
		}

		return vmdPorUnidadPorDias;
	}

	public static <P extends ProductoBase> void filtrarProductosConLLaves(List<P> productos) {
		if (productos != null) {
			Iterator<P> iter = productos.iterator();
			while (iter.hasNext()) {
				P p = iter.next();
				if (p.getNombre().startsWith("{") || p.getNombre().startsWith("}")) {
					iter.remove();
				}
			}
		}
	}

}

package com.brinovik.ftpos.plugin.etiquetas;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Joins the products of the label cycle: List A (price changed in the window) and List B/C
 * (promotions to reevaluate), each product once.
 */
public final class EtiquetaListaMerger {

	private EtiquetaListaMerger() {
	}

	/**
	 * List A first, in its order, then the products of List B that List A does not hold. Products
	 * are matched by id; a null list counts as empty and null entries are left out.
	 */
	public static List<Producto> merge(List<Producto> listaA, List<Producto> listaB) {
		List<Producto> merged = new ArrayList<>();
		Set<Long> ids = new HashSet<>();
		agregar(merged, ids, listaA);
		agregar(merged, ids, listaB);
		return merged;
	}

	private static void agregar(List<Producto> merged, Set<Long> ids, List<Producto> productos) {
		if (productos == null) {
			return;
		}
		for (Producto producto : productos) {
			if (producto != null && ids.add(producto.getId())) {
				merged.add(producto);
			}
		}
	}
}

/*
 * Comparator that sorts IOrdenable lists in place by ascending orden, using one lazily created
 * shared instance.
 */
package com.brinovik.ftweb.valores.receta.modelo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Ordenador implements Comparator<IOrdenable>
{
	private static Ordenador instance = null;

	public static void sort(List<? extends IOrdenable> elementoOrdenables)
	{
		if (instance == null)
			instance = new Ordenador();
		Collections.sort(elementoOrdenables, instance);
	} 
	
	/**
	 * Orden 2 against 5 gives a negative result, so 2 sorts first; a null orden throws
	 * NullPointerException.
	 */
	@Override
	public int compare(IOrdenable o1, IOrdenable o2) 
	{
		return o1.getOrden().compareTo(o2.getOrden());
	}

}

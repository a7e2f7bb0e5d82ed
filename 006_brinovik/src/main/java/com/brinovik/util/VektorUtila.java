package com.brinovik.util;

import java.util.List;
import java.util.Vector;

/**
 * Subclasses supply compare for binarySearch; the static helpers need no instance.
 */
public abstract class VektorUtila <T>{
		
	@SuppressWarnings("unchecked")
	public static <T> Vector<T> concatenarEnVectorNuevo(Vector<T> vectorOriginal, List<T> lista){
		// A null original yields a copy of lista alone. The original vector is never modified,
		// since a new one is always returned.
		if (vectorOriginal == null)
			return new Vector<T>(lista);
		else{
			Vector<T> res = new Vector<T>(vectorOriginal);
			res.addAll(lista);
			return res;
		}
	}	
	/**
	 * Devuelve la posición para el dato en un vector ordenado.
	 * @param element
	 * @param vektor
	 * @return
	 */
    public int binarySearch(T element, Vector<T> vektor) { 
        // The vector must be sorted by the order compare uses. Returns the first index whose
        // element is not less than element, or the last index if none is. An empty vector gives 0.
        // Example with size 5: techo starts at 4 and i at 2.
        int techo = vektor.size() - 1; 
        int i = vektor.size() / 2; 
        int piso = 0; 

        while (piso < techo) { 
            if (compare(vektor.get(i), element) < 0) 
                piso = i + 1; 
            else 
                techo = i; 

            i = (piso + techo) / 2; 
        } 

        return i; 
    }
    
	/**
	 * Método que debe implementarse, para que se utilice la comparación en la búsqueda binaria.
	 * Devuelve 0 si coinciden, mayor a cero si el de la lista es mayor, menor a cero si menor.
	 * @param elementoLista
	 * @param elementoBusqueda
	 * @return
	 */
	public abstract int compare(T elementoLista, T elementoBusqueda);
	/**
	 * Crea un vector de T a partir de un array de T.
	 * @param array
	 * @return
	 */
	public static <T> Vector<T> fromArray(T[] array){
		Vector<T> v = new Vector<T>(array.length);
		for (T elemento : array){
			v.add(elemento);
		}
		return v;
	}
	/**
	 * Crea un vector de Byte a partir de un array de byte.
	 * @param array
	 * @return
	 */
	public static Vector<Byte> fromArray(byte[] array){
		Vector<Byte> v = new Vector<Byte>(array.length);
		for (byte elemento : array){
			v.add(elemento);
		}
		return v;
	}
	
}

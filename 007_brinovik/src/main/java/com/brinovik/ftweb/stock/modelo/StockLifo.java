/*
 * Abstract stock with the LIFO name. Its inner comparator orders movements from the latest fecha
 * to the earliest, and the constructor applies it after Stock stores the set and node.
 */
package com.brinovik.ftweb.stock.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Set;

public abstract class StockLifo extends Stock {
	private static final long serialVersionUID = -4846821641510912097L;

	class MovimientoStockComparator implements Comparator<MovimientoStock> { 
        @Override
        public int compare(MovimientoStock element1, MovimientoStock element2) {  
            
        	Date lower1 = element1.getFecha().getTime(); 
            Date lower2 =  element2.getFecha().getTime();
            // Negating compareTo puts a later fecha before an earlier one. If element1 is later,
            // compareTo gives 1, which becomes -1. A movement with a null fecha throws
            // NullPointerException.
            return lower1.compareTo(lower2) *-1;
        }

    }	
	
	
	public StockLifo(){
	}
	

	public StockLifo(Set<MovimientoStock> movimientoStock, Nodo nodo) {
		super(movimientoStock, nodo);
		// ordena una copia de los movimientos por fecha, del más reciente al más antiguo
		Arrays.sort(movimientoStock.toArray(new MovimientoStock[0]), new MovimientoStockComparator());
	}



}

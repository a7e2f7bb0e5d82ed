/*
 * Checked exception for a missing period. Its message is MessagesManager.tra applied to a key and
 * a String array of arguments. Every constructor fills that array through a prepararArgumentos
 * overload: the class-token form creates an instance to read its tipo, the single-date form builds
 * three arguments, and the range form builds four for a separate key. PeriodoImputacionHelper
 * catches this exception from getPeriodo and turns it into a null result.
 */
package com.brinovik.ftweb.contabilidad.exception;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftweb.contabilidad.modelo.PeriodoBase;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.util.Util;

import java.util.Calendar;

public class NingunPeriodoException extends Exception {
	
    public <T extends PeriodoBase> NingunPeriodoException(
    		Class<T> periodo, Nodo nodo, Calendar fecha) {
    	
    	super(MessagesManager.tra(
            "@@com.brinovik.ftweb.contabilidad.exception.NingunPeriodo", 
            prepararArgumentos(periodo, nodo, fecha))
        );
    }
    
    public NingunPeriodoException(
    		PeriodoBase periodo, Nodo nodo, Calendar fecha) {
    	
    	super(MessagesManager.tra(
            "@@com.brinovik.ftweb.contabilidad.exception.NingunPeriodo", 
            prepararArgumentos(periodo, nodo, fecha))
        );
    }
    
    public NingunPeriodoException(
    		PeriodoBase periodo, Nodo nodo, Calendar fechaDesde, Calendar fechaHasta) {
    	
    	// Uses the two-date key, filled with both dates.
    	super(MessagesManager.tra(
            "@@com.brinovik.ftweb.contabilidad.exception.NingunPeriodoEntre", 
            prepararArgumentos(periodo, nodo, fechaDesde, fechaHasta))
        );
    }

    /*
     * Crea una instancia de la clase de periodo para obtener su tipo.
     */
    private static <T extends PeriodoBase> String[] prepararArgumentos(
    		Class<T> periodoClass, Nodo nodo, Calendar fecha) {
        try {
            // newInstance needs an accessible no-argument constructor. Any failure is rethrown as
            // RuntimeException, so building this exception can itself throw.
            T periodo = periodoClass.newInstance();
            return prepararArgumentos(periodo, nodo, fecha);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    private static <T extends PeriodoBase> String[] prepararArgumentos(
    		PeriodoBase periodo, Nodo nodo, Calendar fecha) {
        String[] arg = new String[3];
        arg[0] = periodo.getTipoPeriodo();
        // A null nodo becomes the placeholder " - ". periodo must be non-null, because
        // getTipoPeriodo is called on it directly.
        arg[1] = nodo != null ? nodo.getNombre() : " - ";
        arg[2] = Util.formatDate(fecha, true);
        return arg;
    }
    
    private static String[] prepararArgumentos(
    		PeriodoBase periodo, Nodo nodo, Calendar fechaDesde, Calendar fechaHasta) {
    	
        String[] arg = new String[4];
        arg[0] = periodo.getTipoPeriodo();
        arg[1] = nodo != null ? nodo.getNombre() : " - ";
        arg[2] = Util.formatDate(fechaDesde, true);
        arg[3] = Util.formatDate(fechaHasta, true);
        
        return arg;
    }
}

/*
 * Checked exception whose message is a translated text filled with a period's type, a node's name
 * and a formatted date; the static helper builds the three arguments before the superclass
 * constructor runs.
 */
package com.brinovik.ftpos.impl.contabilidad.manager;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.contabilidad.modelo.Periodo;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.util.Util;

import java.util.Calendar;

public class NingunPeriodoException extends Exception {

    public NingunPeriodoException(Periodo periodo, Nodo nodo, Calendar fecha) {
        super(MessagesManager.tra("@@com.brinovik.ftweb.contabilidad.exception.NingunPeriodo", prepararArgumentos(periodo, nodo, fecha)));
    }

    private static String[] prepararArgumentos(Periodo periodo, Nodo nodo, Calendar fecha) {
        String[] arg = new String[3];
        arg[0] = periodo.getTipoPeriodo();
        // A null node is shown as " - " so the message can still be built, while periodo and fecha
        // are read directly and must not be null.
        arg[1] = nodo != null ? nodo.getNombre() : " - ";
        arg[2] = Util.formatDate(fecha, true);
        return arg;
    }
}

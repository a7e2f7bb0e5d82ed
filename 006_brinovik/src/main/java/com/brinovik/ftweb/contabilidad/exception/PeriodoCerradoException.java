/*
 * Checked exception whose message names a closed period and passes two arguments to
 * MessagesManager.tra.
 */
package com.brinovik.ftweb.contabilidad.exception;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftweb.contabilidad.modelo.PeriodoBase;

public class PeriodoCerradoException extends Exception {

    public PeriodoCerradoException(PeriodoBase _periodo) {
        super(MessagesManager.tra(
            "@@com.brinovik.ftweb.contabilidad.exception.PeriodoCerrado", 
            prepararArgumentos(_periodo)));
    }

    private static String[] prepararArgumentos(PeriodoBase _periodo) {
        String[] arg = new String[2];
        // getClass gives the runtime subclass, so each PeriodoBase subtype shows its own simple
        // name. A null _periodo throws NullPointerException.
        arg[0] = _periodo.getClass().getSimpleName();
        arg[1] = _periodo.toString();
        return arg;
    }
}

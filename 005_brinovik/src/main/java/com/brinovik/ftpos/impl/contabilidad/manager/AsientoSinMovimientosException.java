/*
 * Checked exception for an entry without movements, whose message joins the translated text, the
 * template's string form and a closing parenthesis.
 */
package com.brinovik.ftpos.impl.contabilidad.manager;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.contabilidad.modelo.AsientoModelo;

public class AsientoSinMovimientosException extends Exception {


    public AsientoSinMovimientosException(AsientoModelo am) {
         super( MessagesManager.tra("@@com.brinovik.ftweb.contabilidad.exception.AsientoSinMovimientos") + " " + am +")");
    }
}

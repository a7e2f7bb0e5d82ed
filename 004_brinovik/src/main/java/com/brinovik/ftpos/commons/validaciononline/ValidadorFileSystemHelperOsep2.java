/*
 * Sends the same OSEP files as ValidadorFileSystemHelperOsep, except the pharmacy field is
 * prefixed with T instead of F.
 */
package com.brinovik.ftpos.commons.validaciononline;

import com.brinovik.ft.adesfa.Mensaje;

import java.util.Formatter;

public class ValidadorFileSystemHelperOsep2 extends ValidadorFileSystemHelperOsep {

    @Override
    public void tipoOSEP(Mensaje request, Formatter out) {
        out.format("T%1$010d", getIdFarmacia(request));
    }

}

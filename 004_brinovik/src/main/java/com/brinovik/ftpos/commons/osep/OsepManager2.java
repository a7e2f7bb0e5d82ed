/*
 * Runs the same OSEP file exchange as OsepManager, but with the OSEP2 file helper and format id,
 * so node, directory and enablement lookups use the OSEP2 configuration. It reports itself as
 * OSEP2 and not as OSEP.
 */
package com.brinovik.ftpos.commons.osep;

import com.brinovik.ftpos.commons.validaciononline.ValidadorFileSystemHelperOsep2;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;

public class OsepManager2 extends OsepManager {

    public OsepManager2() {
        helper = new ValidadorFileSystemHelperOsep2();
    }

    @Override
	public Long getIdTipoFormato() {
        return TipoFormato.OSEP2;
    }

    @Override
    public boolean isOsep2() {
        return true;
    }

    /**
     * Dice si es un validador OSEP (no OSEP_2).
     */
    @Override
    public boolean isOsep() {
        return false;
    }

}

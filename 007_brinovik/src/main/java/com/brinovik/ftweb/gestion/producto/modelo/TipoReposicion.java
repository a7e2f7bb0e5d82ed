/*
 * A TipoBasic subtype with no fields or behavior of its own.
 */
package com.brinovik.ftweb.gestion.producto.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

public class TipoReposicion extends TipoBasic {

    private static final long serialVersionUID = -7454080241055739136L;

}

/*
 * Subclass of AsientoModeloBase that adds only a serialization version id.
 */
package com.brinovik.ftpos.contabilidad.modelo;

import com.brinovik.ftweb.contabilidad.modelo.AsientoModeloBase;

public class AsientoModelo extends AsientoModeloBase {

	private static final long serialVersionUID = 4076796917541508839L;

}

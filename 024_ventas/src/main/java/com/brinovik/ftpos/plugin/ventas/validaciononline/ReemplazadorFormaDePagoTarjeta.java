/*
 * Single-method hook that, given a convenio operation and an Entidad, returns the
 * OperacionValorAdapter to use in its place; usable as a lambda.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

@FunctionalInterface
public interface ReemplazadorFormaDePagoTarjeta {

	OperacionValorAdapter reemplazar(OperacionValorAdapterConvenio ovaConvenio, Entidad fpDeParametro);
}

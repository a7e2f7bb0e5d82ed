/*
 * Empty subclass of FormaDePagoEdition, told apart only by its type.
 */
package com.brinovik.ftpos.plugin.ventas.concomitancia.event;

import com.brinovik.ftpos.plugin.ventas.totales.event.FormaDePagoEdition;

public class TotalesMontoPrincipalConcomitanciaChange extends FormaDePagoEdition<Object> {}

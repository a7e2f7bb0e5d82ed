package com.brinovik.ftpos.plugin.ventas.convenio.event;

/**
 * Evento que indica que se debe eliminar
 * el convenio mostrado en la vista
 *
 */
public class ConvenioViewDelete extends ConvenioViewEditionEvent<Object> {}

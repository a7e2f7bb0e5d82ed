/*
 * Institution entity that inherits all Entidad properties and mappings unchanged.
 */
package com.brinovik.ft.adesfa.modelo;

public class Institucion extends Entidad {

}

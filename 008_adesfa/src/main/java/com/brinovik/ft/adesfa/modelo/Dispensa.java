package com.brinovik.ft.adesfa.modelo;

/**
 * Titulo : Dispensa. Fecha y hora de la dispensa.
 * 
 */
public class Dispensa extends FechaHora {

}

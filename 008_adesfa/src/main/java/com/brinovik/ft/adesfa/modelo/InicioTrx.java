package com.brinovik.ft.adesfa.modelo;

/**
 * Titulo : Inicio Transaccion. Fecha y hora del inicio de la transaccion.
 * 
 */
public class InicioTrx extends FechaHora {

}

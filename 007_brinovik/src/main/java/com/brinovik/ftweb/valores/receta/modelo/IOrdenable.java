package com.brinovik.ftweb.valores.receta.modelo;

/**
 * Ordenador sorts by this value, and a null makes the sort throw.
 */
public interface IOrdenable
{
	//Que los objetos que la implementan ofrezcan un orden 
	public Short getOrden();
}

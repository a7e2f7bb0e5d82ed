package com.brinovik.ftpos.domain;

import java.io.Serializable;

/**
 * Superclase abstracta para los Objetos de Negocio.<BR>
 * Implementa una propiedad identificadora que se mapea con una clave primaria
 * en una base de datos relacional, y define varios metodos que son utiles
 * independientemente del esquema de persistencia utilizado.
 */

public abstract class BusinessObject<K extends Serializable> {

	public abstract K getId();

	/**
	 * An object is new exactly while getId() returns null; once an id is assigned it stops
	 * counting as new.
	 */
	public boolean isNew() {

		if (getId() == null) {
			return true;
		} else {
			return false;
		}
	}

}

package com.brinovik.ftpos.gestion.grupo.modelo;

/**
 * Manufacturer group of a product (group type 3).
 */
public class Fabricante extends Grupo {

	private static final long serialVersionUID = 3970135210245911836L;

}

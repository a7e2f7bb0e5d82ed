package com.brinovik.ftpos.plugin.stock.importacion;

import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

/**
 * Stock import file selection; ImportacionStock supplies the SWT dialog version.
 */
public interface IImportacionStock {

	/*
	 * Pide la selección del archivo a importar y devuelve su nombre, o null si
	 * se cancela.
	 */
	public String getArchivoAProcesar(NodoPorEntidad nodo);

}

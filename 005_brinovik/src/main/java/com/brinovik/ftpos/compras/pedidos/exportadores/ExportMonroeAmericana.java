/*
 * Builds orders through the base class's default content and sends them under the fixed name
 * PEDIDOS.ASC, reading responses from the fixed name FALTANTE.ASC. Neither name carries an order
 * number or date, so the backup paths built here are the same for every order. Response lines are
 * split by column, and a single status character is mapped to an internal code.
 */
package com.brinovik.ftpos.compras.pedidos.exportadores;

import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ExportMonroeAmericana extends ExportGenerico {

	private final String ARCHIVO_SALIDA_MONROE = "PEDIDOS.ASC";
	private final String ARCHIVO_ENTRADA_MONROE = "FALTANTE.ASC";
	/**
	 * Status characters 1, 2, 3, 4, 6 and 7 are mapped; getTipoRespuesta turns anything else into
	 * ERROR_DESCONOCIDO.
	 */
	private final Map<String,Short> dasa2Brinovik = new HashMap<String,Short>(4);
	
	public ExportMonroeAmericana() {
		dasa2Brinovik.put("1",ARTICULO_NO_RECONOCIDO);
		dasa2Brinovik.put("2", ARTICULO_DE_BAJA);
		dasa2Brinovik.put("3", PSICOFARMACO);
		dasa2Brinovik.put("4", ARTICULO_EN_FALTA);		
		dasa2Brinovik.put("6", SUPERA_TOPE_CREDITO);
		dasa2Brinovik.put("7", ERROR_EN_SISTEMA);
	}
	
	@Override
	public boolean generarArchivo(CompositeExport data,StringBuilder errors) {
		String fileContent = generarContenidoArchivo(data, errors);
		// A null content stops the export before any file is created.
		if(fileContent == null) return false;

		return createTextFile(getFileNameExport(data.getNodoPorEntidadValidadora()), fileContent, errors);
	}

	@Override
	public String generarContenidoArchivo(CompositeExport data, StringBuilder errors) {
		return generarContenidoArchivoDefault(data, errors);
	}
	
	@Override
	protected String getArchivoEntrada() {
		return ARCHIVO_ENTRADA_MONROE;
	}
	
	@Override
	protected String getArchivoSalida() {
		return ARCHIVO_SALIDA_MONROE;
	}
	
	protected String getFileNameBackupIda(NodoPorEntidad nde) {
		String path = nde.getPathMensajeBkp();
		// E.g. a backup path "bkp" gives bkp/Ida/PEDIDOS.ASC, joined with the platform separator.
		return path + File.separator + "Ida" + File.separator + getArchivoSalida();
	}
	
	protected String getFileNameBackupRta(NodoPorEntidad nde) {
		String path = nde.getPathMensajeBkp();
		return path + File.separator + "Rta" + File.separator + getArchivoEntrada();
	}
	
	@Override
	protected boolean processLine(String lineaRespuesta) {
		// Lines shorter than 19 characters are skipped, which guarantees the status character at
		// index 17 and at least one observation character.
		if(lineaRespuesta.length()>=19) {
			return true;
		}
		return false;
	}

	@Override
	protected Short getTipoRespuesta(String lineaRespuesta) {
		String codigoRtaDasa = lineaRespuesta.substring(17, 18);

		System.out.println("codigoRespuesta: " + codigoRtaDasa);

		Short codigoRtaBrinovik;

		if(dasa2Brinovik.containsKey(codigoRtaDasa)) {
			codigoRtaBrinovik = dasa2Brinovik.get(codigoRtaDasa);
		} else {
			codigoRtaBrinovik = ERROR_DESCONOCIDO;
		}

		return codigoRtaBrinovik;
	}

	@Override
	protected String getCodigoRespuesta(String lineaRespuesta) {
		return "F";
	}

	@Override
	public boolean isRespuestaFull() {
		return false;
	}

	@Override
	protected String getRespuestaCantidad(String lineaRespuesta) {
		// Layout: 0-13 code, 13-17 quantity, 17 status, 18 to end observation.
		return lineaRespuesta.substring(13, 17);
	}

	@Override
	protected String getRespuestaObservacion(String lineaRespuesta) {
		return lineaRespuesta.substring(18);
	}

	@Override
	protected String getRespuestaCodigoExterno(String lineaRespuesta) {
		return lineaRespuesta.substring(0, 13);
	}

}

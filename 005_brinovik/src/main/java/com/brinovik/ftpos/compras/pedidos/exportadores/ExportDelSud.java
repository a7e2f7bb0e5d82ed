/*
 * Writes the order file through the inherited generarContenidoArchivoDefault and turns the
 * supplier's reply lines into ItemValor objects. extractData walks the reply, keeps lines accepted
 * by processLine and builds each item in getItemValorFromLine from fixed columns. The
 * delSud2Brinovik map set up in the constructor translates the one-character status, and
 * getCodigoRespuesta derives R or F from that same status.
 */
package com.brinovik.ftpos.compras.pedidos.exportadores;

import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExportDelSud extends ExportGenerico{
	private final String ARCHIVO_SALIDA_DEL_SUD = "PEDIDOS.ASC";
	//En algunos casos el archivo de entrada no se llama exactamente igual al de salida, sino mas bien tienen otro prefijo, por ejemplo PEDIDOS01.res
	private final String ARCHIVO_ENTRADA_DEL_SUD = "*.res";
	private final Map<String,Short> delSud2Brinovik = new HashMap<String, Short>(4); 
	
	public ExportDelSud() {
		//Inicializo el mapa de codigos de del sud a codigos brinovik.
		delSud2Brinovik.put("F", ARTICULO_EN_FALTA);
		delSud2Brinovik.put("I", ARTICULO_INEXISTENTE);
		delSud2Brinovik.put("D", STOCK_INSUFICIENTE);
		// A blank in the status column means the article was served; any character not listed maps
		// to ERROR_DESCONOCIDO.
		delSud2Brinovik.put(" ", ESTADO_NORMAL);
	}

	@Override
	public boolean generarArchivo(CompositeExport data, StringBuilder errors) {
		String fileContent = generarContenidoArchivo(data, errors);
		// A null content stops here, before any file is written.
		if (fileContent==null) return false;
		return createTextFile(getFileNameExport(data.getNodoPorEntidadValidadora()), fileContent, errors);
	}

	@Override
	public String generarContenidoArchivo(CompositeExport data, StringBuilder errors) {
		return generarContenidoArchivoDefault(data, errors);
	}
	

	@Override
	protected String getArchivoEntrada() {
		return ARCHIVO_ENTRADA_DEL_SUD;
	}
	
	@Override
	protected String getArchivoSalida() {
		return ARCHIVO_SALIDA_DEL_SUD;
	}


	protected String getFileNameBackupIda(NodoPorEntidad nde){
		String path = nde.getPathMensajeBkp();
		//en el caso de delsud agregamos las carpetas rta e ida al path del backup
		return path + File.separator + "Ida" + File.separator + getArchivoSalida();	
		
	}
	
	protected String getFileNameBackupRta(NodoPorEntidad nde){
		String path = nde.getPathMensajeBkp();
		// Backups go to Ida and Rta subfolders of the node's backup path; the Rta name is the
		// *.res pattern exactly as getArchivoEntrada returns it.
		return path + File.separator + "Rta" + File.separator + getArchivoEntrada();
	}
	
	@Override
	protected boolean processLine(String lineaRespuesta) {
		//todas las linea de respuesta empiezan con R, las otras que nos envian no nos interesan.
		return lineaRespuesta.startsWith("R");
	}

	@Override
	protected Short getTipoRespuesta(String lineaRespuesta) {
		//El código de respuesta lo encontramos en la posicion 53
		String codigoRtaDelSud = lineaRespuesta.substring(53,54);
		// Lines shorter than 54 characters make substring throw; extractData catches that and
		// skips the line.
		System.out.println("codigoRespuesta: "+codigoRtaDelSud);
		Short codigoRtaBrinovik;
		if (delSud2Brinovik.containsKey(codigoRtaDelSud)){
			codigoRtaBrinovik = delSud2Brinovik.get(codigoRtaDelSud);
		}else{
			codigoRtaBrinovik = ERROR_DESCONOCIDO;
		}
		return codigoRtaBrinovik;
	}

	@Override
	protected String getCodigoRespuesta(String lineaRespuesta) {
		// getTipoRespuesta runs again here, so each line's status is looked up and printed twice;
		// a blank status gives R, anything else F.
		if (getTipoRespuesta(lineaRespuesta).equals(ESTADO_NORMAL)){
			return "R";
		}
		return "F";
	}

	@Override
	public boolean isRespuestaFull() {
		return false;
	}

	/**
	 * Columns 49-52 keep their padding and go straight to new BigDecimal, which rejects spaces:
	 * 0012 gives 12, while "  12" throws and the whole line is dropped.
	 */
	@Override
	protected String getRespuestaCantidad(String lineaRespuesta) {
		//la cantidad la encontramos en el campo 49
		return lineaRespuesta.substring(49,53);
	}

	@Override
	protected String getRespuestaObservacion(String lineaRespuesta) {
		return null;
	}

	@Override
	protected String getRespuestaCodigoExterno(String lineaRespuesta) {
		// Columns 8-47 are trimmed, so an all-blank field gives an empty string and
		// getItemValorFromLine returns null for that line.
		return lineaRespuesta.substring(8,48).trim();
	}
	
	
	@Override
	public ItemValor getItemValorFromLine(String linea) {
		ItemValor iv = new ItemValor();
		String codigoExterno = getRespuestaCodigoExterno(linea);
		if (codigoExterno!=null && !codigoExterno.isEmpty()){
			logger.info("CodigoExterno: "+codigoExterno);			
			iv.setCodigoExterno(codigoExterno);
			
			String	observacion = getRespuestaObservacion(linea);
			logger.info("Observacion: "+observacion);			
			iv.setObservacion(observacion);
			
			String cantidad = getRespuestaCantidad(linea);
			logger.info("Cantidad: "+cantidad);
			iv.setCantidad(new BigDecimal(cantidad));
			
			// The status constant is stored in nroDeposito and the R or F code in codigoRta; a
			// failure in any field aborts the whole item.
			Short tipoRespuesta = getTipoRespuesta(linea);
			logger.info("tipoRespuesta: "+tipoRespuesta);
			iv.setNroDeposito(tipoRespuesta);	
			
			String codigoRta = getCodigoRespuesta(linea);
			logger.info("CodigoRta: "+codigoRta);			
			iv.setCodigoRta(codigoRta);
			return iv;
		}
		return null;
	}
	
	@Override
	public List<ItemValor> extractData(List<String> fileLines){
		List<ItemValor> itemValores = new ArrayList<ItemValor>();
		// Null or empty input returns an empty list, never null.
		if (fileLines==null || fileLines.isEmpty()) return itemValores;
		for (String linea: fileLines){
			logger.info("-> "+linea);
			if (processLine(linea)){
				try{
					ItemValor iv = getItemValorFromLine(linea);
					if (iv!=null) itemValores.add(iv);
				}catch(Throwable t){
					logger.error("error procesando linea: "+linea, t);
				}
			}		
		}
		return itemValores;
	}
}

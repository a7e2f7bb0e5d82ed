/*
 * Writes purchase orders for this supplier to a fixed PEDIDOS.ASC file and reads back a reply file
 * found by its extension, turning each fixed-column reply line into a status, a code and a
 * quantity for ExportGenerico. The outgoing content comes from the base class's default generator.
 * The reply is located by listing the reply folder and taking the first .RSP file, and
 * backupArchivos later moves both files to their backup paths. Reply lines hold ordered, received
 * and missing quantities in fixed columns. getTipoRespuesta compares them, and getCodigoRespuesta
 * and getRespuestaCantidad both derive their answers from that one result.
 */
package com.brinovik.ftpos.compras.pedidos.exportadores;

import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class ExportAsoproFarma extends ExportGenerico {
	private final String ARCHIVO_SALIDA = "PEDIDOS.ASC";
	private final String EXTENSION_ARCHIVOS = ".RSP";
	private String codigoFarmacia;
	
	/**
	 * The pharmacy code obtained here is empty, and getFileNameExport ignores it, so the outgoing
	 * name is just the ida path plus PEDIDOS.ASC. Both moves are attempted independently and their
	 * outcomes are discarded; the method returns true even when neither file existed.
	 */
	public boolean backupArchivos(CompositeExport data){
		
		String codigoFarmacia = getCodigoFarmacia(data);
		
		moveArchIda(getFileNameExport(data.getNodoPorEntidadValidadora(), codigoFarmacia), getFileNameBackupIda(data));
		
		moveArchRta(getFileNameResult(data), getFileNameBackupRta(data));
		
		return true;
	}
	
	/**
	 * Moves the file only when the source exists and neither path is hidden. A missing source
	 * returns false, and so does an IOException from the move, which is printed.
	 */
	private Boolean moveArchIda(String nameArch, String nameBkp) {
		
		File archivo = new File(nameArch);
		File backup = new File(nameBkp);
		
		if (!archivo.isHidden() && !backup.isHidden() && archivo.exists()) {
			try {
				FileUtils.moveFile(archivo, backup);
				return true;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		
		return false;
	}
	
	private Boolean moveArchRta(String nameArch, String nameBkp) {
		
		// obtenmos nombre completo
		String file = obtNomFile(nameArch);
		
		// obtNomFile yields null when no .RSP file matches and an empty string when the folder
		// cannot be listed; isBlank treats both as no reply file.
		if (StringUtils.isBlank(file)) {
			logger.info("No existen archivos");
			return false;
			
		}
		
		File archivo = new File(file);
		File backup = new File(nameBkp);
		
		if (!archivo.isHidden() && !backup.isHidden() && archivo.exists()) {
			try {				
				FileUtils.moveFile(archivo, backup);
				return true;
				
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		
		return false;
	}
	
	public boolean generarArchivo(CompositeExport data, StringBuilder errors){
		
		String fileContent = generarContenidoArchivo(data, errors);
		
		// The codigoFarmacia field passed here is not used by getFileNameExport, so the file is
		// written to the ida path as PEDIDOS.ASC whatever the field holds.
		return createTextFile(
				getFileNameExport(data.getNodoPorEntidadValidadora(), codigoFarmacia),
				fileContent,
				errors
		);
	}
	
	public String generarContenidoArchivo(CompositeExport data, StringBuilder errors){
		return generarContenidoArchivoDefault(data, errors);
	}
	
	private String getCodigoFarmacia(CompositeExport data) {
		return "";
		
	}

	protected String getFileNameExport(NodoPorEntidad nde, String codigoFarmacia) {
		String path = nde.getPathMensajeIda();
		
		String archivoSalida = this.ARCHIVO_SALIDA;
		
		return path + File.separator + archivoSalida;
	}
	
	protected String getFileNameResult(CompositeExport data) {
		// patrón con comodín; el archivo real se resuelve con obtNomFile
		NodoPorEntidad nde = data.getNodoPorEntidadValidadora();
		
		String path = nde.getPathMensajeRta();

		return path + File.separator + "*" + this.EXTENSION_ARCHIVOS;
	}

	/**
	 * Returns every line of the reply file, or an empty list when no file is found; a read error
	 * fails instead of returning the lines read so far.
	 */
	protected List<String> getContents(CompositeExport data) {
		List<String> contents = new ArrayList<String>();
		String aFile = getFileNameResult(data);
		
		if(aFile == null)
			return contents;
		// obtenmos nombre completo
		String file = obtNomFile(aFile);
		
		if (StringUtils.isBlank(file)) {
			logger.info("No existen archivos");
			return contents;
		}
		
		File f = new File(file);
		
		if(!f.exists()) {
			logger.info("No existen archivos");
			return contents;
		}
		
		
		try {
			// The finally block closes the reader even when readLine throws, before the
			// IOException is rethrown wrapped in a RuntimeException.
			BufferedReader input = new BufferedReader(new FileReader(file));
			try {
				String line = null;
		        while (( line = input.readLine()) != null){
		        	contents.add(line);
		        }
		     
			}
			finally {
				input.close();
			}
		}
		catch (IOException ex){
			logger.error("error leyendo el archivo " + file, ex);
			throw new RuntimeException("error leyendo el archivo " + file, ex);
		}
		
		return contents;
	}
	
	
	/**
	 * Busca en la carpeta del patrón el primer archivo con la extensión indicada
	 * y devuelve su ruta completa; ante un error devuelve "".
	 * @return
	 */
	private String obtNomFile(String aFile) {
		

		try {
			String file 		= null;
			
			String carpeta 		= aFile.substring(0, aFile.lastIndexOf("*"));
			File folder 		= new File(carpeta);
	    	File[] listOfFiles 	= folder.listFiles(); 
	    	String extension 	= aFile.substring(aFile.lastIndexOf("."),aFile.length());
	    	

	    	// listFiles gives no guaranteed order, so when several files match, the one picked
	    	// depends on the platform listing. The comparison ignores case, so pedido.rsp also
	    	// matches.
	    	for (int i = 0; i < listOfFiles.length; i++) 
	    	{
	    		if (listOfFiles[i].isFile()){
	    			file 	= listOfFiles[i].getName();  			
	    			
	    			// A file name without '.' is skipped.
	    			if (file.lastIndexOf(".") >= 0 && extension.equalsIgnoreCase(file.substring(file.lastIndexOf("."),file.length()))){
	    				
	    				 file = carpeta + File.separator + file;
	    				 
	    				 System.out.println(file);
	    			     break; 
	    			}
	    			// Resetting after a non-matching file stops the last inspected name from being
	    			// returned when nothing matches.
	    			file = null;
	    		}
	    	}  
	    	
	    	// With no match, this is null.
	    	return file;
		}
		catch (Exception e) {
			return "";
		}
	}


	@Override
	protected boolean processLine(String lineaRespuesta) {
		// Lines under 20 characters are rejected. The quantity reads below take fixed columns up
		// to index 19 with String.substring, which throws on shorter text, while the later columns
		// use StringUtils.substring, which returns a shorter or empty string instead.
		if (lineaRespuesta.length() >= 20) {
			return true;
		}
		return false;
	}
	
	@Override
	protected String getRespuestaCodigoExterno(String lineaRespuesta) {
		// Columns 0 to 12 hold the external product code.
		return lineaRespuesta.substring(0, 13).trim();
	}
	
	@Override
	protected String getRespuestaObservacion(String lineaRespuesta) {
		return StringUtils.substring(lineaRespuesta, 23, 53).trim();
	}
	
	@Override
	protected Short getTipoRespuesta(String lineaRespuesta) {
		String pedida = getRespuestaCantidadPedida(lineaRespuesta);
		String recibida = getRespuestaCantidadRecibida(lineaRespuesta);
		String faltas = getRespuestaCantidadFaltante(lineaRespuesta);

		// A blank or non-numeric quantity makes parseInt throw, and the swallowed exception yields
		// ERROR_DESCONOCIDO. Examples: ordered 10 and received 10 gives ESTADO_NORMAL; ordered 10
		// and received 4 gives ARTICULO_EN_FALTA; ordered 10, received 0 and missing 3 gives
		// ARTICULO_EN_FALTA; ordered 10, received 12 and missing 0 falls through to
		// ERROR_DESCONOCIDO, as does an ordered quantity of 0.
		try {
			int canPedida = Integer.parseInt(pedida);
			int canRecibida = Integer.parseInt(recibida);
			int canFaltas = Integer.parseInt(faltas);

			if (canPedida > 0 && (canRecibida > 0 || canFaltas > 0)) {
				if (canPedida > 0) {
					if (canRecibida > 0) {
						if (canPedida == canRecibida) {
							return ExportGenerico.ESTADO_NORMAL;
						} else if (canPedida > canRecibida) {
							return ExportGenerico.ARTICULO_EN_FALTA;
						}
					}

					if (canFaltas > 0) {
						return ExportGenerico.ARTICULO_EN_FALTA;
					}
				}
			}
		} catch (Exception ex) {}
		
		return ExportGenerico.ERROR_DESCONOCIDO;
	}
	
	@Override
	protected String getCodigoRespuesta(String lineaRespuesta) {
		// Maps the computed status to a one-letter code: R for a complete delivery, F for a
		// shortage and E for anything else.
		Short tipoRespuesta = getTipoRespuesta(lineaRespuesta);
		
		if (tipoRespuesta == ExportGenerico.ESTADO_NORMAL) {
			return "R";
		}
		if (tipoRespuesta == ExportGenerico.ARTICULO_EN_FALTA) {
			return "F";
		}
		if (tipoRespuesta == ExportGenerico.ERROR_DESCONOCIDO) {
			return "E";
		} else {
			return "E";
		}
	}

	@Override
	public boolean isRespuestaFull() {
		return false;
	}
	
	@Override
	protected String getRespuestaCantidad(String lineaRespuesta) {
		Short tipoRespuesta = getTipoRespuesta(lineaRespuesta);
		
		// Only a complete delivery reports the received quantity. Shortages and unknown results
		// report the missing quantity, which may be empty for a short line.
		if (tipoRespuesta == ExportGenerico.ESTADO_NORMAL) {
			return getRespuestaCantidadRecibida(lineaRespuesta);
		}
		else {
			return getRespuestaCantidadFaltante(lineaRespuesta);
		}
	}
	
	private String getRespuestaCantidadPedida(String lineaRespuesta) {
		// The ordered quantity sits in columns 13 to 15 and the received quantity in 17 and 18;
		// columns 16 and 19 are skipped, and the missing quantity is in 20 and 21.
		return lineaRespuesta.substring(13, 16).trim();
	}
	
	private String getRespuestaCantidadRecibida(String lineaRespuesta) {
		return lineaRespuesta.substring(17, 19).trim();
	}
	
	private String getRespuestaCantidadFaltante(String lineaRespuesta) {
		return StringUtils.substring(lineaRespuesta, 20, 22).trim();
	}
	
}

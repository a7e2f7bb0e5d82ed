/*
 * Builds file models from a directory, a base name and an extension. createFtpDdsFormatForReading
 * parses an incoming name and picks the class by extension and prefix.
 * createFtpDdsFormatForWriting derives a name from a Valor, using codes looked up through
 * ICoreManager. Subclasses add prefixes, extensions and visitor dispatch.
 */
package com.brinovik.ftpos.sftpdds.file.impl;

import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.sftpdds.file.ISftpDdsFile;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Proveedor;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Modelo un archivo de SFTP DDS
 *
 */
public abstract class AbstractSftpDdsFile implements ISftpDdsFile {

	/** El proveedor Droguería Del Sud, cuyos NodoPorEntidad dan el código de cliente de cada nodo. */
	public static final Long ID_PROVEEDOR_DDS = 135820000000010141L;

	/**
	 * The extension is stored without its leading dot.
	 */
	private String directoryForFile;
	private String filename;
	private String extension;
	private File file;

	/**
	 * Solo si estoy un archivo a enviar, usada sólo en {@link #createFtpDdsFormatForWriting(String, Valor, ICoreManager)}
	 */
	private Valor valor; 
	
	/**
	 * Only writing-side instances carry a Valor; the others return null from getValor.
	 */
	public AbstractSftpDdsFile(String directoryForFile, String filename, String extension, Valor valor) {
		this(directoryForFile, filename, extension);
		this.valor= valor;
	}
	
	public AbstractSftpDdsFile(String directoryForFile, String filename, String extension) {
		super();
		this.directoryForFile = directoryForFile;
		this.filename = filename;
		this.extension = extension;
		// The File is fixed once here. For example, directory /in, name STOCK_01 and extension TXT
		// give /in/STOCK_01.TXT with a Unix separator.
		this.file= new File(directoryForFile+File.separator+filename+"."+extension);
	}

	/**
	 * Dado el directorio donde se encuentra un archivo y su nombre con su extensión,
	 * se crea el modelo del archivo que representa, detectando el tipo
	 * 
	 * @param directoryForFile
	 * @param filenameWithExtension
	 * @return
	 */
	public static ISftpDdsFile createFtpDdsFormatForReading(String directoryForFile, String filenameWithExtension){
		// Both helpers return null unless the name splits on dots into exactly two non-blank
		// parts, so a.b.TXT or .TXT is rejected.
		String filename	= getFilenameWithoutExtension(filenameWithExtension);
		String extension	= getExtension			(filenameWithExtension);

		if (filename==null || extension==null) {
			return null;
		}
		ISftpDdsFile retorno=null;
		if (filename != null && extension != null ) {
        // Matching is case-sensitive. TXT files are told apart by prefix, while lower-case res and
        // upper-case RES map to different types with no prefix check.
        if ("TXT".equals(extension) ) {
        	if (filename.startsWith(MaterialsFile.FILENAME_PREFIX)) {
        		retorno= new MaterialsFile(directoryForFile, filename, extension);
        	} else if (filename.startsWith(RemitFile.FILENAME_PREFIX)) {
        		retorno= new RemitFile(directoryForFile, filename, extension);
        	} else if (filename.startsWith(StockFile.FILENAME_PREFIX)) {
        		retorno= new StockFile(directoryForFile, filename, extension);
        	} else if (filename.startsWith(StockMovementsFile.FILENAME_PREFIX)) {
        		retorno= new StockMovementsFile(directoryForFile, filename, extension);
        	} else if (filename.startsWith(PickingFile.FILENAME_PREFIX)) {
        		retorno= new PickingFile(directoryForFile, filename, extension);
        	}
        } else if("res".equals(extension)) {
        	retorno= new PendingDistributionOrderFile(directoryForFile, filename, extension);
        } else if("RES".equals(extension)) {
        	retorno= new PurchaseOrderFile(directoryForFile, filename, extension);
        }
		}else {
			return null;
		}
		
		// Null for an unknown extension, or for a TXT name that matches none of the five prefixes.
		return retorno;
	}


	/**
	 * Dado el directorio donde se desea depositar el archivo y el valor a transmitir, se crea el modelo 
	 * del archivo con el valor a transmitir, y luego se utiliza para transmitir el valor.
	 * 
	 * @param directoryForFile
	 * @param valor
	 * @return
	 */
	public static ISftpDdsFile createFtpDdsFormatForWriting(String directoryForFile, Valor valor, ICoreManager coreManager) {
		// Both stay empty for any other type of Valor, so neither branch at the end matches and
		// null is returned.
		String extension	= "";
		String filename		= "";

		String codigoPrestador = "0000200187";
		// For the sequence below, id 123456789012 gives 3456789012.
		String idValor				= Long.toString(valor.getId());
		// secuencia: los últimos 10 dígitos del id del valor
		String secuencia			= StringUtils.substring(idValor, idValor.length()-10, idValor.length());

		
		if (TipoValor.ID_PRESUPUESTO.equals(valor.getTipoValor().getId())) {
			String codigoCliente = "";
			//se requiere pasar la Entidad CLIENTE con NODO SOPORTE DDS - 0
			Long idCliente = valor.getEntidad().getId();
			// The client is resolved to a node entity, and it is that entity's id that is compared
			// with each NodoPorEntidad node below.
			Entidad cliente = coreManager.getGenericEntidadManager().findThinById(idCliente);
			Entidad nodoCliente =coreManager.getGenericEntidadManager().getAppropriateNodoByEntidadRelacionWithCliente(cliente);
			Long idNodo = nodoCliente.getId();
			// proveedor fijo
			Long idProveedor 	= ID_PROVEEDOR_DDS;
			Nodo nodo;
			// Scans the children of the third parent node. For each child it fetches the
			// provider's NodoPorEntidad rows and keeps the codigo whose node id equals idNodo. A
			// later match overwrites an earlier one.
			List<Nodo> nodosPadres = coreManager.getNodoManager().getParentNodes();
			List<Nodo> nodos = coreManager.getNodoManager().getChildrenNodes(nodosPadres.get(2));
			for (java.util.Iterator<Nodo> i= nodos.iterator(); i.hasNext(); ) {
				nodo = i.next();
				Entidad entidad = coreManager.getGenericEntidadManager().findThinById(idProveedor);
				List<NodoPorEntidad> nodosPorEntidad =(List<NodoPorEntidad>)coreManager.getNodoManager().getNodoPorEntidadManager().findAllNodoPorEntidadByEntidad(entidad, nodo);
				for (java.util.Iterator<NodoPorEntidad> i2= nodosPorEntidad.iterator(); i2.hasNext(); ) {
					NodoPorEntidad nxe = i2.next();
					if (idNodo.equals(nxe.getNodo().getId())){
						try {
							codigoCliente = nxe.getCodigo();
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Only a found code is padded. For example, 42 becomes 00042, while a longer code
			// stays whole. With no match, the client part of the name is empty.
			if (!codigoCliente.equals("")) {
				//seguir revisando.
				int fillZero = 5;
				codigoCliente = String.format("%0" + fillZero + "d", Integer.valueOf(codigoCliente));
			}
		
			
			
			extension	= "PED";
			// For example, codigoPrestador + 00042 + 3456789012, with extension PED.
			filename	= codigoPrestador + codigoCliente + secuencia;

		} 
		
		else if (TipoValor.ID_PEDIDO_A_PROVEEDOR.equals(valor.getTipoValor().getId())) {

			Long idProveedor 	= valor.getEntidadThin().getId();
			Proveedor proveedor = (Proveedor) coreManager.getGenericEntidadManager().findHeavyById(idProveedor,
					coreManager.getGenericEntidadManager().getTipoEntidadManager().findById(TipoEntidad.ID_PROVEEDORES));
			String cuitProveedor= proveedor.getCuitSoloNumeros();
						
			extension	= "PO";
			// Same layout as the PED case, with the supplier's CUIT digits in place of the client
			// code.
			filename	= codigoPrestador + cuitProveedor + secuencia;
			
		}
		
		
		if (valor == null || extension == null ) {
			return null;
		}
		if (filename == null || extension == null) {
			return null;
		}

		ISftpDdsFile retorno=null;
    // The extension chosen above picks the class, and the Valor is kept for getValor.
    if ("PED".equals(extension) ) {
    	retorno= new PendingDistributionOrderFile(directoryForFile, filename, extension, valor);
    } else if ("PO".equals(extension) ) {
    	retorno= new PurchaseOrderFile(directoryForFile, filename, extension, valor);
    }
		return retorno;
	}


	public Valor  getValor(){
		return valor;
	}

	public String getDirectoryForFile() {
		return directoryForFile;
	}

	public String getFilenameWithExtension() {
		return getFilename() + "." + getExtension();
	}

	public String getFilename() {
		return filename;
	}

	public String getExtension() {
		return extension;
	}

	public File getFile() {
		return file;
	}

	/**
	 * Splits on literal dots. A trailing dot leaves one part, because split drops the empty tail,
	 * so abc. gives null.
	 */
	public static String getFilenameWithoutExtension(String filenameWithExtension){
		String[] split = (filenameWithExtension != null ? filenameWithExtension.split("\\.") : null);
		return (split!=null && split.length==2 && StringUtils.isNotBlank(split[0]) ? split[0] : null); 
	}

	/**
	 * Same two-part rule, returning the part after the dot, for example TXT for STOCK_01.TXT.
	 */
	public static String getExtension(String filenameWithExtension){
		String[] split = (filenameWithExtension != null ? filenameWithExtension.split("\\.") : null);
		return (split!=null && split.length==2 && StringUtils.isNotBlank(split[1]) ? split[1] : null); 
	}

}

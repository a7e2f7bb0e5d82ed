package com.brinovik.ftpos.sftpdds.file.impl;

import com.brinovik.ftpos.sftpdds.file.ISftpDdsFile;
import com.brinovik.ftpos.valores.modelo.Valor;

/**
 * Modelo un archivo de SFTP DDS
 *
 */
public abstract class AbstractSftpDdsOrderFile extends AbstractSftpDdsFile implements ISftpDdsFile {

	public AbstractSftpDdsOrderFile(String directoryForFile, String filename, String extension, Valor valor) {
		super(directoryForFile, filename, extension, valor);
	}
	
	public AbstractSftpDdsOrderFile(String directoryForFile, String filename, String extension) {
		super(directoryForFile, filename, extension);
	}

	/**
	 * Obtiene el código de prestador contenido en el nombre del archivo
	 * (los primeros 11 caracteres).
	 * 
	 * @param filenameWithExtension
	 * @return
	 */
	public String getCodigoPrestador(String filenameWithExtension) {
		// Returns null when the name does not have exactly one dot. A name shorter than 11
		// characters throws StringIndexOutOfBoundsException.
		String filenameWithoutExtension = getFilenameWithoutExtension(filenameWithExtension);
		return (filenameWithoutExtension != null ? filenameWithoutExtension.substring(CODIGO_PRESTADOR_DESDE, CODIGO_PRESTADOR_HASTA) : null);
	}

	/**
	 * Obtiene el código del cliente asignado por DDS
	 * 
	 * @param filenameWithExtension
	 * @return
	 */
	public String getCodigoClienteDds(String filenameWithExtension) {
		String filenameWithoutExtension = getFilenameWithoutExtension(filenameWithExtension);
		// Characters 11 to 20 of the name. A name shorter than 21 characters throws
		// StringIndexOutOfBoundsException.
		return (filenameWithoutExtension != null ? filenameWithoutExtension.substring(CODIGO_CLIENTE_DDS_DESDE, CODIGO_CLIENTE_DDS_HASTA) : null);
	}

	/**
	 * Obtiene el número secuencial determinado para este valor
	 * 
	 * @param filenameWithExtension
	 * @return
	 */
	public String getNumeroSecuencial(String filenameWithExtension) {
		String filenameWithoutExtension = getFilenameWithoutExtension(filenameWithExtension);
		// Everything from position 21 to the end of the name without its extension.
		return (filenameWithoutExtension != null ? filenameWithoutExtension.substring(NRO_SECUENCIAL_DESDE) : null);
	}

	/* Constantes para definir el uso del nombre de archivo */
	private static final int CODIGO_PRESTADOR_DESDE		= 0;
	/**
	 * Positions within the name without its extension: 0-10 prestador, 11-20 DDS client code, and
	 * 21 onward the sequence.
	 */
	private static final int CODIGO_PRESTADOR_HASTA		= 11;
	private static final int CODIGO_CLIENTE_DDS_DESDE	= 11;
	private static final int CODIGO_CLIENTE_DDS_HASTA	= 21;
	private static final int NRO_SECUENCIAL_DESDE		= 21;


}

package com.brinovik.ftpos.sftpdds.manager;

import com.ia.wf.forms.ValidationException;

import java.net.MalformedURLException;

/**
 * Intercambio de archivos con Droguería Del Sud por SFTP: lee los archivos que deja la droguería y
 * le envía los pedidos.
 */
public interface IDrogueriaDelSudSftpManager {

	/**
	 * Prepara la conexión con la URL del parámetro URL_FTP_DDS. Throws MalformedURLException when
	 * the URL cannot be read and ValidationException when it lacks data to connect.
	 */
	public void initialize(String urlFtpDds, boolean isTestingMode) throws MalformedURLException, ValidationException;

	/** Procesa los archivos pendientes del directorio SFTP. */
	public void processSftpFiles();

	public void disconnect();

	/** Directorio local donde se guardan los archivos que no se pudieron procesar. */
	public String getDirectoryForErrorsFilesBackup();

}

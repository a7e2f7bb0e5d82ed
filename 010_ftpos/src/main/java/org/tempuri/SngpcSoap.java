package org.tempuri;

import java.rmi.RemoteException;

/**
 * The SNGPC web service of ANVISA: sends the controlled-drug movement file and asks for the data
 * of a file already sent, each identified by the MD5 hash of the compressed file.
 */
public interface SngpcSoap extends java.rmi.Remote {

	public String enviaArquivoSNGPC(String email, String senha, byte[] arq, String hashIdentificacao) throws RemoteException;

	public String consultaDadosArquivoSNGPC(String email, String senha, String cnpj, String hashIdentificacao) throws RemoteException;

}

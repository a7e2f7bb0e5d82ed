package com.brinovik.softwareexpress.sitef;

import com.sun.jna.Library;

/**
 * JNA mapping of the native CliSiTef library; method names must match the exported functions
 * exactly.
 */
public interface ICliSiTef extends Library {
	/**
	 * Both native calls return this on success; any other value is an error code.
	 */
	public static final int STATUS_OK = 0;
	
	/**
	 * Realiza la conexion hacia CliSiTef.
	 * 
	 * @param ipSiTef IP server de CliSiTef
	 * @param storeId Id tienda
	 * @param terminalId Id terminal
	 * @param reservado Valor reservado
	 * @param adicParams Param adicionales
	 * @return STATUS ok si se conecta OK con CliSiTef
	 */
	public int ConfiguraIntSiTefInterativoEx(String ipSiTef,
			String storeId,
			String terminalId,
			short reservado,
			String adicParams);
	
	/**
	 * Envia los datos al CliSiTef para su autorizacion.
	 * 
	 * @param tlv Datos codificados en TLV
	 * @param adicParam Parametros adicionales
	 * @return STATUS ok si se envio OK al CliSiTef
	 */
	public int EnviaInformacoesSiTef(String tlv, String adicParam);
	
	public int ObtemVersao(byte[] out, byte[] out2);
	
	public int TestaConexao();

}

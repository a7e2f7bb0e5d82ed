package com.brinovik.softwareexpress.sitef;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.brinovik.softwareexpress.sitef.dto.InvoiceRequestDTO;
import com.brinovik.softwareexpress.sitef.dto.TlvComprobanteDTO;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Holds the CliSiTef settings and connection state, and sends invoices to the native library as
 * TLV messages.
 */
public class CliSiTefManager {
	protected final Logger logger = Logger.getLogger(getClass());

	/**
	 * Null until setLibInstance is called; isLibInitialized and isReady depend on it.
	 */
	protected ICliSiTef clisitef;

	/**
	 * Non-null means connected; it holds the time of the last successful setup.
	 */
	private Long connectionTimeMs;

	private ObjectMapper objectMapper;

	private ObjectMapper objectMapperIndent;

	private String cuitCommerce;
	private String cuitISV;
	private String ipSiTef;
	private String storeId;
	private String terminalId;
	private String pathJsonFiles;

	public CliSiTefManager() {

	}

	/**
	 * All six values must be non-blank for isConfigured; this also creates the JSON mappers that
	 * sendInvoice needs.
	 */
	public void init(String cuitCommerce, String cuitISV, String ipSiTef, String storeId, String terminalId, String pathJsonFiles) {
		this.cuitCommerce = cuitCommerce;
		this.cuitISV = cuitISV;
		this.ipSiTef = ipSiTef;
		this.storeId = storeId;
		this.terminalId = terminalId;
		this.pathJsonFiles = pathJsonFiles;
		initJsonMapper();
	}

	private void initJsonMapper() {
		objectMapper = new ObjectMapper();
		objectMapperIndent = new ObjectMapper();
		objectMapperIndent.enable(SerializationFeature.INDENT_OUTPUT);
	}

	public String getStoreId() {
		return storeId;
	}

	public String getTerminalId() {
		return terminalId;
	}

	public boolean isConfigured() {
		if (	StringUtils.isNotBlank(cuitCommerce) &&
				StringUtils.isNotBlank(cuitISV) &&
				StringUtils.isNotBlank(ipSiTef) &&
				StringUtils.isNotBlank(storeId) &&
				StringUtils.isNotBlank(terminalId) &&
				StringUtils.isNotBlank(pathJsonFiles)) {
			return true;
		}
		return false;
	}

	public boolean isLibInitialized() {
		if (clisitef != null) {
			return true;
		}
		return false;
	}

	/**
	 * connect and sendInvoice call the library without checking this, so callers must check it
	 * first.
	 */
	public boolean isReady() {
		if (isConfigured() && isLibInitialized()) {
			return true;
		}
		return false;
	}

	public void setLibInstance(ICliSiTef clisitef) {
		this.clisitef = clisitef;
	}

	/**
	 * Realiza conexión con clisitef.
	 * Si ya está conectado, no se hace nada.
	 */
	protected void connect() {
		if (isConnected()) {
			return;
		}
		// The reserved argument is always passed as 0.
		String adicParams = getAdicParams();
		int result = clisitef.ConfiguraIntSiTefInterativoEx(
				ipSiTef, 
				storeId, 
				terminalId, 
				(short) 0,
				adicParams);
		// Only a successful setup marks the connection, so a failed setup is tried again on the
		// next send.
		if (result == ICliSiTef.STATUS_OK) {
			logger.info(String.format("CliSiTef: ConfiguraIntSiTefInterativoEx(ipSiTef=%s, storeId=%s, terminalID=%s, reservado=%s, adicParams=%s)", ipSiTef, storeId, terminalId, (short) 0, adicParams));
			setConnected();
		} else {
			logger.error(new StringBuilder("CliSiTef: Error during setup (").append(ipSiTef).append(") = ").append(result).toString());
		}
	}

	private void setConnected() {
		this.connectionTimeMs = System.currentTimeMillis();
	}

	private boolean isConnected() {
		if (connectionTimeMs != null) {
			return true;
		}
		return false;
	}

	/**
	 * Reinicia estado de conexión.
	 * Vuelve al estado inicial (sin conexión).
	 */
	private void resetConnection() {
		this.connectionTimeMs = null;
	}

	/**
	 * Genera un JSON a partir de un InvoiceRequest (con JsonAdapter)
	 * y con dicho JSON genera un TLV (con TlvAdapter)
	 * y envía el mensaje a clisitef
	 * 
	 * @param jsonAdapter InvoiceRequestAdapter
	 * @param tlvAdapter TLVAdapter
	 * @return SendInvoiceResults con estado devuelto por clisitef, y JSON e TLV generados; null si hay errores
	 */
	public SendInvoiceResults sendInvoice(InvoiceRequestAdapter jsonAdapter, TLVAdapter tlvAdapter) {
		connect(); //si ya está conectado, no hace nada
		String jsonIndent;
		String tlv;
		String tlvHumanReadable;
		InvoiceRequestDTO invoiceRequestDTO = null;
		try {
			invoiceRequestDTO = jsonAdapter.toDto(); //invoice request json adapted
			String json = toJson(invoiceRequestDTO);
			jsonIndent = toJsonIndent(invoiceRequestDTO);

			// A blank JSON produces no TLV and nothing is sent.
			if (StringUtils.isBlank(json)) {
				return null;
			}
			
			TlvComprobanteDTO tlvComprobanteDTO = tlvAdapter.toDto(json);
			
			//Genera TLV sin detalle con los datos del objeto TlvComprobanteDTO y el JSON previamente generado
			tlv = TLVGenerator.generateStandardTLV(tlvComprobanteDTO);
			logger.debug(new StringBuilder("TLV: ").append(tlv).toString());
			tlvHumanReadable = TLVGenerator.generateHumanReadableTLV(tlvComprobanteDTO);
		} catch (Exception e) {
			logger.error("Error generando JSON o TLV", e);
			return null;
		}
		String adicParams = "";
		int status = clisitef.EnviaInformacoesSiTef(tlv, adicParams);
		// A failed send clears the connection state, so the next call sets it up again.
		if (status != ICliSiTef.STATUS_OK) {
			logger.error(new StringBuilder("CliSiTef: Error ").append(status).append(" en EnviaInformacoesSiTef (").append(tlv).append(")").toString());
			resetConnection();
		}
		// Results are returned even when the status is an error, so callers must check the status.
		return new SendInvoiceResults(status, invoiceRequestDTO, jsonIndent, tlvHumanReadable);
	}

	protected String getAdicParams() {
		// With "/opt/lib" this gives "/opt/lib/ca_cert_prod.pem" on Unix; if the property is
		// missing, the path starts with "null".
		// When the property lists several directories, the one holding the certificate is used.
		String pathCert = System.getProperty("java.library.path");
		if (pathCert != null) {
			for (String dir : pathCert.split(File.pathSeparator)) {
				if (new File(dir, "ca_cert_prod.pem").isFile()) {
					pathCert = dir;
					break;
				}
			}
		}
		String pemPath = new StringBuilder(String.valueOf(pathCert))
				.append(File.separator)
				.append("ca_cert_prod.pem")
				.toString();
		// Bracketed, semicolon-separated key=value list passed to ConfiguraIntSiTefInterativoEx.
		String adicParams = new StringBuilder("[CUIT=")
				.append(cuitCommerce) //CUIT del contribuyente
				.append(";CUITISV=")
				.append(cuitISV) //CUIT de la empresa ISV
				.append(";TipoComunicacaoExterna=SSL;")
				.append("CaminhoCertificadoCA=")
				.append(pemPath)
				.append("]")
				.toString();
		return adicParams;
	}

	protected String toJson(InvoiceRequestDTO invoiceRequest) throws JsonProcessingException {
		return objectMapper.writeValueAsString(invoiceRequest);
	}

	protected String toJsonIndent(InvoiceRequestDTO invoiceRequest) throws JsonProcessingException {
		return objectMapperIndent.writeValueAsString(invoiceRequest);
	}

	
}

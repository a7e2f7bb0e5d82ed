/*
 * Loads a recorded XML message from a path relative to the working directory and removes a leading
 * XML declaration. It then parses the text into a Mensaje with AdesfaHelper, sends it through the
 * web service client, and prints the response code, description and observations. The constructor
 * must succeed in building the client before any send. The private scenario methods each push one
 * or two fixed files through prettySendXmlFile.
 */
package com.brinovik.ftweb.ws.tarjeta.utils;

import com.brinovik.ft.adesfa.AdesfaHelper;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ftweb.ws.tarjeta.cliente.TarjetaBrinovikWebServiceClientImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class TarjetaBrinovikWSTests {
	/**
	 * Stays null if the client constructor throws, because that failure is only printed and never
	 * rethrown.
	 */
	private TarjetaBrinovikWebServiceClientImpl wsClient;
	/**
	 * Working directory taken once at construction; every relative XML path is resolved against
	 * it.
	 */
	private final String projectPath;
	
	private static final String tarjeta_no_encontrada_issue_1 = "xml/00000687_111112.xml";
	private static final String tarjeta_no_encontrada_issue_2 = "xml/00000688_665544.xml";
	private static final String tarjeta_no_encontrada_issue_3 = "xml/00000689_111111.xml";

	private static final String limite_entidad_agrupadora = "xml/00000690_222222.xml";
	private static final String limite_personal = "xml/00000687_111112.xml";
	
	private static final String me_rompes_las_bolas_kyle = "xml/00000694.xml";
	
	private static final String issue_arbitrario = "xml/00000699.xml";

	private static final String issue_pamplonesco = "xml/00000713 (tarjHijaFaltaSueldo).xml";

	private static final String issue_turbio_1 = "xml/00000715 (error-1).xml";
	private static final String issue_turbio_2 = "xml/00000722 (3erCodigo-1).xml";
	
	public TarjetaBrinovikWSTests() {
		this("http://localhost:8080/ftweb/tarjetaws/validarTarjetaTestString");
	}
	
	public TarjetaBrinovikWSTests(String url) {
		projectPath = System.getProperty("user.dir");
		try {
			wsClient = new TarjetaBrinovikWebServiceClientImpl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		System.out.println(System.getProperty("user.dir"));
	}
	
	/**
	 * The credential number is printed before sending, and the detail is set to null, so the
	 * message goes out with only its header data.
	 */
	public Mensaje prettySendXmlFile(String projectRelativeXMLPath) throws Exception {
		Mensaje mensaje = loadMensajeFromFile(projectRelativeXMLPath);
		System.out.println("numero: " + mensaje.getEncabezadoReceta().getCredencial().getNumero());
		mensaje.setDetalleReceta(null);
		Mensaje result = wsClient.enviarMensaje(mensaje);
		// The chained getters expect the response to carry an encabezado with an rta.
		System.out.println(result.getEncabezadoMensaje().getRta().getCodRtaGeneral() + " " + result.getEncabezadoMensaje().getRta().getDescripcion());
		System.out.println("observaciones: " + result.getEncabezadoMensaje().getRta().getMensaje());
		return result;
	}

	public Mensaje sendMensaje(Mensaje mensaje) {
		return wsClient.enviarMensaje(mensaje);
	}

	
	public Mensaje loadMensajeFromFile(String projectRelativeXMLPath) throws Exception {
		String mensajeStr = mensajeAsString(projectRelativeXMLPath);
		return AdesfaHelper.nuevoMensaje(mensajeStr);
	}
											
	public String mensajeAsString(String proyectRelativeXMLPath) throws IOException {	
		return mensajeAsString(projectPath, proyectRelativeXMLPath);
	}
	
	/**
	 * Lines are joined with a newline separator, so attributes and text split across lines keep
	 * their whitespace.
	 */
	private String mensajeAsString(String path, String relativePath) throws IOException {
		StringBuffer result = new StringBuffer();			
		// The canonical form resolves "." or ".." in the base; for example "/work/025_tarjeta"
		// plus "xml/00000699.xml" opens "/work/025_tarjeta/xml/00000699.xml".
		String current = new File(path).getCanonicalPath();
	    FileReader inputFile = new FileReader(current + "/" + relativePath);
		BufferedReader bufferedReader = new BufferedReader(inputFile);
		try {
			String line;
			while ((line = bufferedReader.readLine()) != null) result.append(line).append('\n');
		} finally {
			// Closing the BufferedReader also closes the FileReader under it, and the finally
			// block does this even when a read fails.
			bufferedReader.close();
		}
		return cleanHeader(result.toString());
	}
	
	/**
	 * The first tag is the text up to the first '>', trimmed; "<?xml version=\"1.0\"?>\n<mensaje>"
	 * matches and yields "\n<mensaje>". Text without any '>' gives an empty first tag and is
	 * returned unchanged.
	 */
	private String cleanHeader(String mensajeStr) {		
		String regex = "<[?]xml *[^>]*>";	
		// logica muy sencilla para determinar si tiene header xml	
		String firstTag = mensajeStr.substring(0, mensajeStr.indexOf(">") + 1).trim();
		if (firstTag.matches(regex)) {
			return mensajeStr.substring(mensajeStr.indexOf(">") + 1, mensajeStr.length());
		} else {
			return mensajeStr;
		}
	}
	
	private void tarjetaSinCuentaPadreDebeSerSuPropioPadre() throws IOException, Exception {
		prettySendXmlFile(tarjeta_no_encontrada_issue_1);							
	}
	
	private void compraConTarjetaRespetaLimites() throws Exception {		
		prettySendXmlFile(limite_entidad_agrupadora);
		prettySendXmlFile(limite_personal);
	}

	private void meLasRompes() throws Exception {		
		prettySendXmlFile(me_rompes_las_bolas_kyle);
	}

	private void dondeEstaYunow() throws Exception {		
		prettySendXmlFile(issue_arbitrario);
	}
	
	private void siLaTarjetaEsMadreElSueldoCorrespondeAlClienteMadre() throws Exception {		
		prettySendXmlFile(issue_pamplonesco);
	}

	private void erroresTurbiosErrorNegativo() throws Exception {		
		prettySendXmlFile(issue_turbio_1);
		prettySendXmlFile(issue_turbio_2);
	}

}

package coop.tecso.arba.service.impl;

import coop.tecso.arba.model.Contribuyente;
import coop.tecso.arba.model.serializer.ContribuyenteXMLHelper;
import coop.tecso.arba.service.ConsultaArbaException;
import coop.tecso.arba.service.ConsultarAlicuotaArbaService;
import coop.tecso.arba.service.factory.ArbaEnvironmentEnum;
import coop.tecso.comon.util.md5.MD5Util;

import java.io.File;
import java.net.URISyntaxException;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.apache.http.Consts;
import org.apache.http.protocol.HTTP;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Clase que consulta a ARBA por el porcentaje de Alicuota de acuerdo a un CUIT y una fecha.
 */
public class ConsultarAlicuotaArbaServiceImpl  extends AbstractArbaService implements ConsultarAlicuotaArbaService {

	private static final Logger logger = Logger.getLogger(ConsultarAlicuotaArbaServiceImpl.class);

	/**
	 * The three %s are filled in order with fechaDesde, fechaHasta and the CUIT.
	 * cantidadContribuyentes stays 1 to match the single contribuyente element. The encoding
	 * attribute prints the name of HTTP.DEF_CONTENT_CHARSET.
	 */
	private String XML_CUIT_DATA_PATTERN = "<?xml version='1.0' encoding='"+HTTP.DEF_CONTENT_CHARSET+"'?><CONSULTA-ALICUOTA><fechaDesde>%s</fechaDesde><fechaHasta>%s</fechaHasta><cantidadContribuyentes>1</cantidadContribuyentes><contribuyentes class=\"list\"><contribuyente><cuitContribuyente>%s</cuitContribuyente></contribuyente></contribuyentes></CONSULTA-ALICUOTA>";

	/**
	 * Entorno de Selección [HOMOLOGACION|PRODUCCION]
	 */
	private ArbaEnvironmentEnum environment;

	/**
	 * Usuario de Servicio ARBA
	 */
	private String user;
	
	/**
	 * Password de Servicio ARBA
	 */
	private String password;

	/**
	 * Constructor de Clase indicando el Entorno de Ejecución
	 * @param environment
	 * @param user
	 * @param password
	 */
	public ConsultarAlicuotaArbaServiceImpl(ArbaEnvironmentEnum environment, String user, String password) throws URISyntaxException {
		// User and password may be null or empty. consultarArba then reads them from the
		// environment's properties file.
		super();
		this.environment = environment;
		this.user = user;
		this.password = password;
	}

	/**
	 * Consulta la Alicuota de acuerdo a un CUIT dado para el período del mes de la fecha dada.
	 * @param fechaEmision Fecha de Emisión o Llamada.
	 * @param cuit CUIT a consultar.
	 * @throws ConsultaArbaException
	 */
	public Contribuyente consultarAlicuotaByCuit(final Calendar fechaEmision, final String cuit) throws ConsultaArbaException {
		// If the response has several contribuyente elements, the last one wins. If it has none,
		// null is returned.
		Document respuestaXML = null;
		Contribuyente contribuyente = null;

		// Consulto la alicuota del detalle
		respuestaXML = consultarAlicuotaXMLByCuit(fechaEmision, cuit);		

		// Obtiene el XML de Alicuota
		NodeList contribuyentes = respuestaXML.getElementsByTagName("contribuyente");

		int totalPersons = contribuyentes.getLength();
		logger.debug("Total no. of people: " + totalPersons);

		for (int s = 0; s < contribuyentes.getLength(); s++) {
			Node personNode = contribuyentes.item(s);
			if (personNode.getNodeType() == Node.ELEMENT_NODE) {
				logger.debug("Contribuyente " + s);
				contribuyente = ContribuyenteXMLHelper.fromXMLNode((Element) personNode);
			}
		}

		return contribuyente;
	}

	/**
	 * Consulta la Alicuota de acuerdo a un CUIT dado para el período del mes de la fecha dada.
	 * @param fechaEmision Fecha de Emisión o Llamada.
	 * @param cuit CUIT a consultar.
	 * @throws ConsultaArbaException
	 */
	public Document consultarAlicuotaXMLByCuit(final Calendar fechaEmision, final String cuit) throws ConsultaArbaException {
		// Genera el Archivo de Consulta
		String consultaXML = generateAlicuotaByCuitRequest(fechaEmision, cuit);

		// Obtiene el MD5 de la consulta generada
		String fileName = "DFEServicioConsulta_" + MD5Util.generateMD5Hexa(consultaXML) + ".xml";

		// The request is built before this try, so a null fechaEmision or cuit surfaces as
		// NullPointerException rather than ConsultaArbaException. The file name comes from the MD5
		// of the request, so the same CUIT and month always produce the same name.
		try {
			// Consulta a Arba
			File respuesta = consultarArba(user, password, consultaXML, fileName, environment);

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// No se resuelven entidades ni DTD externos de la respuesta
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document respuestaXML = builder.parse(respuesta);

			logger.debug("Response file: " + respuesta.getName());

			assert null != respuestaXML: "Respuesta vacia o no se pudo parsear";

	        if(logger.isDebugEnabled()){
	        	logger.debug("XML obtenido: "+ respuestaXML.toString());
	        }

			Node root = respuestaXML.getDocumentElement();
			root.normalize();

			// Verificamos si obtuvimos un ERROR en la ejecucion
			if (null != root && root.getNodeName().toUpperCase().matches(".*ERROR.*")) {
				
				NodeList childNodes = root.getChildNodes();
				
				String tipoError = null;
				String codigoError = null;
				String mensajeError = null;
				
				for (int i = 0; i < childNodes.getLength(); i++) {
					Node node = childNodes.item(i);
					String nodeName = node.getNodeName();
					// Text nodes have names like "#text" that match none of the three, and
					// whitespace-only content trims to empty and is skipped. Fields missing from
					// the response stay null.
					String nodeTextContent = StringUtils.trim(node.getTextContent());
					
					if (!StringUtils.isEmpty(nodeName) && !StringUtils.isEmpty(nodeTextContent)) {
						
						if (nodeName.equals("tipoError")) {
							tipoError = nodeTextContent; 
						}
						else if (nodeName.equals("codigoError")) {
							codigoError = nodeTextContent;
						}
						else if (nodeName.equals("mensajeError")) {
							mensajeError = nodeTextContent.replaceAll("<!\\[CDATA\\[(.*?)\\]\\]>","$1");
						}
					}
				}
				
				logger.debug("User: "+user);
				throw new ConsultaArbaException(tipoError, codigoError, mensajeError);
			}
			
			return respuestaXML;
		} catch (ConsultaArbaException e) {
			logger.error(e.getMessage(),e);
			throw e;
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			// Any other failure, including parsing or an unsupported parser feature, becomes a
			// ConsultaArbaException with codigoError FALLA_DE_CONEXION.
			throw new ConsultaArbaException(e);
		}		
	}
	
	/**
	 * Crea el XML de consulta de alicuotas para el periodo de la fecha solicitada.
	 * @param fechaEmision Fecha de Emisión o Llamada.
	 * @param cuit CUIT a consultar.
	 */
	private String generateAlicuotaByCuitRequest(Calendar fechaEmision, String cuit){
				
		// Basado en la fecha se obtienen el primer y último día del mes como rango de consulta
		Calendar fecha = (Calendar)fechaEmision.clone();		
		
		// The clone leaves the caller's Calendar untouched. Moving to day 1 before asking for the
		// maximum keeps the month fixed. For any day of a 30-day month, the range is yyyyMM01 to
		// yyyyMM30.
		fecha.set(Calendar.DAY_OF_MONTH, 1);
		String fechaDesde = FastDateFormat.getInstance("yyyyMMdd").format(fecha);

		fecha.set(Calendar.DAY_OF_MONTH, fecha.getActualMaximum(Calendar.DAY_OF_MONTH));
		String fechaHasta = FastDateFormat.getInstance("yyyyMMdd").format(fecha);
		
		// Dashes are removed, so a CUIT written as NN-NNNNNNNN-N is sent as its 11 digits.
		String fileContent = String.format(XML_CUIT_DATA_PATTERN, fechaDesde, fechaHasta, cuit.replace("-",""));
		// Each char of the result holds one UTF-8 byte of fileContent. Encoding it again with the
		// same charset, as consultarArba does, restores those bytes. For the ASCII dates and
		// digits, the text is unchanged.
		return new String(fileContent.getBytes(Consts.UTF_8), HTTP.DEF_CONTENT_CHARSET);
		
	}


	/**
	 * Retorna el ambiente de trabajo, [HOMOLOGACION|PRODUCCION]
	 */
	public ArbaEnvironmentEnum getEnvironment() {
		return environment;
	}

	/**
	 * Setea el ambiente de trabajo a [HOMOLOGACION|PRODUCCION].
	 */
	public void setEnvironment(ArbaEnvironmentEnum environment) {
		this.environment = environment;
	}

}

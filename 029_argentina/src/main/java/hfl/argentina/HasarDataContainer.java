package hfl.argentina;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * Call order is beginCommand, any addCommandField calls, endCommand, sendCommand, then the getters
 * that read the parsed reply. All of this state is per instance and is overwritten by the next
 * command.
 */
public class HasarDataContainer {
	private String filename = "comando.xml";
	private Document document = null;
	private Document responseDocument = null;
	private DOMImplementation implementation = null;
	private Element root = null;
	private boolean statPrn = false;
	private boolean receivedBusy = false;
	private String command = null;
	private String lastCommand = null;
	private String ipAddress = "localhost";
	private String ERROR = "Error";
	private String STAT_PRN = "ConsultarPersistenciaError";
	private String BUSY_STATE = "ControladorOcupado";
	private String QUERY_BUSY_STATE = "ConsultarEstadoEspera";
	private String PRINTER_ERROR = "ImpresoraEnError";
	private String DESCRIPCION = "Descripcion";
	private String CONTEXTO = "Contexto";
	private String IDENTIFICADOR = "Identificador";
	private String CHARSETNAME = "UTF-8";
	private ProtocolHTTP sendHttp = new ProtocolHTTP();
	private EventoFiscal eventoFiscal = new EventoFiscal();


	public HasarDataContainer() {
		init();
	}

	public HasarDataContainer(String filename) {
		this.filename = filename;
		init();
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setLogName(String filelog) {
		sendHttp.setLogName(filelog);
	}

	public void setTarget(String target) {
		ipAddress = target;
	}

	/**
	 * For example, ("printer", 80) gives "printer:80".
	 */
	public void setTarget(String Ip, int port) {
		ipAddress = Ip + ":" + port;
	}

	/**
	 * The ip is used as given, with no port appended. host and port only configure the proxy.
	 */
	public void setTarget(String ip, String host, String port) {
		ipAddress = ip;
		sendHttp.setUseProxy(host, port);
	}

	public void setTarget(String Ip, int ipport, String host, String port) {
		ipAddress = Ip + ":" + ipport;
		sendHttp.setUseProxy(host, port);
	}

	public String getTarget() {
		return ipAddress;
	}
	/**
	 * Setea el tiempo de time out para la conexion
	 **/
	public void setConnectTimeout(int timeout) {
		sendHttp.setConnectTimeout(timeout);
	}

	/**
	 * Setea el tiempo de time out para la lectura
	 **/
	public void setReadTimeout(int timeout) {
		sendHttp.setReadTimeout(timeout);
	}

	/**
	 * Starts a new document and drops any fields added before. A busy-state query does not replace
	 * lastCommand, so exceptions, getCommandName and the reply check still refer to the previous
	 * command.
	 */
	public void beginCommand(String rootElementName) {
		document = implementation.createDocument(null, rootElementName, null);
		document.setXmlVersion("1.0");
		root = document.getDocumentElement();
		if ( ! rootElementName.equals(QUERY_BUSY_STATE))
			lastCommand = rootElementName;
	}

	public void addCommandField(String fieldName, String fieldValue) {
		// A null value becomes empty text.
		Element newElement = document.createElement(fieldName != null ? fieldName : "");
		Text textNode = document.createTextNode(fieldValue != null ? fieldValue : "");
		newElement.appendChild(textNode);
		root.appendChild(newElement);
	}

	/**
	 * Builds a listName element with type="list" and one Atributos child per entry, in list order.
	 * Null entries become empty elements, and an empty list gives the bare element.
	 */
	public void addCommandField(String listName, List<String> list) {

		Element elementListName = document.createElement(listName != null ? listName : "");
        Attr attrType = document.createAttribute("type");
        attrType.setValue("list");
        elementListName.setAttributeNode(attrType);

		Iterator<String> itr = list.iterator();
		while (itr.hasNext()) {
			Element newElement = document.createElement("Atributos");
			String elementName = itr.next();
			Text textNode = document.createTextNode(elementName != null ? elementName : "");
			newElement.appendChild(textNode);
			elementListName.appendChild(newElement);
		}
		root.appendChild(elementListName);
	}
	/**
	 * Al final del metodo queda seteado el xml a enviar en el atributo command, en
	 * un tipo de dato String.
	 */
	public void endCommand() {
		// The output bytes are decoded with CHARSETNAME. If the transform fails,
		// command keeps its previous value, so sendCommand sends that one.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DOMSource source = new DOMSource(document);
		StreamResult result = new StreamResult(os);
		try{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(source, result);
			command = new String(os.toByteArray(), Charset.forName(CHARSETNAME));
		}catch(TransformerConfigurationException tce) {
		}catch(TransformerException te) {
		}
	}
	/**
	 *	Envia el comando armado a la impresora, carga la respuesta y la analiza
	 *	en busca de errores o de estado ocupado.
	 */
	public void sendCommand() throws HasarException{
		// The flag is cleared before the null check, so a skipped send never leaves it stale. When
		// command is null, nothing is sent and no event fires.
		receivedBusy = false;
		if (command == null) return;
		eventoFiscal.setComandoEnProceso();
		int status = sendHttp.sendCommand(ipAddress, command);
		// Any status other than 200 throws before the reply is parsed, and the end event is not
		// fired.
		if (status != HttpURLConnection.HTTP_OK) {
			throw new HasarException("Java Object", lastCommand, "Error de conexi\u00f3n (" + status + ")");
		}
		String xml = sendHttp.responseXML();
		answerXML(xml);
		// The end event fires before the reply is checked, so listeners are notified even when
		// parserResponse then throws.
		eventoFiscal.setComandoProcesado();
		parserResponse();
	}
	/**
	 * Datos que devuelve el xml de respuesta desde HASARs
	 */
	public String getAnswerTagValue(String tagName) {
		String value = null;

		// Returns null when there is no parsed reply, the tag is absent, or it has no child. Only
		// the first match's first child is read, so an element child gives null.
		if (responseDocument == null) return value;

		String elementName = responseDocument.getDocumentElement().getNodeName();
		// item(0) is the root itself in document order, so the search covers the whole reply.
		NodeList list = responseDocument.getElementsByTagName(elementName);

		if (list == null) return value;

		Element element = (Element)list.item(0);
		NodeList fstNm = element.getElementsByTagName(tagName);
		if (fstNm.item(0) == null) return value;
		Element fstNmElement = (Element)fstNm.item(0);
		NodeList fstName = fstNmElement.getChildNodes();
		if (fstName.item(0) == null) return value;
		value = fstName.item(0).getNodeValue();
		return value;
	}


	/**
	 * devuelve un valor boolean sobre el bit solicitado envio varios parametros
	 * para identificar el fiscalPrinterStateReponseIP field status y un numero de bit
	 * retorna true o false segun su valor.
	 */
	public boolean getAnswerBitField(String parentName, String field, String bit) {
		// Only direct children of the root whose tag matches parentName, ignoring case, are
		// searched. field must match exactly, and any text child must equal bit exactly. For
		// example, Estado containing Bit with text X makes ("estado","Bit","X") true, but text "
		// X" does not match.
		boolean value = false;

		if (responseDocument == null) return value;

		Element elementRoot =  responseDocument.getDocumentElement();
		NodeList nl =  elementRoot.getChildNodes();

		Node root = null;
		int limit = nl.getLength();
		for (int i=0; i<limit; i++) {
			root = nl.item(i);
			if (root.getNodeType() == Node.ELEMENT_NODE) {
				Element elementChild = (Element)root;

				if (elementChild.getTagName().equalsIgnoreCase(parentName)) {
					NodeList readList = elementChild.getElementsByTagName(field);
					for (int j=0; j<readList.getLength(); j++) {
						NodeList list = readList.item(j).getChildNodes();
						for (int k=0; k<list.getLength(); k++ ) {
							String cad = list.item(k).getNodeValue();
							if ((cad!=null) && cad.equals(bit)) {
								return true;
							}
						}

					}
				}
			}
		}
		return false;
	}


	/**
	 * devuelve el nodeName de un tag, el contenido del tag no importa
	 */
	public String getTagName(String tagName) {

		// Returns tagName itself when an element with that name exists anywhere in the reply, or
		// null otherwise. Callers use it as an existence test.
		String value = null;
		if (responseDocument == null) return value;

		NodeList nl = responseDocument.getElementsByTagName(tagName);
		if ((nl == null) || (nl.getLength() == 0))
			return value;
		value = nl.item(0).getNodeName();
		return value;
	}


	/**
	 * Este metodo duplica al getAnswerBitField
	 */
	public boolean getBitField(String parentName, String field, String bit) {
		String command = receivedBusy ? BUSY_STATE : lastCommand;
		return this.getAnswerBitField(parentName, field, bit);
	}

	/**
	 * Agrega el objeto all de la clase que recibe los eventos externos.
	 **/
	public void addFiscalListener(FiscalEventListener l) {
		eventoFiscal.addFiscalEventListener(l);
	}

	private void init() {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// If configuration fails, implementation stays null and beginCommand throws
		// NullPointerException.
		try {
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			implementation = documentBuilder.getDOMImplementation();
		}catch(ParserConfigurationException pce) {
		}
	}
	/**
	 * recibe el xml que fue enviado por la impresora, no implica que ya este parseado
	 * o que alla error alguno.
	 **/
	public void answerXML(String xml) {

		// A null reply or a parse failure leaves no responseDocument, so parserResponse finds it
		// anomalous.
		responseDocument = null;
		if (xml == null) return;
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			// no se resuelven entidades ni DTD externos de la respuesta
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			documentBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes(CHARSETNAME));
			responseDocument = documentBuilder.parse(is);
		}catch(ParserConfigurationException pce) {
			System.out.println(pce.getMessage());
		}catch(SAXException se) {
			System.out.println(se.getMessage());
		}catch(IOException ioe) {
			System.out.println(ioe.getMessage());
		}
	}
	/**
	 * averigua si hubo error o si el controlador respondio ocupado
	 */
	private void parserResponse() throws HasarException{

		// An Error tag anywhere wins. Otherwise the reply must contain the lastCommand tag or
		// ControladorOcupado, and neither one means an anomalous reply. A busy reply returns
		// normally and is reported only through wasBusy.
		String value = getTagName(ERROR);
		if (value != null) {
			errorParser(lastCommand);
		}else{
			value = getTagName(lastCommand);
			if (value == null) {
				value = getTagName(BUSY_STATE);
				if (value == null)
					throw new HasarException(lastCommand + " Respuesta an\u00f3mala");
				receivedBusy = true;
			}else{
				value = getTagName(ERROR);
				if (value != null) {
					errorParser(lastCommand);
				}
			}
		}
	}
	/**
	 * cuando se trata de un error de impresora fiscal y usa los mensajes
	 * predefinidos.
	 **/
	private void errorParser(String lastCommand) throws HasarException {

		// An error without Descripcion returns silently, so parsing completes as a success.
		// Identificador becomes the code and Contexto the message.
		String value = getAnswerTagValue(DESCRIPCION);
		if (value == null) return;
		String description = value;
		value = getAnswerTagValue(CONTEXTO);
		String context = value;
		value = getAnswerTagValue(IDENTIFICADOR);
		String id = value;
		throw new HasarException(id, lastCommand, context);
    }

	public boolean wasPrinterError() {
		return statPrn;
	}

    public void retryPrinterError() throws HasarException {
		// STAT_PRN replaces lastCommand, so later exceptions name this query.
		beginCommand(STAT_PRN);
		endCommand();
		sendCommand();
    }
    /**
     * ¿impresora ocupada?
     */
	public boolean wasBusy() throws HasarException{
		return receivedBusy;
	}

    public void queryBusyState() throws HasarException {
		// The reply must contain the previous command's tag or ControladorOcupado, otherwise
		// parserResponse throws.
		beginCommand(QUERY_BUSY_STATE);
		endCommand();
		sendCommand();
    }

    public String getCommandName() {
		return lastCommand;
    }
	public boolean getStatus(String field, String bit) {
		return this.getAnswerBitField("Estado", field, bit);
	}

	/**
	 * Recibe el Field del estado (parentName) y el nombre del bit a consultar (field)
	 * No importa si el field es del estado.
	 * Devuelve un boolean segun encuentre el field y el bit setteado en true.
	 */
	public boolean getBitField(String parentName, String field) {
		// Needs a parsed reply, or responseDocument is null here. The trimmed text of every
		// parentName element anywhere is compared to field exactly, case sensitive.
		List lst = getTextValuesByTagName(responseDocument.getDocumentElement(), parentName);
		Iterator it = lst.iterator();
		while (it.hasNext()) {
			String cad = (String)it.next();
			if (cad.equals(field))
				return true;
		}
		return false;
	}
	public List<String> getTextValuesByTagName(Element ele, String tagName) {
		NodeList nl = ele.getElementsByTagName(tagName);
		ArrayList<String> lst = new ArrayList<String>();
		for(int i=0; i<nl.getLength(); i++) {
			String textVal = getTextValue(nl.item(i));
			lst.add(textVal);
		}
		 return lst;
	}
	public String getTextValue(Node root) {
		// Only direct text children are joined and trimmed. CDATA sections and text inside nested
		// elements are not included.
		StringBuffer buffer = new StringBuffer();
		int limit = root.getChildNodes().getLength();
		for (int i=0; i<limit; i++) {
			Node nd = (root.getChildNodes()).item(i);
			if (nd.getNodeType() == Node.TEXT_NODE)
				buffer.append(nd.getNodeValue());
		}
		return buffer.toString().trim();
	}
	///////////////////////////////////////
	// para test local
	public static void main(String[] argv) {
		HasarDataContainer hdc = new HasarDataContainer();
		hdc.setTarget("10.0.7.27");
		hdc.setLogName("d:\\tmp\\java.log");
		hdc.beginCommand("ConsultarEstado");
		hdc.endCommand();
		try {
			hdc.sendCommand();
			System.out.println("4. resp: " + hdc.getBitField("EstadoAuxiliar", "ModoEntrenamiento"));
		}catch (HasarException he) {
			System.out.println(he.getMessage());
		}
	}


}

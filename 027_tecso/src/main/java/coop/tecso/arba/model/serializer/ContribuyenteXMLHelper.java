/*
 * Builds a Contribuyente from a DOM element by copying the text of each child element into the
 * declared field of the same name. Each text is converted through that field type's String
 * constructor. Failures are printed and skipped, so the field stays null and the loop goes on.
 */
package coop.tecso.arba.model.serializer;

import coop.tecso.arba.model.Contribuyente;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ContribuyenteXMLHelper {	
	
	private static final Logger logger = Logger.getLogger(ContribuyenteXMLHelper.class);

    /**
     * Método para generar un Contribuyente a partir de un Element dom
     *
     * @return Contribuyente
     */
	public static final Contribuyente fromXMLNode(final Element contribuyenteElement) {
		Contribuyente contribuyente = null;

		NodeList childNodes = contribuyenteElement.getChildNodes();
		
		contribuyente = new Contribuyente();
		
		// Only element children are mapped; text and whitespace nodes are passed over.
		for (int e = 0; e < childNodes.getLength(); e++) {
			Node item = childNodes.item(e);
			if (item.getNodeType() == Node.ELEMENT_NODE) {
				final Element nodeElement = (Element) item;
				logger.debug(nodeElement.getNodeName() + " " + nodeElement.getTextContent());
				
				Field field = null;
				try {
					// If the name matches no declared field, a NoSuchFieldException is printed and
					// this element is skipped.
					field = contribuyente.getClass().getDeclaredField(nodeElement.getNodeName());
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				
				if (field != null) {
					field.setAccessible(true);
					Class<?> type = field.getType();
					Object value = null;
					try {
						value = getValueFromNode(nodeElement, type);
						field.set(contribuyente, value);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		return contribuyente;
	}
	
	private static Object getValueFromNode(final Element nodeElement, Class<?> type) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		Object value =  (Object) nodeElement.getTextContent();
		if (!type.isInstance(String.class)) {
			Constructor<?> constructor = null;
			
			try {
				constructor = type.getConstructor(String.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (constructor != null) {
				try {
					// A text such as "3,5" makes the BigDecimal constructor throw. The retry then
					// passes "3.5". If the retry also throws, the exception goes up to
					// fromXMLNode, which prints it and leaves the field null.
					value = constructor.newInstance(value);
				} catch (Exception ex) {
					value = constructor.newInstance(((String)value).replace(',', '.'));
				}
			}
		}
		return value;
	}
}

/*
 * Gives a typed XML view of a complex type made of a nested insumoEntrada element of the complex
 * type CtInsumo, a decimal quantidadeInsumoEntrada and an enumerated tipoUnidadeEntrada, with a
 * Factory that creates or parses instances of it. The type field is resolved from the shared named
 * type system through CtInsumoEntradaClassLoader, and every Factory method passes it to the
 * XmlBeans context type loader. Simple elements offer both a Java-value pair and a schema-typed
 * pair. The nested complex element offers a get, a set and an add-new method instead.
 */
package galroNix;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

/**
 * This is a complex type.
 */
public interface CtInsumoEntrada extends XmlObject {
    /**
     * Set during interface initialization. The class is looked up through
     * CtInsumoEntradaClassLoader only while its cached field is null, then its class loader opens
     * the type system and the handle for this type is resolved. A failed lookup becomes
     * NoClassDefFoundError while the interface initializes.
     */
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(
            ((CtInsumoEntradaClassLoader.ctInsumoEntradaClass == null) ? (CtInsumoEntradaClassLoader.ctInsumoEntradaClass = CtInsumoEntradaClassLoader.loadClass("galroNix.CtInsumoEntrada")) : CtInsumoEntradaClassLoader.ctInsumoEntradaClass).getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("ctinsumoentrada4784type");


    /**
     * Gets the "insumoEntrada" element
     */
    CtInsumo getInsumoEntrada();

    /**
     * Sets the "insumoEntrada" element
     */
    void setInsumoEntrada(CtInsumo insumoEntrada);

    /**
     * Appends and returns a new empty "insumoEntrada" element
     */
    CtInsumo addNewInsumoEntrada();


    /**
     * Gets the "quantidadeInsumoEntrada" element
     */
    BigDecimal getQuantidadeInsumoEntrada();

    /**
     * Gets (as xml) the "quantidadeInsumoEntrada" element
     */
    StQuantidadeInsumo xgetQuantidadeInsumoEntrada();

    /**
     * Sets the "quantidadeInsumoEntrada" element
     */
    void setQuantidadeInsumoEntrada(BigDecimal quantidadeInsumoEntrada);

    /**
     * Sets (as xml) the "quantidadeInsumoEntrada" element
     */
    void xsetQuantidadeInsumoEntrada(StQuantidadeInsumo quantidadeInsumoEntrada);


    /**
     * Gets the "tipoUnidadeEntrada" element
     */
    StTipoUnidadeInsumo.Enum getTipoUnidadeEntrada();

    /**
     * Gets (as xml) the "tipoUnidadeEntrada" element
     */
    StTipoUnidadeInsumo xgetTipoUnidadeEntrada();

    /**
     * Sets the "tipoUnidadeEntrada" element
     */
    void setTipoUnidadeEntrada(StTipoUnidadeInsumo.Enum tipoUnidadeEntrada);

    /**
     * Sets (as xml) the "tipoUnidadeEntrada" element
     */
    void xsetTipoUnidadeEntrada(StTipoUnidadeInsumo tipoUnidadeEntrada);


    /**
     * A factory class with static methods for creating instances
     * of this type.
     */

    final class Factory {
        /**
         * Each Factory method calls XmlBeans.getContextTypeLoader() with CtInsumoEntrada.type and
         * casts the result; this one returns an empty instance with no elements set.
         */
        public static CtInsumoEntrada newInstance() {
            return (CtInsumoEntrada) XmlBeans.getContextTypeLoader().newInstance(CtInsumoEntrada.type, null);
        }

        /**
         * The options are passed through unchanged; the overload above passes null instead.
         */
        public static CtInsumoEntrada newInstance(XmlOptions options) {
            return (CtInsumoEntrada) XmlBeans.getContextTypeLoader().newInstance(CtInsumoEntrada.type, options);
        }

        /**
         * @param xmlAsString the string value to parse
         */
        public static CtInsumoEntrada parse(java.lang.String xmlAsString) throws XmlException {
            // Malformed XML in the string ends in XmlException.
            return (CtInsumoEntrada) XmlBeans.getContextTypeLoader().parse(xmlAsString, CtInsumoEntrada.type, null);
        }

        public static CtInsumoEntrada parse(java.lang.String xmlAsString, XmlOptions options) throws XmlException {
            return (CtInsumoEntrada) XmlBeans.getContextTypeLoader().parse(xmlAsString, CtInsumoEntrada.type, options);
        }

        /**
         * @param file the file from which to load an xml document
         */
        public static CtInsumoEntrada parse(File file) throws XmlException, IOException {
            // Reading from a File can also throw IOException, as can the URL, InputStream and
            // Reader overloads below.
            return (CtInsumoEntrada) XmlBeans.getContextTypeLoader().parse(file, CtInsumoEntrada.type, null);
        }

        public static CtInsumoEntrada parse(File file, XmlOptions options) throws XmlException, IOException {
            return (CtInsumoEntrada) XmlBeans.getContextTypeLoader().parse(file, CtInsumoEntrada.type, options);
        }

        public static CtInsumoEntrada parse(java.net.URL u) throws XmlException, IOException {
            return (CtInsumoEntrada) XmlBeans.getContextTypeLoader().parse(u, CtInsumoEntrada.type, null);
        }

        public static CtInsumoEntrada parse(java.net.URL u, XmlOptions options) throws XmlException, IOException {
            return (CtInsumoEntrada) XmlBeans.getContextTypeLoader().parse(u, CtInsumoEntrada.type, options);
        }

        public static CtInsumoEntrada parse(java.io.InputStream is) throws XmlException, IOException {
            return (CtInsumoEntrada) XmlBeans.getContextTypeLoader().parse(is, CtInsumoEntrada.type, null);
        }

        public static CtInsumoEntrada parse(java.io.InputStream is, XmlOptions options) throws XmlException, IOException {
            return (CtInsumoEntrada) XmlBeans.getContextTypeLoader().parse(is, CtInsumoEntrada.type, options);
        }

        public static CtInsumoEntrada parse(Reader r) throws XmlException, IOException {
            return (CtInsumoEntrada) XmlBeans.getContextTypeLoader().parse(r, CtInsumoEntrada.type, null);
        }

        public static CtInsumoEntrada parse(Reader r, XmlOptions options) throws XmlException, IOException {
            return (CtInsumoEntrada) XmlBeans.getContextTypeLoader().parse(r, CtInsumoEntrada.type, options);
        }

        /**
         * The XMLStreamReader and DOM Node overloads declare only XmlException.
         */
        public static CtInsumoEntrada parse(javax.xml.stream.XMLStreamReader sr) throws XmlException {
            return (CtInsumoEntrada) XmlBeans.getContextTypeLoader().parse(sr, CtInsumoEntrada.type, null);
        }

        public static CtInsumoEntrada parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (CtInsumoEntrada) XmlBeans.getContextTypeLoader().parse(sr, CtInsumoEntrada.type, options);
        }

        public static CtInsumoEntrada parse(Node node) throws XmlException {
            return (CtInsumoEntrada) XmlBeans.getContextTypeLoader().parse(node, CtInsumoEntrada.type, null);
        }

        public static CtInsumoEntrada parse(Node node, XmlOptions options) throws XmlException {
            return (CtInsumoEntrada) XmlBeans.getContextTypeLoader().parse(node, CtInsumoEntrada.type, options);
        }

        /**
         * These take the XmlBeans XMLInputStream, so XMLStreamException can also come out of
         * reading it.
         */
        public static CtInsumoEntrada parse(XMLInputStream xis) throws XmlException, XMLStreamException {
            return (CtInsumoEntrada) XmlBeans.getContextTypeLoader().parse(xis, CtInsumoEntrada.type, null);
        }

        public static CtInsumoEntrada parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return (CtInsumoEntrada) XmlBeans.getContextTypeLoader().parse(xis, CtInsumoEntrada.type, options);
        }

        /**
         * Wraps the stream so that events read through it are validated against this type, rather
         * than parsed into an object.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, CtInsumoEntrada.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, CtInsumoEntrada.type, options);
        }

        /**
         * Private so that Factory can only be used through its static methods.
         */
        private Factory() {
        } // No instance of this class allowed
    }
}

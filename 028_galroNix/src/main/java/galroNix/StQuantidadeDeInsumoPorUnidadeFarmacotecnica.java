/*
 * Binds one XML Schema simple type whose value is a decimal to a Java interface, and gives it
 * static entry points for creating and parsing values. The static field type is resolved when the
 * interface is first initialized. It finds the type system through the class loader of this
 * interface's own Class, which the companion lookup class loads and caches. Each Factory method
 * hands that SchemaType to XmlBeans, either to build a value or to parse one from a source, and
 * casts the result back to this interface. Because the Factory methods read type, the first
 * Factory call triggers that resolution.
 */
package galroNix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import javax.xml.stream.XMLStreamReader;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlDecimal;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

/**
 * Decimal getters and setters come from XmlDecimal; any facets the schema puts on this type are
 * checked by the XmlBeans type system, not by code in this interface.
 */
public interface StQuantidadeDeInsumoPorUnidadeFarmacotecnica extends XmlDecimal {
    /**
     * The Class is loaded by name on first use and reused afterwards, so the type system is looked
     * up in the class loader that holds this interface. A failed load surfaces as
     * NoClassDefFoundError with the ClassNotFoundException as its cause. Because that happens
     * while the interface initializes, later uses of type fail as well. resolveHandle then picks
     * this one type out of the located type system by its handle.
     */
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader((StQuantidadeDeInsumoPorUnidadeFarmacotecnicaClassLookup.cachedClass == null ? (StQuantidadeDeInsumoPorUnidadeFarmacotecnicaClassLookup.cachedClass = StQuantidadeDeInsumoPorUnidadeFarmacotecnicaClassLookup.loadClass("galroNix.StQuantidadeDeInsumoPorUnidadeFarmacotecnica")) : StQuantidadeDeInsumoPorUnidadeFarmacotecnicaClassLookup.cachedClass).getClassLoader(), "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("stquantidadedeinsumoporunidadefarmacotecnica94f1type");

    /**
     * Each helper passes this interface's type to XmlBeans, so results come back typed as this
     * schema type and not as a generic XmlObject.
     */
    public static final class Factory {
        /**
         * Builds a value straight from a Java object through the SchemaType, without the context
         * type loader; XmlBeans' conversion for this decimal type decides whether a given obj is
         * accepted.
         */
        public static StQuantidadeDeInsumoPorUnidadeFarmacotecnica newValue(Object obj) {
            return (StQuantidadeDeInsumoPorUnidadeFarmacotecnica) StQuantidadeDeInsumoPorUnidadeFarmacotecnica.type.newValue(obj);
        }

        /**
         * The context type loader comes from the current thread's context class loader; the null
         * argument means default options.
         */
        public static StQuantidadeDeInsumoPorUnidadeFarmacotecnica newInstance() {
            return (StQuantidadeDeInsumoPorUnidadeFarmacotecnica) XmlBeans.getContextTypeLoader().newInstance(StQuantidadeDeInsumoPorUnidadeFarmacotecnica.type, null);
        }

        /**
         * Same as the no-argument form, except the caller's options are forwarded to the loader.
         */
        public static StQuantidadeDeInsumoPorUnidadeFarmacotecnica newInstance(XmlOptions options) {
            return (StQuantidadeDeInsumoPorUnidadeFarmacotecnica) XmlBeans.getContextTypeLoader().newInstance(StQuantidadeDeInsumoPorUnidadeFarmacotecnica.type, options);
        }

        /**
         * Malformed XML raises XmlException. Each one-argument parse passes null options, and each
         * two-argument overload differs only by forwarding the caller's options.
         */
        public static StQuantidadeDeInsumoPorUnidadeFarmacotecnica parse(String xmlAsString) throws XmlException {
            return (StQuantidadeDeInsumoPorUnidadeFarmacotecnica) XmlBeans.getContextTypeLoader().parse(xmlAsString, StQuantidadeDeInsumoPorUnidadeFarmacotecnica.type, null);
        }

        public static StQuantidadeDeInsumoPorUnidadeFarmacotecnica parse(String xmlAsString, XmlOptions options) throws XmlException {
            return (StQuantidadeDeInsumoPorUnidadeFarmacotecnica) XmlBeans.getContextTypeLoader().parse(xmlAsString, StQuantidadeDeInsumoPorUnidadeFarmacotecnica.type, options);
        }

        /**
         * File and URL sources also declare IOException because the loader reads the bytes itself.
         */
        public static StQuantidadeDeInsumoPorUnidadeFarmacotecnica parse(File file) throws XmlException, IOException {
            return (StQuantidadeDeInsumoPorUnidadeFarmacotecnica) XmlBeans.getContextTypeLoader().parse(file, StQuantidadeDeInsumoPorUnidadeFarmacotecnica.type, null);
        }

        public static StQuantidadeDeInsumoPorUnidadeFarmacotecnica parse(File file, XmlOptions options) throws XmlException, IOException {
            return (StQuantidadeDeInsumoPorUnidadeFarmacotecnica) XmlBeans.getContextTypeLoader().parse(file, StQuantidadeDeInsumoPorUnidadeFarmacotecnica.type, options);
        }

        public static StQuantidadeDeInsumoPorUnidadeFarmacotecnica parse(URL u) throws XmlException, IOException {
            return (StQuantidadeDeInsumoPorUnidadeFarmacotecnica) XmlBeans.getContextTypeLoader().parse(u, StQuantidadeDeInsumoPorUnidadeFarmacotecnica.type, null);
        }

        public static StQuantidadeDeInsumoPorUnidadeFarmacotecnica parse(URL u, XmlOptions options) throws XmlException, IOException {
            return (StQuantidadeDeInsumoPorUnidadeFarmacotecnica) XmlBeans.getContextTypeLoader().parse(u, StQuantidadeDeInsumoPorUnidadeFarmacotecnica.type, options);
        }

        /**
         * With an InputStream, the XML parser works out the character encoding from the bytes; a
         * Reader supplies characters that are already decoded.
         */
        public static StQuantidadeDeInsumoPorUnidadeFarmacotecnica parse(InputStream is) throws XmlException, IOException {
            return (StQuantidadeDeInsumoPorUnidadeFarmacotecnica) XmlBeans.getContextTypeLoader().parse(is, StQuantidadeDeInsumoPorUnidadeFarmacotecnica.type, null);
        }

        public static StQuantidadeDeInsumoPorUnidadeFarmacotecnica parse(InputStream is, XmlOptions options) throws XmlException, IOException {
            return (StQuantidadeDeInsumoPorUnidadeFarmacotecnica) XmlBeans.getContextTypeLoader().parse(is, StQuantidadeDeInsumoPorUnidadeFarmacotecnica.type, options);
        }

        public static StQuantidadeDeInsumoPorUnidadeFarmacotecnica parse(Reader r) throws XmlException, IOException {
            return (StQuantidadeDeInsumoPorUnidadeFarmacotecnica) XmlBeans.getContextTypeLoader().parse(r, StQuantidadeDeInsumoPorUnidadeFarmacotecnica.type, null);
        }

        public static StQuantidadeDeInsumoPorUnidadeFarmacotecnica parse(Reader r, XmlOptions options) throws XmlException, IOException {
            return (StQuantidadeDeInsumoPorUnidadeFarmacotecnica) XmlBeans.getContextTypeLoader().parse(r, StQuantidadeDeInsumoPorUnidadeFarmacotecnica.type, options);
        }

        /**
         * StAX and DOM sources are already XML structures, so these overloads declare only
         * XmlException.
         */
        public static StQuantidadeDeInsumoPorUnidadeFarmacotecnica parse(XMLStreamReader sr) throws XmlException {
            return (StQuantidadeDeInsumoPorUnidadeFarmacotecnica) XmlBeans.getContextTypeLoader().parse(sr, StQuantidadeDeInsumoPorUnidadeFarmacotecnica.type, null);
        }

        public static StQuantidadeDeInsumoPorUnidadeFarmacotecnica parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (StQuantidadeDeInsumoPorUnidadeFarmacotecnica) XmlBeans.getContextTypeLoader().parse(sr, StQuantidadeDeInsumoPorUnidadeFarmacotecnica.type, options);
        }

        public static StQuantidadeDeInsumoPorUnidadeFarmacotecnica parse(Node node) throws XmlException {
            return (StQuantidadeDeInsumoPorUnidadeFarmacotecnica) XmlBeans.getContextTypeLoader().parse(node, StQuantidadeDeInsumoPorUnidadeFarmacotecnica.type, null);
        }

        public static StQuantidadeDeInsumoPorUnidadeFarmacotecnica parse(Node node, XmlOptions options) throws XmlException {
            return (StQuantidadeDeInsumoPorUnidadeFarmacotecnica) XmlBeans.getContextTypeLoader().parse(node, StQuantidadeDeInsumoPorUnidadeFarmacotecnica.type, options);
        }

        /**
         * These overloads take XmlBeans' own stream type and can also raise its
         * XMLStreamException.
         */
        public static StQuantidadeDeInsumoPorUnidadeFarmacotecnica parse(XMLInputStream xis) throws XmlException, XMLStreamException {
            return (StQuantidadeDeInsumoPorUnidadeFarmacotecnica) XmlBeans.getContextTypeLoader().parse(xis, StQuantidadeDeInsumoPorUnidadeFarmacotecnica.type, null);
        }

        public static StQuantidadeDeInsumoPorUnidadeFarmacotecnica parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return (StQuantidadeDeInsumoPorUnidadeFarmacotecnica) XmlBeans.getContextTypeLoader().parse(xis, StQuantidadeDeInsumoPorUnidadeFarmacotecnica.type, options);
        }

        /**
         * Returns a wrapper around xis that checks events against this type as they are read, so
         * nothing is parsed up front.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, StQuantidadeDeInsumoPorUnidadeFarmacotecnica.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, StQuantidadeDeInsumoPorUnidadeFarmacotecnica.type, options);
        }

        /**
         * The private constructor keeps Factory from being instantiated.
         */
        private Factory() {
        }
    }
}

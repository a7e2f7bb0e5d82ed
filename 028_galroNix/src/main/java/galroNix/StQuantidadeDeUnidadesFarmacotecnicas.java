/*
 * Maps one decimal-valued XML Schema simple type onto a Java interface, with static helpers for
 * building, parsing and validating values of it. The type field is filled once, when the interface
 * initializes. It locates the compiled type system through the class loader of this interface,
 * which a small lookup class loads by name and caches, and then resolves this type's handle inside
 * that system. The Factory methods all pass that SchemaType to XmlBeans and cast what comes back,
 * so the first Factory call is what triggers resolution.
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
 * Value access comes from XmlDecimal; schema facets on this type are enforced by the XmlBeans type
 * system and not by code here.
 */
public interface StQuantidadeDeUnidadesFarmacotecnicas extends XmlDecimal {
    /**
     * The cachedClass null check loads the interface by name once and reuses it afterwards, so the
     * type system is searched in the loader that holds this interface. A missing class becomes a
     * NoClassDefFoundError thrown during interface initialization, after which type cannot be
     * used. The handle string selects this type within the shared type system.
     */
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader((StQuantidadeDeUnidadesFarmacotecnicasClassLookup.cachedClass == null ? (StQuantidadeDeUnidadesFarmacotecnicasClassLookup.cachedClass = StQuantidadeDeUnidadesFarmacotecnicasClassLookup.loadClass("galroNix.StQuantidadeDeUnidadesFarmacotecnicas")) : StQuantidadeDeUnidadesFarmacotecnicasClassLookup.cachedClass).getClassLoader(), "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("stquantidadedeunidadesfarmacotecnicas51adtype");

    /**
     * The helpers differ only in the source or options they forward; all of them tie the result to
     * this interface's SchemaType.
     */
    public static final class Factory {
        /**
         * Creates a value directly from obj through the SchemaType instead of the context loader;
         * XmlBeans decides which objects convert to this decimal type.
         */
        public static StQuantidadeDeUnidadesFarmacotecnicas newValue(Object obj) {
            return (StQuantidadeDeUnidadesFarmacotecnicas) StQuantidadeDeUnidadesFarmacotecnicas.type.newValue(obj);
        }

        /**
         * Uses the loader taken from the thread's context class loader, with null standing for
         * default options.
         */
        public static StQuantidadeDeUnidadesFarmacotecnicas newInstance() {
            return (StQuantidadeDeUnidadesFarmacotecnicas) XmlBeans.getContextTypeLoader().newInstance(StQuantidadeDeUnidadesFarmacotecnicas.type, null);
        }

        /**
         * Forwards caller options when creating the empty instance.
         */
        public static StQuantidadeDeUnidadesFarmacotecnicas newInstance(XmlOptions options) {
            return (StQuantidadeDeUnidadesFarmacotecnicas) XmlBeans.getContextTypeLoader().newInstance(StQuantidadeDeUnidadesFarmacotecnicas.type, options);
        }

        /**
         * Malformed input raises XmlException. One-argument overloads use null options, and the
         * paired overloads forward the caller's options unchanged.
         */
        public static StQuantidadeDeUnidadesFarmacotecnicas parse(String xmlAsString) throws XmlException {
            return (StQuantidadeDeUnidadesFarmacotecnicas) XmlBeans.getContextTypeLoader().parse(xmlAsString, StQuantidadeDeUnidadesFarmacotecnicas.type, null);
        }

        public static StQuantidadeDeUnidadesFarmacotecnicas parse(String xmlAsString, XmlOptions options) throws XmlException {
            return (StQuantidadeDeUnidadesFarmacotecnicas) XmlBeans.getContextTypeLoader().parse(xmlAsString, StQuantidadeDeUnidadesFarmacotecnicas.type, options);
        }

        /**
         * Reading from a file or URL can fail with IOException as well as XmlException.
         */
        public static StQuantidadeDeUnidadesFarmacotecnicas parse(File file) throws XmlException, IOException {
            return (StQuantidadeDeUnidadesFarmacotecnicas) XmlBeans.getContextTypeLoader().parse(file, StQuantidadeDeUnidadesFarmacotecnicas.type, null);
        }

        public static StQuantidadeDeUnidadesFarmacotecnicas parse(File file, XmlOptions options) throws XmlException, IOException {
            return (StQuantidadeDeUnidadesFarmacotecnicas) XmlBeans.getContextTypeLoader().parse(file, StQuantidadeDeUnidadesFarmacotecnicas.type, options);
        }

        public static StQuantidadeDeUnidadesFarmacotecnicas parse(URL u) throws XmlException, IOException {
            return (StQuantidadeDeUnidadesFarmacotecnicas) XmlBeans.getContextTypeLoader().parse(u, StQuantidadeDeUnidadesFarmacotecnicas.type, null);
        }

        public static StQuantidadeDeUnidadesFarmacotecnicas parse(URL u, XmlOptions options) throws XmlException, IOException {
            return (StQuantidadeDeUnidadesFarmacotecnicas) XmlBeans.getContextTypeLoader().parse(u, StQuantidadeDeUnidadesFarmacotecnicas.type, options);
        }

        /**
         * An InputStream leaves encoding detection to the XML parser, while a Reader hands over
         * decoded characters.
         */
        public static StQuantidadeDeUnidadesFarmacotecnicas parse(InputStream is) throws XmlException, IOException {
            return (StQuantidadeDeUnidadesFarmacotecnicas) XmlBeans.getContextTypeLoader().parse(is, StQuantidadeDeUnidadesFarmacotecnicas.type, null);
        }

        public static StQuantidadeDeUnidadesFarmacotecnicas parse(InputStream is, XmlOptions options) throws XmlException, IOException {
            return (StQuantidadeDeUnidadesFarmacotecnicas) XmlBeans.getContextTypeLoader().parse(is, StQuantidadeDeUnidadesFarmacotecnicas.type, options);
        }

        public static StQuantidadeDeUnidadesFarmacotecnicas parse(Reader r) throws XmlException, IOException {
            return (StQuantidadeDeUnidadesFarmacotecnicas) XmlBeans.getContextTypeLoader().parse(r, StQuantidadeDeUnidadesFarmacotecnicas.type, null);
        }

        public static StQuantidadeDeUnidadesFarmacotecnicas parse(Reader r, XmlOptions options) throws XmlException, IOException {
            return (StQuantidadeDeUnidadesFarmacotecnicas) XmlBeans.getContextTypeLoader().parse(r, StQuantidadeDeUnidadesFarmacotecnicas.type, options);
        }

        /**
         * StAX readers and DOM nodes need no byte reading, so only XmlException is declared.
         */
        public static StQuantidadeDeUnidadesFarmacotecnicas parse(XMLStreamReader sr) throws XmlException {
            return (StQuantidadeDeUnidadesFarmacotecnicas) XmlBeans.getContextTypeLoader().parse(sr, StQuantidadeDeUnidadesFarmacotecnicas.type, null);
        }

        public static StQuantidadeDeUnidadesFarmacotecnicas parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (StQuantidadeDeUnidadesFarmacotecnicas) XmlBeans.getContextTypeLoader().parse(sr, StQuantidadeDeUnidadesFarmacotecnicas.type, options);
        }

        public static StQuantidadeDeUnidadesFarmacotecnicas parse(Node node) throws XmlException {
            return (StQuantidadeDeUnidadesFarmacotecnicas) XmlBeans.getContextTypeLoader().parse(node, StQuantidadeDeUnidadesFarmacotecnicas.type, null);
        }

        public static StQuantidadeDeUnidadesFarmacotecnicas parse(Node node, XmlOptions options) throws XmlException {
            return (StQuantidadeDeUnidadesFarmacotecnicas) XmlBeans.getContextTypeLoader().parse(node, StQuantidadeDeUnidadesFarmacotecnicas.type, options);
        }

        /**
         * These accept XmlBeans' own event stream type, which adds XMLStreamException.
         */
        public static StQuantidadeDeUnidadesFarmacotecnicas parse(XMLInputStream xis) throws XmlException, XMLStreamException {
            return (StQuantidadeDeUnidadesFarmacotecnicas) XmlBeans.getContextTypeLoader().parse(xis, StQuantidadeDeUnidadesFarmacotecnicas.type, null);
        }

        public static StQuantidadeDeUnidadesFarmacotecnicas parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return (StQuantidadeDeUnidadesFarmacotecnicas) XmlBeans.getContextTypeLoader().parse(xis, StQuantidadeDeUnidadesFarmacotecnicas.type, options);
        }

        /**
         * Validates lazily: the returned stream checks each event against this type as the caller
         * consumes it.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, StQuantidadeDeUnidadesFarmacotecnicas.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, StQuantidadeDeUnidadesFarmacotecnicas.type, options);
        }

        /**
         * The private constructor leaves Factory usable only through its static methods.
         */
        private Factory() {
        }
    }
}

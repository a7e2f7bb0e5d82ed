/*
 * Binds a string-valued XmlBeans schema type to a typed Java interface and gives static entry
 * points for creating and parsing values of it. The type constant is resolved once, when the
 * interface is first initialized: the compiled type system is loaded through this interface's
 * class loader and the type is looked up in it by handle. StCidHelper caches the Class used to
 * reach that loader. Factory hands the constant to XmlBeans and casts each result back to StCid.
 * newValue goes through the type itself; the other methods go through the context type loader with
 * the caller's XmlOptions or null.
 */
package galroNix;

import java.io.File;
import java.io.IOException;

import javax.xml.stream.XMLStreamReader;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

public interface StCid extends XmlString {

    /**
     * On first use the ternary loads this interface by name and stores the Class in StCidHelper,
     * so later reads skip Class.forName. The type system is looked up through that class's loader,
     * so it must be visible from there.
     */
    public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(
            (StCidHelper.stCidClass == null ?
            (StCidHelper.stCidClass =
            StCidHelper.classForName("galroNix.StCid")) : StCidHelper.stCidClass).getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("stcid7b24type");

    /**
     * Reading the shared type constant from any of these methods triggers initialization of StCid,
     * so the first call also pays for resolving the schema type.
     */
    static final class Factory {

        public static galroNix.StCid newValue(Object obj) {
            // Converts a plain Java value through the schema type rather than the context loader;
            // the cast assumes the produced object implements StCid.
            return (galroNix.StCid) type.newValue(obj);
        }

        public static galroNix.StCid newInstance() {
            // Creates an empty instance with default behaviour, passing null where options would
            // go.
            return (galroNix.StCid) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        public static galroNix.StCid newInstance(XmlOptions options) {
            return (galroNix.StCid) XmlBeans.getContextTypeLoader().newInstance(type, options);
        }

        /** @param xmlAsString the string value to parse */
        public static galroNix.StCid parse(java.lang.String xmlAsString) throws XmlException {
            // Parses against this type with no options; a parse failure is reported as the
            // declared XmlException rather than returning a value.
            return (galroNix.StCid) XmlBeans.getContextTypeLoader().parse(xmlAsString, type, null);
        }

        /**
         * Same as the one-argument form, but the caller's options reach the loader in place of
         * null.
         */
        public static galroNix.StCid parse(java.lang.String xmlAsString, XmlOptions options) throws XmlException {
            return (galroNix.StCid) XmlBeans.getContextTypeLoader().parse(xmlAsString, type, options);
        }

        /** @param file the file from which to load an xml document */
        public static galroNix.StCid parse(File file) throws XmlException, IOException {
            // Reads the file's contents; read errors come out as IOException and parse errors as
            // XmlException.
            return (galroNix.StCid) XmlBeans.getContextTypeLoader().parse(file, type, null);
        }

        public static galroNix.StCid parse(File file, XmlOptions options) throws XmlException, IOException {
            return (galroNix.StCid) XmlBeans.getContextTypeLoader().parse(file, type, options);
        }

        /**
         * Fetches the document from the URL before parsing it against this type.
         */
        public static galroNix.StCid parse(java.net.URL u) throws XmlException, IOException {
            return (galroNix.StCid) XmlBeans.getContextTypeLoader().parse(u, type, null);
        }

        public static galroNix.StCid parse(java.net.URL u, XmlOptions options) throws XmlException, IOException {
            return (galroNix.StCid) XmlBeans.getContextTypeLoader().parse(u, type, options);
        }

        /**
         * Parses bytes, so the encoding is left to the XML parser rather than fixed by the caller.
         */
        public static galroNix.StCid parse(java.io.InputStream is) throws XmlException, IOException {
            return (galroNix.StCid) XmlBeans.getContextTypeLoader().parse(is, type, null);
        }

        public static galroNix.StCid parse(java.io.InputStream is, XmlOptions options) throws XmlException, IOException {
            return (galroNix.StCid) XmlBeans.getContextTypeLoader().parse(is, type, options);
        }

        /**
         * Parses characters that are already decoded, so no byte encoding is involved.
         */
        public static galroNix.StCid parse(java.io.Reader r) throws XmlException, IOException {
            return (galroNix.StCid) XmlBeans.getContextTypeLoader().parse(r, type, null);
        }

        public static galroNix.StCid parse(java.io.Reader r, XmlOptions options) throws XmlException, IOException {
            return (galroNix.StCid) XmlBeans.getContextTypeLoader().parse(r, type, options);
        }

        /**
         * Parses from a StAX reader that the caller has already positioned.
         */
        public static galroNix.StCid parse(XMLStreamReader sr) throws XmlException {
            return (galroNix.StCid) XmlBeans.getContextTypeLoader().parse(sr, type, null);
        }

        public static galroNix.StCid parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (galroNix.StCid) XmlBeans.getContextTypeLoader().parse(sr, type, options);
        }

        /**
         * Builds the value from an existing DOM node instead of from text.
         */
        public static galroNix.StCid parse(Node node) throws XmlException {
            return (galroNix.StCid) XmlBeans.getContextTypeLoader().parse(node, type, null);
        }

        public static galroNix.StCid parse(Node node, XmlOptions options) throws XmlException {
            return (galroNix.StCid) XmlBeans.getContextTypeLoader().parse(node, type, options);
        }

        /**
         * Accepts the older XmlBeans stream type, which is why XMLStreamException is declared
         * here.
         */
        public static galroNix.StCid parse(XMLInputStream xis) throws XmlException, XMLStreamException {
            return (galroNix.StCid) XmlBeans.getContextTypeLoader().parse(xis, type, null);
        }

        public static galroNix.StCid parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return (galroNix.StCid) XmlBeans.getContextTypeLoader().parse(xis, type, options);
        }

        /**
         * Wraps the stream so its events are checked against this type; it returns the stream
         * itself, not an StCid.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, type, options);
        }

        /**
         * All members are static, so callers use Factory.parse and the other methods directly.
         */
        private Factory() {
        } // No instance
    }
}

/*
 * Defines a string schema type whose allowed values are the texts "1" and "2", and maps each one
 * to a fixed Java constant and an integer code. The type constant is resolved once, through this
 * interface's class loader, with StClasseTerapeuticaHelper caching the Class for that loader. The
 * nested Enum holds the only two canonical values in a table, and both the interface constants and
 * enumValue()/set() work in terms of them. Factory passes the schema type to XmlBeans and casts
 * every result back to StClasseTerapeutica. newValue goes through the type itself; the other
 * methods go through the context type loader with the given options or null.
 */
package galroNix;

import java.io.File;
import java.io.IOException;

import javax.xml.stream.XMLStreamReader;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.StringEnumAbstractBase;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

public interface StClasseTerapeutica extends XmlString {

    /**
     * The first access loads the interface by name and stores the Class in the helper; later
     * accesses reuse it. The schema type is then found by handle in the type system visible to
     * that class's loader.
     */
    public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(
            (StClasseTerapeuticaHelper.stClasseTerapeuticaClass == null ?
            (StClasseTerapeuticaHelper.stClasseTerapeuticaClass =
            StClasseTerapeuticaHelper.classForName("galroNix.StClasseTerapeutica")) : StClasseTerapeuticaHelper.stClasseTerapeuticaClass).getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("stclasseterapeuticaa93ctype");
    /**
     * Looked up in Enum's table, so X_1 is the very object that Enum.forString("1") returns and
     * can be compared with ==.
     */
    public static final Enum X_1 = Enum.forString("1");
    public static final Enum X_2 = Enum.forString("2");
    /**
     * Both are compile-time constants equal to 1 and 2, so they can serve as switch labels over
     * enumValue().intValue().
     */
    public static final int INT_X_1 = Enum.INT_X_1;
    public static final int INT_X_2 = Enum.INT_X_2;

    /**
     * Gets the value of this "enum" type
     */
    public StringEnumAbstractBase enumValue();

    /**
     * Sets the value of this "enum" type
     */
    public void set(StringEnumAbstractBase e);

    /**
     * Enum value class for galroNix.StClasseTerapeutica.
     */
    static final class Enum extends StringEnumAbstractBase {

        /**
         * Codes returned by intValue(): "1" maps to 1 and "2" maps to 2.
         */
        static final int INT_X_1 = 1;
        static final int INT_X_2 = 2;
        /**
         * Registry of the allowed values; forString and forInt return these exact instances, so a
         * new allowed value must be added here with its own code.
         */
        public static final org.apache.xmlbeans.StringEnumAbstractBase.Table table = new StringEnumAbstractBase.Table(new Enum[]{new Enum("1", INT_X_1), new Enum("2", INT_X_2),});
        /**
         * A fixed serial version lets serialized values stay readable as long as the class shape
         * is compatible.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Exact text lookup, so forString("1") gives X_1, while text such as " 1" or "3" has no
         * match in the table.
         */
        public static Enum forString(String s) {
            return (Enum) table.forString(s);
        }

        /**
         * Lookup by code, so forInt(2) gives the same instance as X_2.
         */
        public static Enum forInt(int i) {
            return (Enum) table.forInt(i);
        }

        /**
         * Private, so apart from deserialization only the table creates instances.
         */
        private Enum(String s, int i) {
            super(s, i);
        }

        /**
         * Deserialization builds a new object; swapping it for the table instance with the same
         * code keeps == comparisons against X_1 and X_2 working.
         */
        private Object readResolve() {
            return forInt(this.intValue());
        }
    }

    /**
     * Uses the shared type constant, so its first use also triggers resolving the schema type.
     */
    static final class Factory {

        public static galroNix.StClasseTerapeutica newValue(Object obj) {
            // Converts a Java value through the schema type itself rather than the context loader;
            // the cast assumes the result implements this interface.
            return (galroNix.StClasseTerapeutica) type.newValue(obj);
        }

        public static galroNix.StClasseTerapeutica newInstance() {
            // Creates an empty instance, with null where options would go.
            return (galroNix.StClasseTerapeutica) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        public static galroNix.StClasseTerapeutica newInstance(XmlOptions options) {
            return (galroNix.StClasseTerapeutica) XmlBeans.getContextTypeLoader().newInstance(type, options);
        }

        /** @param xmlAsString the string value to parse */
        public static galroNix.StClasseTerapeutica parse(java.lang.String xmlAsString) throws XmlException {
            // Parses against this type with no options; a parse failure is reported as
            // XmlException.
            return (galroNix.StClasseTerapeutica) XmlBeans.getContextTypeLoader().parse(xmlAsString, type, null);
        }

        public static galroNix.StClasseTerapeutica parse(java.lang.String xmlAsString, XmlOptions options) throws XmlException {
            return (galroNix.StClasseTerapeutica) XmlBeans.getContextTypeLoader().parse(xmlAsString, type, options);
        }

        /** @param file the file from which to load an xml document */
        public static galroNix.StClasseTerapeutica parse(File file) throws XmlException, IOException {
            // Read failures surface as IOException, and parse failures as XmlException.
            return (galroNix.StClasseTerapeutica) XmlBeans.getContextTypeLoader().parse(file, type, null);
        }

        public static galroNix.StClasseTerapeutica parse(File file, XmlOptions options) throws XmlException, IOException {
            return (galroNix.StClasseTerapeutica) XmlBeans.getContextTypeLoader().parse(file, type, options);
        }

        public static galroNix.StClasseTerapeutica parse(java.net.URL u) throws XmlException, IOException {
            return (galroNix.StClasseTerapeutica) XmlBeans.getContextTypeLoader().parse(u, type, null);
        }

        public static galroNix.StClasseTerapeutica parse(java.net.URL u, XmlOptions options) throws XmlException, IOException {
            return (galroNix.StClasseTerapeutica) XmlBeans.getContextTypeLoader().parse(u, type, options);
        }

        /**
         * The caller keeps ownership of the stream; the method only passes it on to the loader.
         */
        public static galroNix.StClasseTerapeutica parse(java.io.InputStream is) throws XmlException, IOException {
            return (galroNix.StClasseTerapeutica) XmlBeans.getContextTypeLoader().parse(is, type, null);
        }

        public static galroNix.StClasseTerapeutica parse(java.io.InputStream is, XmlOptions options) throws XmlException, IOException {
            return (galroNix.StClasseTerapeutica) XmlBeans.getContextTypeLoader().parse(is, type, options);
        }

        public static galroNix.StClasseTerapeutica parse(java.io.Reader r) throws XmlException, IOException {
            return (galroNix.StClasseTerapeutica) XmlBeans.getContextTypeLoader().parse(r, type, null);
        }

        public static galroNix.StClasseTerapeutica parse(java.io.Reader r, XmlOptions options) throws XmlException, IOException {
            return (galroNix.StClasseTerapeutica) XmlBeans.getContextTypeLoader().parse(r, type, options);
        }

        public static galroNix.StClasseTerapeutica parse(XMLStreamReader sr) throws XmlException {
            return (galroNix.StClasseTerapeutica) XmlBeans.getContextTypeLoader().parse(sr, type, null);
        }

        public static galroNix.StClasseTerapeutica parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (galroNix.StClasseTerapeutica) XmlBeans.getContextTypeLoader().parse(sr, type, options);
        }

        /**
         * Builds the value from an existing DOM node rather than from text.
         */
        public static galroNix.StClasseTerapeutica parse(Node node) throws XmlException {
            return (galroNix.StClasseTerapeutica) XmlBeans.getContextTypeLoader().parse(node, type, null);
        }

        public static galroNix.StClasseTerapeutica parse(Node node, XmlOptions options) throws XmlException {
            return (galroNix.StClasseTerapeutica) XmlBeans.getContextTypeLoader().parse(node, type, options);
        }

        public static galroNix.StClasseTerapeutica parse(XMLInputStream xis) throws XmlException, XMLStreamException {
            return (galroNix.StClasseTerapeutica) XmlBeans.getContextTypeLoader().parse(xis, type, null);
        }

        public static galroNix.StClasseTerapeutica parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return (galroNix.StClasseTerapeutica) XmlBeans.getContextTypeLoader().parse(xis, type, options);
        }

        /**
         * Returns a stream that checks events against this type, not a parsed value.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, type, options);
        }

        /**
         * All members are static, so callers reach Factory methods through the class name.
         */
        private Factory() {
        } // No instance
    }
}

/*
 * Declares an XML string simple type whose permitted values are the twenty strings in the nested
 * Enum table, plus a Factory for creating and parsing instances. The schema type handle is
 * resolved once, at interface initialisation, through the Class cached by
 * StTipoDocumentoClassHelper and that class's loader. Every Factory method passes this type to the
 * context type loader. The X_ constants are the shared Enum instances, and the INT_X_ constants
 * hold their integer codes. Each code is the value's position in the table, not the number written
 * in its string.
 */
package galroNix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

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

public interface StTipoDocumento extends XmlString {
    /**
     * The first evaluation loads the Class and stores it in the helper, and later reads reuse it.
     * That class's loader is then asked for the type system, and resolveHandle picks out this
     * type.
     */
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader((StTipoDocumentoClassHelper.cachedClass == null ? (StTipoDocumentoClassHelper.cachedClass = StTipoDocumentoClassHelper.loadClass("galroNix.StTipoDocumento")) : StTipoDocumentoClassHelper.cachedClass).getClassLoader(), "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("sttipodocumento1dc2type");
    /**
     * These constants follow table order, not numeric order: "39" sits third and "38" ninth, which
     * fixes their codes at 3 and 9. Each call returns the shared table instance.
     */
    Enum X_1 = Enum.forString("1");
    Enum X_2 = Enum.forString("2");
    Enum X_39 = Enum.forString("39");
    Enum X_4 = Enum.forString("4");
    Enum X_5 = Enum.forString("5");
    Enum X_6 = Enum.forString("6");
    Enum X_7 = Enum.forString("7");
    Enum X_8 = Enum.forString("8");
    Enum X_38 = Enum.forString("38");
    Enum X_10 = Enum.forString("10");
    Enum X_11 = Enum.forString("11");
    Enum X_40 = Enum.forString("40");
    Enum X_13 = Enum.forString("13");
    Enum X_14 = Enum.forString("14");
    Enum X_19 = Enum.forString("19");
    Enum X_20 = Enum.forString("20");
    Enum X_21 = Enum.forString("21");
    Enum X_22 = Enum.forString("22");
    Enum X_50 = Enum.forString("50");
    Enum X_62 = Enum.forString("62");
    /**
     * Switch on enumValue().intValue() using these names. For example, a value holding the string
     * "40" reports code 12, so a case must use INT_X_40 rather than the literal 40.
     */
    int INT_X_1 = Enum.INT_X_1;
    int INT_X_2 = Enum.INT_X_2;
    int INT_X_39 = Enum.INT_X_39;
    int INT_X_4 = Enum.INT_X_4;
    int INT_X_5 = Enum.INT_X_5;
    int INT_X_6 = Enum.INT_X_6;
    int INT_X_7 = Enum.INT_X_7;
    int INT_X_8 = Enum.INT_X_8;
    int INT_X_38 = Enum.INT_X_38;
    int INT_X_10 = Enum.INT_X_10;
    int INT_X_11 = Enum.INT_X_11;
    int INT_X_40 = Enum.INT_X_40;
    int INT_X_13 = Enum.INT_X_13;
    int INT_X_14 = Enum.INT_X_14;
    int INT_X_19 = Enum.INT_X_19;
    int INT_X_20 = Enum.INT_X_20;
    int INT_X_21 = Enum.INT_X_21;
    int INT_X_22 = Enum.INT_X_22;
    int INT_X_50 = Enum.INT_X_50;
    int INT_X_62 = Enum.INT_X_62;

    /**
     * Returns the current value as one of the table's Enum instances. set takes such an instance.
     */
    StringEnumAbstractBase enumValue();

    void set(StringEnumAbstractBase stringEnumAbstractBase);

    /**
     * Holds only static methods over StTipoDocumento.type. Overloads without XmlOptions pass null
     * so the loader's defaults apply, and the private constructor blocks instantiation.
     */
    public static final class Factory {
        public static StTipoDocumento newValue(Object obj) {
            // Converts a plain Java value into this type through the schema type itself.
            return (StTipoDocumento) StTipoDocumento.type.newValue(obj);
        }

        public static StTipoDocumento newInstance() {
            return (StTipoDocumento) XmlBeans.getContextTypeLoader().newInstance(StTipoDocumento.type, null);
        }

        public static StTipoDocumento newInstance(XmlOptions options) {
            return (StTipoDocumento) XmlBeans.getContextTypeLoader().newInstance(StTipoDocumento.type, options);
        }

        /**
         * Parses XML text into this type. The overloads that follow differ only in the source they
         * read from: file, URL, byte stream, character stream, StAX reader, DOM node or XmlBeans
         * stream.
         */
        public static StTipoDocumento parse(String xmlAsString) throws XmlException {
            return (StTipoDocumento) XmlBeans.getContextTypeLoader().parse(xmlAsString, StTipoDocumento.type, (XmlOptions) null);
        }

        public static StTipoDocumento parse(String xmlAsString, XmlOptions options) throws XmlException {
            return (StTipoDocumento) XmlBeans.getContextTypeLoader().parse(xmlAsString, StTipoDocumento.type, options);
        }

        public static StTipoDocumento parse(File file) throws XmlException, IOException {
            return (StTipoDocumento) XmlBeans.getContextTypeLoader().parse(file, StTipoDocumento.type, (XmlOptions) null);
        }

        public static StTipoDocumento parse(File file, XmlOptions options) throws XmlException, IOException {
            return (StTipoDocumento) XmlBeans.getContextTypeLoader().parse(file, StTipoDocumento.type, options);
        }

        public static StTipoDocumento parse(URL url) throws XmlException, IOException {
            return (StTipoDocumento) XmlBeans.getContextTypeLoader().parse(url, StTipoDocumento.type, (XmlOptions) null);
        }

        public static StTipoDocumento parse(URL url, XmlOptions options) throws XmlException, IOException {
            return (StTipoDocumento) XmlBeans.getContextTypeLoader().parse(url, StTipoDocumento.type, options);
        }

        public static StTipoDocumento parse(InputStream file) throws XmlException, IOException {
            return (StTipoDocumento) XmlBeans.getContextTypeLoader().parse(file, StTipoDocumento.type, (XmlOptions) null);
        }

        public static StTipoDocumento parse(InputStream file, XmlOptions options) throws XmlException, IOException {
            return (StTipoDocumento) XmlBeans.getContextTypeLoader().parse(file, StTipoDocumento.type, options);
        }

        public static StTipoDocumento parse(Reader file) throws XmlException, IOException {
            return (StTipoDocumento) XmlBeans.getContextTypeLoader().parse(file, StTipoDocumento.type, (XmlOptions) null);
        }

        public static StTipoDocumento parse(Reader file, XmlOptions options) throws XmlException, IOException {
            return (StTipoDocumento) XmlBeans.getContextTypeLoader().parse(file, StTipoDocumento.type, options);
        }

        public static StTipoDocumento parse(XMLStreamReader sr) throws XmlException {
            return (StTipoDocumento) XmlBeans.getContextTypeLoader().parse(sr, StTipoDocumento.type, (XmlOptions) null);
        }

        public static StTipoDocumento parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (StTipoDocumento) XmlBeans.getContextTypeLoader().parse(sr, StTipoDocumento.type, options);
        }

        public static StTipoDocumento parse(Node node) throws XmlException {
            return (StTipoDocumento) XmlBeans.getContextTypeLoader().parse(node, StTipoDocumento.type, (XmlOptions) null);
        }

        public static StTipoDocumento parse(Node node, XmlOptions options) throws XmlException {
            return (StTipoDocumento) XmlBeans.getContextTypeLoader().parse(node, StTipoDocumento.type, options);
        }

        public static StTipoDocumento parse(XMLInputStream xis) throws XmlException, XMLStreamException {
            return (StTipoDocumento) XmlBeans.getContextTypeLoader().parse(xis, StTipoDocumento.type, (XmlOptions) null);
        }

        public static StTipoDocumento parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return (StTipoDocumento) XmlBeans.getContextTypeLoader().parse(xis, StTipoDocumento.type, options);
        }

        /**
         * Wraps the stream so that the events read through it are checked against this type.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, StTipoDocumento.type, (XmlOptions) null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, StTipoDocumento.type, options);
        }

        private Factory() {
        }
    }

    /**
     * A closed set of values: the constructor is private, and all twenty instances are created
     * once, inside the table.
     */
    public static final class Enum extends StringEnumAbstractBase {
        /**
         * Codes run from 1 to 20 with no gaps, each matching the entry's position in the table.
         * readResolve and any switch on these codes depend on the numbers, so renumbering would
         * change what existing codes mean.
         */
        static final int INT_X_1 = 1;
        static final int INT_X_2 = 2;
        static final int INT_X_39 = 3;
        static final int INT_X_4 = 4;
        static final int INT_X_5 = 5;
        static final int INT_X_6 = 6;
        static final int INT_X_7 = 7;
        static final int INT_X_8 = 8;
        static final int INT_X_38 = 9;
        static final int INT_X_10 = 10;
        static final int INT_X_11 = 11;
        static final int INT_X_40 = 12;
        static final int INT_X_13 = 13;
        static final int INT_X_14 = 14;
        static final int INT_X_19 = 15;
        static final int INT_X_20 = 16;
        static final int INT_X_21 = 17;
        static final int INT_X_22 = 18;
        static final int INT_X_50 = 19;
        static final int INT_X_62 = 20;
        /**
         * Both lookups reach the same object. For example, forString("21") returns the entry with
         * code 17, and forInt(17) returns that same instance.
         */
        public static final Table table = new Table(new Enum[]{new Enum("1", 1), new Enum("2", 2), new Enum("39", 3), new Enum("4", 4), new Enum("5", 5), new Enum("6", 6), new Enum("7", 7), new Enum("8", 8), new Enum("38", 9), new Enum("10", 10), new Enum("11", 11), new Enum("40", 12), new Enum("13", 13), new Enum("14", 14), new Enum("19", 15), new Enum("20", 16), new Enum("21", 17), new Enum("22", 18), new Enum("50", 19), new Enum("62", 20)});
        private static final long serialVersionUID = 1;

        private Enum(String str, int i) {
            super(str, i);
        }

        /**
         * Matches the exact string only. "01" or " 1" does not find X_1.
         */
        public static Enum forString(String s) {
            return (Enum) table.forString(s);
        }

        /**
         * Looks up by code. For example, forInt(3) gives X_39 and forInt(9) gives X_38.
         */
        public static Enum forInt(int i) {
            return (Enum) table.forInt(i);
        }

        /**
         * After deserialisation, returns the table instance with the same code, so a read-back
         * X_40 is the very object held in the table and == keeps working.
         */
        private Object readResolve() {
            return forInt(intValue());
        }
    }
}

/*
 * Declares an XML string simple type whose permitted values are the three entries of the nested
 * Enum table, along with a Factory that creates and parses instances. The schema type handle is
 * resolved once, when the interface is initialised. The helper supplies this interface's Class,
 * whose class loader locates the type system, and resolveHandle then selects this type from it.
 * Every Factory method passes that same type to the context type loader. The constants S, N and X
 * are the shared Enum instances, and INT_S, INT_N and INT_X mirror their integer codes for use in
 * switch statements.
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

public interface StSimNaoNull extends XmlString {
    /**
     * This runs once. The conditional fills StSimNaoNullClassHelper.cachedClass on first use and
     * reuses it afterwards. Using that class's loader means the type system is looked up where
     * this interface itself was loaded from.
     */
    SchemaType type = (SchemaType) XmlBeans
            .typeSystemForClassLoader(
                    (StSimNaoNullClassHelper.cachedClass == null
                            ? (StSimNaoNullClassHelper.cachedClass = StSimNaoNullClassHelper.loadClass("galroNix.StSimNaoNull"))
                            : StSimNaoNullClassHelper.cachedClass).getClassLoader(),
                    "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E")
            .resolveHandle("stsimnaonull4f22type");
    /**
     * Each forString call initialises Enum first, so its table exists before these lookups run.
     * The results are the very instances stored in the table, which is why comparing with ==
     * works.
     */
    Enum S = Enum.forString("S");
    Enum N = Enum.forString("N");
    Enum X = Enum.forString("");
    /**
     * These are compile-time constants copied from Enum, so a switch on enumValue().intValue() can
     * use interface names, for example case INT_N for code 2.
     */
    int INT_S = Enum.INT_S;
    int INT_N = Enum.INT_N;
    int INT_X = Enum.INT_X;

    /**
     * Returns the current value as one of the table's Enum instances. set accepts such an instance
     * in the other direction.
     */
    StringEnumAbstractBase enumValue();

    void set(StringEnumAbstractBase p0);

    public static final class Enum extends StringEnumAbstractBase {
        /**
         * Maps each string to its instance for forString, and each code to its instance for
         * forInt. Codes run from 1 to 3 in declaration order. The INT_ fields below are
         * compile-time constants, so it does not matter that they are declared after the table.
         */
        public static final Table table = new Table(new Enum[] { new Enum("S", 1), new Enum("N", 2), new Enum("", 3) });
        static final int INT_S = 1;
        static final int INT_N = 2;
        static final int INT_X = 3;
        private static final long serialVersionUID = 1L;

        public static Enum forString(String s) {
            return (Enum) table.forString(s);
        }

        public static Enum forInt(int n) {
            return (Enum) table.forInt(n);
        }

        private Enum(String s, int n) {
            super(s, n);
        }

        /**
         * During deserialisation, the copy read from the stream is replaced by the table instance
         * with the same code. For example, code 2 resolves to the shared N object, so only one
         * instance exists per value.
         */
        private Object readResolve() {
            return forInt(this.intValue());
        }
    }

    /**
     * Holds only static methods. Each overload hands this interface's type to the context type
     * loader, and the forms without options pass null so the loader's defaults apply. The private
     * constructor keeps the class from being instantiated.
     */
    public static final class Factory {
        public static StSimNaoNull newValue(Object v) {
            // Converts a plain Java value into this type through the schema type itself rather
            // than through the context loader.
            return (StSimNaoNull) type.newValue(v);
        }

        public static StSimNaoNull newInstance() {
            return (StSimNaoNull) XmlBeans.getContextTypeLoader().newInstance(type, (XmlOptions) null);
        }

        public static StSimNaoNull newInstance(final XmlOptions xmlOptions) {
            return (StSimNaoNull) XmlBeans.getContextTypeLoader().newInstance(type, xmlOptions);
        }

        public static StSimNaoNull parse(final String s) throws XmlException {
            return (StSimNaoNull) XmlBeans.getContextTypeLoader().parse(s, type, (XmlOptions) null);
        }

        public static StSimNaoNull parse(final String s, final XmlOptions xmlOptions) throws XmlException {
            return (StSimNaoNull) XmlBeans.getContextTypeLoader().parse(s, type, xmlOptions);
        }

        public static StSimNaoNull parse(final File file) throws XmlException, IOException {
            return (StSimNaoNull) XmlBeans.getContextTypeLoader().parse(file, type, (XmlOptions) null);
        }

        public static StSimNaoNull parse(final File file, final XmlOptions xmlOptions) throws XmlException, IOException {
            return (StSimNaoNull) XmlBeans.getContextTypeLoader().parse(file, type, xmlOptions);
        }

        public static StSimNaoNull parse(final URL url) throws XmlException, IOException {
            return (StSimNaoNull) XmlBeans.getContextTypeLoader().parse(url, type, (XmlOptions) null);
        }

        public static StSimNaoNull parse(final URL url, final XmlOptions xmlOptions) throws XmlException, IOException {
            return (StSimNaoNull) XmlBeans.getContextTypeLoader().parse(url, type, xmlOptions);
        }

        public static StSimNaoNull parse(final InputStream inputStream) throws XmlException, IOException {
            return (StSimNaoNull) XmlBeans.getContextTypeLoader().parse(inputStream, type, (XmlOptions) null);
        }

        public static StSimNaoNull parse(final InputStream inputStream, final XmlOptions xmlOptions)
                throws XmlException, IOException {
            return (StSimNaoNull) XmlBeans.getContextTypeLoader().parse(inputStream, type, xmlOptions);
        }

        public static StSimNaoNull parse(final Reader reader) throws XmlException, IOException {
            return (StSimNaoNull) XmlBeans.getContextTypeLoader().parse(reader, type, (XmlOptions) null);
        }

        public static StSimNaoNull parse(final Reader reader, final XmlOptions xmlOptions)
                throws XmlException, IOException {
            return (StSimNaoNull) XmlBeans.getContextTypeLoader().parse(reader, type, xmlOptions);
        }

        public static StSimNaoNull parse(final XMLStreamReader xmlStreamReader) throws XmlException {
            return (StSimNaoNull) XmlBeans.getContextTypeLoader().parse(xmlStreamReader, type, (XmlOptions) null);
        }

        public static StSimNaoNull parse(final XMLStreamReader xmlStreamReader, final XmlOptions xmlOptions)
                throws XmlException {
            return (StSimNaoNull) XmlBeans.getContextTypeLoader().parse(xmlStreamReader, type, xmlOptions);
        }

        public static StSimNaoNull parse(final Node node) throws XmlException {
            return (StSimNaoNull) XmlBeans.getContextTypeLoader().parse(node, type, (XmlOptions) null);
        }

        public static StSimNaoNull parse(final Node node, final XmlOptions xmlOptions) throws XmlException {
            return (StSimNaoNull) XmlBeans.getContextTypeLoader().parse(node, type, xmlOptions);
        }

        public static StSimNaoNull parse(final XMLInputStream xmlInputStream) throws XmlException, XMLStreamException {
            return (StSimNaoNull) XmlBeans.getContextTypeLoader().parse(xmlInputStream, type, (XmlOptions) null);
        }

        public static StSimNaoNull parse(final XMLInputStream xmlInputStream, final XmlOptions xmlOptions)
                throws XmlException, XMLStreamException {
            return (StSimNaoNull) XmlBeans.getContextTypeLoader().parse(xmlInputStream, type, xmlOptions);
        }

        /**
         * Wraps the given stream so that events read through it are checked against this type.
         */
        public static XMLInputStream newValidatingXMLInputStream(final XMLInputStream xmlInputStream)
                throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xmlInputStream, type, (XmlOptions) null);
        }

        public static XMLInputStream newValidatingXMLInputStream(final XMLInputStream xmlInputStream,
                final XmlOptions xmlOptions) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xmlInputStream, type, xmlOptions);
        }

        private Factory() {
        }
    }
}

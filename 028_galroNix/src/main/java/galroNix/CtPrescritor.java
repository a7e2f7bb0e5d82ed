/*
 * Exposes a third XmlBeans-bound complex type from the same type system as CtNotaFiscal and
 * CtPaciente. The type field is resolved once, through the Class cached in CtPrescritorHelper, and
 * Factory creates or parses instances bound to it. Four properties follow, each with plain get/set
 * methods using Java values or enum constants, and x-prefixed methods using the schema simple-type
 * objects.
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
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

public interface CtPrescritor extends XmlObject {
    /**
     * Same lookup chain as the other two interfaces, with its own cached Class and handle. A
     * missing class raises NoClassDefFoundError while the interface initializes.
     */
    static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader((CtPrescritorHelper.classCtPrescritor == null ? (CtPrescritorHelper.classCtPrescritor = CtPrescritorHelper.classForName("galroNix.CtPrescritor")) : CtPrescritorHelper.classCtPrescritor).getClassLoader(), "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("ctprescritore1b1type");

    /**
     * Static forwarding methods only, all bound to CtPrescritor.type. Null options mean defaults.
     */
    public static final class Factory {
        private Factory() {
        }

        /**
         * Creates an empty instance with no property values yet.
         */
        public static CtPrescritor newInstance() {
            return (CtPrescritor) XmlBeans.getContextTypeLoader().newInstance(CtPrescritor.type, null);
        }

        public static CtPrescritor newInstance(XmlOptions xmlOptions) {
            return (CtPrescritor) XmlBeans.getContextTypeLoader().newInstance(CtPrescritor.type, xmlOptions);
        }

        /**
         * Parses the XML text held in the String. Malformed or mismatched input raises
         * XmlException.
         */
        public static CtPrescritor parse(String str) throws XmlException {
            return (CtPrescritor) XmlBeans.getContextTypeLoader().parse(str, CtPrescritor.type, null);
        }

        public static CtPrescritor parse(String str, XmlOptions xmlOptions) throws XmlException {
            return (CtPrescritor) XmlBeans.getContextTypeLoader().parse(str, CtPrescritor.type, xmlOptions);
        }

        public static CtPrescritor parse(File file) throws XmlException, IOException {
            return (CtPrescritor) XmlBeans.getContextTypeLoader().parse(file, CtPrescritor.type, null);
        }

        public static CtPrescritor parse(File file, XmlOptions xmlOptions) throws XmlException, IOException {
            return (CtPrescritor) XmlBeans.getContextTypeLoader().parse(file, CtPrescritor.type, xmlOptions);
        }

        public static CtPrescritor parse(URL url) throws XmlException, IOException {
            return (CtPrescritor) XmlBeans.getContextTypeLoader().parse(url, CtPrescritor.type, null);
        }

        public static CtPrescritor parse(URL url, XmlOptions xmlOptions) throws XmlException, IOException {
            return (CtPrescritor) XmlBeans.getContextTypeLoader().parse(url, CtPrescritor.type, xmlOptions);
        }

        public static CtPrescritor parse(InputStream inputStream) throws XmlException, IOException {
            return (CtPrescritor) XmlBeans.getContextTypeLoader().parse(inputStream, CtPrescritor.type, null);
        }

        public static CtPrescritor parse(InputStream inputStream, XmlOptions xmlOptions) throws XmlException, IOException {
            return (CtPrescritor) XmlBeans.getContextTypeLoader().parse(inputStream, CtPrescritor.type, xmlOptions);
        }

        public static CtPrescritor parse(Reader reader) throws XmlException, IOException {
            return (CtPrescritor) XmlBeans.getContextTypeLoader().parse(reader, CtPrescritor.type, null);
        }

        public static CtPrescritor parse(Reader reader, XmlOptions xmlOptions) throws XmlException, IOException {
            return (CtPrescritor) XmlBeans.getContextTypeLoader().parse(reader, CtPrescritor.type, xmlOptions);
        }

        public static CtPrescritor parse(XMLStreamReader xmlStreamReader) throws XmlException {
            return (CtPrescritor) XmlBeans.getContextTypeLoader().parse(xmlStreamReader, CtPrescritor.type, null);
        }

        public static CtPrescritor parse(XMLStreamReader xmlStreamReader, XmlOptions xmlOptions) throws XmlException {
            return (CtPrescritor) XmlBeans.getContextTypeLoader().parse(xmlStreamReader, CtPrescritor.type, xmlOptions);
        }

        /**
         * Takes an already-built DOM node instead of text or a stream.
         */
        public static CtPrescritor parse(Node node) throws XmlException {
            return (CtPrescritor) XmlBeans.getContextTypeLoader().parse(node, CtPrescritor.type, null);
        }

        public static CtPrescritor parse(Node node, XmlOptions xmlOptions) throws XmlException {
            return (CtPrescritor) XmlBeans.getContextTypeLoader().parse(node, CtPrescritor.type, xmlOptions);
        }

        public static CtPrescritor parse(XMLInputStream xmlInputStream) throws XmlException, XMLStreamException {
            return (CtPrescritor) XmlBeans.getContextTypeLoader().parse(xmlInputStream, CtPrescritor.type, null);
        }

        public static CtPrescritor parse(XMLInputStream xmlInputStream, XmlOptions xmlOptions) throws XmlException, XMLStreamException {
            return (CtPrescritor) XmlBeans.getContextTypeLoader().parse(xmlInputStream, CtPrescritor.type, xmlOptions);
        }

        /**
         * Validates events against CtPrescritor.type while the caller reads the returned stream.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xmlInputStream) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xmlInputStream, CtPrescritor.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xmlInputStream, XmlOptions xmlOptions) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xmlInputStream, CtPrescritor.type, xmlOptions);
        }
    }

    /**
     * Shares the StNome simple type with CtPaciente's Nome.
     */
    String getNomePrescritor();

    StNome xgetNomePrescritor();

    void setNomePrescritor(String str);

    void xsetNomePrescritor(StNome stNome);

    /**
     * Held as a String typed StNumeroDocumento, so a value such as "000123" keeps its leading
     * zeros, which an int property like CtPaciente's Idade would drop.
     */
    String getNumeroRegistroProfissional();

    StNumeroDocumento xgetNumeroRegistroProfissional();

    void setNumeroRegistroProfissional(String str);

    void xsetNumeroRegistroProfissional(StNumeroDocumento stNumeroDocumento);

    /**
     * The plain pair accepts only StConselhoProfissional.Enum constants.
     */
    StConselhoProfissional.Enum getConselhoProfissional();

    StConselhoProfissional xgetConselhoProfissional();

    void setConselhoProfissional(StConselhoProfissional.Enum conselho);

    void xsetConselhoProfissional(StConselhoProfissional stConselhoProfissional);

    /**
     * The plain pair uses StUF.Enum constants, and the x-pair uses the StUF object.
     */
    StUF.Enum getUFConselho();

    StUF xgetUFConselho();

    void setUFConselho(StUF.Enum uf);

    void xsetUFConselho(StUF stUF);
}

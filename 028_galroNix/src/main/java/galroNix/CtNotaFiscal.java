/*
 * Binds one complex XML schema type to a Java interface through Apache XmlBeans. The static type
 * field finds a shared type system through this interface's class loader and resolves one handle
 * inside it. The nested Factory then uses that SchemaType to create blank instances or to read XML
 * from strings, files, URLs, streams, readers, DOM nodes or StAX readers. Each property has a
 * plain Java getter and setter, plus an x-prefixed pair that works on the schema simple-type
 * object.
 */
package galroNix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.Calendar;

import javax.xml.stream.XMLStreamReader;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

public interface CtNotaFiscal extends XmlObject {
    /**
     * Evaluated once, when the interface is initialized. The helper's cached Class is filled on
     * first use by Class.forName, which rethrows ClassNotFoundException as NoClassDefFoundError.
     * Its class loader is asked for the named type system, and the handle selects this type within
     * it. CtPaciente and CtPrescritor name the same type system.
     */
    static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader((CtNotaFiscalHelper.classCtNotaFiscal == null ? (CtNotaFiscalHelper.classCtNotaFiscal = CtNotaFiscalHelper.classForName("galroNix.CtNotaFiscal")) : CtNotaFiscalHelper.classCtNotaFiscal).getClassLoader(), "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("ctnotafiscal07b2type");

    /**
     * Only static methods, each forwarding to the context type loader, so the lookup goes through
     * the current thread's context class loader rather than the loader used for type.
     */
    public static final class Factory {
        /**
         * Private, so Factory is never instantiated.
         */
        private Factory() {
        }

        /**
         * Returns an empty instance of type. A null options argument means default XmlOptions.
         */
        public static CtNotaFiscal newInstance() {
            return (CtNotaFiscal) XmlBeans.getContextTypeLoader().newInstance(CtNotaFiscal.type, null);
        }

        public static CtNotaFiscal newInstance(XmlOptions xmlOptions) {
            return (CtNotaFiscal) XmlBeans.getContextTypeLoader().newInstance(CtNotaFiscal.type, xmlOptions);
        }

        /**
         * Every parse overload hands its source and type to the loader and casts the result. Each
         * pair differs only in passing caller options or null. Bad input surfaces as XmlException,
         * and the File, URL, InputStream and Reader forms also throw IOException.
         */
        public static CtNotaFiscal parse(String str) throws XmlException {
            return (CtNotaFiscal) XmlBeans.getContextTypeLoader().parse(str, CtNotaFiscal.type, null);
        }

        public static CtNotaFiscal parse(String str, XmlOptions xmlOptions) throws XmlException {
            return (CtNotaFiscal) XmlBeans.getContextTypeLoader().parse(str, CtNotaFiscal.type, xmlOptions);
        }

        public static CtNotaFiscal parse(File file) throws XmlException, IOException {
            return (CtNotaFiscal) XmlBeans.getContextTypeLoader().parse(file, CtNotaFiscal.type, null);
        }

        public static CtNotaFiscal parse(File file, XmlOptions xmlOptions) throws XmlException, IOException {
            return (CtNotaFiscal) XmlBeans.getContextTypeLoader().parse(file, CtNotaFiscal.type, xmlOptions);
        }

        public static CtNotaFiscal parse(URL url) throws XmlException, IOException {
            return (CtNotaFiscal) XmlBeans.getContextTypeLoader().parse(url, CtNotaFiscal.type, null);
        }

        public static CtNotaFiscal parse(URL url, XmlOptions xmlOptions) throws XmlException, IOException {
            return (CtNotaFiscal) XmlBeans.getContextTypeLoader().parse(url, CtNotaFiscal.type, xmlOptions);
        }

        public static CtNotaFiscal parse(InputStream inputStream) throws XmlException, IOException {
            return (CtNotaFiscal) XmlBeans.getContextTypeLoader().parse(inputStream, CtNotaFiscal.type, null);
        }

        public static CtNotaFiscal parse(InputStream inputStream, XmlOptions xmlOptions) throws XmlException, IOException {
            return (CtNotaFiscal) XmlBeans.getContextTypeLoader().parse(inputStream, CtNotaFiscal.type, xmlOptions);
        }

        public static CtNotaFiscal parse(Reader reader) throws XmlException, IOException {
            return (CtNotaFiscal) XmlBeans.getContextTypeLoader().parse(reader, CtNotaFiscal.type, null);
        }

        public static CtNotaFiscal parse(Reader reader, XmlOptions xmlOptions) throws XmlException, IOException {
            return (CtNotaFiscal) XmlBeans.getContextTypeLoader().parse(reader, CtNotaFiscal.type, xmlOptions);
        }

        public static CtNotaFiscal parse(XMLStreamReader xmlStreamReader) throws XmlException {
            return (CtNotaFiscal) XmlBeans.getContextTypeLoader().parse(xmlStreamReader, CtNotaFiscal.type, null);
        }

        public static CtNotaFiscal parse(XMLStreamReader xmlStreamReader, XmlOptions xmlOptions) throws XmlException {
            return (CtNotaFiscal) XmlBeans.getContextTypeLoader().parse(xmlStreamReader, CtNotaFiscal.type, xmlOptions);
        }

        public static CtNotaFiscal parse(Node node) throws XmlException {
            return (CtNotaFiscal) XmlBeans.getContextTypeLoader().parse(node, CtNotaFiscal.type, null);
        }

        public static CtNotaFiscal parse(Node node, XmlOptions xmlOptions) throws XmlException {
            return (CtNotaFiscal) XmlBeans.getContextTypeLoader().parse(node, CtNotaFiscal.type, xmlOptions);
        }

        /**
         * Reads from the XmlBeans XMLInputStream type, which adds XMLStreamException to the throws
         * clause.
         */
        public static CtNotaFiscal parse(XMLInputStream xmlInputStream) throws XmlException, XMLStreamException {
            return (CtNotaFiscal) XmlBeans.getContextTypeLoader().parse(xmlInputStream, CtNotaFiscal.type, null);
        }

        public static CtNotaFiscal parse(XMLInputStream xmlInputStream, XmlOptions xmlOptions) throws XmlException, XMLStreamException {
            return (CtNotaFiscal) XmlBeans.getContextTypeLoader().parse(xmlInputStream, CtNotaFiscal.type, xmlOptions);
        }

        /**
         * Wraps the stream so that its events are checked against type as they are read, instead
         * of building an object.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xmlInputStream) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xmlInputStream, CtNotaFiscal.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xmlInputStream, XmlOptions xmlOptions) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xmlInputStream, CtNotaFiscal.type, xmlOptions);
        }
    }

    /**
     * The plain pair exchanges an int, while the x-pair exchanges the StNumeroNotaFiscal object
     * that keeps the schema type.
     */
    int getNumeroNotaFiscal();

    StNumeroNotaFiscal xgetNumeroNotaFiscal();

    void setNumeroNotaFiscal(int i);

    void xsetNumeroNotaFiscal(StNumeroNotaFiscal stNumeroNotaFiscal);

    /**
     * The plain pair is limited to the StTipoOperacaoNotaFiscal.Enum constants.
     */
    StTipoOperacaoNotaFiscal.Enum getTipoOperacaoNotaFiscal();

    StTipoOperacaoNotaFiscal xgetTipoOperacaoNotaFiscal();

    void setTipoOperacaoNotaFiscal(StTipoOperacaoNotaFiscal.Enum tipoOperacao);

    void xsetTipoOperacaoNotaFiscal(StTipoOperacaoNotaFiscal stTipoOperacaoNotaFiscal);

    /**
     * The date travels as a java.util.Calendar in the plain pair and as StData in the x-pair.
     */
    Calendar getDataNotaFiscal();

    StData xgetDataNotaFiscal();

    void setDataNotaFiscal(Calendar calendar);

    void xsetDataNotaFiscal(StData stData);

    /**
     * Both CNPJ properties share the StCNPJ simple type but are separate elements, so setting the
     * origin leaves the destination untouched.
     */
    String getCnpjOrigem();

    StCNPJ xgetCnpjOrigem();

    void setCnpjOrigem(String str);

    void xsetCnpjOrigem(StCNPJ stCNPJ);

    String getCnpjDestino();

    StCNPJ xgetCnpjDestino();

    void setCnpjDestino(String str);

    void xsetCnpjDestino(StCNPJ stCNPJ);
}

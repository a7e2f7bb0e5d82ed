/*
 * Exposes a second XmlBeans-bound complex type, drawn from the same type system as CtNotaFiscal
 * and holding five properties. The type field is resolved once, at interface initialization,
 * through the Class cached in CtPacienteHelper. Factory builds or parses instances of that type.
 * Every property then has plain and x-prefixed get/set pairs, and the x-forms carry the schema
 * simple-type objects.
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

public interface CtPaciente extends XmlObject {
    /**
     * Differs from CtNotaFiscal.type only in the cached Class it reads and the handle it resolves.
     * If Class.forName fails, initializing the interface ends in NoClassDefFoundError.
     */
    static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader((CtPacienteHelper.classCtPaciente == null ? (CtPacienteHelper.classCtPaciente = CtPacienteHelper.classForName("galroNix.CtPaciente")) : CtPacienteHelper.classCtPaciente).getClassLoader(), "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("ctpaciented7adtype");

    /**
     * Every method passes CtPaciente.type to the thread's context type loader. The one-argument
     * forms pass null options, meaning defaults.
     */
    public static final class Factory {
        private Factory() {
        }

        /**
         * Gives an empty instance to be filled through the setters below.
         */
        public static CtPaciente newInstance() {
            return (CtPaciente) XmlBeans.getContextTypeLoader().newInstance(CtPaciente.type, null);
        }

        public static CtPaciente newInstance(XmlOptions xmlOptions) {
            return (CtPaciente) XmlBeans.getContextTypeLoader().newInstance(CtPaciente.type, xmlOptions);
        }

        /**
         * The String is XML text, not a path; use the File or URL overloads to read from a
         * location.
         */
        public static CtPaciente parse(String str) throws XmlException {
            return (CtPaciente) XmlBeans.getContextTypeLoader().parse(str, CtPaciente.type, null);
        }

        public static CtPaciente parse(String str, XmlOptions xmlOptions) throws XmlException {
            return (CtPaciente) XmlBeans.getContextTypeLoader().parse(str, CtPaciente.type, xmlOptions);
        }

        public static CtPaciente parse(File file) throws XmlException, IOException {
            return (CtPaciente) XmlBeans.getContextTypeLoader().parse(file, CtPaciente.type, null);
        }

        public static CtPaciente parse(File file, XmlOptions xmlOptions) throws XmlException, IOException {
            return (CtPaciente) XmlBeans.getContextTypeLoader().parse(file, CtPaciente.type, xmlOptions);
        }

        public static CtPaciente parse(URL url) throws XmlException, IOException {
            return (CtPaciente) XmlBeans.getContextTypeLoader().parse(url, CtPaciente.type, null);
        }

        public static CtPaciente parse(URL url, XmlOptions xmlOptions) throws XmlException, IOException {
            return (CtPaciente) XmlBeans.getContextTypeLoader().parse(url, CtPaciente.type, xmlOptions);
        }

        public static CtPaciente parse(InputStream inputStream) throws XmlException, IOException {
            return (CtPaciente) XmlBeans.getContextTypeLoader().parse(inputStream, CtPaciente.type, null);
        }

        public static CtPaciente parse(InputStream inputStream, XmlOptions xmlOptions) throws XmlException, IOException {
            return (CtPaciente) XmlBeans.getContextTypeLoader().parse(inputStream, CtPaciente.type, xmlOptions);
        }

        public static CtPaciente parse(Reader reader) throws XmlException, IOException {
            return (CtPaciente) XmlBeans.getContextTypeLoader().parse(reader, CtPaciente.type, null);
        }

        public static CtPaciente parse(Reader reader, XmlOptions xmlOptions) throws XmlException, IOException {
            return (CtPaciente) XmlBeans.getContextTypeLoader().parse(reader, CtPaciente.type, xmlOptions);
        }

        public static CtPaciente parse(XMLStreamReader xmlStreamReader) throws XmlException {
            return (CtPaciente) XmlBeans.getContextTypeLoader().parse(xmlStreamReader, CtPaciente.type, null);
        }

        public static CtPaciente parse(XMLStreamReader xmlStreamReader, XmlOptions xmlOptions) throws XmlException {
            return (CtPaciente) XmlBeans.getContextTypeLoader().parse(xmlStreamReader, CtPaciente.type, xmlOptions);
        }

        /**
         * Reads an existing DOM node as this type rather than reparsing text.
         */
        public static CtPaciente parse(Node node) throws XmlException {
            return (CtPaciente) XmlBeans.getContextTypeLoader().parse(node, CtPaciente.type, null);
        }

        public static CtPaciente parse(Node node, XmlOptions xmlOptions) throws XmlException {
            return (CtPaciente) XmlBeans.getContextTypeLoader().parse(node, CtPaciente.type, xmlOptions);
        }

        public static CtPaciente parse(XMLInputStream xmlInputStream) throws XmlException, XMLStreamException {
            return (CtPaciente) XmlBeans.getContextTypeLoader().parse(xmlInputStream, CtPaciente.type, null);
        }

        public static CtPaciente parse(XMLInputStream xmlInputStream, XmlOptions xmlOptions) throws XmlException, XMLStreamException {
            return (CtPaciente) XmlBeans.getContextTypeLoader().parse(xmlInputStream, CtPaciente.type, xmlOptions);
        }

        /**
         * Returns a stream that validates against CtPaciente.type as it is consumed; no object is
         * built.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xmlInputStream) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xmlInputStream, CtPaciente.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xmlInputStream, XmlOptions xmlOptions) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xmlInputStream, CtPaciente.type, xmlOptions);
        }
    }

    /**
     * Nome uses StNome, the same simple type that CtPrescritor uses for NomePrescritor.
     */
    String getNome();

    StNome xgetNome();

    void setNome(String str);

    void xsetNome(StNome stNome);

    /**
     * Idade and UnidadeIdade are independent int elements, so setting one does not change the
     * other.
     */
    int getIdade();

    StIdade xgetIdade();

    void setIdade(int i);

    void xsetIdade(StIdade stIdade);

    int getUnidadeIdade();

    StUnidadeIdade xgetUnidadeIdade();

    void setUnidadeIdade(int i);

    void xsetUnidadeIdade(StUnidadeIdade stUnidadeIdade);

    /**
     * Sexo is a plain int in the Java accessors, while xgetSexo returns the StSexo object.
     */
    int getSexo();

    StSexo xgetSexo();

    void setSexo(int i);

    void xsetSexo(StSexo stSexo);

    /**
     * Cid is a String in the plain pair and StCid in the x-pair.
     */
    String getCid();

    StCid xgetCid();

    void setCid(String str);

    void xsetCid(StCid stCid);
}

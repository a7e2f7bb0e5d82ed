/*
 * Binds one XML schema complex type to a Java interface, so callers read and write its child
 * elements as typed values. It has a single notaFiscalTransferenciaMedicamento of CtNotaFiscal, a
 * repeatable medicamentoTransferencia list of CtMedicamento addressed by index i, and a
 * dataTransferenciaMedicamento date. The date is exposed as java.util.Calendar and, through the
 * x-prefixed pair, as the StData XML value. Instances come only from the nested Factory, which
 * either creates an empty value or parses existing XML from one of several sources. Every Factory
 * method hands the static type field to the XMLBeans context type loader, so that field must
 * resolve before any instance can exist.
 */
package galroNix;

import java.io.File;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.w3c.dom.Node;

/**
 * An XML cTSaidaMedicamentoTransferencia(@).
 *
 * This is a complex type.
 */
public interface CtSaidaMedicamentoTransferencia extends XmlObject
{
    /**
     * Resolved once, when the interface is first initialized. The named type system is looked up
     * through this interface's own class loader, and the handle string then picks this complex
     * type out of it. Every Factory call passes this value as the expected type, so the handle
     * must name a type that exists in that system.
     */
    public static final SchemaType type = (SchemaType)
            XmlBeans.typeSystemForClassLoader(CtSaidaMedicamentoTransferencia.class.getClassLoader(),
                "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("ctsaidamedicamentotransferenciad789type");

    /**
     * Gets the "notaFiscalTransferenciaMedicamento" element
     */
    CtNotaFiscal getNotaFiscalTransferenciaMedicamento();

    /**
     * Sets the "notaFiscalTransferenciaMedicamento" element
     */
    void setNotaFiscalTransferenciaMedicamento(CtNotaFiscal notaFiscalTransferenciaMedicamento);

    /**
     * Appends and returns a new empty "notaFiscalTransferenciaMedicamento" element
     */
    CtNotaFiscal addNewNotaFiscalTransferenciaMedicamento();

    /**
     * Gets array of all "medicamentoTransferencia" elements
     */
    CtMedicamento[] getMedicamentoTransferenciaArray();

    /**
     * Gets ith "medicamentoTransferencia" element
     */
    CtMedicamento getMedicamentoTransferenciaArray(int i);

    /**
     * Returns number of "medicamentoTransferencia" element
     */
    int sizeOfMedicamentoTransferenciaArray();

    /**
     * Sets array of all "medicamentoTransferencia" element
     */
    void setMedicamentoTransferenciaArray(CtMedicamento[] medicamentoTransferencia);

    /**
     * Sets ith "medicamentoTransferencia" element
     */
    void setMedicamentoTransferenciaArray(int i, CtMedicamento medicamentoTransferencia);

    /**
     * Inserts and returns a new empty value (as xml) as the ith "medicamentoTransferencia" element
     */
    CtMedicamento insertNewMedicamentoTransferencia(int i);

    /**
     * Appends and returns a new empty value (as xml) as the last "medicamentoTransferencia" element
     */
    CtMedicamento addNewMedicamentoTransferencia();

    /**
     * Removes the ith "medicamentoTransferencia" element
     */
    void removeMedicamentoTransferencia(int i);

    /**
     * Gets the "dataTransferenciaMedicamento" element
     */
    java.util.Calendar getDataTransferenciaMedicamento();

    /**
     * Gets (as xml) the "dataTransferenciaMedicamento" element
     */
    StData xgetDataTransferenciaMedicamento();

    /**
     * Sets the "dataTransferenciaMedicamento" element
     */
    void setDataTransferenciaMedicamento(java.util.Calendar dataTransferenciaMedicamento);

    /**
     * Sets (as xml) the "dataTransferenciaMedicamento" element
     */
    void xsetDataTransferenciaMedicamento(StData dataTransferenciaMedicamento);

    /**
     * A factory class with static methods for creating instances
     * of this type.
     */

    public static final class Factory
    {
        /**
         * Builds an empty instance with no child elements set; null options means the loader's
         * defaults apply. Callers then fill it through the setters or through
         * addNewNotaFiscalTransferenciaMedicamento and addNewMedicamentoTransferencia.
         */
        public static galroNix.CtSaidaMedicamentoTransferencia newInstance() {
          return (galroNix.CtSaidaMedicamentoTransferencia) XmlBeans.getContextTypeLoader().newInstance( galroNix.CtSaidaMedicamentoTransferencia.type, null );
        }

        /**
         * Same as the no-argument form, but the caller's XmlOptions govern how the new instance is
         * built.
         */
        public static galroNix.CtSaidaMedicamentoTransferencia newInstance(XmlOptions options) {
          return (galroNix.CtSaidaMedicamentoTransferencia) XmlBeans.getContextTypeLoader().newInstance( galroNix.CtSaidaMedicamentoTransferencia.type, options );
        }

        /** @param xmlAsString the string value to parse */
        public static galroNix.CtSaidaMedicamentoTransferencia parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Parses a complete XML text held in memory against this type; malformed XML is reported
          // as XmlException.
          return (galroNix.CtSaidaMedicamentoTransferencia) XmlBeans.getContextTypeLoader().parse( xmlAsString, galroNix.CtSaidaMedicamentoTransferencia.type, null );
        }

        /**
         * Same string parse, with caller-supplied XmlOptions in place of the defaults.
         */
        public static galroNix.CtSaidaMedicamentoTransferencia parse(java.lang.String xmlAsString, XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (galroNix.CtSaidaMedicamentoTransferencia) XmlBeans.getContextTypeLoader().parse( xmlAsString, galroNix.CtSaidaMedicamentoTransferencia.type, options );
        }

        /** @param file the file from which to load an xml document */
        public static galroNix.CtSaidaMedicamentoTransferencia parse(File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Reads the file and parses its content. Failure to read is reported as IOException,
          // kept apart from XmlException for content that cannot be parsed.
          return (galroNix.CtSaidaMedicamentoTransferencia) XmlBeans.getContextTypeLoader().parse( file, galroNix.CtSaidaMedicamentoTransferencia.type, null );
        }

        /**
         * File parse with the caller's XmlOptions; both exception kinds can still arise.
         */
        public static galroNix.CtSaidaMedicamentoTransferencia parse(File file, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (galroNix.CtSaidaMedicamentoTransferencia) XmlBeans.getContextTypeLoader().parse( file, galroNix.CtSaidaMedicamentoTransferencia.type, options );
        }

        /** @param u the URL from which to load an xml document */
        public static galroNix.CtSaidaMedicamentoTransferencia parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The loader opens and reads the URL itself, so failure to reach or read the resource is
          // reported as IOException before any XML is parsed.
          return (galroNix.CtSaidaMedicamentoTransferencia) XmlBeans.getContextTypeLoader().parse( u, galroNix.CtSaidaMedicamentoTransferencia.type, null );
        }

        /**
         * URL parse with caller-supplied XmlOptions.
         */
        public static galroNix.CtSaidaMedicamentoTransferencia parse(java.net.URL u, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (galroNix.CtSaidaMedicamentoTransferencia) XmlBeans.getContextTypeLoader().parse( u, galroNix.CtSaidaMedicamentoTransferencia.type, options );
        }

        /** @param is the InputStream from which to load an xml document */
        public static galroNix.CtSaidaMedicamentoTransferencia parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Takes raw bytes, so the parser, not the caller, turns them into characters.
          return (galroNix.CtSaidaMedicamentoTransferencia) XmlBeans.getContextTypeLoader().parse( is, galroNix.CtSaidaMedicamentoTransferencia.type, null );
        }

        /**
         * Byte-stream parse with the caller's XmlOptions.
         */
        public static galroNix.CtSaidaMedicamentoTransferencia parse(java.io.InputStream is, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (galroNix.CtSaidaMedicamentoTransferencia) XmlBeans.getContextTypeLoader().parse( is, galroNix.CtSaidaMedicamentoTransferencia.type, options );
        }

        /** @param r the Reader from which to load an xml document */
        public static galroNix.CtSaidaMedicamentoTransferencia parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Takes characters the Reader has already decoded, so character decoding is up to the
          // Reader the caller supplies.
          return (galroNix.CtSaidaMedicamentoTransferencia) XmlBeans.getContextTypeLoader().parse( r, galroNix.CtSaidaMedicamentoTransferencia.type, null );
        }

        /**
         * Character-stream parse with caller-supplied XmlOptions.
         */
        public static galroNix.CtSaidaMedicamentoTransferencia parse(java.io.Reader r, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (galroNix.CtSaidaMedicamentoTransferencia) XmlBeans.getContextTypeLoader().parse( r, galroNix.CtSaidaMedicamentoTransferencia.type, options );
        }

        /** @param sr the XMLStreamReader from which to load an xml document */
        public static galroNix.CtSaidaMedicamentoTransferencia parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          // Builds the instance from StAX events pulled from the given reader; only XmlException
          // is declared, with no IOException.
          return (galroNix.CtSaidaMedicamentoTransferencia) XmlBeans.getContextTypeLoader().parse( sr, galroNix.CtSaidaMedicamentoTransferencia.type, null );
        }

        /**
         * StAX parse with the caller's XmlOptions.
         */
        public static galroNix.CtSaidaMedicamentoTransferencia parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (galroNix.CtSaidaMedicamentoTransferencia) XmlBeans.getContextTypeLoader().parse( sr, galroNix.CtSaidaMedicamentoTransferencia.type, options );
        }

        /**
         * Builds the instance from an existing DOM node instead of text, so no I/O takes place.
         */
        public static galroNix.CtSaidaMedicamentoTransferencia parse(Node node) throws org.apache.xmlbeans.XmlException {
          return (galroNix.CtSaidaMedicamentoTransferencia) XmlBeans.getContextTypeLoader().parse( node, galroNix.CtSaidaMedicamentoTransferencia.type, null );
        }

        /**
         * DOM parse with caller-supplied XmlOptions.
         */
        public static galroNix.CtSaidaMedicamentoTransferencia parse(Node node, XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (galroNix.CtSaidaMedicamentoTransferencia) XmlBeans.getContextTypeLoader().parse( node, galroNix.CtSaidaMedicamentoTransferencia.type, options );
        }

        /**
         * Reads the XMLBeans XMLInputStream type; failures from that stream are declared as its
         * own XMLStreamException.
         */
        public static galroNix.CtSaidaMedicamentoTransferencia parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (galroNix.CtSaidaMedicamentoTransferencia) XmlBeans.getContextTypeLoader().parse( xis, galroNix.CtSaidaMedicamentoTransferencia.type, null );
        }

        /**
         * XMLInputStream parse with the caller's XmlOptions.
         */
        public static galroNix.CtSaidaMedicamentoTransferencia parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (galroNix.CtSaidaMedicamentoTransferencia) XmlBeans.getContextTypeLoader().parse( xis, galroNix.CtSaidaMedicamentoTransferencia.type, options );
        }

        /**
         * Returns a stream rather than an instance: the given stream is wrapped so its events are
         * checked against this type as they are read.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, galroNix.CtSaidaMedicamentoTransferencia.type, null );
        }

        /**
         * Validating wrapper with caller-supplied XmlOptions.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, galroNix.CtSaidaMedicamentoTransferencia.type, options );
        }

        /**
         * Factory holds only static methods, and the private constructor keeps it from being
         * instantiated.
         */
        private Factory() { } // No instance of this class allowed
    }
}

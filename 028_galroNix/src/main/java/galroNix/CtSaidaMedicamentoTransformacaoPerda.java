/*
 * Binds a second XML schema complex type to a Java interface that has only single-valued elements.
 * motivoPerdaMedicamento is read either as a StTipoMotivoPerda.Enum constant or, through the
 * x-prefixed pair, as the StTipoMotivoPerda XML value. medicamentoPerda holds one
 * CtMedicamentoSaidaTransformacao, and dataPerdaMedicamento is a date as Calendar or StData. The
 * nested Factory is the only source of instances shown here: newInstance gives an empty value to
 * fill through setters or addNewMedicamentoPerda, and the parse overloads read XML from text,
 * files, URLs, streams, readers and DOM nodes. Each Factory call depends on the static type field
 * below.
 */
package galroNix;

import java.io.File;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.w3c.dom.Node;

/**
 * An XML cTSaidaMedicamentoTransformacaoPerda(@).
 *
 * This is a complex type.
 */
public interface CtSaidaMedicamentoTransformacaoPerda extends XmlObject
{
    /**
     * Resolved once, at interface initialization, from the same named type system as the transfer
     * type, using this interface's class loader. The handle selects this complex type within that
     * system, and every Factory method below passes the resulting SchemaType to the loader as the
     * expected type.
     */
    public static final SchemaType type = (SchemaType)
            XmlBeans.typeSystemForClassLoader(CtSaidaMedicamentoTransformacaoPerda.class.getClassLoader(),
                "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("ctsaidamedicamentotransformacaoperda4622type");

    /**
     * Gets the "motivoPerdaMedicamento" element
     */
    galroNix.StTipoMotivoPerda.Enum getMotivoPerdaMedicamento();

    /**
     * Gets (as xml) the "motivoPerdaMedicamento" element
     */
    StTipoMotivoPerda xgetMotivoPerdaMedicamento();

    /**
     * Sets the "motivoPerdaMedicamento" element
     */
    void setMotivoPerdaMedicamento(galroNix.StTipoMotivoPerda.Enum motivoPerdaMedicamento);

    /**
     * Sets (as xml) the "motivoPerdaMedicamento" element
     */
    void xsetMotivoPerdaMedicamento(StTipoMotivoPerda motivoPerdaMedicamento);

    /**
     * Gets the "medicamentoPerda" element
     */
    CtMedicamentoSaidaTransformacao getMedicamentoPerda();

    /**
     * Sets the "medicamentoPerda" element
     */
    void setMedicamentoPerda(CtMedicamentoSaidaTransformacao medicamentoPerda);

    /**
     * Appends and returns a new empty "medicamentoPerda" element
     */
    CtMedicamentoSaidaTransformacao addNewMedicamentoPerda();

    /**
     * Gets the "dataPerdaMedicamento" element
     */
    java.util.Calendar getDataPerdaMedicamento();

    /**
     * Gets (as xml) the "dataPerdaMedicamento" element
     */
    StData xgetDataPerdaMedicamento();

    /**
     * Sets the "dataPerdaMedicamento" element
     */
    void setDataPerdaMedicamento(java.util.Calendar dataPerdaMedicamento);

    /**
     * Sets (as xml) the "dataPerdaMedicamento" element
     */
    void xsetDataPerdaMedicamento(StData dataPerdaMedicamento);

    /**
     * A factory class with static methods for creating instances
     * of this type.
     */

    public static final class Factory
    {
        /**
         * Creates an empty instance with null options, so loader defaults apply. Child elements
         * stay unset until a setter or addNewMedicamentoPerda is called.
         */
        public static galroNix.CtSaidaMedicamentoTransformacaoPerda newInstance() {
          return (galroNix.CtSaidaMedicamentoTransformacaoPerda) XmlBeans.getContextTypeLoader().newInstance( galroNix.CtSaidaMedicamentoTransformacaoPerda.type, null );
        }

        /**
         * Empty-instance creation where the caller's XmlOptions replace the defaults.
         */
        public static galroNix.CtSaidaMedicamentoTransformacaoPerda newInstance(XmlOptions options) {
          return (galroNix.CtSaidaMedicamentoTransformacaoPerda) XmlBeans.getContextTypeLoader().newInstance( galroNix.CtSaidaMedicamentoTransformacaoPerda.type, options );
        }

        /** @param xmlAsString the string value to parse */
        public static galroNix.CtSaidaMedicamentoTransformacaoPerda parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Parses XML text already in memory; text that cannot be parsed raises XmlException.
          return (galroNix.CtSaidaMedicamentoTransformacaoPerda) XmlBeans.getContextTypeLoader().parse( xmlAsString, galroNix.CtSaidaMedicamentoTransformacaoPerda.type, null );
        }

        /**
         * String parse that applies the caller's XmlOptions.
         */
        public static galroNix.CtSaidaMedicamentoTransformacaoPerda parse(java.lang.String xmlAsString, XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (galroNix.CtSaidaMedicamentoTransformacaoPerda) XmlBeans.getContextTypeLoader().parse( xmlAsString, galroNix.CtSaidaMedicamentoTransformacaoPerda.type, options );
        }

        /** @param file the file from which to load an xml document */
        public static galroNix.CtSaidaMedicamentoTransformacaoPerda parse(File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The loader reads the file before parsing, so a read failure gives IOException and bad
          // content gives XmlException.
          return (galroNix.CtSaidaMedicamentoTransformacaoPerda) XmlBeans.getContextTypeLoader().parse( file, galroNix.CtSaidaMedicamentoTransformacaoPerda.type, null );
        }

        /**
         * File parse that applies the caller's XmlOptions.
         */
        public static galroNix.CtSaidaMedicamentoTransformacaoPerda parse(File file, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (galroNix.CtSaidaMedicamentoTransformacaoPerda) XmlBeans.getContextTypeLoader().parse( file, galroNix.CtSaidaMedicamentoTransformacaoPerda.type, options );
        }

        /** @param u the URL from which to load an xml document */
        public static galroNix.CtSaidaMedicamentoTransformacaoPerda parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The loader fetches the URL content itself, so access failures are reported as
          // IOException.
          return (galroNix.CtSaidaMedicamentoTransformacaoPerda) XmlBeans.getContextTypeLoader().parse( u, galroNix.CtSaidaMedicamentoTransformacaoPerda.type, null );
        }

        /**
         * URL parse that applies the caller's XmlOptions.
         */
        public static galroNix.CtSaidaMedicamentoTransformacaoPerda parse(java.net.URL u, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (galroNix.CtSaidaMedicamentoTransformacaoPerda) XmlBeans.getContextTypeLoader().parse( u, galroNix.CtSaidaMedicamentoTransformacaoPerda.type, options );
        }

        /** @param is the InputStream from which to load an xml document */
        public static galroNix.CtSaidaMedicamentoTransformacaoPerda parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Raw bytes are handed to the parser, which decodes them to characters.
          return (galroNix.CtSaidaMedicamentoTransformacaoPerda) XmlBeans.getContextTypeLoader().parse( is, galroNix.CtSaidaMedicamentoTransformacaoPerda.type, null );
        }

        /**
         * Byte-stream parse that applies the caller's XmlOptions.
         */
        public static galroNix.CtSaidaMedicamentoTransformacaoPerda parse(java.io.InputStream is, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (galroNix.CtSaidaMedicamentoTransformacaoPerda) XmlBeans.getContextTypeLoader().parse( is, galroNix.CtSaidaMedicamentoTransformacaoPerda.type, options );
        }

        /** @param r the Reader from which to load an xml document */
        public static galroNix.CtSaidaMedicamentoTransformacaoPerda parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Characters come already decoded by the caller's Reader, so that Reader decides the
          // character decoding.
          return (galroNix.CtSaidaMedicamentoTransformacaoPerda) XmlBeans.getContextTypeLoader().parse( r, galroNix.CtSaidaMedicamentoTransformacaoPerda.type, null );
        }

        /**
         * Character-stream parse that applies the caller's XmlOptions.
         */
        public static galroNix.CtSaidaMedicamentoTransformacaoPerda parse(java.io.Reader r, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (galroNix.CtSaidaMedicamentoTransformacaoPerda) XmlBeans.getContextTypeLoader().parse( r, galroNix.CtSaidaMedicamentoTransformacaoPerda.type, options );
        }

        /** @param sr the XMLStreamReader from which to load an xml document */
        public static galroNix.CtSaidaMedicamentoTransformacaoPerda parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          // Consumes StAX events from the given reader; no IOException is declared for this
          // source.
          return (galroNix.CtSaidaMedicamentoTransformacaoPerda) XmlBeans.getContextTypeLoader().parse( sr, galroNix.CtSaidaMedicamentoTransformacaoPerda.type, null );
        }

        /**
         * StAX parse that applies the caller's XmlOptions.
         */
        public static galroNix.CtSaidaMedicamentoTransformacaoPerda parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (galroNix.CtSaidaMedicamentoTransformacaoPerda) XmlBeans.getContextTypeLoader().parse( sr, galroNix.CtSaidaMedicamentoTransformacaoPerda.type, options );
        }

        public static galroNix.CtSaidaMedicamentoTransformacaoPerda parse(Node node) throws org.apache.xmlbeans.XmlException {
          // Takes an existing DOM node, so the instance is built without any file or stream I/O.
          return (galroNix.CtSaidaMedicamentoTransformacaoPerda) XmlBeans.getContextTypeLoader().parse( node, galroNix.CtSaidaMedicamentoTransformacaoPerda.type, null );
        }

        /**
         * DOM parse that applies the caller's XmlOptions.
         */
        public static galroNix.CtSaidaMedicamentoTransformacaoPerda parse(Node node, XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (galroNix.CtSaidaMedicamentoTransformacaoPerda) XmlBeans.getContextTypeLoader().parse( node, galroNix.CtSaidaMedicamentoTransformacaoPerda.type, options );
        }

        public static galroNix.CtSaidaMedicamentoTransformacaoPerda parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Consumes the XMLBeans XMLInputStream type, whose read failures are declared as
          // XMLStreamException.
          return (galroNix.CtSaidaMedicamentoTransformacaoPerda) XmlBeans.getContextTypeLoader().parse( xis, galroNix.CtSaidaMedicamentoTransformacaoPerda.type, null );
        }

        /**
         * XMLInputStream parse that applies the caller's XmlOptions.
         */
        public static galroNix.CtSaidaMedicamentoTransformacaoPerda parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (galroNix.CtSaidaMedicamentoTransformacaoPerda) XmlBeans.getContextTypeLoader().parse( xis, galroNix.CtSaidaMedicamentoTransformacaoPerda.type, options );
        }

        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Produces no instance; it wraps the given stream so each event is checked against this
          // type while it is read.
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, galroNix.CtSaidaMedicamentoTransformacaoPerda.type, null );
        }

        /**
         * Validating wrapper that applies the caller's XmlOptions.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, galroNix.CtSaidaMedicamentoTransformacaoPerda.type, options );
        }

        /**
         * The private constructor prevents instances, so Factory is used only through its static
         * methods.
         */
        private Factory() { } // No instance of this class allowed
    }
}

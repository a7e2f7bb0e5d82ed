package galroNix;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;

/**
 * An XML ctRetorno.
 *
 * This is a complex type.
 */
public interface CtRetorno extends XmlObject
{
    // Resolved from the compiled schema type system
    public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader((CtRetornoClassHelper.cachedCtRetornoClass == null
            ? (CtRetornoClassHelper.cachedCtRetornoClass = CtRetornoClassHelper.classForName("galroNix.CtRetorno"))
            : CtRetornoClassHelper.cachedCtRetornoClass).getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("ctretornoaccdtype");
    
    /**
     * Gets the "hash" value
     */
    public java.lang.String getHash();
    /**
     * Returns the hash as its schema simple type StNome instead of a plain String, giving access
     * to the underlying XML value.
     */
    public galroNix.StNome xgetHash();
    
    /**
     * Sets the "hash" value
     */
    public void setHash(java.lang.String hash);
    /**
     * Writes the same element as setHash, but from a value already typed as StNome.
     */
    public void xsetHash(galroNix.StNome hash);
    
    /**
     * Gets the "dataInicioRetorno" value
     */
    public java.util.Calendar getDataInicioRetorno();
    /**
     * Returns the start date as an StData XML value instead of a Calendar, so the text form in the
     * document can be read as written.
     */
    public galroNix.StData xgetDataInicioRetorno();
    
    /**
     * Sets the "dataInicioRetorno" value
     */
    public void setDataInicioRetorno(java.util.Calendar dataInicioRetorno);
    /**
     * Writes the same element as setDataInicioRetorno, taking an StData value instead of a
     * Calendar.
     */
    public void xsetDataInicioRetorno(galroNix.StData dataInicioRetorno);
    
    /**
     * Gets the "dataFimRetorno" value
     */
    public java.util.Calendar getDataFimRetorno();
    /**
     * Returns the end date as StData; getDataFimRetorno gives the Calendar form of the same
     * element.
     */
    public galroNix.StData xgetDataFimRetorno();
    
    /**
     * Sets the "dataFimRetorno" value
     */
    public void setDataFimRetorno(java.util.Calendar dataFimRetorno);
    /**
     * Writes the end date from an StData value; setDataFimRetorno is the Calendar counterpart.
     */
    public void xsetDataFimRetorno(galroNix.StData dataFimRetorno);
    
    /**
     * Gets the "dataTransmissao" value
     */
    public java.util.Calendar getDataTransmissao();
    /**
     * Returns the transmission date as StData rather than converting it to a Calendar.
     */
    public galroNix.StData xgetDataTransmissao();
    
    /**
     * Sets the "dataTransmissao" value
     */
    public void setDataTransmissao(java.util.Calendar dataTransmissao);
    /**
     * Writes the transmission date from an StData value; setDataTransmissao is the Calendar
     * counterpart.
     */
    public void xsetDataTransmissao(galroNix.StData dataTransmissao);
    
    /**
     * Gets the "dataValidacao" value
     */
    public java.util.Calendar getDataValidacao();
    /**
     * Returns the validation date as StData rather than converting it to a Calendar.
     */
    public galroNix.StData xgetDataValidacao();
    
    /**
     * Sets the "dataValidacao" value
     */
    public void setDataValidacao(java.util.Calendar dataValidacao);
    /**
     * Writes the validation date from an StData value; setDataValidacao is the Calendar
     * counterpart.
     */
    public void xsetDataValidacao(galroNix.StData dataValidacao);
    
    /**
     * Gets array of all "descricaoValidacao" elements
     */
    public java.lang.String[] getDescricaoValidacaoArray();
    
    /**
     * Gets ith "descricaoValidacao" element
     */
    public java.lang.String getDescricaoValidacaoArray(int i);
    
    /**
     * Gets (as xml) array of all "descricaoValidacao" elements
     */
    public StDescricaoValidacao[] xgetDescricaoValidacaoArray();
    
    /**
     * Gets (as xml) ith "descricaoValidacao" element
     */
    public StDescricaoValidacao xgetDescricaoValidacaoArray(int i);
    
    /**
     * Returns number of "descricaoValidacao" element
     */
    public int sizeOfDescricaoValidacaoArray();
    
    /**
     * Sets array of all "descricaoValidacao" element
     */
    public void setDescricaoValidacaoArray(java.lang.String[] descricaoValidacaoArray);
    
    /**
     * Sets ith "descricaoValidacao" element
     */
    public void setDescricaoValidacaoArray(int i, java.lang.String descricaoValidacao);
    
    /**
     * Sets (as xml) array of all "descricaoValidacao" element
     */
    public void xsetDescricaoValidacaoArray(StDescricaoValidacao[] descricaoValidacaoArray);
    
    /**
     * Sets (as xml) ith "descricaoValidacao" element
     */
    public void xsetDescricaoValidacaoArray(int i, StDescricaoValidacao descricaoValidacao);
    
    /**
     * Inserts the value as the ith "descricaoValidacao" element
     */
    public void insertDescricaoValidacao(int i, java.lang.String descricaoValidacao);
    
    /**
     * Appends the value as the last "descricaoValidacao" element
     */
    public void addDescricaoValidacao(java.lang.String descricaoValidacao);
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "descricaoValidacao" element
     */
    public StDescricaoValidacao insertNewDescricaoValidacao(int i);
    
    /**
     * Appends and returns a new empty value (as xml) as the last "descricaoValidacao" element
     */
    public StDescricaoValidacao addNewDescricaoValidacao();
    
    /**
     * Removes the ith "descricaoValidacao" element
     */
    public void removeDescricaoValidacao(int i);
    
    /**
     * Gets the "validado" element
     */
    public galroNix.StSimNao.Enum getValidado();
    /**
     * Returns the element as an StSimNao XML value rather than as one of its enum constants.
     */
    public galroNix.StSimNao xgetValidado();
    
    /**
     * Sets the "validado" element
     */
    public void setValidado(galroNix.StSimNao.Enum validado);
    /**
     * Writes the same element as setValidado, taking an StSimNao XML value instead of an enum
     * constant.
     */
    public void xsetValidado(galroNix.StSimNao validado);
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Every factory method works on the static type field and goes through the context type
         * loader. A null options argument means the library defaults apply.
         */
        public static galroNix.CtRetorno newInstance() {
          return (galroNix.CtRetorno) XmlBeans.getContextTypeLoader().newInstance( type, null );
        }
        
        /**
         * Same as newInstance(), with the caller's options passed to the loader.
         */
        public static galroNix.CtRetorno newInstance(XmlOptions options) {
          return (galroNix.CtRetorno) XmlBeans.getContextTypeLoader().newInstance( type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static galroNix.CtRetorno parse(java.lang.String xmlAsString) throws XmlException {
          // Malformed XML throws XmlException. Parsing does not check content against the schema,
          // so call validate() on the result when that matters.
          return (galroNix.CtRetorno) XmlBeans.getContextTypeLoader().parse( xmlAsString, type, null );
        }
        
        public static galroNix.CtRetorno parse(java.lang.String xmlAsString, XmlOptions options) throws XmlException {
          return (galroNix.CtRetorno) XmlBeans.getContextTypeLoader().parse( xmlAsString, type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static galroNix.CtRetorno parse(java.io.File file) throws XmlException, java.io.IOException {
          // Also throws IOException when the file cannot be read.
          return (galroNix.CtRetorno) XmlBeans.getContextTypeLoader().parse( file, type, null );
        }
        
        public static galroNix.CtRetorno parse(java.io.File file, XmlOptions options) throws XmlException, java.io.IOException {
          return (galroNix.CtRetorno) XmlBeans.getContextTypeLoader().parse( file, type, options );
        }
        
        /**
         * The document is fetched from the URL, so network or access failures surface as
         * IOException.
         */
        public static galroNix.CtRetorno parse(java.net.URL u) throws XmlException, java.io.IOException {
          return (galroNix.CtRetorno) XmlBeans.getContextTypeLoader().parse( u, type, null );
        }
        
        public static galroNix.CtRetorno parse(java.net.URL u, XmlOptions options) throws XmlException, java.io.IOException {
          return (galroNix.CtRetorno) XmlBeans.getContextTypeLoader().parse( u, type, options );
        }
        
        /**
         * Bytes are decoded by the XML parser, so the encoding comes from the document's XML
         * declaration.
         */
        public static galroNix.CtRetorno parse(java.io.InputStream is) throws XmlException, java.io.IOException {
          return (galroNix.CtRetorno) XmlBeans.getContextTypeLoader().parse( is, type, null );
        }
        
        public static galroNix.CtRetorno parse(java.io.InputStream is, XmlOptions options) throws XmlException, java.io.IOException {
          return (galroNix.CtRetorno) XmlBeans.getContextTypeLoader().parse( is, type, options );
        }
        
        /**
         * Characters arrive already decoded, so any encoding named in the XML declaration does not
         * drive decoding here.
         */
        public static galroNix.CtRetorno parse(java.io.Reader r) throws XmlException, java.io.IOException {
          return (galroNix.CtRetorno) XmlBeans.getContextTypeLoader().parse( r, type, null );
        }
        
        public static galroNix.CtRetorno parse(java.io.Reader r, XmlOptions options) throws XmlException, java.io.IOException {
          return (galroNix.CtRetorno) XmlBeans.getContextTypeLoader().parse( r, type, options );
        }
        
        /**
         * Builds the instance from events pulled from a StAX reader.
         */
        public static galroNix.CtRetorno parse(javax.xml.stream.XMLStreamReader sr) throws XmlException {
          return (galroNix.CtRetorno) XmlBeans.getContextTypeLoader().parse( sr, type, null );
        }
        
        public static galroNix.CtRetorno parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws XmlException {
          return (galroNix.CtRetorno) XmlBeans.getContextTypeLoader().parse( sr, type, options );
        }
        
        /**
         * Reads an existing DOM node as content of type CtRetorno.
         */
        public static galroNix.CtRetorno parse(org.w3c.dom.Node node) throws XmlException {
          return (galroNix.CtRetorno) XmlBeans.getContextTypeLoader().parse( node, type, null );
        }
        
        public static galroNix.CtRetorno parse(org.w3c.dom.Node node, XmlOptions options) throws XmlException {
          return (galroNix.CtRetorno) XmlBeans.getContextTypeLoader().parse( node, type, options );
        }
        
        /**
         * Uses the XMLBeans streaming API; errors from the stream itself surface as
         * XMLStreamException.
         */
        public static galroNix.CtRetorno parse(XMLInputStream xis) throws XmlException, XMLStreamException {
          return (galroNix.CtRetorno) XmlBeans.getContextTypeLoader().parse( xis, type, null );
        }
        
        public static galroNix.CtRetorno parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
          return (galroNix.CtRetorno) XmlBeans.getContextTypeLoader().parse( xis, type, options );
        }
        
        /**
         * Wraps the stream so that events are checked against CtRetorno as the caller reads them.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, null );
        }
        
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, options );
        }
        
        /**
         * Holds only static methods, so construction is blocked.
         */
        private Factory() { } // No instance of this class allowed
    }
}

/*
 * Maps a complex XML type holding a nested CtNotaFiscal, a repeating list of CtInsumoBasico
 * entries and a date onto an XMLBeans interface. The static type field is resolved at interface
 * initialisation: the helper's Class cache is filled by name on first use, that class's loader
 * finds the compiled type system, and a handle in it selects this type. The repeating element is
 * reached by position through get, set, insertNew, addNew and remove together with a size count,
 * while the array forms read or replace the whole list at once. The addNew methods return the
 * newly created child for the caller to fill, and Factory passes this type to the context type
 * loader for every creation, parse and validating stream.
 */
package galroNix;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;

/**
 * An XML ctSaidaInsumoTransferencia.
 *
 * This is a complex type.
 */
public interface CtSaidaInsumoTransferencia extends XmlObject
{
    // Resolved from the compiled schema type system
    public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader((CtSaidaInsumoTransferenciaClassHelper.cachedCtSaidaInsumoTransferenciaClass == null
            ? (CtSaidaInsumoTransferenciaClassHelper.cachedCtSaidaInsumoTransferenciaClass = CtSaidaInsumoTransferenciaClassHelper.classForName("galroNix.CtSaidaInsumoTransferencia"))
            : CtSaidaInsumoTransferenciaClassHelper.cachedCtSaidaInsumoTransferenciaClass).getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("ctsaidainsumotransferencia41b8type");
    
    /**
     * Gets the "notaFiscalTransferenciaInsumo" element
     */
    public galroNix.CtNotaFiscal getNotaFiscalTransferenciaInsumo();
    
    /**
     * Sets the "notaFiscalTransferenciaInsumo" element
     */
    public void setNotaFiscalTransferenciaInsumo(galroNix.CtNotaFiscal notaFiscalTransferenciaInsumo);
    
    /**
     * Appends and returns a new empty "notaFiscalTransferenciaInsumo" element
     */
    public galroNix.CtNotaFiscal addNewNotaFiscalTransferenciaInsumo();
    
    /**
     * Gets array of all "insumoTransferencia" elements
     */
    public galroNix.CtInsumoBasico[] getInsumoTransferenciaArray();
    
    /**
     * Gets ith "insumoTransferencia" element
     */
    public galroNix.CtInsumoBasico getInsumoTransferenciaArray(int i);
    
    /**
     * Returns number of "insumoTransferencia" element
     */
    public int sizeOfInsumoTransferenciaArray();
    
    /**
     * Sets array of all "insumoTransferencia" element
     */
    public void setInsumoTransferenciaArray(galroNix.CtInsumoBasico[] insumoTransferenciaArray);
    
    /**
     * Sets ith "insumoTransferencia" element
     */
    public void setInsumoTransferenciaArray(int i, galroNix.CtInsumoBasico insumoTransferencia);
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "insumoTransferencia" element
     */
    public galroNix.CtInsumoBasico insertNewInsumoTransferencia(int i);
    
    /**
     * Appends and returns a new empty value (as xml) as the last "insumoTransferencia" element
     */
    public galroNix.CtInsumoBasico addNewInsumoTransferencia();
    
    /**
     * Removes the ith "insumoTransferencia" element
     */
    public void removeInsumoTransferencia(int i);
    
    /**
     * Gets the "dataTransferenciaInsumo" element
     */
    public java.util.Calendar getDataTransferenciaInsumo();
    
    /**
     * Gets (as xml) the "dataTransferenciaInsumo" element
     */
    public galroNix.StData xgetDataTransferenciaInsumo();
    
    /**
     * Sets the "dataTransferenciaInsumo" element
     */
    public void setDataTransferenciaInsumo(java.util.Calendar dataTransferenciaInsumo);
    
    /**
     * Sets (as xml) the "dataTransferenciaInsumo" element
     */
    public void xsetDataTransferenciaInsumo(galroNix.StData dataTransferenciaInsumo);
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Starts from an empty document of this type; build it up with
         * addNewNotaFiscalTransferenciaInsumo and addNewInsumoTransferencia, which return children
         * ready to fill.
         */
        public static galroNix.CtSaidaInsumoTransferencia newInstance() {
          return (galroNix.CtSaidaInsumoTransferencia) XmlBeans.getContextTypeLoader().newInstance( type, null );
        }
        
        /**
         * Identical creation path with caller options handed to the loader; passing null matches
         * the no-argument overload.
         */
        public static galroNix.CtSaidaInsumoTransferencia newInstance(XmlOptions options) {
          return (galroNix.CtSaidaInsumoTransferencia) XmlBeans.getContextTypeLoader().newInstance( type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static galroNix.CtSaidaInsumoTransferencia parse(java.lang.String xmlAsString) throws XmlException {
          // String input is parsed in one pass, and any syntax error is reported as XmlException
          // rather than returning an object.
          return (galroNix.CtSaidaInsumoTransferencia) XmlBeans.getContextTypeLoader().parse( xmlAsString, type, null );
        }
        
        public static galroNix.CtSaidaInsumoTransferencia parse(java.lang.String xmlAsString, XmlOptions options) throws XmlException {
          // Per-call options reach the loader as given, so settings carried in them apply only to
          // this parse.
          return (galroNix.CtSaidaInsumoTransferencia) XmlBeans.getContextTypeLoader().parse( xmlAsString, type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static galroNix.CtSaidaInsumoTransferencia parse(java.io.File file) throws XmlException, java.io.IOException {
          // File access errors surface as IOException and content errors as XmlException; both are
          // declared so callers can handle them separately.
          return (galroNix.CtSaidaInsumoTransferencia) XmlBeans.getContextTypeLoader().parse( file, type, null );
        }
        
        public static galroNix.CtSaidaInsumoTransferencia parse(java.io.File file, XmlOptions options) throws XmlException, java.io.IOException {
          return (galroNix.CtSaidaInsumoTransferencia) XmlBeans.getContextTypeLoader().parse( file, type, options );
        }
        
        public static galroNix.CtSaidaInsumoTransferencia parse(java.net.URL u) throws XmlException, java.io.IOException {
          // The resource behind the URL is opened and read by the loader, so connection problems
          // are reported as IOException.
          return (galroNix.CtSaidaInsumoTransferencia) XmlBeans.getContextTypeLoader().parse( u, type, null );
        }
        
        public static galroNix.CtSaidaInsumoTransferencia parse(java.net.URL u, XmlOptions options) throws XmlException, java.io.IOException {
          return (galroNix.CtSaidaInsumoTransferencia) XmlBeans.getContextTypeLoader().parse( u, type, options );
        }
        
        public static galroNix.CtSaidaInsumoTransferencia parse(java.io.InputStream is) throws XmlException, java.io.IOException {
          // Reading raw bytes lets the parser honour the encoding declared in the document.
          return (galroNix.CtSaidaInsumoTransferencia) XmlBeans.getContextTypeLoader().parse( is, type, null );
        }
        
        public static galroNix.CtSaidaInsumoTransferencia parse(java.io.InputStream is, XmlOptions options) throws XmlException, java.io.IOException {
          return (galroNix.CtSaidaInsumoTransferencia) XmlBeans.getContextTypeLoader().parse( is, type, options );
        }
        
        public static galroNix.CtSaidaInsumoTransferencia parse(java.io.Reader r) throws XmlException, java.io.IOException {
          // The Reader supplies already-decoded characters, so an encoding declared in the
          // document is not used to decode them.
          return (galroNix.CtSaidaInsumoTransferencia) XmlBeans.getContextTypeLoader().parse( r, type, null );
        }
        
        public static galroNix.CtSaidaInsumoTransferencia parse(java.io.Reader r, XmlOptions options) throws XmlException, java.io.IOException {
          return (galroNix.CtSaidaInsumoTransferencia) XmlBeans.getContextTypeLoader().parse( r, type, options );
        }
        
        public static galroNix.CtSaidaInsumoTransferencia parse(javax.xml.stream.XMLStreamReader sr) throws XmlException {
          // Events are read from wherever the StAX reader currently stands, so position it on the
          // content for this type before calling.
          return (galroNix.CtSaidaInsumoTransferencia) XmlBeans.getContextTypeLoader().parse( sr, type, null );
        }
        
        public static galroNix.CtSaidaInsumoTransferencia parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws XmlException {
          return (galroNix.CtSaidaInsumoTransferencia) XmlBeans.getContextTypeLoader().parse( sr, type, options );
        }
        
        public static galroNix.CtSaidaInsumoTransferencia parse(org.w3c.dom.Node node) throws XmlException {
          // A DOM node is the source here instead of serialized text, so no I/O exception is
          // declared.
          return (galroNix.CtSaidaInsumoTransferencia) XmlBeans.getContextTypeLoader().parse( node, type, null );
        }
        
        public static galroNix.CtSaidaInsumoTransferencia parse(org.w3c.dom.Node node, XmlOptions options) throws XmlException {
          return (galroNix.CtSaidaInsumoTransferencia) XmlBeans.getContextTypeLoader().parse( node, type, options );
        }
        
        public static galroNix.CtSaidaInsumoTransferencia parse(XMLInputStream xis) throws XmlException, XMLStreamException {
          // Consumes XMLBeans' own XMLInputStream events; failures of that stream are declared
          // separately as XMLStreamException.
          return (galroNix.CtSaidaInsumoTransferencia) XmlBeans.getContextTypeLoader().parse( xis, type, null );
        }
        
        public static galroNix.CtSaidaInsumoTransferencia parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
          return (galroNix.CtSaidaInsumoTransferencia) XmlBeans.getContextTypeLoader().parse( xis, type, options );
        }
        
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException {
          // Wraps the incoming stream so each event is checked against this type while it passes
          // through; no object is built.
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, null );
        }
        
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
          // The supplied options apply to the validating wrapper, not to building an instance.
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, options );
        }
        
        /**
         * Every Factory method depends only on its arguments and the shared type field, so no
         * instance state is ever needed.
         */
        private Factory() { } // No instance of this class allowed
    }
}

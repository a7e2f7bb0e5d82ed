/*
 * Binds one complex XML type to Java through XMLBeans. The static type field is resolved once,
 * when the interface is initialised: the helper's cached Class is filled by name if still null,
 * its class loader locates the compiled type system, and a handle within that system selects this
 * type. The accessors read and write four child elements, each in a plain form (enum, Calendar,
 * String or a nested bean) and, for the simple ones, an xget/xset form working on the schema-typed
 * XML value. Factory creates or parses instances by handing this same type to the context type
 * loader, and overloads without XmlOptions pass null so the loader's defaults apply.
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
 * An XML ctSaidaInsumoPerda.
 *
 * This is a complex type.
 */
public interface CtSaidaInsumoPerda extends XmlObject
{
    // Resolved from the compiled schema type system
    public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader((CtSaidaInsumoPerdaClassHelper.cachedCtSaidaInsumoPerdaClass == null
            ? (CtSaidaInsumoPerdaClassHelper.cachedCtSaidaInsumoPerdaClass = CtSaidaInsumoPerdaClassHelper.classForName("galroNix.CtSaidaInsumoPerda"))
            : CtSaidaInsumoPerdaClassHelper.cachedCtSaidaInsumoPerdaClass).getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("ctsaidainsumoperdadd25type");
    
    /**
     * Gets the "motivoPerdaInsumo" element
     */
    public galroNix.StTipoMotivoPerda.Enum getMotivoPerdaInsumo();
    
    /**
     * Gets (as xml) the "motivoPerdaInsumo" element
     */
    public galroNix.StTipoMotivoPerda xgetMotivoPerdaInsumo();
    
    /**
     * Sets the "motivoPerdaInsumo" element
     */
    public void setMotivoPerdaInsumo(galroNix.StTipoMotivoPerda.Enum motivoPerdaInsumo);
    
    /**
     * Sets (as xml) the "motivoPerdaInsumo" element
     */
    public void xsetMotivoPerdaInsumo(galroNix.StTipoMotivoPerda motivoPerdaInsumo);
    
    /**
     * Gets the "substanciaInsumoPerda" element
     */
    public galroNix.CtInsumoPerda getSubstanciaInsumoPerda();
    
    /**
     * Sets the "substanciaInsumoPerda" element
     */
    public void setSubstanciaInsumoPerda(galroNix.CtInsumoPerda substanciaInsumoPerda);
    
    /**
     * Appends and returns a new empty "substanciaInsumoPerda" element
     */
    public galroNix.CtInsumoPerda addNewSubstanciaInsumoPerda();
    
    /**
     * Gets the "dataPerdaInsumo" element
     */
    public java.util.Calendar getDataPerdaInsumo();
    
    /**
     * Gets (as xml) the "dataPerdaInsumo" element
     */
    public galroNix.StData xgetDataPerdaInsumo();
    
    /**
     * Sets the "dataPerdaInsumo" element
     */
    public void setDataPerdaInsumo(java.util.Calendar dataPerdaInsumo);
    
    /**
     * Sets (as xml) the "dataPerdaInsumo" element
     */
    public void xsetDataPerdaInsumo(galroNix.StData dataPerdaInsumo);
    
    /**
     * Gets the "insumoCNPJFornecedor" element
     */
    public java.lang.String getInsumoCNPJFornecedor();
    
    /**
     * Gets (as xml) the "insumoCNPJFornecedor" element
     */
    public galroNix.StCNPJ xgetInsumoCNPJFornecedor();
    
    /**
     * Sets the "insumoCNPJFornecedor" element
     */
    public void setInsumoCNPJFornecedor(java.lang.String insumoCNPJFornecedor);
    
    /**
     * Sets (as xml) the "insumoCNPJFornecedor" element
     */
    public void xsetInsumoCNPJFornecedor(galroNix.StCNPJ insumoCNPJFornecedor);
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Creates an empty instance of this type instead of parsing input; children are then
         * filled through the setters and addNewSubstanciaInsumoPerda.
         */
        public static galroNix.CtSaidaInsumoPerda newInstance() {
          return (galroNix.CtSaidaInsumoPerda) XmlBeans.getContextTypeLoader().newInstance( type, null );
        }
        
        /**
         * Same creation path as the no-argument form, but the given options reach the loader; a
         * null argument behaves like that overload.
         */
        public static galroNix.CtSaidaInsumoPerda newInstance(XmlOptions options) {
          return (galroNix.CtSaidaInsumoPerda) XmlBeans.getContextTypeLoader().newInstance( type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static galroNix.CtSaidaInsumoPerda parse(java.lang.String xmlAsString) throws XmlException {
          // Parses a complete XML text held in memory; malformed text is reported as XmlException
          // and no object is returned.
          return (galroNix.CtSaidaInsumoPerda) XmlBeans.getContextTypeLoader().parse( xmlAsString, type, null );
        }
        
        /**
         * Options go to the loader unchanged, so any parse settings they carry apply to this call
         * only.
         */
        public static galroNix.CtSaidaInsumoPerda parse(java.lang.String xmlAsString, XmlOptions options) throws XmlException {
          return (galroNix.CtSaidaInsumoPerda) XmlBeans.getContextTypeLoader().parse( xmlAsString, type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static galroNix.CtSaidaInsumoPerda parse(java.io.File file) throws XmlException, java.io.IOException {
          // IOException comes from opening or reading the file and XmlException from its content,
          // so callers can tell the two failures apart.
          return (galroNix.CtSaidaInsumoPerda) XmlBeans.getContextTypeLoader().parse( file, type, null );
        }
        
        public static galroNix.CtSaidaInsumoPerda parse(java.io.File file, XmlOptions options) throws XmlException, java.io.IOException {
          return (galroNix.CtSaidaInsumoPerda) XmlBeans.getContextTypeLoader().parse( file, type, options );
        }
        
        /**
         * The loader opens and reads the URL's resource itself, so connection or access failures
         * appear as IOException.
         */
        public static galroNix.CtSaidaInsumoPerda parse(java.net.URL u) throws XmlException, java.io.IOException {
          return (galroNix.CtSaidaInsumoPerda) XmlBeans.getContextTypeLoader().parse( u, type, null );
        }
        
        public static galroNix.CtSaidaInsumoPerda parse(java.net.URL u, XmlOptions options) throws XmlException, java.io.IOException {
          return (galroNix.CtSaidaInsumoPerda) XmlBeans.getContextTypeLoader().parse( u, type, options );
        }
        
        /**
         * Byte input lets the parser take the character encoding from the document's XML
         * declaration.
         */
        public static galroNix.CtSaidaInsumoPerda parse(java.io.InputStream is) throws XmlException, java.io.IOException {
          return (galroNix.CtSaidaInsumoPerda) XmlBeans.getContextTypeLoader().parse( is, type, null );
        }
        
        public static galroNix.CtSaidaInsumoPerda parse(java.io.InputStream is, XmlOptions options) throws XmlException, java.io.IOException {
          return (galroNix.CtSaidaInsumoPerda) XmlBeans.getContextTypeLoader().parse( is, type, options );
        }
        
        /**
         * Characters from a Reader are already decoded, so an encoding named in the XML
         * declaration does not change how they are read.
         */
        public static galroNix.CtSaidaInsumoPerda parse(java.io.Reader r) throws XmlException, java.io.IOException {
          return (galroNix.CtSaidaInsumoPerda) XmlBeans.getContextTypeLoader().parse( r, type, null );
        }
        
        public static galroNix.CtSaidaInsumoPerda parse(java.io.Reader r, XmlOptions options) throws XmlException, java.io.IOException {
          return (galroNix.CtSaidaInsumoPerda) XmlBeans.getContextTypeLoader().parse( r, type, options );
        }
        
        /**
         * Builds the instance from StAX events read from the reader's current position, so the
         * caller positions the reader first.
         */
        public static galroNix.CtSaidaInsumoPerda parse(javax.xml.stream.XMLStreamReader sr) throws XmlException {
          return (galroNix.CtSaidaInsumoPerda) XmlBeans.getContextTypeLoader().parse( sr, type, null );
        }
        
        public static galroNix.CtSaidaInsumoPerda parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws XmlException {
          return (galroNix.CtSaidaInsumoPerda) XmlBeans.getContextTypeLoader().parse( sr, type, options );
        }
        
        /**
         * Takes the content from an existing DOM node rather than serialized text, which is why no
         * IOException is declared.
         */
        public static galroNix.CtSaidaInsumoPerda parse(org.w3c.dom.Node node) throws XmlException {
          return (galroNix.CtSaidaInsumoPerda) XmlBeans.getContextTypeLoader().parse( node, type, null );
        }
        
        public static galroNix.CtSaidaInsumoPerda parse(org.w3c.dom.Node node, XmlOptions options) throws XmlException {
          return (galroNix.CtSaidaInsumoPerda) XmlBeans.getContextTypeLoader().parse( node, type, options );
        }
        
        /**
         * Reads XMLBeans' own XMLInputStream events; errors from that stream are declared
         * separately as XMLStreamException.
         */
        public static galroNix.CtSaidaInsumoPerda parse(XMLInputStream xis) throws XmlException, XMLStreamException {
          return (galroNix.CtSaidaInsumoPerda) XmlBeans.getContextTypeLoader().parse( xis, type, null );
        }
        
        public static galroNix.CtSaidaInsumoPerda parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
          return (galroNix.CtSaidaInsumoPerda) XmlBeans.getContextTypeLoader().parse( xis, type, options );
        }
        
        /**
         * Returns a wrapper that checks events against this type as they pass through, instead of
         * building an object.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, null );
        }
        
        /**
         * The options here govern the validating wrapper rather than any parse.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, options );
        }
        
        /**
         * Factory keeps no state: every method reads only its arguments and the shared type field.
         */
        private Factory() { } // No instance of this class allowed
    }
}

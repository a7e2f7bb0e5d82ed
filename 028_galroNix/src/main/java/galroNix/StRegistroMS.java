/*
 * Binds a string-valued XML schema simple type to a Java interface, so callers can create and read
 * values of it through XMLBeans. The static type field finds the compiled schema type once, and
 * every Factory method passes that same SchemaType to XMLBeans, so results come back as
 * StRegistroMS. Values are created through newValue or newInstance, or read through the parse
 * overloads, which cover each kind of source with and without XmlOptions.
 * newValidatingXMLInputStream wraps a stream instead of building a value.
 */
package galroNix;

import java.io.File;
import java.net.URL;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.w3c.dom.Node;

/**
 * An XML StRegistroMS(@).
 *
 * This is a simpleType.
 */
public interface StRegistroMS extends XmlString {
    /**
     * Set when the interface is first initialized. The schema type system is looked up by name
     * through this interface's own class loader, and the type is then picked out by its handle.
     * Every Factory method reads this field, so all of them depend on this lookup.
     */
    final static SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(StRegistroMS.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("stregistroms3595type");
    
    /**
     * Factory class to instantiate and parse instances.
     */
    public static final class Factory {
        private Factory() { } // No instance.
        /**
         * Builds a value from any Java object by asking the schema type itself, not a type loader,
         * to convert it. The result is then cast to this interface.
         */
        public static StRegistroMS newValue(java.lang.Object obj) {
          return (StRegistroMS) type.newValue( obj );
        }
        
        /**
         * Creates an empty instance through the type loader of the current thread's context class
         * loader; passing null options means the defaults are used.
         */
        public static StRegistroMS newInstance() {
          return (StRegistroMS) XmlBeans.getContextTypeLoader().newInstance( type, null );
        }
        
        /**
         * Works like the no-argument newInstance, but hands the caller's options to the type
         * loader.
         */
        public static StRegistroMS newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (StRegistroMS) XmlBeans.getContextTypeLoader().newInstance( type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static StRegistroMS parse(String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Parses the string as XML text and gives this schema type to the loader as the expected
          // type; parse failures surface as XmlException.
          return (StRegistroMS) XmlBeans.getContextTypeLoader().parse( xmlAsString, type, null );
        }
        
        /**
         * Each parse overload comes as a pair: the short form passes null options, and this form
         * forwards the caller's options unchanged.
         */
        public static StRegistroMS parse(String xmlAsString, XmlOptions options) throws org.apache.xmlbeans.XmlException { 
          return (StRegistroMS) XmlBeans.getContextTypeLoader().parse(xmlAsString, type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static StRegistroMS parse(File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // File and URL sources can also fail while being read, which is why these overloads
          // declare IOException as well as XmlException.
          return (StRegistroMS) XmlBeans.getContextTypeLoader().parse( file, type, null );
        }
        
        public static StRegistroMS parse(File file, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException { 
          return (StRegistroMS) XmlBeans.getContextTypeLoader().parse( file, type, options );
        }
        
        /** @param u the URL from which to load an xml document */
        public static StRegistroMS parse(URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (StRegistroMS) XmlBeans.getContextTypeLoader().parse( u, type, null );
        }
        
        
        public static StRegistroMS parse(URL u, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException { 
          return (StRegistroMS) XmlBeans.getContextTypeLoader().parse( u, type, options );
        }
        
        /** @param is the InputStream from which to load an xml document */
        public static StRegistroMS parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The InputStream and Reader overloads differ only in whether the loader receives bytes
          // or characters; both target the same schema type.
          return (StRegistroMS) XmlBeans.getContextTypeLoader().parse( is, type, null );
        }
        
        public static StRegistroMS parse(java.io.InputStream is, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException { 
          return (StRegistroMS) XmlBeans.getContextTypeLoader().parse( is, type, options );
        }
        
        /** @param r the Reader from which to load an xml document */
        public static StRegistroMS parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (StRegistroMS) XmlBeans.getContextTypeLoader().parse( r, type, null );
        }
        
        public static StRegistroMS parse(java.io.Reader r, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (StRegistroMS) XmlBeans.getContextTypeLoader().parse( r, type, options );
        }
        
        /** @param sr the XMLStreamReader from which to load an xml document */
        public static StRegistroMS parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          // An XMLStreamReader source declares only XmlException, since no separate I/O step
          // appears in this signature.
          return (StRegistroMS) XmlBeans.getContextTypeLoader().parse( sr, type, null );
        }
        
        public static StRegistroMS parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws org.apache.xmlbeans.XmlException { 
          return (StRegistroMS) XmlBeans.getContextTypeLoader().parse( sr, type, options );
        }
        
        /** @param node the Node from which to load an xml document */
        public static StRegistroMS parse(Node node) throws org.apache.xmlbeans.XmlException {
          // Loads from an existing DOM node instead of raw text, still typed by the same schema
          // type.
          return (StRegistroMS) XmlBeans.getContextTypeLoader().parse( node, type, null );
        }
        
        public static StRegistroMS parse(Node node, XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (StRegistroMS) XmlBeans.getContextTypeLoader().parse( node, type, options );
        }
        
        public static StRegistroMS parse(XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // XMLInputStream is the XMLBeans stream interface, so these overloads also declare that
          // library's XMLStreamException.
          return (StRegistroMS) XmlBeans.getContextTypeLoader().parse( xis, type, null );
        }
        
        public static StRegistroMS parse(XMLInputStream xis, XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (StRegistroMS) XmlBeans.getContextTypeLoader().parse( xis, type, options );
        }
        
        /**
         * Unlike the parse methods, this returns a new XMLInputStream that wraps the given one and
         * validates against this schema type, not a parsed value.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, null );
        }
        
        /**
         * Variant of the wrapper above that takes options.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, options );
        }
    }
}

/*
 * Binds an XML schema type that restricts the int type to a Java interface, so values of it can be
 * built or read through XMLBeans. A single static SchemaType is resolved when the interface is
 * first initialized. Every Factory method passes that type to either the schema type itself or the
 * context type loader, then casts the result to StSexo. The parse overloads come in pairs, with
 * and without XmlOptions, for strings, files, URLs, byte and character streams, StAX readers, DOM
 * nodes and XMLBeans input streams.
 */
package galroNix;

import java.io.File;
import java.net.URL;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlInt;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.w3c.dom.Node;

/**
 * An XML StSexo(@).
 *
 * This is an atomic type that is a restriction of XmlInt.
 */
public interface StSexo extends XmlInt {
    /**
     * Uses the same type-system name as StRegistroMS, so both types are resolved from one compiled
     * schema system. Only the handle passed to resolveHandle differs, and it must match this
     * type's entry in that system.
     */
    final static SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(StSexo.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("stsexo3c65type");
    
    /**
     * Factory class to instantiate and parse instances.
     */
    public static final class Factory {
        private Factory() { } // No instance.
        /**
         * The SchemaType resolved above does the conversion here, without any type loader. The
         * cast to StSexo depends on that field holding this interface's type.
         */
        public static StSexo newValue(java.lang.Object obj) {
          return (StSexo) type.newValue( obj );
        }
        
        /**
         * Creates an empty instance through the current thread's context type loader, with default
         * options because null is passed.
         */
        public static StSexo newInstance() {
          return (StSexo) XmlBeans.getContextTypeLoader().newInstance( type, null );
        }
        
        /**
         * Works like the no-argument newInstance, but the caller's options reach the loader.
         */
        public static StSexo newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (StSexo) XmlBeans.getContextTypeLoader().newInstance( type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static StSexo parse(String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Parses XML text with this type as the expected type. Nothing in this method checks the
          // int restriction; that rule lives in the schema type.
          return (StSexo) XmlBeans.getContextTypeLoader().parse( xmlAsString, type, null );
        }
        
        /**
         * Each source has two overloads, one passing null options and this one forwarding the
         * caller's options unchanged.
         */
        public static StSexo parse(String xmlAsString, XmlOptions options) throws org.apache.xmlbeans.XmlException { 
          return (StSexo) XmlBeans.getContextTypeLoader().parse(xmlAsString, type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static StSexo parse(File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Reading from a file or URL can fail on I/O, so these overloads declare IOException
          // next to XmlException.
          return (StSexo) XmlBeans.getContextTypeLoader().parse( file, type, null );
        }
        
        public static StSexo parse(File file, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException { 
          return (StSexo) XmlBeans.getContextTypeLoader().parse( file, type, options );
        }
        
        /** @param u the URL from which to load an xml document */
        public static StSexo parse(URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (StSexo) XmlBeans.getContextTypeLoader().parse( u, type, null );
        }
        
        
        public static StSexo parse(URL u, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException { 
          return (StSexo) XmlBeans.getContextTypeLoader().parse( u, type, options );
        }
        
        /** @param is the InputStream from which to load an xml document */
        public static StSexo parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // A byte stream source; the Reader overloads below take characters instead and otherwise
          // behave the same.
          return (StSexo) XmlBeans.getContextTypeLoader().parse( is, type, null );
        }
        
        public static StSexo parse(java.io.InputStream is, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException { 
          return (StSexo) XmlBeans.getContextTypeLoader().parse( is, type, options );
        }
        
        /** @param r the Reader from which to load an xml document */
        public static StSexo parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (StSexo) XmlBeans.getContextTypeLoader().parse( r, type, null );
        }
        
        public static StSexo parse(java.io.Reader r, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (StSexo) XmlBeans.getContextTypeLoader().parse( r, type, options );
        }
        
        /** @param sr the XMLStreamReader from which to load an xml document */
        public static StSexo parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          // A StAX XMLStreamReader source, which declares only XmlException.
          return (StSexo) XmlBeans.getContextTypeLoader().parse( sr, type, null );
        }
        
        public static StSexo parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws org.apache.xmlbeans.XmlException { 
          return (StSexo) XmlBeans.getContextTypeLoader().parse( sr, type, options );
        }
        
        /** @param node the Node from which to load an xml document */
        public static StSexo parse(Node node) throws org.apache.xmlbeans.XmlException {
          // Reads from a DOM node that is already loaded, instead of from text.
          return (StSexo) XmlBeans.getContextTypeLoader().parse( node, type, null );
        }
        
        public static StSexo parse(Node node, XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (StSexo) XmlBeans.getContextTypeLoader().parse( node, type, options );
        }
        
        /**
         * These overloads take the XMLBeans XMLInputStream and also declare its
         * XMLStreamException.
         */
        public static StSexo parse(XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (StSexo) XmlBeans.getContextTypeLoader().parse( xis, type, null );
        }
        
        public static StSexo parse(XMLInputStream xis, XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (StSexo) XmlBeans.getContextTypeLoader().parse( xis, type, options );
        }
        
        /**
         * Returns a wrapping stream that validates the given one against this type, not a parsed
         * StSexo value.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, null );
        }
        
        /**
         * Does the same wrapping as above, but forwards the caller's options.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, options );
        }
    }
}

package galroNix;

import java.io.File;
import java.net.URL;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.StringEnumAbstractBase;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.XmlString;
import org.w3c.dom.Node;

/**
 * An XML StSimNao(@).
 *
 * This is an atomic type that is a restriction of XmlString.
 */
public interface StSimNao extends XmlString {
    /**
     * Resolved once through this interface's class loader. The handle must match the compiled
     * schema resources used by every factory method.
     */
    final static SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(StSimNao.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("stsimnao4669type");
    
    /**
     * Returns the current value as one of the enumeration objects below. Compare it with S or N
     * using ==.
     */
    StringEnumAbstractBase enumValue();
    /**
     * Sets the value from an enumeration object, normally S or N.
     */
    void set(StringEnumAbstractBase e);
    
    /**
     * Taken from Enum.table by string, so these are the same objects that forString and forInt
     * return. That is why == works against them.
     */
    static final Enum S = Enum.forString("S");
    static final Enum N = Enum.forString("N");

    /**
     * Mirrors Enum's int codes, so a switch on enumValue().intValue() can name INT_S and INT_N
     * from this interface.
     */
    static final int INT_S = Enum.INT_S;
    static final int INT_N = Enum.INT_N;
    
    /**
     * Enumeration value class for galroNix.StSimNao.
     * These enum values can be used as follows:
     * <pre>
     * enum.toString(); // returns the string value of the enum
     * enum.intValue(); // returns an int value, useful for switches
     * // e.g., case Enum.INT_S
     * Enum.forString(s); // returns the enum value for a string
     * Enum.forInt(i); // returns the enum value for an int
     * </pre>
     * Enumeration objects are immutable singleton objects that
     * can be compared using == object equality. They have no
     * public constructor. See the constants defined within this
     * class for all the valid values.
     */
    static final class Enum extends StringEnumAbstractBase {
        /**
         * Returns the enum value for a string, or null if none.
         */
        public static Enum forString(java.lang.String s) {
            // Only "S" and "N" map to a value. Any other string yields null, so callers must check
            // the result before use.
            return (Enum)table.forString(s);
        }
        
        /**
         * Returns the enum value corresponding to an int, or null if none.
         */
        public static Enum forInt(int i) {
            // Only 1 and 2 map to a value. Zero or any other int yields null.
            return (Enum)table.forInt(i);
        }
        
        /**
         * Private, so the two table entries stay the only instances.
         */
        private Enum(java.lang.String s, int i) {
            super(s, i);
        }
        
        /**
         * These are compile-time constants, so Java inlines them into callers. Changing a value
         * means recompiling every switch that uses INT_S or INT_N.
         */
        static final int INT_S = 1;
        static final int INT_N = 2;
        
        /**
         * Holds the only two instances. forString and forInt both read from here, so each string
         * and int must match the constants above.
         */
        public static final org.apache.xmlbeans.StringEnumAbstractBase.Table table =
            new org.apache.xmlbeans.StringEnumAbstractBase.Table
        (
        new Enum[]
          {
            new Enum("S", INT_S),
            new Enum("N", INT_N),
          }
        );
        /**
         * Fixed, so serialized values stay readable as long as the class shape does not change.
         */
        private static final long serialVersionUID = 1L;
        /**
         * On deserialization, swaps the new copy for the table instance with the same int code.
         * This keeps S and N as the only instances, so == comparison still holds.
         */
        private java.lang.Object readResolve() {
            return forInt(intValue());
        } 
    }
    
    /**
     * Factory class to instantiate and parse instances.
     */
    public static final class Factory {
        private Factory() { } // No instance.
        public static StSimNao newValue(java.lang.Object obj) {
          // Converts a Java object into this restricted string type.
          return (StSimNao) type.newValue( obj );
        }
        
        public static StSimNao newInstance() {
          // Uses the context type loader. Null options means defaults.
          return (StSimNao) XmlBeans.getContextTypeLoader().newInstance( type, null );
        }
        
        public static StSimNao newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (StSimNao) XmlBeans.getContextTypeLoader().newInstance( type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static StSimNao parse(String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Parses the text as StSimNao. Malformed XML raises XmlException.
          return (StSimNao) XmlBeans.getContextTypeLoader().parse( xmlAsString, type, null );
        }
        
        public static StSimNao parse(String xmlAsString, XmlOptions options) throws org.apache.xmlbeans.XmlException { 
          return (StSimNao) XmlBeans.getContextTypeLoader().parse(xmlAsString, type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static StSimNao parse(File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (StSimNao) XmlBeans.getContextTypeLoader().parse( file, type, null );
        }
        
        public static StSimNao parse(File file, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException { 
          return (StSimNao) XmlBeans.getContextTypeLoader().parse( file, type, options );
        }
        
        /** @param u the URL from which to load an xml document */
        public static StSimNao parse(URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (StSimNao) XmlBeans.getContextTypeLoader().parse( u, type, null );
        }
        
        
        public static StSimNao parse(URL u, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException { 
          return (StSimNao) XmlBeans.getContextTypeLoader().parse( u, type, options );
        }
        
        /** @param is the InputStream from which to load an xml document */
        public static StSimNao parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (StSimNao) XmlBeans.getContextTypeLoader().parse( is, type, null );
        }
        
        public static StSimNao parse(java.io.InputStream is, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException { 
          return (StSimNao) XmlBeans.getContextTypeLoader().parse( is, type, options );
        }
        
        /** @param r the Reader from which to load an xml document */
        public static StSimNao parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (StSimNao) XmlBeans.getContextTypeLoader().parse( r, type, null );
        }
        
        public static StSimNao parse(java.io.Reader r, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (StSimNao) XmlBeans.getContextTypeLoader().parse( r, type, options );
        }
        
        /** @param sr the XMLStreamReader from which to load an xml document */
        public static StSimNao parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          return (StSimNao) XmlBeans.getContextTypeLoader().parse( sr, type, null );
        }
        
        public static StSimNao parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws org.apache.xmlbeans.XmlException { 
          return (StSimNao) XmlBeans.getContextTypeLoader().parse( sr, type, options );
        }
        
        /** @param node the Node from which to load an xml document */
        public static StSimNao parse(Node node) throws org.apache.xmlbeans.XmlException {
          return (StSimNao) XmlBeans.getContextTypeLoader().parse( node, type, null );
        }
        
        public static StSimNao parse(Node node, XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (StSimNao) XmlBeans.getContextTypeLoader().parse( node, type, options );
        }
        
        public static StSimNao parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (StSimNao) XmlBeans.getContextTypeLoader().parse( xis, type, null );
        }
        
        public static StSimNao parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (StSimNao) XmlBeans.getContextTypeLoader().parse( xis, type, options );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Wraps the stream to check events against this type as they are read.
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, null );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, options );
        }
    }
}

package galroNix;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlString;

/**
 * An XML stLote(@urn:sngpc-schema).
 *
 * This is an atomic type that is a restriction of XmlString.
 */
public interface StLote extends XmlString {
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(StLote.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("stlote895atype");

    /**
     * A factory class with static methods for creating instances of this type.
     */
    final class Factory {
        public static StLote newValue(Object obj) {
            return (StLote) type.newValue(obj);
        }

        public static StLote newInstance() {
            return (StLote) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        private Factory() { } // No instance of this class allowed
    }
}

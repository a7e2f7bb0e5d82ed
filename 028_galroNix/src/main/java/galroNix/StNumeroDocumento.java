package galroNix;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlString;

/**
 * An XML stNumeroDocumento(@urn:sngpc-schema).
 *
 * This is an atomic type that is a restriction of XmlString.
 */
public interface StNumeroDocumento extends XmlString {
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(StNumeroDocumento.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("stnumerodocumento3e2atype");

    /**
     * A factory class with static methods for creating instances of this type.
     */
    final class Factory {
        public static StNumeroDocumento newValue(Object obj) {
            return (StNumeroDocumento) type.newValue(obj);
        }

        public static StNumeroDocumento newInstance() {
            return (StNumeroDocumento) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        private Factory() { } // No instance of this class allowed
    }
}

package galroNix;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlInt;

/**
 * An XML stIdade(@urn:sngpc-schema).
 *
 * This is an atomic type that is a restriction of XmlInt.
 */
public interface StIdade extends XmlInt {
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(StIdade.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("stidade76dbtype");

    /**
     * A factory class with static methods for creating instances of this type.
     */
    final class Factory {
        public static StIdade newValue(Object obj) {
            return (StIdade) type.newValue(obj);
        }

        public static StIdade newInstance() {
            return (StIdade) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        private Factory() { } // No instance of this class allowed
    }
}

package galroNix;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlDate;

/**
 * An XML stData(@urn:sngpc-schema).
 *
 * This is an atomic type that is a restriction of XmlDate.
 */
public interface StData extends XmlDate {
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(StData.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("stdata9ba4type");

    /**
     * A factory class with static methods for creating instances of this type.
     */
    final class Factory {
        public static StData newValue(Object obj) {
            return (StData) type.newValue(obj);
        }

        public static StData newInstance() {
            return (StData) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        private Factory() { } // No instance of this class allowed
    }
}

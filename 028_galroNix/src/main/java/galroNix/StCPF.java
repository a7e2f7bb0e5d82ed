package galroNix;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlString;

/**
 * An XML stCPF(@urn:sngpc-schema).
 *
 * This is an atomic type that is a restriction of XmlString.
 */
public interface StCPF extends XmlString {
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(StCPF.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("stcpf6fa9type");

    /**
     * A factory class with static methods for creating instances of this type.
     */
    final class Factory {
        public static StCPF newValue(Object obj) {
            return (StCPF) type.newValue(obj);
        }

        public static StCPF newInstance() {
            return (StCPF) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        private Factory() { } // No instance of this class allowed
    }
}

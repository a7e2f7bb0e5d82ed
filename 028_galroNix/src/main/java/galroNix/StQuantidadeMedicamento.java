package galroNix;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlInt;

/**
 * An XML stQuantidadeMedicamento(@urn:sngpc-schema).
 *
 * This is an atomic type that is a restriction of XmlInt.
 */
public interface StQuantidadeMedicamento extends XmlInt {
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(StQuantidadeMedicamento.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("stquantidademedicamento5650type");

    /**
     * A factory class with static methods for creating instances of this type.
     */
    final class Factory {
        public static StQuantidadeMedicamento newValue(Object obj) {
            return (StQuantidadeMedicamento) type.newValue(obj);
        }

        public static StQuantidadeMedicamento newInstance() {
            return (StQuantidadeMedicamento) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        private Factory() { } // No instance of this class allowed
    }
}

package galroNix;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlDecimal;

/**
 * An XML stQuantidadeInsumo(@urn:sngpc-schema).
 *
 * This is an atomic type that is a restriction of XmlDecimal.
 */
public interface StQuantidadeInsumo extends XmlDecimal {
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(StQuantidadeInsumo.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("stquantidadeinsumo7b21type");

    /**
     * A factory class with static methods for creating instances of this type.
     */
    final class Factory {
        public static StQuantidadeInsumo newValue(Object obj) {
            return (StQuantidadeInsumo) type.newValue(obj);
        }

        public static StQuantidadeInsumo newInstance() {
            return (StQuantidadeInsumo) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        private Factory() { } // No instance of this class allowed
    }
}

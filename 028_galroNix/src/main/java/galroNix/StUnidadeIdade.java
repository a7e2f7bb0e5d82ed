package galroNix;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlInt;

/**
 * An XML stUnidadeIdade(@urn:sngpc-schema).
 *
 * This is an atomic type that is a restriction of XmlInt.
 */
public interface StUnidadeIdade extends XmlInt {
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(StUnidadeIdade.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("stunidadeidadead95type");

    /**
     * A factory class with static methods for creating instances of this type.
     */
    final class Factory {
        public static StUnidadeIdade newValue(Object obj) {
            return (StUnidadeIdade) type.newValue(obj);
        }

        public static StUnidadeIdade newInstance() {
            return (StUnidadeIdade) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        private Factory() { } // No instance of this class allowed
    }
}

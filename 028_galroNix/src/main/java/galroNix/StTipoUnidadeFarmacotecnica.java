package galroNix;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlInteger;

/**
 * An XML stTipoUnidadeFarmacotecnica(@urn:sngpc-schema).
 *
 * This is an atomic type that is a restriction of XmlInteger.
 */
public interface StTipoUnidadeFarmacotecnica extends XmlInteger {
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(StTipoUnidadeFarmacotecnica.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("sttipounidadefarmacotecnica28f4type");

    /**
     * A factory class with static methods for creating instances of this type.
     */
    final class Factory {
        public static StTipoUnidadeFarmacotecnica newValue(Object obj) {
            return (StTipoUnidadeFarmacotecnica) type.newValue(obj);
        }

        public static StTipoUnidadeFarmacotecnica newInstance() {
            return (StTipoUnidadeFarmacotecnica) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        private Factory() { } // No instance of this class allowed
    }
}

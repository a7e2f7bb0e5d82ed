package galroNix;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlString;

/**
 * An XML stDescricaoValidacao(@urn:sngpc-schema).
 *
 * This is an atomic type that is a restriction of XmlString.
 */
public interface StDescricaoValidacao extends XmlString {
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(StDescricaoValidacao.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("stdescricaovalidacao146btype");

    /**
     * A factory class with static methods for creating instances of this type.
     */
    final class Factory {
        public static StDescricaoValidacao newValue(Object obj) {
            return (StDescricaoValidacao) type.newValue(obj);
        }

        public static StDescricaoValidacao newInstance() {
            return (StDescricaoValidacao) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        private Factory() { } // No instance of this class allowed
    }
}

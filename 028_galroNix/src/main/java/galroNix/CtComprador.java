package galroNix;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * An XML ctComprador(@urn:sngpc-schema).
 *
 * This is a complex type.
 * Buyer of a sale: nomeComprador, tipoDocumento, numeroDocumento, orgaoExpedidor and
 * UFEmissaoDocumento; the bindings read and write it as a whole.
 */
public interface CtComprador extends XmlObject {
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(CtComprador.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("ctcompradora6c9type");

    /**
     * A factory class with static methods for creating instances of this type.
     */
    final class Factory {
        public static CtComprador newInstance() {
            return (CtComprador) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        public static CtComprador parse(String xmlAsString) throws XmlException {
            return (CtComprador) XmlBeans.getContextTypeLoader().parse(xmlAsString, type, null);
        }

        private Factory() { } // No instance of this class allowed
    }
}

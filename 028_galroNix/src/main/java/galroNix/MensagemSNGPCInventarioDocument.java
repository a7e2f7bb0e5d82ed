package galroNix;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * An XML mensagemSNGPCInventario(@urn:sngpc-schema).
 *
 * This is a document type.
 */
public interface MensagemSNGPCInventarioDocument extends XmlObject {
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(MensagemSNGPCInventarioDocument.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("mensagemsngpcinventario3d0cdoctype");

    /**
     * Gets the "mensagemSNGPCInventario" element
     */
    CtMsgInventario getMensagemSNGPCInventario();

    /**
     * Sets the "mensagemSNGPCInventario" element
     */
    void setMensagemSNGPCInventario(CtMsgInventario mensagemSNGPCInventario);

    /**
     * Appends and returns a new empty "mensagemSNGPCInventario" element
     */
    CtMsgInventario addNewMensagemSNGPCInventario();

    /**
     * A factory class with static methods for creating instances of this type.
     */
    final class Factory {
        public static MensagemSNGPCInventarioDocument newInstance() {
            return (MensagemSNGPCInventarioDocument) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        public static MensagemSNGPCInventarioDocument parse(String xmlAsString) throws XmlException {
            return (MensagemSNGPCInventarioDocument) XmlBeans.getContextTypeLoader().parse(xmlAsString, type, null);
        }

        private Factory() { } // No instance of this class allowed
    }
}

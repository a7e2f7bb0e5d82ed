package galroNix;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * An XML mensagemSNGPC(@urn:sngpc-schema).
 *
 * This is a document type.
 */
public interface MensagemSNGPCDocument extends XmlObject {
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(MensagemSNGPCDocument.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("mensagemsngpcaabddoctype");

    /**
     * Gets the "mensagemSNGPC" element
     */
    CtMsgMovimentacao getMensagemSNGPC();

    /**
     * Sets the "mensagemSNGPC" element
     */
    void setMensagemSNGPC(CtMsgMovimentacao mensagemSNGPC);

    /**
     * Appends and returns a new empty "mensagemSNGPC" element
     */
    CtMsgMovimentacao addNewMensagemSNGPC();

    /**
     * A factory class with static methods for creating instances of this type.
     */
    final class Factory {
        public static MensagemSNGPCDocument newInstance() {
            return (MensagemSNGPCDocument) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        public static MensagemSNGPCDocument parse(String xmlAsString) throws XmlException {
            return (MensagemSNGPCDocument) XmlBeans.getContextTypeLoader().parse(xmlAsString, type, null);
        }

        private Factory() { } // No instance of this class allowed
    }
}

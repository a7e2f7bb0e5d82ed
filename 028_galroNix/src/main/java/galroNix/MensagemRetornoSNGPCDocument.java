package galroNix;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * An XML mensagemRetornoSNGPC(@urn:sngpc-schema).
 *
 * This is a document type.
 */
public interface MensagemRetornoSNGPCDocument extends XmlObject {
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(MensagemRetornoSNGPCDocument.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("mensagemretornosngpca21adoctype");

    /**
     * Gets the "mensagemRetornoSNGPC" element
     */
    MensagemRetornoSNGPC getMensagemRetornoSNGPC();

    /**
     * Sets the "mensagemRetornoSNGPC" element
     */
    void setMensagemRetornoSNGPC(MensagemRetornoSNGPC mensagemRetornoSNGPC);

    /**
     * Appends and returns a new empty "mensagemRetornoSNGPC" element
     */
    MensagemRetornoSNGPC addNewMensagemRetornoSNGPC();

    /**
     * An XML mensagemRetornoSNGPC(@urn:sngpc-schema).
     *
     * This is a complex type.
     */
    interface MensagemRetornoSNGPC extends XmlObject {
        SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(MensagemRetornoSNGPC.class.getClassLoader(),
                "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("mensagemretornosngpc1fdbelemtype");

        /**
         * Gets array of all "retorno" elements
         */
        CtRetorno[] getRetornoArray();

        /**
         * Gets ith "retorno" element
         */
        CtRetorno getRetornoArray(int i);

        /**
         * Returns number of "retorno" element
         */
        int sizeOfRetornoArray();

        /**
         * Sets array of all "retorno" element
         */
        void setRetornoArray(CtRetorno[] retornoArray);

        /**
         * Sets ith "retorno" element
         */
        void setRetornoArray(int i, CtRetorno retorno);

        /**
         * Inserts and returns a new empty value (as xml) as the ith "retorno" element
         */
        CtRetorno insertNewRetorno(int i);

        /**
         * Appends and returns a new empty value (as xml) as the last "retorno" element
         */
        CtRetorno addNewRetorno();

        /**
         * Removes the ith "retorno" element
         */
        void removeRetorno(int i);

        /**
         * A factory class with static methods for creating instances of this type.
         */
        final class Factory {
            public static MensagemRetornoSNGPCDocument.MensagemRetornoSNGPC newInstance() {
                return (MensagemRetornoSNGPCDocument.MensagemRetornoSNGPC) XmlBeans.getContextTypeLoader().newInstance(type, null);
            }

            private Factory() { } // No instance of this class allowed
        }
    }

    /**
     * A factory class with static methods for creating instances of this type.
     */
    final class Factory {
        public static MensagemRetornoSNGPCDocument newInstance() {
            return (MensagemRetornoSNGPCDocument) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        public static MensagemRetornoSNGPCDocument parse(String xmlAsString) throws XmlException {
            return (MensagemRetornoSNGPCDocument) XmlBeans.getContextTypeLoader().parse(xmlAsString, type, null);
        }

        private Factory() { } // No instance of this class allowed
    }
}

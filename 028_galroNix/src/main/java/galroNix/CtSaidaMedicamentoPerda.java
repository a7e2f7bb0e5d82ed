package galroNix;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * An XML ctSaidaMedicamentoPerda(@urn:sngpc-schema).
 *
 * This is a complex type.
 * Loss of a medicine: motivoPerdaMedicamento, medicamentoPerda and dataPerdaMedicamento.
 */
public interface CtSaidaMedicamentoPerda extends XmlObject {
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(CtSaidaMedicamentoPerda.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("ctsaidamedicamentoperdad3f6type");

    /**
     * A factory class with static methods for creating instances of this type.
     */
    final class Factory {
        public static CtSaidaMedicamentoPerda newInstance() {
            return (CtSaidaMedicamentoPerda) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        public static CtSaidaMedicamentoPerda parse(String xmlAsString) throws XmlException {
            return (CtSaidaMedicamentoPerda) XmlBeans.getContextTypeLoader().parse(xmlAsString, type, null);
        }

        private Factory() { } // No instance of this class allowed
    }
}

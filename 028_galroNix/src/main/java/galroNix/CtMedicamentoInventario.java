package galroNix;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * An XML ctMedicamentoInventario(@urn:sngpc-schema).
 *
 * This is a complex type.
 */
public interface CtMedicamentoInventario extends XmlObject {
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(CtMedicamentoInventario.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("ctmedicamentoinventariob80btype");

    /**
     * Gets the "medicamentoEntrada" element
     */
    CtMedicamentoEntrada getMedicamentoEntrada();

    /**
     * Sets the "medicamentoEntrada" element
     */
    void setMedicamentoEntrada(CtMedicamentoEntrada medicamentoEntrada);

    /**
     * Appends and returns a new empty "medicamentoEntrada" element
     */
    CtMedicamentoEntrada addNewMedicamentoEntrada();

    /**
     * A factory class with static methods for creating instances of this type.
     */
    final class Factory {
        public static CtMedicamentoInventario newInstance() {
            return (CtMedicamentoInventario) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        public static CtMedicamentoInventario parse(String xmlAsString) throws XmlException {
            return (CtMedicamentoInventario) XmlBeans.getContextTypeLoader().parse(xmlAsString, type, null);
        }

        private Factory() { } // No instance of this class allowed
    }
}

package galroNix;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * An XML ctMedicamento(@urn:sngpc-schema).
 *
 * This is a complex type.
 */
public interface CtMedicamento extends XmlObject {
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(CtMedicamento.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("ctmedicamento087ctype");

    /**
     * Gets the "registroMSMedicamento" element
     */
    String getRegistroMSMedicamento();

    /**
     * Gets (as xml) the "registroMSMedicamento" element
     */
    StRegistroMS xgetRegistroMSMedicamento();

    /**
     * Sets the "registroMSMedicamento" element
     */
    void setRegistroMSMedicamento(String registroMSMedicamento);

    /**
     * Sets (as xml) the "registroMSMedicamento" element
     */
    void xsetRegistroMSMedicamento(StRegistroMS registroMSMedicamento);

    /**
     * Gets the "numeroLoteMedicamento" element
     */
    String getNumeroLoteMedicamento();

    /**
     * Gets (as xml) the "numeroLoteMedicamento" element
     */
    StLote xgetNumeroLoteMedicamento();

    /**
     * Sets the "numeroLoteMedicamento" element
     */
    void setNumeroLoteMedicamento(String numeroLoteMedicamento);

    /**
     * Sets (as xml) the "numeroLoteMedicamento" element
     */
    void xsetNumeroLoteMedicamento(StLote numeroLoteMedicamento);

    /**
     * Gets the "quantidadeMedicamento" element
     */
    int getQuantidadeMedicamento();

    /**
     * Gets (as xml) the "quantidadeMedicamento" element
     */
    StQuantidadeMedicamento xgetQuantidadeMedicamento();

    /**
     * Sets the "quantidadeMedicamento" element
     */
    void setQuantidadeMedicamento(int quantidadeMedicamento);

    /**
     * Sets (as xml) the "quantidadeMedicamento" element
     */
    void xsetQuantidadeMedicamento(StQuantidadeMedicamento quantidadeMedicamento);

    /**
     * Gets the "unidadeMedidaMedicamento" element
     */
    StUnidadeMedidaMedicamento.Enum getUnidadeMedidaMedicamento();

    /**
     * Gets (as xml) the "unidadeMedidaMedicamento" element
     */
    StUnidadeMedidaMedicamento xgetUnidadeMedidaMedicamento();

    /**
     * Sets the "unidadeMedidaMedicamento" element
     */
    void setUnidadeMedidaMedicamento(StUnidadeMedidaMedicamento.Enum unidadeMedidaMedicamento);

    /**
     * Sets (as xml) the "unidadeMedidaMedicamento" element
     */
    void xsetUnidadeMedidaMedicamento(StUnidadeMedidaMedicamento unidadeMedidaMedicamento);

    /**
     * A factory class with static methods for creating instances of this type.
     */
    final class Factory {
        public static CtMedicamento newInstance() {
            return (CtMedicamento) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        public static CtMedicamento parse(String xmlAsString) throws XmlException {
            return (CtMedicamento) XmlBeans.getContextTypeLoader().parse(xmlAsString, type, null);
        }

        private Factory() { } // No instance of this class allowed
    }
}

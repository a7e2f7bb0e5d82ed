package galroNix;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * An XML ctMedicamentoEntrada(@urn:sngpc-schema).
 *
 * This is a complex type.
 */
public interface CtMedicamentoEntrada extends XmlObject {
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(CtMedicamentoEntrada.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("ctmedicamentoentrada369dtype");

    /**
     * Gets the "classeTerapeutica" element
     */
    StClasseTerapeutica.Enum getClasseTerapeutica();

    /**
     * Gets (as xml) the "classeTerapeutica" element
     */
    StClasseTerapeutica xgetClasseTerapeutica();

    /**
     * Sets the "classeTerapeutica" element
     */
    void setClasseTerapeutica(StClasseTerapeutica.Enum classeTerapeutica);

    /**
     * Sets (as xml) the "classeTerapeutica" element
     */
    void xsetClasseTerapeutica(StClasseTerapeutica classeTerapeutica);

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
        public static CtMedicamentoEntrada newInstance() {
            return (CtMedicamentoEntrada) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        public static CtMedicamentoEntrada parse(String xmlAsString) throws XmlException {
            return (CtMedicamentoEntrada) XmlBeans.getContextTypeLoader().parse(xmlAsString, type, null);
        }

        private Factory() { } // No instance of this class allowed
    }
}

package galroNix;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * An XML ctSaidaMedicamentoTransformacaoVendaAoConsumidor(@urn:sngpc-schema).
 *
 * This is a complex type.
 */
public interface CtSaidaMedicamentoTransformacaoVendaAoConsumidor extends XmlObject {
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(CtSaidaMedicamentoTransformacaoVendaAoConsumidor.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("ctsaidamedicamentotransformacaovendaaoconsumidor9ccbtype");

    /**
     * Gets the "tipoReceituarioMedicamento" element
     */
    StTipoReceituario.Enum getTipoReceituarioMedicamento();

    /**
     * Gets (as xml) the "tipoReceituarioMedicamento" element
     */
    StTipoReceituario xgetTipoReceituarioMedicamento();

    /**
     * Sets the "tipoReceituarioMedicamento" element
     */
    void setTipoReceituarioMedicamento(StTipoReceituario.Enum tipoReceituarioMedicamento);

    /**
     * Sets (as xml) the "tipoReceituarioMedicamento" element
     */
    void xsetTipoReceituarioMedicamento(StTipoReceituario tipoReceituarioMedicamento);

    /**
     * Gets the "numeroNotificacaoMedicamento" element
     */
    String getNumeroNotificacaoMedicamento();

    /**
     * Gets (as xml) the "numeroNotificacaoMedicamento" element
     */
    StNotificacao xgetNumeroNotificacaoMedicamento();

    /**
     * Sets the "numeroNotificacaoMedicamento" element
     */
    void setNumeroNotificacaoMedicamento(String numeroNotificacaoMedicamento);

    /**
     * Sets (as xml) the "numeroNotificacaoMedicamento" element
     */
    void xsetNumeroNotificacaoMedicamento(StNotificacao numeroNotificacaoMedicamento);

    /**
     * Gets the "dataPrescricaoMedicamento" element
     */
    java.util.Calendar getDataPrescricaoMedicamento();

    /**
     * Gets (as xml) the "dataPrescricaoMedicamento" element
     */
    StData xgetDataPrescricaoMedicamento();

    /**
     * Sets the "dataPrescricaoMedicamento" element
     */
    void setDataPrescricaoMedicamento(java.util.Calendar dataPrescricaoMedicamento);

    /**
     * Sets (as xml) the "dataPrescricaoMedicamento" element
     */
    void xsetDataPrescricaoMedicamento(StData dataPrescricaoMedicamento);

    /**
     * Gets the "prescritorMedicamento" element
     */
    CtPrescritor getPrescritorMedicamento();

    /**
     * Sets the "prescritorMedicamento" element
     */
    void setPrescritorMedicamento(CtPrescritor prescritorMedicamento);

    /**
     * Appends and returns a new empty "prescritorMedicamento" element
     */
    CtPrescritor addNewPrescritorMedicamento();

    /**
     * Gets the "usoMedicamento" element
     */
    StTipoUsoMedicamento.Enum getUsoMedicamento();

    /**
     * Gets (as xml) the "usoMedicamento" element
     */
    StTipoUsoMedicamento xgetUsoMedicamento();

    /**
     * Sets the "usoMedicamento" element
     */
    void setUsoMedicamento(StTipoUsoMedicamento.Enum usoMedicamento);

    /**
     * Sets (as xml) the "usoMedicamento" element
     */
    void xsetUsoMedicamento(StTipoUsoMedicamento usoMedicamento);

    /**
     * Gets the "compradorMedicamento" element
     */
    CtComprador getCompradorMedicamento();

    /**
     * True if has "compradorMedicamento" element
     */
    boolean isSetCompradorMedicamento();

    /**
     * Sets the "compradorMedicamento" element
     */
    void setCompradorMedicamento(CtComprador compradorMedicamento);

    /**
     * Appends and returns a new empty "compradorMedicamento" element
     */
    CtComprador addNewCompradorMedicamento();

    /**
     * Unsets the "compradorMedicamento" element
     */
    void unsetCompradorMedicamento();

    /**
     * Gets the "pacienteMedicamento" element
     */
    CtPaciente getPacienteMedicamento();

    /**
     * True if has "pacienteMedicamento" element
     */
    boolean isSetPacienteMedicamento();

    /**
     * Sets the "pacienteMedicamento" element
     */
    void setPacienteMedicamento(CtPaciente pacienteMedicamento);

    /**
     * Appends and returns a new empty "pacienteMedicamento" element
     */
    CtPaciente addNewPacienteMedicamento();

    /**
     * Unsets the "pacienteMedicamento" element
     */
    void unsetPacienteMedicamento();

    /**
     * Gets array of all "medicamentoVenda" elements
     */
    CtMedicamentoTransformacaoVenda[] getMedicamentoVendaArray();

    /**
     * Gets ith "medicamentoVenda" element
     */
    CtMedicamentoTransformacaoVenda getMedicamentoVendaArray(int i);

    /**
     * Returns number of "medicamentoVenda" element
     */
    int sizeOfMedicamentoVendaArray();

    /**
     * Sets array of all "medicamentoVenda" element
     */
    void setMedicamentoVendaArray(CtMedicamentoTransformacaoVenda[] medicamentoVendaArray);

    /**
     * Sets ith "medicamentoVenda" element
     */
    void setMedicamentoVendaArray(int i, CtMedicamentoTransformacaoVenda medicamentoVenda);

    /**
     * Inserts and returns a new empty value (as xml) as the ith "medicamentoVenda" element
     */
    CtMedicamentoTransformacaoVenda insertNewMedicamentoVenda(int i);

    /**
     * Appends and returns a new empty value (as xml) as the last "medicamentoVenda" element
     */
    CtMedicamentoTransformacaoVenda addNewMedicamentoVenda();

    /**
     * Removes the ith "medicamentoVenda" element
     */
    void removeMedicamentoVenda(int i);

    /**
     * Gets the "dataVendaMedicamento" element
     */
    java.util.Calendar getDataVendaMedicamento();

    /**
     * Gets (as xml) the "dataVendaMedicamento" element
     */
    StData xgetDataVendaMedicamento();

    /**
     * Sets the "dataVendaMedicamento" element
     */
    void setDataVendaMedicamento(java.util.Calendar dataVendaMedicamento);

    /**
     * Sets (as xml) the "dataVendaMedicamento" element
     */
    void xsetDataVendaMedicamento(StData dataVendaMedicamento);

    /**
     * A factory class with static methods for creating instances of this type.
     */
    final class Factory {
        public static CtSaidaMedicamentoTransformacaoVendaAoConsumidor newInstance() {
            return (CtSaidaMedicamentoTransformacaoVendaAoConsumidor) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        public static CtSaidaMedicamentoTransformacaoVendaAoConsumidor parse(String xmlAsString) throws XmlException {
            return (CtSaidaMedicamentoTransformacaoVendaAoConsumidor) XmlBeans.getContextTypeLoader().parse(xmlAsString, type, null);
        }

        private Factory() { } // No instance of this class allowed
    }
}

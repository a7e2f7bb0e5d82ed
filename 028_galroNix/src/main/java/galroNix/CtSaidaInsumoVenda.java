/*
 * Gives typed access, through XmlBeans, to the ctSaidaInsumoVenda schema type: each child element
 * has a getter and setter for the plain Java value, plus x-prefixed forms that read or write the
 * schema-typed XML object instead. The static type handle is resolved once from the compiled type
 * system, and Factory passes it to the context type loader to create or parse instances. The buyer
 * and patient elements have isSet/unset pairs, and the substance element repeats and so has
 * array-style accessors.
 */
package galroNix;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * An XML ctSaidaInsumoVenda(@urn:sngpc-schema).
 *
 * This is a complex type.
 */
public interface CtSaidaInsumoVenda extends XmlObject {
    /**
     * Both Factory methods pass this handle to the loader, so their casts to this interface depend
     * on it naming this schema type.
     */
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(CtSaidaInsumoVenda.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("ctsaidainsumovendae363type");

    StTipoReceituario.Enum getTipoReceituarioInsumo();

    StTipoReceituario xgetTipoReceituarioInsumo();

    void setTipoReceituarioInsumo(StTipoReceituario.Enum tipoReceituarioInsumo);

    void xsetTipoReceituarioInsumo(StTipoReceituario tipoReceituarioInsumo);

    String getNumeroNotificacaoInsumo();

    StNotificacao xgetNumeroNotificacaoInsumo();

    void setNumeroNotificacaoInsumo(String numeroNotificacaoInsumo);

    void xsetNumeroNotificacaoInsumo(StNotificacao numeroNotificacaoInsumo);

    /**
     * The plain getter returns a Calendar; xgetDataPrescricaoInsumo returns the StData object
     * itself, for callers who need the schema type.
     */
    java.util.Calendar getDataPrescricaoInsumo();

    StData xgetDataPrescricaoInsumo();

    void setDataPrescricaoInsumo(java.util.Calendar dataPrescricaoInsumo);

    void xsetDataPrescricaoInsumo(StData dataPrescricaoInsumo);

    CtPrescritor getPrescritorInsumo();

    void setPrescritorInsumo(CtPrescritor prescritorInsumo);

    /**
     * Creates an empty prescriber element in the document and returns it so the caller can fill in
     * its fields.
     */
    CtPrescritor addNewPrescritorInsumo();

    StTipoUsoMedicamento.Enum getUsoInsumo();

    StTipoUsoMedicamento xgetUsoInsumo();

    void setUsoInsumo(StTipoUsoMedicamento.Enum usoInsumo);

    void xsetUsoInsumo(StTipoUsoMedicamento usoInsumo);

    CtComprador getCompradorInsumo();

    /**
     * Check this before reading the buyer, since the element may be absent; unsetCompradorInsumo
     * removes it.
     */
    boolean isSetCompradorInsumo();

    void setCompradorInsumo(CtComprador compradorInsumo);

    CtComprador addNewCompradorInsumo();

    void unsetCompradorInsumo();

    CtPaciente getPacienteInsumo();

    boolean isSetPacienteInsumo();

    void setPacienteInsumo(CtPaciente pacienteInsumo);

    CtPaciente addNewPacienteInsumo();

    void unsetPacienteInsumo();

    CtInsumoVendaAoConsumidor[] getSubstanciaInsumoVendaAoConsumidorArray();

    CtInsumoVendaAoConsumidor getSubstanciaInsumoVendaAoConsumidorArray(int i);

    int sizeOfSubstanciaInsumoVendaAoConsumidorArray();

    void setSubstanciaInsumoVendaAoConsumidorArray(CtInsumoVendaAoConsumidor[] substanciaInsumoVendaAoConsumidorArray);

    void setSubstanciaInsumoVendaAoConsumidorArray(int i, CtInsumoVendaAoConsumidor substanciaInsumoVendaAoConsumidor);

    /**
     * Indexes start at zero; inserting at 0 into a list of two moves the old first element to
     * index 1.
     */
    CtInsumoVendaAoConsumidor insertNewSubstanciaInsumoVendaAoConsumidor(int i);

    CtInsumoVendaAoConsumidor addNewSubstanciaInsumoVendaAoConsumidor();

    void removeSubstanciaInsumoVendaAoConsumidor(int i);

    java.util.Calendar getDataVendaInsumo();

    StData xgetDataVendaInsumo();

    void setDataVendaInsumo(java.util.Calendar dataVendaInsumo);

    void xsetDataVendaInsumo(StData dataVendaInsumo);

    /**
     * A factory class with static methods for creating instances of this type.
     */
    final class Factory {
        /**
         * Builds an empty instance of this type, not attached to any existing document.
         */
        public static CtSaidaInsumoVenda newInstance() {
            return (CtSaidaInsumoVenda) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        /**
         * Throws XmlException when the string cannot be parsed as XML of this type.
         */
        public static CtSaidaInsumoVenda parse(String xmlAsString) throws XmlException {
            return (CtSaidaInsumoVenda) XmlBeans.getContextTypeLoader().parse(xmlAsString, type, null);
        }

        private Factory() { } // No instance of this class allowed
    }
}

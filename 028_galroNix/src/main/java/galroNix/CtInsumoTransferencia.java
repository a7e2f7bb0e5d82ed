package galroNix;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * An XML ctInsumoTransferencia(@urn:sngpc-schema).
 *
 * This is a complex type.
 */
public interface CtInsumoTransferencia extends XmlObject {
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(CtInsumoTransferencia.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("ctinsumotransferenciad734type");

    /**
     * Gets the "insumoTransferencia" element
     */
    CtInsumo getInsumoTransferencia();

    /**
     * Sets the "insumoTransferencia" element
     */
    void setInsumoTransferencia(CtInsumo insumoTransferencia);

    /**
     * Appends and returns a new empty "insumoTransferencia" element
     */
    CtInsumo addNewInsumoTransferencia();

    /**
     * Gets the "quantidadeInsumoTransferencia" element
     */
    java.math.BigDecimal getQuantidadeInsumoTransferencia();

    /**
     * Gets (as xml) the "quantidadeInsumoTransferencia" element
     */
    StQuantidadeInsumo xgetQuantidadeInsumoTransferencia();

    /**
     * Sets the "quantidadeInsumoTransferencia" element
     */
    void setQuantidadeInsumoTransferencia(java.math.BigDecimal quantidadeInsumoTransferencia);

    /**
     * Sets (as xml) the "quantidadeInsumoTransferencia" element
     */
    void xsetQuantidadeInsumoTransferencia(StQuantidadeInsumo quantidadeInsumoTransferencia);

    /**
     * Gets the "tipoUnidadeTransferencia" element
     */
    StTipoUnidadeInsumo.Enum getTipoUnidadeTransferencia();

    /**
     * Gets (as xml) the "tipoUnidadeTransferencia" element
     */
    StTipoUnidadeInsumo xgetTipoUnidadeTransferencia();

    /**
     * Sets the "tipoUnidadeTransferencia" element
     */
    void setTipoUnidadeTransferencia(StTipoUnidadeInsumo.Enum tipoUnidadeTransferencia);

    /**
     * Sets (as xml) the "tipoUnidadeTransferencia" element
     */
    void xsetTipoUnidadeTransferencia(StTipoUnidadeInsumo tipoUnidadeTransferencia);

    /**
     * A factory class with static methods for creating instances of this type.
     */
    final class Factory {
        public static CtInsumoTransferencia newInstance() {
            return (CtInsumoTransferencia) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        public static CtInsumoTransferencia parse(String xmlAsString) throws XmlException {
            return (CtInsumoTransferencia) XmlBeans.getContextTypeLoader().parse(xmlAsString, type, null);
        }

        private Factory() { } // No instance of this class allowed
    }
}

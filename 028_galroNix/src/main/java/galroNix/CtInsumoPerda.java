package galroNix;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * An XML ctInsumoPerda(@urn:sngpc-schema).
 *
 * This is a complex type.
 */
public interface CtInsumoPerda extends XmlObject {
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(CtInsumoPerda.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("ctinsumoperdaaea1type");

    /**
     * Gets the "insumoPerda" element
     */
    CtInsumo getInsumoPerda();

    /**
     * Sets the "insumoPerda" element
     */
    void setInsumoPerda(CtInsumo insumoPerda);

    /**
     * Appends and returns a new empty "insumoPerda" element
     */
    CtInsumo addNewInsumoPerda();

    /**
     * Gets the "quantidadeInsumoPerda" element
     */
    java.math.BigDecimal getQuantidadeInsumoPerda();

    /**
     * Gets (as xml) the "quantidadeInsumoPerda" element
     */
    StQuantidadeInsumo xgetQuantidadeInsumoPerda();

    /**
     * Sets the "quantidadeInsumoPerda" element
     */
    void setQuantidadeInsumoPerda(java.math.BigDecimal quantidadeInsumoPerda);

    /**
     * Sets (as xml) the "quantidadeInsumoPerda" element
     */
    void xsetQuantidadeInsumoPerda(StQuantidadeInsumo quantidadeInsumoPerda);

    /**
     * Gets the "tipoUnidadePerda" element
     */
    StTipoUnidadeInsumo.Enum getTipoUnidadePerda();

    /**
     * Gets (as xml) the "tipoUnidadePerda" element
     */
    StTipoUnidadeInsumo xgetTipoUnidadePerda();

    /**
     * Sets the "tipoUnidadePerda" element
     */
    void setTipoUnidadePerda(StTipoUnidadeInsumo.Enum tipoUnidadePerda);

    /**
     * Sets (as xml) the "tipoUnidadePerda" element
     */
    void xsetTipoUnidadePerda(StTipoUnidadeInsumo tipoUnidadePerda);

    /**
     * A factory class with static methods for creating instances of this type.
     */
    final class Factory {
        public static CtInsumoPerda newInstance() {
            return (CtInsumoPerda) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        public static CtInsumoPerda parse(String xmlAsString) throws XmlException {
            return (CtInsumoPerda) XmlBeans.getContextTypeLoader().parse(xmlAsString, type, null);
        }

        private Factory() { } // No instance of this class allowed
    }
}

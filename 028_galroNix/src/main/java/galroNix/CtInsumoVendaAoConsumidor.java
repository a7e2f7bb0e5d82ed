package galroNix;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * An XML ctInsumoVendaAoConsumidor(@urn:sngpc-schema).
 *
 * This is a complex type.
 */
public interface CtInsumoVendaAoConsumidor extends XmlObject {
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(CtInsumoVendaAoConsumidor.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("ctinsumovendaaoconsumidor3ecatype");

    /**
     * Gets the "usoProlongado" element
     */
    StSimNaoNull.Enum getUsoProlongado();

    /**
     * Gets (as xml) the "usoProlongado" element
     */
    StSimNaoNull xgetUsoProlongado();

    /**
     * Sets the "usoProlongado" element
     */
    void setUsoProlongado(StSimNaoNull.Enum usoProlongado);

    /**
     * Sets (as xml) the "usoProlongado" element
     */
    void xsetUsoProlongado(StSimNaoNull usoProlongado);

    /**
     * Gets the "insumoVendaAoConsumidor" element
     */
    CtInsumo getInsumoVendaAoConsumidor();

    /**
     * Sets the "insumoVendaAoConsumidor" element
     */
    void setInsumoVendaAoConsumidor(CtInsumo insumoVendaAoConsumidor);

    /**
     * Appends and returns a new empty "insumoVendaAoConsumidor" element
     */
    CtInsumo addNewInsumoVendaAoConsumidor();

    /**
     * Gets the "quantidadeDeInsumoPorUnidadeFarmacotecnica" element
     */
    java.math.BigDecimal getQuantidadeDeInsumoPorUnidadeFarmacotecnica();

    /**
     * Gets (as xml) the "quantidadeDeInsumoPorUnidadeFarmacotecnica" element
     */
    StQuantidadeDeInsumoPorUnidadeFarmacotecnica xgetQuantidadeDeInsumoPorUnidadeFarmacotecnica();

    /**
     * Sets the "quantidadeDeInsumoPorUnidadeFarmacotecnica" element
     */
    void setQuantidadeDeInsumoPorUnidadeFarmacotecnica(java.math.BigDecimal quantidadeDeInsumoPorUnidadeFarmacotecnica);

    /**
     * Sets (as xml) the "quantidadeDeInsumoPorUnidadeFarmacotecnica" element
     */
    void xsetQuantidadeDeInsumoPorUnidadeFarmacotecnica(StQuantidadeDeInsumoPorUnidadeFarmacotecnica quantidadeDeInsumoPorUnidadeFarmacotecnica);

    /**
     * Gets the "unidadeDeMedidaDoInsumo" element
     */
    StTipoUnidadeInsumo.Enum getUnidadeDeMedidaDoInsumo();

    /**
     * Gets (as xml) the "unidadeDeMedidaDoInsumo" element
     */
    StTipoUnidadeInsumo xgetUnidadeDeMedidaDoInsumo();

    /**
     * Sets the "unidadeDeMedidaDoInsumo" element
     */
    void setUnidadeDeMedidaDoInsumo(StTipoUnidadeInsumo.Enum unidadeDeMedidaDoInsumo);

    /**
     * Sets (as xml) the "unidadeDeMedidaDoInsumo" element
     */
    void xsetUnidadeDeMedidaDoInsumo(StTipoUnidadeInsumo unidadeDeMedidaDoInsumo);

    /**
     * Gets the "unidadeFarmacotecnica" element
     */
    java.math.BigInteger getUnidadeFarmacotecnica();

    /**
     * Gets (as xml) the "unidadeFarmacotecnica" element
     */
    StTipoUnidadeFarmacotecnica xgetUnidadeFarmacotecnica();

    /**
     * Sets the "unidadeFarmacotecnica" element
     */
    void setUnidadeFarmacotecnica(java.math.BigInteger unidadeFarmacotecnica);

    /**
     * Sets (as xml) the "unidadeFarmacotecnica" element
     */
    void xsetUnidadeFarmacotecnica(StTipoUnidadeFarmacotecnica unidadeFarmacotecnica);

    /**
     * Gets the "quantidadeDeUnidadesFarmacotecnicas" element
     */
    java.math.BigDecimal getQuantidadeDeUnidadesFarmacotecnicas();

    /**
     * Gets (as xml) the "quantidadeDeUnidadesFarmacotecnicas" element
     */
    StQuantidadeDeUnidadesFarmacotecnicas xgetQuantidadeDeUnidadesFarmacotecnicas();

    /**
     * Sets the "quantidadeDeUnidadesFarmacotecnicas" element
     */
    void setQuantidadeDeUnidadesFarmacotecnicas(java.math.BigDecimal quantidadeDeUnidadesFarmacotecnicas);

    /**
     * Sets (as xml) the "quantidadeDeUnidadesFarmacotecnicas" element
     */
    void xsetQuantidadeDeUnidadesFarmacotecnicas(StQuantidadeDeUnidadesFarmacotecnicas quantidadeDeUnidadesFarmacotecnicas);

    /**
     * A factory class with static methods for creating instances of this type.
     */
    final class Factory {
        public static CtInsumoVendaAoConsumidor newInstance() {
            return (CtInsumoVendaAoConsumidor) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        public static CtInsumoVendaAoConsumidor parse(String xmlAsString) throws XmlException {
            return (CtInsumoVendaAoConsumidor) XmlBeans.getContextTypeLoader().parse(xmlAsString, type, null);
        }

        private Factory() { } // No instance of this class allowed
    }
}

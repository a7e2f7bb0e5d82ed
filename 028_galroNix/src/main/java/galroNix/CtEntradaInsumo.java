package galroNix;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * An XML ctEntradaInsumo(@urn:sngpc-schema).
 *
 * This is a complex type.
 */
public interface CtEntradaInsumo extends XmlObject {
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(CtEntradaInsumo.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("ctentradainsumod652type");

    /**
     * Appends and returns a new empty "notaFiscalEntradaInsumo" element
     */
    CtNotaFiscal addNewNotaFiscalEntradaInsumo();

    /**
     * Appends and returns a new empty value (as xml) as the last "insumoEntrada" element
     */
    CtInsumoBasicoEntrada addNewInsumoEntrada();

    /**
     * Sets the "dataRecebimentoInsumo" element
     */
    void setDataRecebimentoInsumo(java.util.Calendar dataRecebimentoInsumo);

    /**
     * A factory class with static methods for creating instances of this type.
     */
    final class Factory {
        public static CtEntradaInsumo newInstance() {
            return (CtEntradaInsumo) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        public static CtEntradaInsumo parse(String xmlAsString) throws XmlException {
            return (CtEntradaInsumo) XmlBeans.getContextTypeLoader().parse(xmlAsString, type, null);
        }

        private Factory() { } // No instance of this class allowed
    }
}

package galroNix;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * An XML ctInsumoInventario(@urn:sngpc-schema).
 *
 * This is a complex type.
 */
public interface CtInsumoInventario extends XmlObject {
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(CtInsumoInventario.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("ctinsumoinventarioa9c4type");

    /**
     * Gets the "insumoEntrada" element
     */
    CtInsumoBasicoEntrada getInsumoEntrada();

    /**
     * Sets the "insumoEntrada" element
     */
    void setInsumoEntrada(CtInsumoBasicoEntrada insumoEntrada);

    /**
     * Appends and returns a new empty "insumoEntrada" element
     */
    CtInsumoBasicoEntrada addNewInsumoEntrada();

    /**
     * A factory class with static methods for creating instances of this type.
     */
    final class Factory {
        public static CtInsumoInventario newInstance() {
            return (CtInsumoInventario) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        public static CtInsumoInventario parse(String xmlAsString) throws XmlException {
            return (CtInsumoInventario) XmlBeans.getContextTypeLoader().parse(xmlAsString, type, null);
        }

        private Factory() { } // No instance of this class allowed
    }
}

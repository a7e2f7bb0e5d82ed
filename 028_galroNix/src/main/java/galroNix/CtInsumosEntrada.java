package galroNix;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * An XML ctInsumosEntrada(@urn:sngpc-schema).
 *
 * This is a complex type.
 */
public interface CtInsumosEntrada extends XmlObject {
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(CtInsumosEntrada.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("ctinsumosentradabe91type");

    /**
     * Gets the "insumoEntrada" element
     */
    CtInsumoBasico getInsumoEntrada();

    /**
     * Sets the "insumoEntrada" element
     */
    void setInsumoEntrada(CtInsumoBasico insumoEntrada);

    /**
     * Appends and returns a new empty "insumoEntrada" element
     */
    CtInsumoBasico addNewInsumoEntrada();

    /**
     * A factory class with static methods for creating instances of this type.
     */
    final class Factory {
        public static CtInsumosEntrada newInstance() {
            return (CtInsumosEntrada) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        public static CtInsumosEntrada parse(String xmlAsString) throws XmlException {
            return (CtInsumosEntrada) XmlBeans.getContextTypeLoader().parse(xmlAsString, type, null);
        }

        private Factory() { } // No instance of this class allowed
    }
}

/*
 * Implements the ctEntradaInsumo complex type of the urn:sngpc-schema namespace on an XMLBeans
 * store. Each method first takes the lock on the shared monitor and checks that the object is
 * still attached to its document. It then works on the child element named by one of the three
 * QName constants. The two addNew methods append a new child and return it typed as the schema's
 * nota fiscal or insumo type. The date setter updates the existing dataRecebimentoInsumo child, or
 * creates it.
 */
package galroNix.impl;

/**
 * An XML ctEntradaInsumo(@urn:sngpc-schema).
 *
 * This is a complex type.
 */
public class CtEntradaInsumoImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements galroNix.CtEntradaInsumo {
    private static final long serialVersionUID = 1L;

    public CtEntradaInsumoImpl(org.apache.xmlbeans.SchemaType sType) {
        super(sType);
    }

    private static final javax.xml.namespace.QName NOTAFISCALENTRADAINSUMO$0 =
        new javax.xml.namespace.QName("urn:sngpc-schema", "notaFiscalEntradaInsumo");
    private static final javax.xml.namespace.QName INSUMOENTRADA$2 =
        new javax.xml.namespace.QName("urn:sngpc-schema", "insumoEntrada");
    private static final javax.xml.namespace.QName DATARECEBIMENTOINSUMO$4 =
        new javax.xml.namespace.QName("urn:sngpc-schema", "dataRecebimentoInsumo");

    /**
     * Appends and returns a new empty "notaFiscalEntradaInsumo" element
     */
    public galroNix.CtNotaFiscal addNewNotaFiscalEntradaInsumo() {
        synchronized (monitor()) {
            check_orphaned();
            return (galroNix.CtNotaFiscal) get_store().add_element_user(NOTAFISCALENTRADAINSUMO$0);
        }
    }

    /**
     * Appends and returns a new empty value (as xml) as the last "insumoEntrada" element
     */
    public galroNix.CtInsumoBasicoEntrada addNewInsumoEntrada() {
        synchronized (monitor()) {
            check_orphaned();
            return (galroNix.CtInsumoBasicoEntrada) get_store().add_element_user(INSUMOENTRADA$2);
        }
    }

    /**
     * Sets the "dataRecebimentoInsumo" element
     */
    public void setDataRecebimentoInsumo(java.util.Calendar dataRecebimentoInsumo) {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Only the first match (index 0) is looked up, and a missing element is appended
            // first, so calling the setter again overwrites one element instead of adding another.
            target = (org.apache.xmlbeans.SimpleValue) get_store().find_element_user(DATARECEBIMENTOINSUMO$4, 0);
            if (target == null) {
                target = (org.apache.xmlbeans.SimpleValue) get_store().add_element_user(DATARECEBIMENTOINSUMO$4);
            }
            target.setCalendarValue(dataRecebimentoInsumo);
        }
    }
}

/*
 * Provides typed access to an element in the urn:sngpc-schema namespace that holds a repeating
 * medicamentoTransformacaoEntrada list and one dataTransformacaoEntrada date. Each method
 * synchronizes on monitor(), checks with check_orphaned() that the object is still in a document,
 * and works on the store by qualified name, so all state lives in the XML. List methods address
 * children by their position among siblings of the same name. Date methods find the single child,
 * or create it first when setting.
 */
package galroNix.impl;

/**
 * An XML complexType(@urn:sngpc-schema).
 *
 * This is a complex type.
 */
public class CtEntradaMedicamentoTransformacaoImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements galroNix.CtEntradaMedicamentoTransformacao {
    private static final long serialVersionUID = 1L;
    
    public CtEntradaMedicamentoTransformacaoImpl(org.apache.xmlbeans.SchemaType sType) {
        super(sType);
    }
    
    /**
     * This name and the next one are the keys the store matches against, by both namespace and
     * local name.
     */
    private static final javax.xml.namespace.QName MEDICAMENTOTRANSFORMACAOENTRADA$0 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "medicamentoTransformacaoEntrada");
    private static final javax.xml.namespace.QName DATATRANSFORMACAOENTRADA$2 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "dataTransformacaoEntrada");
    
    
    /**
     * Gets array of all "medicamentoTransformacaoEntrada" elements
     */
    public galroNix.CtMedicamentoTransformacao[] getMedicamentoTransformacaoEntradaArray() {
        synchronized (monitor()) {
            check_orphaned();
            java.util.List targetList = new java.util.ArrayList();
            // The list comes back in document order and is copied into a fresh typed array, so
            // changing the array does not change the XML.
            get_store().find_all_element_users(MEDICAMENTOTRANSFORMACAOENTRADA$0, targetList);
            galroNix.CtMedicamentoTransformacao[] result = new galroNix.CtMedicamentoTransformacao[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }
    
    /**
     * Gets ith "medicamentoTransformacaoEntrada" element
     */
    public galroNix.CtMedicamentoTransformacao getMedicamentoTransformacaoEntradaArray(int i) {
        synchronized (monitor()) {
            check_orphaned();
            galroNix.CtMedicamentoTransformacao target = null;
            // Position i counts only medicamentoTransformacaoEntrada siblings. When no child
            // exists at i, for example i = 3 with three children, the null result becomes
            // IndexOutOfBoundsException.
            target = (galroNix.CtMedicamentoTransformacao)get_store().find_element_user(MEDICAMENTOTRANSFORMACAOENTRADA$0, i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    /**
     * Returns number of "medicamentoTransformacaoEntrada" element
     */
    public int sizeOfMedicamentoTransformacaoEntradaArray() {
        synchronized (monitor()) {
            check_orphaned();
            // The count is read live from the store, so it changes right after any insert, add or
            // remove.
            return get_store().count_elements(MEDICAMENTOTRANSFORMACAOENTRADA$0);
        }
    }
    
    /**
     * Sets array of all "medicamentoTransformacaoEntrada" element
     */
    public void setMedicamentoTransformacaoEntradaArray(galroNix.CtMedicamentoTransformacao[] medicamentoTransformacaoEntradaArray) {
        check_orphaned();
        // The helper brings the children in line with the array, reusing, appending or dropping
        // elements as the lengths require.
        arraySetterHelper(medicamentoTransformacaoEntradaArray, MEDICAMENTOTRANSFORMACAOENTRADA$0);
    }
    
    /**
     * Sets ith "medicamentoTransformacaoEntrada" element
     */
    public void setMedicamentoTransformacaoEntradaArray(int i, galroNix.CtMedicamentoTransformacao medicamentoTransformacaoEntrada) {
        synchronized (monitor()) {
            check_orphaned();
            galroNix.CtMedicamentoTransformacao target = null;
            target = (galroNix.CtMedicamentoTransformacao)get_store().find_element_user(MEDICAMENTOTRANSFORMACAOENTRADA$0, i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            // The argument's content is copied into the existing node, which keeps that node's
            // identity, so earlier references to it see the update.
            target.set(medicamentoTransformacaoEntrada);
        }
    }
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "medicamentoTransformacaoEntrada" element
     */
    public galroNix.CtMedicamentoTransformacao insertNewMedicamentoTransformacaoEntrada(int i) {
        synchronized (monitor()) {
            check_orphaned();
            galroNix.CtMedicamentoTransformacao target = null;
            // The empty element goes in at i, and the old entries from i onward move one place
            // later: inserting at 0 into two entries makes the old first one index 1.
            target = (galroNix.CtMedicamentoTransformacao)get_store().insert_element_user(MEDICAMENTOTRANSFORMACAOENTRADA$0, i);
            return target;
        }
    }
    
    /**
     * Appends and returns a new empty value (as xml) as the last "medicamentoTransformacaoEntrada" element
     */
    public galroNix.CtMedicamentoTransformacao addNewMedicamentoTransformacaoEntrada() {
        synchronized (monitor()) {
            check_orphaned();
            galroNix.CtMedicamentoTransformacao target = null;
            // This appends after the last medicamentoTransformacaoEntrada child and returns it
            // empty for the caller to fill.
            target = (galroNix.CtMedicamentoTransformacao)get_store().add_element_user(MEDICAMENTOTRANSFORMACAOENTRADA$0);
            return target;
        }
    }
    
    /**
     * Removes the ith "medicamentoTransformacaoEntrada" element
     */
    public void removeMedicamentoTransformacaoEntrada(int i) {
        synchronized (monitor()) {
            check_orphaned();
            // Later entries move down one index, so a loop that removes by rising index skips
            // every other entry.
            get_store().remove_element(MEDICAMENTOTRANSFORMACAOENTRADA$0, i);
        }
    }
    
    /**
     * Gets the "dataTransformacaoEntrada" element
     */
    public java.util.Calendar getDataTransformacaoEntrada() {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(DATATRANSFORMACAOENTRADA$2, 0);
            if (target == null) {
                return null;
            }
            // The element text is converted to a Calendar; a missing element yields null instead
            // of a default date.
            return target.getCalendarValue();
        }
    }
    
    /**
     * Gets (as xml) the "dataTransformacaoEntrada" element
     */
    public galroNix.StData xgetDataTransformacaoEntrada() {
        synchronized (monitor()) {
            check_orphaned();
            galroNix.StData target = null;
            // This returns the typed StData node itself, or null, which gives access to the raw
            // lexical value without conversion.
            target = (galroNix.StData)get_store().find_element_user(DATATRANSFORMACAOENTRADA$2, 0);
            return target;
        }
    }
    
    /**
     * Sets the "dataTransformacaoEntrada" element
     */
    public void setDataTransformacaoEntrada(java.util.Calendar dataTransformacaoEntrada) {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(DATATRANSFORMACAOENTRADA$2, 0);
            // The element is added only when the lookup fails, so at most one
            // dataTransformacaoEntrada exists through this setter and later calls overwrite it.
            if (target == null) {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(DATATRANSFORMACAOENTRADA$2);
            }
            target.setCalendarValue(dataTransformacaoEntrada);
        }
    }
    
    /**
     * Sets (as xml) the "dataTransformacaoEntrada" element
     */
    public void xsetDataTransformacaoEntrada(galroNix.StData dataTransformacaoEntrada) {
        synchronized (monitor()) {
            check_orphaned();
            galroNix.StData target = null;
            target = (galroNix.StData)get_store().find_element_user(DATATRANSFORMACAOENTRADA$2, 0);
            if (target == null) {
                target = (galroNix.StData)get_store().add_element_user(DATATRANSFORMACAOENTRADA$2);
            }
            // This copies the value of the given StData node rather than attaching that node.
            target.set(dataTransformacaoEntrada);
        }
    }
}

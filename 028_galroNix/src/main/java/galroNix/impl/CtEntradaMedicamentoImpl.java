/*
 * Gives typed Java access to one XML element in the urn:sngpc-schema namespace and its three
 * children: a single nota fiscal, a repeating medicamentoEntrada list and a receipt date. Every
 * accessor locks on monitor(), calls check_orphaned() to confirm the object still belongs to a
 * document, and then reads or edits the XMLBeans store by the child's qualified name. No values
 * are cached in fields, so each call sees the current XML. Edits made through any other view of
 * the same document show up at once.
 */
package galroNix.impl;

/**
 * An XML complexType(@urn:sngpc-schema).
 *
 * This is a complex type.
 */
public class CtEntradaMedicamentoImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements galroNix.CtEntradaMedicamento {
    private static final long serialVersionUID = 1L;
    
    public CtEntradaMedicamentoImpl(org.apache.xmlbeans.SchemaType sType) {
        super(sType);
    }
    
    /**
     * These qualified names are the only keys into the store, and a lookup matches both the
     * namespace and the local name, so a child with the same local name in another namespace is
     * not found.
     */
    private static final javax.xml.namespace.QName NOTAFISCALENTRADAMEDICAMENTO$0 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "notaFiscalEntradaMedicamento");
    private static final javax.xml.namespace.QName MEDICAMENTOENTRADA$2 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "medicamentoEntrada");
    private static final javax.xml.namespace.QName DATARECEBIMENTOMEDICAMENTO$4 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "dataRecebimentoMedicamento");
    
    
    /**
     * Gets the "notaFiscalEntradaMedicamento" element
     */
    public galroNix.CtNotaFiscal getNotaFiscalEntradaMedicamento() {
        synchronized (monitor()) {
            check_orphaned();
            galroNix.CtNotaFiscal target = null;
            // Position 0 selects the first child with this name. A missing element comes back as
            // null, so callers must test the result before using it.
            target = (galroNix.CtNotaFiscal)get_store().find_element_user(NOTAFISCALENTRADAMEDICAMENTO$0, 0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "notaFiscalEntradaMedicamento" element
     */
    public void setNotaFiscalEntradaMedicamento(galroNix.CtNotaFiscal notaFiscalEntradaMedicamento) {
        // The singleton helper reuses the existing element, or appends one when there is none, and
        // copies the argument's content into it. Repeated calls therefore keep a single nota
        // fiscal child.
        generatedSetterHelperImpl(notaFiscalEntradaMedicamento, NOTAFISCALENTRADAMEDICAMENTO$0, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }
    
    /**
     * Appends and returns a new empty "notaFiscalEntradaMedicamento" element
     */
    public galroNix.CtNotaFiscal addNewNotaFiscalEntradaMedicamento() {
        synchronized (monitor()) {
            check_orphaned();
            galroNix.CtNotaFiscal target = null;
            // This appends a fresh element even if one already exists, so calling it twice leaves
            // two nota fiscal children; the setter, by contrast, replaces the value in place.
            target = (galroNix.CtNotaFiscal)get_store().add_element_user(NOTAFISCALENTRADAMEDICAMENTO$0);
            return target;
        }
    }
    
    /**
     * Gets array of all "medicamentoEntrada" elements
     */
    public galroNix.CtMedicamentoEntrada[] getMedicamentoEntradaArray() {
        synchronized (monitor()) {
            check_orphaned();
            // The store fills a raw list in document order, and copying it into a typed array
            // gives a snapshot whose length does not change after later adds or removals.
            java.util.List targetList = new java.util.ArrayList();
            get_store().find_all_element_users(MEDICAMENTOENTRADA$2, targetList);
            galroNix.CtMedicamentoEntrada[] result = new galroNix.CtMedicamentoEntrada[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }
    
    /**
     * Gets ith "medicamentoEntrada" element
     */
    public galroNix.CtMedicamentoEntrada getMedicamentoEntradaArray(int i) {
        synchronized (monitor()) {
            check_orphaned();
            galroNix.CtMedicamentoEntrada target = null;
            // Index i counts only medicamentoEntrada children, so i = 2 is the third of them. A
            // null result means no child sits there, for example when i equals the count, and is
            // turned into IndexOutOfBoundsException.
            target = (galroNix.CtMedicamentoEntrada)get_store().find_element_user(MEDICAMENTOENTRADA$2, i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    /**
     * Returns number of "medicamentoEntrada" element
     */
    public int sizeOfMedicamentoEntradaArray() {
        synchronized (monitor()) {
            check_orphaned();
            return get_store().count_elements(MEDICAMENTOENTRADA$2);
        }
    }
    
    /**
     * Sets array of all "medicamentoEntrada" element
     */
    public void setMedicamentoEntradaArray(galroNix.CtMedicamentoEntrada[] medicamentoEntradaArray) {
        check_orphaned();
        // The helper makes the medicamentoEntrada children match the array, overwriting existing
        // elements and adding or removing elements when the lengths differ.
        arraySetterHelper(medicamentoEntradaArray, MEDICAMENTOENTRADA$2);
    }
    
    /**
     * Sets ith "medicamentoEntrada" element
     */
    public void setMedicamentoEntradaArray(int i, galroNix.CtMedicamentoEntrada medicamentoEntrada) {
        synchronized (monitor()) {
            check_orphaned();
            galroNix.CtMedicamentoEntrada target = null;
            target = (galroNix.CtMedicamentoEntrada)get_store().find_element_user(MEDICAMENTOENTRADA$2, i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            // This copies the argument into the existing node instead of swapping the node, so a
            // reference obtained earlier for position i stays valid and shows the new value.
            target.set(medicamentoEntrada);
        }
    }
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "medicamentoEntrada" element
     */
    public galroNix.CtMedicamentoEntrada insertNewMedicamentoEntrada(int i) {
        synchronized (monitor()) {
            check_orphaned();
            galroNix.CtMedicamentoEntrada target = null;
            // Later children shift back by one. With three entries, inserting at 1 turns the old
            // entries 1 and 2 into 2 and 3.
            target = (galroNix.CtMedicamentoEntrada)get_store().insert_element_user(MEDICAMENTOENTRADA$2, i);
            return target;
        }
    }
    
    /**
     * Appends and returns a new empty value (as xml) as the last "medicamentoEntrada" element
     */
    public galroNix.CtMedicamentoEntrada addNewMedicamentoEntrada() {
        synchronized (monitor()) {
            check_orphaned();
            galroNix.CtMedicamentoEntrada target = null;
            target = (galroNix.CtMedicamentoEntrada)get_store().add_element_user(MEDICAMENTOENTRADA$2);
            return target;
        }
    }
    
    /**
     * Removes the ith "medicamentoEntrada" element
     */
    public void removeMedicamentoEntrada(int i) {
        synchronized (monitor()) {
            check_orphaned();
            // Later children shift down by one, so removing index 0 twice deletes the first two
            // original entries.
            get_store().remove_element(MEDICAMENTOENTRADA$2, i);
        }
    }
    
    /**
     * Gets the "dataRecebimentoMedicamento" element
     */
    public java.util.Calendar getDataRecebimentoMedicamento() {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(DATARECEBIMENTOMEDICAMENTO$4, 0);
            if (target == null) {
                return null;
            }
            // The element text is parsed into a Calendar, and null is returned only when the
            // element is missing.
            return target.getCalendarValue();
        }
    }
    
    /**
     * Gets (as xml) the "dataRecebimentoMedicamento" element
     */
    public galroNix.StData xgetDataRecebimentoMedicamento() {
        synchronized (monitor()) {
            check_orphaned();
            galroNix.StData target = null;
            target = (galroNix.StData)get_store().find_element_user(DATARECEBIMENTOMEDICAMENTO$4, 0);
            return target;
        }
    }
    
    /**
     * Sets the "dataRecebimentoMedicamento" element
     */
    public void setDataRecebimentoMedicamento(java.util.Calendar dataRecebimentoMedicamento) {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(DATARECEBIMENTOMEDICAMENTO$4, 0);
            // Find-or-add keeps a single date element: the first call creates it, and later calls
            // overwrite its text.
            if (target == null) {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(DATARECEBIMENTOMEDICAMENTO$4);
            }
            target.setCalendarValue(dataRecebimentoMedicamento);
        }
    }
    
    /**
     * Sets (as xml) the "dataRecebimentoMedicamento" element
     */
    public void xsetDataRecebimentoMedicamento(galroNix.StData dataRecebimentoMedicamento) {
        synchronized (monitor()) {
            check_orphaned();
            galroNix.StData target = null;
            target = (galroNix.StData)get_store().find_element_user(DATARECEBIMENTOMEDICAMENTO$4, 0);
            if (target == null) {
                target = (galroNix.StData)get_store().add_element_user(DATARECEBIMENTOMEDICAMENTO$4);
            }
            // The given node's value is copied into the found or newly added element; the argument
            // itself is not attached to this document.
            target.set(dataRecebimentoMedicamento);
        }
    }
}

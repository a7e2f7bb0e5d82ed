/*
 * Reads and writes the child elements of one ctSaidaMedicamentoVendaAoConsumidor complex type in
 * the urn:sngpc-schema namespace, using the XMLBeans element store returned by get_store(). Simple
 * children come in two forms: the plain getters and setters convert to Java enums, strings or
 * Calendar values, while the x-prefixed ones return or accept the typed XML objects themselves.
 * Single children are read at index 0 and created the first time they are set. medicamentoVenda
 * repeats and has indexed get, set, insert, add and remove operations. Most accessors lock the
 * document through monitor() and call check_orphaned() before they touch the store.
 */
package galroNix.impl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.apache.xmlbeans.impl.values.XmlObjectBase;

import galroNix.CtComprador;
import galroNix.CtMedicamentoVenda;
import galroNix.CtPaciente;
import galroNix.CtPrescritor;
import galroNix.CtSaidaMedicamentoVendaAoConsumidor;
import galroNix.StData;
import galroNix.StNotificacao;
import galroNix.StTipoReceituario;
import galroNix.StTipoUsoMedicamento;

/**
 * An XML ctSaidaMedicamentoVendaAoConsumidor(@urn:sngpc-schema).
 *
 * This is a complex type.
 */
public class CtSaidaMedicamentoVendaAoConsumidorImpl extends XmlComplexContentImpl implements CtSaidaMedicamentoVendaAoConsumidor {
    private static final long serialVersionUID = 1L;

    /**
     * XMLBeans calls this with the schema type when it builds an instance, so the super call binds
     * this object to the store's type system; client code normally obtains instances through the
     * type's factory rather than calling this directly.
     */
    public CtSaidaMedicamentoVendaAoConsumidorImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * Each child element is found in the store by namespace plus local name, so a mismatch in
     * either string here would make the element invisible to every accessor that uses the
     * constant.
     */
    private static final QName TIPORECEITUARIOMEDICAMENTO$0 = new QName("urn:sngpc-schema", "tipoReceituarioMedicamento");
    private static final QName NUMERONOTIFICACAOMEDICAMENTO$2 = new QName("urn:sngpc-schema", "numeroNotificacaoMedicamento");
    private static final QName DATAPRESCRICAOMEDICAMENTO$4 = new QName("urn:sngpc-schema", "dataPrescricaoMedicamento");
    private static final QName PRESCRITORMEDICAMENTO$6 = new QName("urn:sngpc-schema", "prescritorMedicamento");
    private static final QName USOMEDICAMENTO$8 = new QName("urn:sngpc-schema", "usoMedicamento");
    private static final QName COMPRADORMEDICAMENTO$10 = new QName("urn:sngpc-schema", "compradorMedicamento");
    private static final QName PACIENTEMEDICAMENTO$12 = new QName("urn:sngpc-schema", "pacienteMedicamento");
    private static final QName MEDICAMENTOVENDA$14 = new QName("urn:sngpc-schema", "medicamentoVenda");
    private static final QName DATAVENDAMEDICAMENTO$16 = new QName("urn:sngpc-schema", "dataVendaMedicamento");

    /**
     * Gets the "tipoReceituarioMedicamento" element
     */
    public StTipoReceituario.Enum getTipoReceituarioMedicamento() {
        // monitor() is the lock of the whole document, so this read is serialised against writes
        // made through any other object in the same tree.
        synchronized (monitor()) {
            // Throws if this object has been detached from its document, for example after its own
            // element was removed, so no accessor below ever works on a stale node.
            check_orphaned();
            SimpleValue target = null;
            // Index 0 means only the first occurrence is ever read; if the store somehow holds
            // two, the later one is ignored.
            target = (SimpleValue) get_store().find_element_user(TIPORECEITUARIOMEDICAMENTO$0, 0);
            if (target == null) {
                return null;
            }
            // The cast holds because the schema type of this element is StTipoReceituario, whose
            // enum values are StTipoReceituario.Enum instances.
            return (StTipoReceituario.Enum) target.getEnumValue();
        }
    }

    /**
     * Gets (as xml) the "tipoReceituarioMedicamento" element
     */
    public StTipoReceituario xgetTipoReceituarioMedicamento() {
        // Returns the live typed node rather than a converted value, or null when the element is
        // absent; changes made to the returned object go straight into the document.
        synchronized (monitor()) {
            check_orphaned();
            StTipoReceituario target = null;
            target = (StTipoReceituario) get_store().find_element_user(TIPORECEITUARIOMEDICAMENTO$0, 0);
            return target;
        }
    }

    /**
     * Sets the "tipoReceituarioMedicamento" element
     */
    public void setTipoReceituarioMedicamento(StTipoReceituario.Enum tipoReceituarioMedicamento) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(TIPORECEITUARIOMEDICAMENTO$0, 0);
            // A missing element is appended on first set, and a later set finds and overwrites
            // that same node, so repeated calls never create duplicates.
            if (target == null) {
                target = (SimpleValue) get_store().add_element_user(TIPORECEITUARIOMEDICAMENTO$0);
            }
            target.setEnumValue(tipoReceituarioMedicamento);
        }
    }

    /**
     * Sets (as xml) the "tipoReceituarioMedicamento" element
     */
    public void xsetTipoReceituarioMedicamento(StTipoReceituario tipoReceituarioMedicamento) {
        synchronized (monitor()) {
            check_orphaned();
            StTipoReceituario target = null;
            target = (StTipoReceituario) get_store().find_element_user(TIPORECEITUARIOMEDICAMENTO$0, 0);
            if (target == null) {
                target = (StTipoReceituario) get_store().add_element_user(TIPORECEITUARIOMEDICAMENTO$0);
            }
            // XmlObject.set copies the content of the argument into the stored node, so the
            // caller's object stays separate from the document afterwards.
            target.set(tipoReceituarioMedicamento);
        }
    }

    /**
     * Gets the "numeroNotificacaoMedicamento" element
     */
    public java.lang.String getNumeroNotificacaoMedicamento() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(NUMERONOTIFICACAOMEDICAMENTO$2, 0);
            if (target == null) {
                return null;
            }
            // The text content of the element is returned as is, with the StNotificacao type's
            // validation left to the xget form or schema validation.
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "numeroNotificacaoMedicamento" element
     */
    public StNotificacao xgetNumeroNotificacaoMedicamento() {
        synchronized (monitor()) {
            check_orphaned();
            StNotificacao target = null;
            target = (StNotificacao) get_store().find_element_user(NUMERONOTIFICACAOMEDICAMENTO$2, 0);
            return target;
        }
    }

    /**
     * Sets the "numeroNotificacaoMedicamento" element
     */
    public void setNumeroNotificacaoMedicamento(java.lang.String numeroNotificacaoMedicamento) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(NUMERONOTIFICACAOMEDICAMENTO$2, 0);
            if (target == null) {
                target = (SimpleValue) get_store().add_element_user(NUMERONOTIFICACAOMEDICAMENTO$2);
            }
            // Same find-or-create pattern as the enum setter: the first call appends the element,
            // later calls replace its text.
            target.setStringValue(numeroNotificacaoMedicamento);
        }
    }

    /**
     * Sets (as xml) the "numeroNotificacaoMedicamento" element
     */
    public void xsetNumeroNotificacaoMedicamento(StNotificacao numeroNotificacaoMedicamento) {
        synchronized (monitor()) {
            check_orphaned();
            StNotificacao target = null;
            target = (StNotificacao) get_store().find_element_user(NUMERONOTIFICACAOMEDICAMENTO$2, 0);
            if (target == null) {
                target = (StNotificacao) get_store().add_element_user(NUMERONOTIFICACAOMEDICAMENTO$2);
            }
            target.set(numeroNotificacaoMedicamento);
        }
    }

    /**
     * Gets the "dataPrescricaoMedicamento" element
     */
    public java.util.Calendar getDataPrescricaoMedicamento() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(DATAPRESCRICAOMEDICAMENTO$4, 0);
            if (target == null) {
                return null;
            }
            // The element's lexical date is parsed into a Calendar on each call, so the returned
            // object is not tied to the document.
            return target.getCalendarValue();
        }
    }

    /**
     * Gets (as xml) the "dataPrescricaoMedicamento" element
     */
    public StData xgetDataPrescricaoMedicamento() {
        synchronized (monitor()) {
            check_orphaned();
            StData target = null;
            target = (StData) get_store().find_element_user(DATAPRESCRICAOMEDICAMENTO$4, 0);
            return target;
        }
    }

    /**
     * Sets the "dataPrescricaoMedicamento" element
     */
    public void setDataPrescricaoMedicamento(java.util.Calendar dataPrescricaoMedicamento) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(DATAPRESCRICAOMEDICAMENTO$4, 0);
            if (target == null) {
                target = (SimpleValue) get_store().add_element_user(DATAPRESCRICAOMEDICAMENTO$4);
            }
            // The Calendar is written back in the lexical form of the element's date type; fields
            // the type does not hold are not kept.
            target.setCalendarValue(dataPrescricaoMedicamento);
        }
    }

    /**
     * Sets (as xml) the "dataPrescricaoMedicamento" element
     */
    public void xsetDataPrescricaoMedicamento(StData dataPrescricaoMedicamento) {
        synchronized (monitor()) {
            check_orphaned();
            StData target = null;
            target = (StData) get_store().find_element_user(DATAPRESCRICAOMEDICAMENTO$4, 0);
            if (target == null) {
                target = (StData) get_store().add_element_user(DATAPRESCRICAOMEDICAMENTO$4);
            }
            target.set(dataPrescricaoMedicamento);
        }
    }

    /**
     * Gets the "prescritorMedicamento" element
     */
    public CtPrescritor getPrescritorMedicamento() {
        synchronized (monitor()) {
            check_orphaned();
            CtPrescritor target = null;
            // Complex children are returned as live objects, so editing the returned CtPrescritor
            // edits this document; null means the element is missing.
            target = (CtPrescritor) get_store().find_element_user(PRESCRITORMEDICAMENTO$6, 0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    /**
     * Sets the "prescritorMedicamento" element
     */
    public void setPrescritorMedicamento(CtPrescritor prescritorMedicamento) {
        // The singleton setter helper finds the element at index 0, appends it if absent, and
        // copies the argument's content into it, taking the lock itself, which is why no
        // synchronized block is written here.
        generatedSetterHelperImpl(prescritorMedicamento, PRESCRITORMEDICAMENTO$6, 0, XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }

    /**
     * Appends and returns a new empty "prescritorMedicamento" element
     */
    public CtPrescritor addNewPrescritorMedicamento() {
        synchronized (monitor()) {
            check_orphaned();
            CtPrescritor target = null;
            // Always appends a new empty element, even when one already exists; the getter keeps
            // returning the first, so calling this twice leaves a second element that
            // getPrescritorMedicamento never reaches.
            target = (CtPrescritor) get_store().add_element_user(PRESCRITORMEDICAMENTO$6);
            return target;
        }
    }

    /**
     * Gets the "usoMedicamento" element
     */
    public StTipoUsoMedicamento.Enum getUsoMedicamento() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(USOMEDICAMENTO$8, 0);
            if (target == null) {
                return null;
            }
            return (StTipoUsoMedicamento.Enum) target.getEnumValue();
        }
    }

    /**
     * Gets (as xml) the "usoMedicamento" element
     */
    public StTipoUsoMedicamento xgetUsoMedicamento() {
        synchronized (monitor()) {
            check_orphaned();
            StTipoUsoMedicamento target = null;
            target = (StTipoUsoMedicamento) get_store().find_element_user(USOMEDICAMENTO$8, 0);
            return target;
        }
    }

    /**
     * Sets the "usoMedicamento" element
     */
    public void setUsoMedicamento(StTipoUsoMedicamento.Enum usoMedicamento) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(USOMEDICAMENTO$8, 0);
            if (target == null) {
                target = (SimpleValue) get_store().add_element_user(USOMEDICAMENTO$8);
            }
            target.setEnumValue(usoMedicamento);
        }
    }

    /**
     * Sets (as xml) the "usoMedicamento" element
     */
    public void xsetUsoMedicamento(StTipoUsoMedicamento usoMedicamento) {
        synchronized (monitor()) {
            check_orphaned();
            StTipoUsoMedicamento target = null;
            target = (StTipoUsoMedicamento) get_store().find_element_user(USOMEDICAMENTO$8, 0);
            if (target == null) {
                target = (StTipoUsoMedicamento) get_store().add_element_user(USOMEDICAMENTO$8);
            }
            target.set(usoMedicamento);
        }
    }

    /**
     * Gets the "compradorMedicamento" element
     */
    public CtComprador getCompradorMedicamento() {
        synchronized (monitor()) {
            check_orphaned();
            CtComprador target = null;
            target = (CtComprador) get_store().find_element_user(COMPRADORMEDICAMENTO$10, 0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    /**
     * True if has "compradorMedicamento" element
     */
    public boolean isSetCompradorMedicamento() {
        synchronized (monitor()) {
            check_orphaned();
            // compradorMedicamento and pacienteMedicamento are the only children here with isSet
            // and unset methods; this one reports true for one or more elements.
            return get_store().count_elements(COMPRADORMEDICAMENTO$10) != 0;
        }
    }

    /**
     * Sets the "compradorMedicamento" element
     */
    public void setCompradorMedicamento(CtComprador compradorMedicamento) {
        generatedSetterHelperImpl(compradorMedicamento, COMPRADORMEDICAMENTO$10, 0, XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }

    /**
     * Appends and returns a new empty "compradorMedicamento" element
     */
    public CtComprador addNewCompradorMedicamento() {
        synchronized (monitor()) {
            check_orphaned();
            CtComprador target = null;
            target = (CtComprador) get_store().add_element_user(COMPRADORMEDICAMENTO$10);
            return target;
        }
    }

    /**
     * Unsets the "compradorMedicamento" element
     */
    public void unsetCompradorMedicamento() {
        synchronized (monitor()) {
            check_orphaned();
            // Removes only the first occurrence, so after a single unset isSetCompradorMedicamento
            // returns false if there was just one element.
            get_store().remove_element(COMPRADORMEDICAMENTO$10, 0);
        }
    }

    /**
     * Gets the "pacienteMedicamento" element
     */
    public CtPaciente getPacienteMedicamento() {
        synchronized (monitor()) {
            check_orphaned();
            CtPaciente target = null;
            target = (CtPaciente) get_store().find_element_user(PACIENTEMEDICAMENTO$12, 0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    /**
     * True if has "pacienteMedicamento" element
     */
    public boolean isSetPacienteMedicamento() {
        synchronized (monitor()) {
            check_orphaned();
            // Counts occurrences rather than calling find_element_user, so the check does not
            // build a typed object for the element.
            return get_store().count_elements(PACIENTEMEDICAMENTO$12) != 0;
        }
    }

    /**
     * Sets the "pacienteMedicamento" element
     */
    public void setPacienteMedicamento(CtPaciente pacienteMedicamento) {
        generatedSetterHelperImpl(pacienteMedicamento, PACIENTEMEDICAMENTO$12, 0, XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }

    /**
     * Appends and returns a new empty "pacienteMedicamento" element
     */
    public CtPaciente addNewPacienteMedicamento() {
        synchronized (monitor()) {
            check_orphaned();
            CtPaciente target = null;
            target = (CtPaciente) get_store().add_element_user(PACIENTEMEDICAMENTO$12);
            return target;
        }
    }

    /**
     * Unsets the "pacienteMedicamento" element
     */
    public void unsetPacienteMedicamento() {
        synchronized (monitor()) {
            check_orphaned();
            // Same index 0 removal as unsetCompradorMedicamento, applied to pacienteMedicamento.
            get_store().remove_element(PACIENTEMEDICAMENTO$12, 0);
        }
    }

    /**
     * Gets array of all "medicamentoVenda" elements
     */
    public CtMedicamentoVenda[] getMedicamentoVendaArray() {
        synchronized (monitor()) {
            check_orphaned();
            // The store fills this list in document order; copying it to an array gives a snapshot
            // whose length is the element count, 0 giving an empty array rather than null.
            java.util.List targetList = new java.util.ArrayList();
            get_store().find_all_element_users(MEDICAMENTOVENDA$14, targetList);
            CtMedicamentoVenda[] result = new CtMedicamentoVenda[targetList.size()];
            // The array is a new snapshot, but each entry is a live node, so later adds or removes
            // do not change the array while edits to an entry do change the document.
            targetList.toArray(result);
            return result;
        }
    }

    /**
     * Gets ith "medicamentoVenda" element
     */
    public CtMedicamentoVenda getMedicamentoVendaArray(int i) {
        synchronized (monitor()) {
            check_orphaned();
            CtMedicamentoVenda target = null;
            // find_element_user returns null for an index past the end; with two elements, i = 2
            // yields null and the next lines turn that into IndexOutOfBoundsException.
            target = (CtMedicamentoVenda) get_store().find_element_user(MEDICAMENTOVENDA$14, i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }

    /**
     * Returns number of "medicamentoVenda" element
     */
    public int sizeOfMedicamentoVendaArray() {
        synchronized (monitor()) {
            check_orphaned();
            // Counts from the store on every call, so the result reflects adds and removes made
            // through any object sharing this document.
            return get_store().count_elements(MEDICAMENTOVENDA$14);
        }
    }

    /**
     * Sets array of all "medicamentoVenda" element
     */
    public void setMedicamentoVendaArray(CtMedicamentoVenda[] medicamentoVendaArray) {
        // Takes no lock here; arraySetterHelper replaces the whole set of medicamentoVenda
        // elements with copies of the array entries, so elements beyond the new array's length are
        // removed.
        check_orphaned();
        arraySetterHelper(medicamentoVendaArray, MEDICAMENTOVENDA$14);
    }

    /**
     * Sets ith "medicamentoVenda" element
     */
    public void setMedicamentoVendaArray(int i, CtMedicamentoVenda medicamentoVenda) {
        synchronized (monitor()) {
            check_orphaned();
            CtMedicamentoVenda target = null;
            target = (CtMedicamentoVenda) get_store().find_element_user(MEDICAMENTOVENDA$14, i);
            // Unlike the single-value setters this never appends: with three elements, i = 3
            // throws IndexOutOfBoundsException, so callers must use addNew or insertNew to grow
            // the list.
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            // Copies the argument into the existing i-th node, leaving its position and the other
            // elements unchanged.
            target.set(medicamentoVenda);
        }
    }

    /**
     * Inserts and returns a new empty value (as xml) as the ith "medicamentoVenda" element
     */
    public CtMedicamentoVenda insertNewMedicamentoVenda(int i) {
        synchronized (monitor()) {
            check_orphaned();
            CtMedicamentoVenda target = null;
            // Inserting at i shifts the element formerly at i and all later ones up by one; with
            // elements A and B, i = 1 gives A, new, B.
            target = (CtMedicamentoVenda) get_store().insert_element_user(MEDICAMENTOVENDA$14, i);
            return target;
        }
    }

    /**
     * Appends and returns a new empty value (as xml) as the last "medicamentoVenda" element
     */
    public CtMedicamentoVenda addNewMedicamentoVenda() {
        synchronized (monitor()) {
            check_orphaned();
            CtMedicamentoVenda target = null;
            // Appends after the last medicamentoVenda, equal to insertNewMedicamentoVenda with i
            // equal to the current size.
            target = (CtMedicamentoVenda) get_store().add_element_user(MEDICAMENTOVENDA$14);
            return target;
        }
    }

    /**
     * Removes the ith "medicamentoVenda" element
     */
    public void removeMedicamentoVenda(int i) {
        synchronized (monitor()) {
            check_orphaned();
            // Later elements move down one index, so removing in a loop must go from the highest
            // index downward or account for the shift.
            get_store().remove_element(MEDICAMENTOVENDA$14, i);
        }
    }

    /**
     * Gets the "dataVendaMedicamento" element
     */
    public java.util.Calendar getDataVendaMedicamento() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            // dataVendaMedicamento follows the same single-element date pattern as
            // dataPrescricaoMedicamento, using its own QName.
            target = (SimpleValue) get_store().find_element_user(DATAVENDAMEDICAMENTO$16, 0);
            if (target == null) {
                return null;
            }
            return target.getCalendarValue();
        }
    }

    /**
     * Gets (as xml) the "dataVendaMedicamento" element
     */
    public StData xgetDataVendaMedicamento() {
        synchronized (monitor()) {
            check_orphaned();
            StData target = null;
            target = (StData) get_store().find_element_user(DATAVENDAMEDICAMENTO$16, 0);
            return target;
        }
    }

    /**
     * Sets the "dataVendaMedicamento" element
     */
    public void setDataVendaMedicamento(java.util.Calendar dataVendaMedicamento) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(DATAVENDAMEDICAMENTO$16, 0);
            if (target == null) {
                // First set appends the element; because appending places it after existing
                // children, the store's schema ordering decides where it lands among siblings.
                target = (SimpleValue) get_store().add_element_user(DATAVENDAMEDICAMENTO$16);
            }
            target.setCalendarValue(dataVendaMedicamento);
        }
    }

    /**
     * Sets (as xml) the "dataVendaMedicamento" element
     */
    public void xsetDataVendaMedicamento(StData dataVendaMedicamento) {
        synchronized (monitor()) {
            check_orphaned();
            StData target = null;
            target = (StData) get_store().find_element_user(DATAVENDAMEDICAMENTO$16, 0);
            if (target == null) {
                target = (StData) get_store().add_element_user(DATAVENDAMEDICAMENTO$16);
            }
            target.set(dataVendaMedicamento);
        }
    }
}

/*
 * Wraps the mensagemRetornoSNGPC root element of urn:sngpc-schema: the outer document object holds
 * at most one such element read at index 0, and the nested MensagemRetornoSNGPCImpl holds the
 * repeating retorno children. Every accessor on the nested type locks the document through
 * monitor() and checks for orphaning, except setRetornoArray, which only checks. Retrieved nodes
 * are live, so reading a response means calling getMensagemRetornoSNGPC and then walking its
 * retorno list by index or array.
 */
package galroNix.impl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.apache.xmlbeans.impl.values.XmlObjectBase;

import galroNix.CtRetorno;
import galroNix.MensagemRetornoSNGPCDocument;

/**
 * An XML mensagemRetornoSNGPC(@urn:sngpc-schema).
 *
 * This is an element.
 */
public class MensagemRetornoSNGPCDocumentImpl extends XmlComplexContentImpl implements MensagemRetornoSNGPCDocument {
    private static final long serialVersionUID = 1L;

    public MensagemRetornoSNGPCDocumentImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * The document's only child; find and add on the store both key on this name, so it must match
     * the root element name exactly.
     */
    private static final QName MENSAGEMRETORNOSNGPC$0 = new QName("urn:sngpc-schema", "mensagemRetornoSNGPC");

    /**
     * Gets the "mensagemRetornoSNGPC" element
     */
    public MensagemRetornoSNGPC getMensagemRetornoSNGPC() {
        synchronized (monitor()) {
            check_orphaned();
            MensagemRetornoSNGPC target = null;
            // Returns null when the document has no root yet, for example a freshly created empty
            // document.
            target = (MensagemRetornoSNGPC) get_store().find_element_user(MENSAGEMRETORNOSNGPC$0, 0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    /**
     * Sets the "mensagemRetornoSNGPC" element
     */
    public void setMensagemRetornoSNGPC(MensagemRetornoSNGPC mensagemRetornoSNGPC) {
        // Finds or creates the root at index 0 and copies the argument into it, replacing any
        // content the existing root had.
        generatedSetterHelperImpl(mensagemRetornoSNGPC, MENSAGEMRETORNOSNGPC$0, 0, XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }

    /**
     * Appends and returns a new empty "mensagemRetornoSNGPC" element
     */
    public MensagemRetornoSNGPC addNewMensagemRetornoSNGPC() {
        synchronized (monitor()) {
            check_orphaned();
            MensagemRetornoSNGPC target = null;
            // Appends a root without checking for an existing one, so it is meant for an empty
            // document; the getter reads only the first.
            target = (MensagemRetornoSNGPC) get_store().add_element_user(MENSAGEMRETORNOSNGPC$0);
            return target;
        }
    }

    /**
     * An XML mensagemRetornoSNGPC(@urn:sngpc-schema).
     *
     * This is a complex type.
     */
    public static class MensagemRetornoSNGPCImpl extends XmlComplexContentImpl implements MensagemRetornoSNGPC {
        private static final long serialVersionUID = 1L;

        public MensagemRetornoSNGPCImpl(SchemaType sType) {
            super(sType);
        }

        /**
         * Key for the repeating retorno child inside the root element.
         */
        private static final QName RETORNO$0 = new QName("urn:sngpc-schema", "retorno");

        /**
         * Gets array of all "retorno" elements
         */
        public CtRetorno[] getRetornoArray() {
            synchronized (monitor()) {
                check_orphaned();
                // The list is filled in document order and turned into a fresh array, empty when
                // there are no retorno elements.
                java.util.List targetList = new java.util.ArrayList();
                get_store().find_all_element_users(RETORNO$0, targetList);
                CtRetorno[] result = new CtRetorno[targetList.size()];
                targetList.toArray(result);
                return result;
            }
        }

        /**
         * Gets ith "retorno" element
         */
        public CtRetorno getRetornoArray(int i) {
            synchronized (monitor()) {
                check_orphaned();
                CtRetorno target = null;
                // Null from the store means i is at or past the end, turned into
                // IndexOutOfBoundsException; with one element, i = 1 throws.
                target = (CtRetorno) get_store().find_element_user(RETORNO$0, i);
                if (target == null) {
                    throw new IndexOutOfBoundsException();
                }
                return target;
            }
        }

        /**
         * Returns number of "retorno" element
         */
        public int sizeOfRetornoArray() {
            synchronized (monitor()) {
                check_orphaned();
                // Count comes from the store on each call, so it stays in step with inserts and
                // removes.
                return get_store().count_elements(RETORNO$0);
            }
        }

        /**
         * Sets array of all "retorno" element
         */
        public void setRetornoArray(CtRetorno[] retornoArray) {
            check_orphaned();
            // Replaces every retorno element with copies of the array entries, dropping any beyond
            // the array's length.
            arraySetterHelper(retornoArray, RETORNO$0);
        }

        /**
         * Sets ith "retorno" element
         */
        public void setRetornoArray(int i, CtRetorno retorno) {
            synchronized (monitor()) {
                check_orphaned();
                CtRetorno target = null;
                target = (CtRetorno) get_store().find_element_user(RETORNO$0, i);
                if (target == null) {
                    throw new IndexOutOfBoundsException();
                }
                // Copies into the existing node at i; this never appends, so growing the list
                // needs addNewRetorno or insertNewRetorno.
                target.set(retorno);
            }
        }

        /**
         * Inserts and returns a new empty value (as xml) as the ith "retorno" element
         */
        public CtRetorno insertNewRetorno(int i) {
            synchronized (monitor()) {
                check_orphaned();
                CtRetorno target = null;
                // Elements from i onward move up one index; insert at 0 puts the new element
                // first.
                target = (CtRetorno) get_store().insert_element_user(RETORNO$0, i);
                return target;
            }
        }

        /**
         * Appends and returns a new empty value (as xml) as the last "retorno" element
         */
        public CtRetorno addNewRetorno() {
            synchronized (monitor()) {
                check_orphaned();
                CtRetorno target = null;
                // Appends at the end, equal to inserting at the current size.
                target = (CtRetorno) get_store().add_element_user(RETORNO$0);
                return target;
            }
        }

        /**
         * Removes the ith "retorno" element
         */
        public void removeRetorno(int i) {
            synchronized (monitor()) {
                check_orphaned();
                // Later retorno elements shift down one index after removal.
                get_store().remove_element(RETORNO$0, i);
            }
        }
    }
}

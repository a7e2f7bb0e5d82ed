/*
 * Wraps the mensagemSNGPCInventario root element of urn:sngpc-schema, whose content is a
 * CtMsgInventario. One root is read at index 0; it is either created empty by
 * addNewMensagemSNGPCInventario and then filled through the returned live object, or copied in
 * from a prepared value by setMensagemSNGPCInventario.
 */
package galroNix.impl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.apache.xmlbeans.impl.values.XmlObjectBase;

import galroNix.CtMsgInventario;
import galroNix.MensagemSNGPCInventarioDocument;

/**
 * An XML mensagemSNGPCInventario(@urn:sngpc-schema).
 *
 * This is an element.
 */
public class MensagemSNGPCInventarioDocumentImpl extends XmlComplexContentImpl implements MensagemSNGPCInventarioDocument {
    private static final long serialVersionUID = 1L;

    public MensagemSNGPCInventarioDocumentImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * Key for the single root element in the namespace.
     */
    private static final QName MENSAGEMSNGPCINVENTARIO$0 = new QName("urn:sngpc-schema", "mensagemSNGPCInventario");

    /**
     * Gets the "mensagemSNGPCInventario" element
     */
    public CtMsgInventario getMensagemSNGPCInventario() {
        synchronized (monitor()) {
            check_orphaned();
            CtMsgInventario target = null;
            // The live root is returned so edits go straight into the document; null means none
            // exists yet.
            target = (CtMsgInventario) get_store().find_element_user(MENSAGEMSNGPCINVENTARIO$0, 0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    /**
     * Sets the "mensagemSNGPCInventario" element
     */
    public void setMensagemSNGPCInventario(CtMsgInventario mensagemSNGPCInventario) {
        // The helper locks, finds or creates the root at index 0, and copies the argument's
        // content in.
        generatedSetterHelperImpl(mensagemSNGPCInventario, MENSAGEMSNGPCINVENTARIO$0, 0, XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }

    /**
     * Appends and returns a new empty "mensagemSNGPCInventario" element
     */
    public CtMsgInventario addNewMensagemSNGPCInventario() {
        synchronized (monitor()) {
            check_orphaned();
            CtMsgInventario target = null;
            // Appends a new empty root; on a document that already has one, the getter keeps
            // returning the first.
            target = (CtMsgInventario) get_store().add_element_user(MENSAGEMSNGPCINVENTARIO$0);
            return target;
        }
    }
}

/*
 * Wraps the mensagemSNGPC root element of urn:sngpc-schema, whose content is a CtMsgMovimentacao.
 * The document holds at most one root read at index 0, either created empty by addNewMensagemSNGPC
 * or copied in by setMensagemSNGPC.
 */
package galroNix.impl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.apache.xmlbeans.impl.values.XmlObjectBase;

import galroNix.CtMsgMovimentacao;
import galroNix.MensagemSNGPCDocument;

/**
 * An XML mensagemSNGPC(@urn:sngpc-schema).
 *
 * This is an element.
 */
public class MensagemSNGPCDocumentImpl extends XmlComplexContentImpl implements MensagemSNGPCDocument {
    private static final long serialVersionUID = 1L;

    public MensagemSNGPCDocumentImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * Key for the single root element; it must match the element name in the namespace exactly.
     */
    private static final QName MENSAGEMSNGPC$0 = new QName("urn:sngpc-schema", "mensagemSNGPC");

    /**
     * Gets the "mensagemSNGPC" element
     */
    public CtMsgMovimentacao getMensagemSNGPC() {
        synchronized (monitor()) {
            check_orphaned();
            CtMsgMovimentacao target = null;
            // Returns the live root, or null for an empty document.
            target = (CtMsgMovimentacao) get_store().find_element_user(MENSAGEMSNGPC$0, 0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    /**
     * Sets the "mensagemSNGPC" element
     */
    public void setMensagemSNGPC(CtMsgMovimentacao mensagemSNGPC) {
        // Finds or creates the root and copies the argument into it.
        generatedSetterHelperImpl(mensagemSNGPC, MENSAGEMSNGPC$0, 0, XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }

    /**
     * Appends and returns a new empty "mensagemSNGPC" element
     */
    public CtMsgMovimentacao addNewMensagemSNGPC() {
        synchronized (monitor()) {
            check_orphaned();
            CtMsgMovimentacao target = null;
            // Appends without checking for an existing root, so it belongs on an empty document.
            target = (CtMsgMovimentacao) get_store().add_element_user(MENSAGEMSNGPC$0);
            return target;
        }
    }
}

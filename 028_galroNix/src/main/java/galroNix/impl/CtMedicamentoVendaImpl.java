/*
 * Binds an XML complex type in the urn:sngpc-schema namespace to Java accessors for five child
 * elements: usoProlongado, registroMSMedicamento, numeroLoteMedicamento, quantidadeMedicamento and
 * unidadeMedidaMedicamento. Every accessor takes the XmlBeans store lock from monitor(), checks
 * the object is still attached, then finds the first child with the matching QName. Getters return
 * Java values, and xget variants return the live schema-typed XML object. Setters create the child
 * on first write and then overwrite it in place, so repeated sets never add duplicate elements.
 */
package galroNix.impl;

import galroNix.CtMedicamentoVenda;

/**
 * An XML ctMedicamentoVenda(@urn:sngpc-schema).
 *
 * This is a complex type.
 */
public class CtMedicamentoVendaImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements CtMedicamentoVenda
{
    /**
     * Fixed serialization version for the class; it must stay unchanged for serialized instances
     * to keep loading.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * The schema type is passed straight to XmlComplexContentImpl, which uses it to type and
     * validate the element content held in the store.
     */
    public CtMedicamentoVendaImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * Each QName pairs the schema namespace with a child element's local name, and every accessor
     * uses it to look that child up in the store; the namespace must match the document's exactly,
     * or lookups return null.
     */
    private static final javax.xml.namespace.QName USOPROLONGADO$0 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "usoProlongado");
    private static final javax.xml.namespace.QName REGISTROMSMEDICAMENTO$2 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "registroMSMedicamento");
    private static final javax.xml.namespace.QName NUMEROLOTEMEDICAMENTO$4 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "numeroLoteMedicamento");
    private static final javax.xml.namespace.QName QUANTIDADEMEDICAMENTO$6 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "quantidadeMedicamento");
    private static final javax.xml.namespace.QName UNIDADEMEDIDAMEDICAMENTO$8 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "unidadeMedidaMedicamento");
    
    
    /**
     * Gets the "usoProlongado" element
     */
    public galroNix.StSimNaoNull.Enum getUsoProlongado()
    {
        // All store reads and writes run under the shared XmlBeans monitor, so concurrent access
        // to the same document does not see a half-updated tree.
        synchronized (monitor())
        {
            // Fails fast if this object has been removed from its document, before the store is
            // touched.
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Index 0 selects the first usoProlongado child; a null result means the element is
            // absent.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(USOPROLONGADO$0, 0);
            if (target == null)
            {
                // An absent element is reported as null, so callers can tell "not set" apart from
                // any enum constant.
                return null;
            }
            // The text is mapped to the generated StSimNaoNull.Enum constant by the simple-type
            // machinery, then cast to that enum type.
            return (galroNix.StSimNaoNull.Enum)target.getEnumValue();
        }
    }
    
    /**
     * Gets (as xml) the "usoProlongado" element
     */
    public galroNix.StSimNaoNull xgetUsoProlongado()
    {
        // Unlike getUsoProlongado, this returns the store's own typed object, so changes made
        // through it alter the document directly.
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StSimNaoNull target = null;
            target = (galroNix.StSimNaoNull)get_store().find_element_user(USOPROLONGADO$0, 0);
            // Null is returned when the element is absent; no element is created on read.
            return target;
        }
    }
    
    /**
     * Sets the "usoProlongado" element
     */
    public void setUsoProlongado(galroNix.StSimNaoNull.Enum usoProlongado)
    {
        // Setters follow a find-or-create pattern, so the first call inserts the element and later
        // calls replace its value.
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Looking up index 0 first keeps a single usoProlongado element; adding without this
            // check would append a new child on every call.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(USOPROLONGADO$0, 0);
            if (target == null)
            {
                // add_element_user inserts a new empty child at the position the schema's content
                // model allows, returned as a SimpleValue so its value can be written next.
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(USOPROLONGADO$0);
            }
            // Writes the enum's string form as the element text.
            target.setEnumValue(usoProlongado);
        }
    }
    
    /**
     * Sets (as xml) the "usoProlongado" element
     */
    public void xsetUsoProlongado(galroNix.StSimNaoNull usoProlongado)
    {
        // Same find-or-create pattern as setUsoProlongado, but it copies a whole typed XML value
        // instead of a Java enum.
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StSimNaoNull target = null;
            target = (galroNix.StSimNaoNull)get_store().find_element_user(USOPROLONGADO$0, 0);
            if (target == null)
            {
                target = (galroNix.StSimNaoNull)get_store().add_element_user(USOPROLONGADO$0);
            }
            // set copies the argument's value into the stored element; the argument object itself
            // is not attached to this document.
            target.set(usoProlongado);
        }
    }
    
    /**
     * Gets the "registroMSMedicamento" element
     */
    public java.lang.String getRegistroMSMedicamento()
    {
        // The registration value is read as plain text.
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(REGISTROMSMEDICAMENTO$2, 0);
            if (target == null)
            {
                return null;
            }
            // Returns the element's text unconverted; for example, an element containing 123
            // yields the string "123".
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "registroMSMedicamento" element
     */
    public galroNix.StRegistroMS xgetRegistroMSMedicamento()
    {
        // Returns the StRegistroMS-typed node, which gives access to its schema type and
        // validation that the String getter does not.
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StRegistroMS target = null;
            target = (galroNix.StRegistroMS)get_store().find_element_user(REGISTROMSMEDICAMENTO$2, 0);
            return target;
        }
    }
    
    /**
     * Sets the "registroMSMedicamento" element
     */
    public void setRegistroMSMedicamento(java.lang.String registroMSMedicamento)
    {
        // Find-or-create as in the other setters, so only one registroMSMedicamento child ever
        // exists after calling this.
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(REGISTROMSMEDICAMENTO$2, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(REGISTROMSMEDICAMENTO$2);
            }
            // Stores the string as the element text.
            target.setStringValue(registroMSMedicamento);
        }
    }
    
    /**
     * Sets (as xml) the "registroMSMedicamento" element
     */
    public void xsetRegistroMSMedicamento(galroNix.StRegistroMS registroMSMedicamento)
    {
        // Copies the value of a typed StRegistroMS into the existing or newly added child.
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StRegistroMS target = null;
            target = (galroNix.StRegistroMS)get_store().find_element_user(REGISTROMSMEDICAMENTO$2, 0);
            if (target == null)
            {
                target = (galroNix.StRegistroMS)get_store().add_element_user(REGISTROMSMEDICAMENTO$2);
            }
            // set copies the value; later changes to the argument do not reach this document.
            target.set(registroMSMedicamento);
        }
    }
    
    /**
     * Gets the "numeroLoteMedicamento" element
     */
    public java.lang.String getNumeroLoteMedicamento()
    {
        // Reads the batch value as text, returning null when the element is absent.
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(NUMEROLOTEMEDICAMENTO$4, 0);
            if (target == null)
            {
                return null;
            }
            // Text is returned as stored, so a value such as "A01" keeps any letters or leading
            // zeros.
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "numeroLoteMedicamento" element
     */
    public galroNix.StLote xgetNumeroLoteMedicamento()
    {
        // Returns the live StLote node, or null when absent.
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StLote target = null;
            target = (galroNix.StLote)get_store().find_element_user(NUMEROLOTEMEDICAMENTO$4, 0);
            return target;
        }
    }
    
    /**
     * Sets the "numeroLoteMedicamento" element
     */
    public void setNumeroLoteMedicamento(java.lang.String numeroLoteMedicamento)
    {
        // Find-or-create keeps a single numeroLoteMedicamento child.
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(NUMEROLOTEMEDICAMENTO$4, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(NUMEROLOTEMEDICAMENTO$4);
            }
            // Writes the batch string as the element text.
            target.setStringValue(numeroLoteMedicamento);
        }
    }
    
    /**
     * Sets (as xml) the "numeroLoteMedicamento" element
     */
    public void xsetNumeroLoteMedicamento(galroNix.StLote numeroLoteMedicamento)
    {
        // Copies a typed StLote value into the single numeroLoteMedicamento child, adding it first
        // if needed.
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StLote target = null;
            target = (galroNix.StLote)get_store().find_element_user(NUMEROLOTEMEDICAMENTO$4, 0);
            if (target == null)
            {
                target = (galroNix.StLote)get_store().add_element_user(NUMEROLOTEMEDICAMENTO$4);
            }
            target.set(numeroLoteMedicamento);
        }
    }
    
    /**
     * Gets the "quantidadeMedicamento" element
     */
    public int getQuantidadeMedicamento()
    {
        // Returns a primitive int, so absence cannot be signalled by null.
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(QUANTIDADEMEDICAMENTO$6, 0);
            if (target == null)
            {
                // An absent element reads as 0, the same as an explicit 0; use
                // xgetQuantidadeMedicamento, which returns null when absent, to tell the two
                // apart.
                return 0;
            }
            // The element text is parsed as an int; for example, text 12 gives 12.
            return target.getIntValue();
        }
    }
    
    /**
     * Gets (as xml) the "quantidadeMedicamento" element
     */
    public galroNix.StQuantidadeMedicamento xgetQuantidadeMedicamento()
    {
        // Returns the typed quantity node, or null when the element does not exist.
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StQuantidadeMedicamento target = null;
            target = (galroNix.StQuantidadeMedicamento)get_store().find_element_user(QUANTIDADEMEDICAMENTO$6, 0);
            return target;
        }
    }
    
    /**
     * Sets the "quantidadeMedicamento" element
     */
    public void setQuantidadeMedicamento(int quantidadeMedicamento)
    {
        // Find-or-create keeps a single quantidadeMedicamento child.
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(QUANTIDADEMEDICAMENTO$6, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(QUANTIDADEMEDICAMENTO$6);
            }
            // Writes the int as decimal text; for example, 30 is stored as "30".
            target.setIntValue(quantidadeMedicamento);
        }
    }
    
    /**
     * Sets (as xml) the "quantidadeMedicamento" element
     */
    public void xsetQuantidadeMedicamento(galroNix.StQuantidadeMedicamento quantidadeMedicamento)
    {
        // Copies a typed StQuantidadeMedicamento value into the existing or newly added child.
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StQuantidadeMedicamento target = null;
            target = (galroNix.StQuantidadeMedicamento)get_store().find_element_user(QUANTIDADEMEDICAMENTO$6, 0);
            if (target == null)
            {
                target = (galroNix.StQuantidadeMedicamento)get_store().add_element_user(QUANTIDADEMEDICAMENTO$6);
            }
            // set copies the value; the argument stays separate from this document.
            target.set(quantidadeMedicamento);
        }
    }
    
    /**
     * Gets the "unidadeMedidaMedicamento" element
     */
    public galroNix.StUnidadeMedidaMedicamento.Enum getUnidadeMedidaMedicamento()
    {
        // Reads the unit element and converts it to the generated enum, returning null when
        // absent.
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(UNIDADEMEDIDAMEDICAMENTO$8, 0);
            if (target == null)
            {
                return null;
            }
            // The cast works because the simple type yields StUnidadeMedidaMedicamento.Enum
            // constants for this element.
            return (galroNix.StUnidadeMedidaMedicamento.Enum)target.getEnumValue();
        }
    }
    
    /**
     * Gets (as xml) the "unidadeMedidaMedicamento" element
     */
    public galroNix.StUnidadeMedidaMedicamento xgetUnidadeMedidaMedicamento()
    {
        // Returns the live typed unit node, or null when absent.
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StUnidadeMedidaMedicamento target = null;
            target = (galroNix.StUnidadeMedidaMedicamento)get_store().find_element_user(UNIDADEMEDIDAMEDICAMENTO$8, 0);
            return target;
        }
    }
    
    /**
     * Sets the "unidadeMedidaMedicamento" element
     */
    public void setUnidadeMedidaMedicamento(galroNix.StUnidadeMedidaMedicamento.Enum unidadeMedidaMedicamento)
    {
        // Find-or-create keeps a single unidadeMedidaMedicamento child.
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(UNIDADEMEDIDAMEDICAMENTO$8, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(UNIDADEMEDIDAMEDICAMENTO$8);
            }
            // Stores the enum constant's string form as the element text.
            target.setEnumValue(unidadeMedidaMedicamento);
        }
    }
    
    /**
     * Sets (as xml) the "unidadeMedidaMedicamento" element
     */
    public void xsetUnidadeMedidaMedicamento(galroNix.StUnidadeMedidaMedicamento unidadeMedidaMedicamento)
    {
        // Copies a typed StUnidadeMedidaMedicamento value into the single unit child, adding it
        // first if needed.
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StUnidadeMedidaMedicamento target = null;
            target = (galroNix.StUnidadeMedidaMedicamento)get_store().find_element_user(UNIDADEMEDIDAMEDICAMENTO$8, 0);
            if (target == null)
            {
                target = (galroNix.StUnidadeMedidaMedicamento)get_store().add_element_user(UNIDADEMEDIDAMEDICAMENTO$8);
            }
            // set copies the value, so the argument is not linked into this document.
            target.set(unidadeMedidaMedicamento);
        }
    }
}

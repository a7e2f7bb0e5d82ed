/*
 * Binds five child elements of an incoming-medicine XML node in the urn:sngpc-schema namespace to
 * typed Java accessors. Each element gets four of them: get turns the first matching child into a
 * Java value, xget returns that child node itself, and set and xset first find that child, append
 * one if none exists, then write into it. Every accessor takes the object's monitor and checks
 * that the node is still attached before it touches the backing store, so concurrent calls through
 * this node are serialized.
 */
package galroNix.impl;

/**
 * An XML complex type (@urn:sngpc-schema) describing an incoming medicine.
 *
 * This is a complex type.
 */
public class CtMedicamentoEntradaImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements galroNix.CtMedicamentoEntrada
{
    private static final long serialVersionUID = 1L;
    
    public CtMedicamentoEntradaImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * These QName constants are the keys for the five child elements. The $-numbered suffixes only
     * keep the names distinct, and a get, xget, set and xset for one element must share the same
     * constant or they address different children.
     */
    private static final javax.xml.namespace.QName CLASSETERAPEUTICA$0 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "classeTerapeutica");
    private static final javax.xml.namespace.QName REGISTROMSMEDICAMENTO$2 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "registroMSMedicamento");
    private static final javax.xml.namespace.QName NUMEROLOTEMEDICAMENTO$4 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "numeroLoteMedicamento");
    private static final javax.xml.namespace.QName QUANTIDADEMEDICAMENTO$6 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "quantidadeMedicamento");
    private static final javax.xml.namespace.QName UNIDADEMEDIDAMEDICAMENTO$8 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "unidadeMedidaMedicamento");
    
    
    /**
     * Gets the "classeTerapeutica" element
     */
    public galroNix.StClasseTerapeutica.Enum getClasseTerapeutica()
    {
        // The lock is held across both the lookup and the conversion so the element cannot be
        // removed or replaced between the two steps.
        synchronized (monitor())
        {
            // This fails fast when the node has been detached from its document, so no accessor
            // ever works on a store that no longer belongs to a tree.
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Index 0 selects the first classeTerapeutica child, and every accessor in this class
            // ignores any later duplicates.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(CLASSETERAPEUTICA$0, 0);
            if (target == null)
            {
                // A missing element yields null, not a default enum constant.
                return null;
            }
            // getEnumValue maps the element text onto the schema enumeration. The cast relies on
            // the child being of type StClasseTerapeutica.
            return (galroNix.StClasseTerapeutica.Enum)target.getEnumValue();
        }
    }
    
    /**
     * Gets (as xml) the "classeTerapeutica" element
     */
    public galroNix.StClasseTerapeutica xgetClasseTerapeutica()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StClasseTerapeutica target = null;
            target = (galroNix.StClasseTerapeutica)get_store().find_element_user(CLASSETERAPEUTICA$0, 0);
            // This returns the typed node, or null when it is absent, so callers can inspect or
            // validate it as XML instead of receiving a converted value.
            return target;
        }
    }
    
    /**
     * Sets the "classeTerapeutica" element
     */
    public void setClasseTerapeutica(galroNix.StClasseTerapeutica.Enum classeTerapeutica)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(CLASSETERAPEUTICA$0, 0);
            // Find-or-append keeps the element single: the first call creates the child and later
            // calls overwrite that same node.
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(CLASSETERAPEUTICA$0);
            }
            // The enum constant is written as the element text of the child found or created
            // above.
            target.setEnumValue(classeTerapeutica);
        }
    }
    
    /**
     * Sets (as xml) the "classeTerapeutica" element
     */
    public void xsetClasseTerapeutica(galroNix.StClasseTerapeutica classeTerapeutica)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StClasseTerapeutica target = null;
            target = (galroNix.StClasseTerapeutica)get_store().find_element_user(CLASSETERAPEUTICA$0, 0);
            if (target == null)
            {
                target = (galroNix.StClasseTerapeutica)get_store().add_element_user(CLASSETERAPEUTICA$0);
            }
            // set writes the argument's value into the existing or newly appended child. The
            // argument node is not what gets placed under this element.
            target.set(classeTerapeutica);
        }
    }
    
    /**
     * Gets the "registroMSMedicamento" element
     */
    public java.lang.String getRegistroMSMedicamento()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // This lookup feeds both the null check and the text read below, under the same lock.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(REGISTROMSMEDICAMENTO$2, 0);
            if (target == null)
            {
                return null;
            }
            // A present element returns its text; only an absent one produces null.
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "registroMSMedicamento" element
     */
    public galroNix.StRegistroMS xgetRegistroMSMedicamento()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StRegistroMS target = null;
            // This returns the StRegistroMS node directly, so changes made through it show up in
            // this document.
            target = (galroNix.StRegistroMS)get_store().find_element_user(REGISTROMSMEDICAMENTO$2, 0);
            return target;
        }
    }
    
    /**
     * Sets the "registroMSMedicamento" element
     */
    public void setRegistroMSMedicamento(java.lang.String registroMSMedicamento)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(REGISTROMSMEDICAMENTO$2, 0);
            if (target == null)
            {
                // setRegistroMSMedicamento and xsetRegistroMSMedicamento both target the first
                // registroMSMedicamento child, so whichever call runs last decides its content.
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(REGISTROMSMEDICAMENTO$2);
            }
            // The raw String goes in as element text. xsetRegistroMSMedicamento is the typed route
            // to the same child.
            target.setStringValue(registroMSMedicamento);
        }
    }
    
    /**
     * Sets (as xml) the "registroMSMedicamento" element
     */
    public void xsetRegistroMSMedicamento(galroNix.StRegistroMS registroMSMedicamento)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StRegistroMS target = null;
            target = (galroNix.StRegistroMS)get_store().find_element_user(REGISTROMSMEDICAMENTO$2, 0);
            if (target == null)
            {
                target = (galroNix.StRegistroMS)get_store().add_element_user(REGISTROMSMEDICAMENTO$2);
            }
            target.set(registroMSMedicamento);
        }
    }
    
    /**
     * Gets the "numeroLoteMedicamento" element
     */
    public java.lang.String getNumeroLoteMedicamento()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Lot number lookup, for example: with no numeroLoteMedicamento child this returns
            // null, and with a child holding L42 it returns "L42".
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(NUMEROLOTEMEDICAMENTO$4, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "numeroLoteMedicamento" element
     */
    public galroNix.StLote xgetNumeroLoteMedicamento()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StLote target = null;
            // The StLote node is returned as is, or null when the element is missing.
            target = (galroNix.StLote)get_store().find_element_user(NUMEROLOTEMEDICAMENTO$4, 0);
            return target;
        }
    }
    
    /**
     * Sets the "numeroLoteMedicamento" element
     */
    public void setNumeroLoteMedicamento(java.lang.String numeroLoteMedicamento)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(NUMEROLOTEMEDICAMENTO$4, 0);
            if (target == null)
            {
                // When a document has no lot yet, the first set appends the element. After that,
                // repeated sets only change its text.
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(NUMEROLOTEMEDICAMENTO$4);
            }
            target.setStringValue(numeroLoteMedicamento);
        }
    }
    
    /**
     * Sets (as xml) the "numeroLoteMedicamento" element
     */
    public void xsetNumeroLoteMedicamento(galroNix.StLote numeroLoteMedicamento)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StLote target = null;
            target = (galroNix.StLote)get_store().find_element_user(NUMEROLOTEMEDICAMENTO$4, 0);
            if (target == null)
            {
                // The typed variant uses the same find-or-append path, so calls to the String
                // setter and the StLote setter can be mixed safely on one node.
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
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // The quantity lookup yields a SimpleValue so the text can be read as a number.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(QUANTIDADEMEDICAMENTO$6, 0);
            if (target == null)
            {
                // An absent quantity returns 0, which is the same result as an element that holds
                // 0. To tell the two apart, use xgetQuantidadeMedicamento, which returns null when
                // the element is absent.
                return 0;
            }
            // getIntValue reads the element text as an int. For example, the text 12 gives 12.
            return target.getIntValue();
        }
    }
    
    /**
     * Gets (as xml) the "quantidadeMedicamento" element
     */
    public galroNix.StQuantidadeMedicamento xgetQuantidadeMedicamento()
    {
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
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(QUANTIDADEMEDICAMENTO$6, 0);
            if (target == null)
            {
                // The quantity element is appended only on the first set, and later sets rewrite
                // its number.
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(QUANTIDADEMEDICAMENTO$6);
            }
            // setIntValue writes the number as element text. For example, 5 is stored as the text
            // 5 inside quantidadeMedicamento.
            target.setIntValue(quantidadeMedicamento);
        }
    }
    
    /**
     * Sets (as xml) the "quantidadeMedicamento" element
     */
    public void xsetQuantidadeMedicamento(galroNix.StQuantidadeMedicamento quantidadeMedicamento)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StQuantidadeMedicamento target = null;
            target = (galroNix.StQuantidadeMedicamento)get_store().find_element_user(QUANTIDADEMEDICAMENTO$6, 0);
            if (target == null)
            {
                target = (galroNix.StQuantidadeMedicamento)get_store().add_element_user(QUANTIDADEMEDICAMENTO$6);
            }
            // The typed node's value replaces the current quantity in the first
            // quantidadeMedicamento child.
            target.set(quantidadeMedicamento);
        }
    }
    
    /**
     * Gets the "unidadeMedidaMedicamento" element
     */
    public galroNix.StUnidadeMedidaMedicamento.Enum getUnidadeMedidaMedicamento()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(UNIDADEMEDIDAMEDICAMENTO$8, 0);
            if (target == null)
            {
                // A missing unit of measure returns null, not a default unit.
                return null;
            }
            // The cast relies on the child being of type StUnidadeMedidaMedicamento, whose
            // enumeration defines the permitted units.
            return (galroNix.StUnidadeMedidaMedicamento.Enum)target.getEnumValue();
        }
    }
    
    /**
     * Gets (as xml) the "unidadeMedidaMedicamento" element
     */
    public galroNix.StUnidadeMedidaMedicamento xgetUnidadeMedidaMedicamento()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StUnidadeMedidaMedicamento target = null;
            // Returns the typed unit node, or null when it is absent.
            target = (galroNix.StUnidadeMedidaMedicamento)get_store().find_element_user(UNIDADEMEDIDAMEDICAMENTO$8, 0);
            return target;
        }
    }
    
    /**
     * Sets the "unidadeMedidaMedicamento" element
     */
    public void setUnidadeMedidaMedicamento(galroNix.StUnidadeMedidaMedicamento.Enum unidadeMedidaMedicamento)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(UNIDADEMEDIDAMEDICAMENTO$8, 0);
            if (target == null)
            {
                // The unit element is appended only when absent, which keeps exactly one unit per
                // incoming medicine from this setter's point of view.
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(UNIDADEMEDIDAMEDICAMENTO$8);
            }
            target.setEnumValue(unidadeMedidaMedicamento);
        }
    }
    
    /**
     * Sets (as xml) the "unidadeMedidaMedicamento" element
     */
    public void xsetUnidadeMedidaMedicamento(galroNix.StUnidadeMedidaMedicamento unidadeMedidaMedicamento)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StUnidadeMedidaMedicamento target = null;
            target = (galroNix.StUnidadeMedidaMedicamento)get_store().find_element_user(UNIDADEMEDIDAMEDICAMENTO$8, 0);
            if (target == null)
            {
                // This is the same find-or-append step as in setUnidadeMedidaMedicamento, so the
                // typed and the enum setter share one child element.
                target = (galroNix.StUnidadeMedidaMedicamento)get_store().add_element_user(UNIDADEMEDIDAMEDICAMENTO$8);
            }
            target.set(unidadeMedidaMedicamento);
        }
    }
}

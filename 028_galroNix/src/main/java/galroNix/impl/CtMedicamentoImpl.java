/*
 * Maps four child elements of a medicine XML node in the urn:sngpc-schema namespace, namely
 * registration number, lot number, quantity and unit, onto Java accessors. Each element has a get
 * that converts the first matching child into a Java value, an xget that hands back the typed
 * child node, and set and xset that locate that child, append it if missing and then write into
 * it. All accessors lock the object's monitor and verify the node is still attached before reading
 * or changing the backing store.
 */
package galroNix.impl;

/**
 * An XML complex type (@urn:sngpc-schema) describing a medicine.
 *
 * This is a complex type.
 */
public class CtMedicamentoImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements galroNix.CtMedicamento
{
    private static final long serialVersionUID = 1L;
    
    public CtMedicamentoImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * The suffixes $0 to $6 only distinguish the constants. Each accessor group must use its own
     * QName, because a mismatched key would read or write a different child.
     */
    private static final javax.xml.namespace.QName REGISTROMSMEDICAMENTO$0 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "registroMSMedicamento");
    private static final javax.xml.namespace.QName NUMEROLOTEMEDICAMENTO$2 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "numeroLoteMedicamento");
    private static final javax.xml.namespace.QName QUANTIDADEMEDICAMENTO$4 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "quantidadeMedicamento");
    private static final javax.xml.namespace.QName UNIDADEMEDIDAMEDICAMENTO$6 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "unidadeMedidaMedicamento");
    
    
    /**
     * Gets the "registroMSMedicamento" element
     */
    public java.lang.String getRegistroMSMedicamento()
    {
        // The monitor covers both the lookup and the text extraction, so another thread cannot
        // remove the element in between.
        synchronized (monitor())
        {
            // Calling this first means no accessor works on a node that has been removed from its
            // document.
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Only the first registroMSMedicamento child is consulted, and any extra ones stay
            // untouched by every accessor here.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(REGISTROMSMEDICAMENTO$0, 0);
            if (target == null)
            {
                return null;
            }
            // An element that exists returns its text; null means the element itself is missing.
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
            target = (galroNix.StRegistroMS)get_store().find_element_user(REGISTROMSMEDICAMENTO$0, 0);
            // The returned StRegistroMS node is live, so changes to it affect this document
            // directly.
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
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(REGISTROMSMEDICAMENTO$0, 0);
            if (target == null)
            {
                // The first set on a fresh medicine appends the registration element, and later
                // sets overwrite its text in place.
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(REGISTROMSMEDICAMENTO$0);
            }
            // setRegistroMSMedicamento and xsetRegistroMSMedicamento both write to the same first
            // child, so the last call decides the registration value.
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
            target = (galroNix.StRegistroMS)get_store().find_element_user(REGISTROMSMEDICAMENTO$0, 0);
            if (target == null)
            {
                target = (galroNix.StRegistroMS)get_store().add_element_user(REGISTROMSMEDICAMENTO$0);
            }
            // The typed registration value is written into the child located or appended just
            // above.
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
            // The lot lookup uses the same index-0 rule as every other getter here.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(NUMEROLOTEMEDICAMENTO$2, 0);
            if (target == null)
            {
                // For example, a medicine with no numeroLoteMedicamento child makes this return
                // null.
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
            target = (galroNix.StLote)get_store().find_element_user(NUMEROLOTEMEDICAMENTO$2, 0);
            // Returns the StLote node, or null if no lot element is present.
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
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(NUMEROLOTEMEDICAMENTO$2, 0);
            if (target == null)
            {
                // The lot element is created only when absent, so repeated calls never pile up
                // duplicate lot children.
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(NUMEROLOTEMEDICAMENTO$2);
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
            target = (galroNix.StLote)get_store().find_element_user(NUMEROLOTEMEDICAMENTO$2, 0);
            if (target == null)
            {
                target = (galroNix.StLote)get_store().add_element_user(NUMEROLOTEMEDICAMENTO$2);
            }
            // This writes the typed lot value into the first numeroLoteMedicamento child, whether
            // it already existed or was just appended.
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
            // The quantity is fetched as a SimpleValue so its text can be read as an int.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(QUANTIDADEMEDICAMENTO$4, 0);
            if (target == null)
            {
                // A missing quantity comes back as 0, exactly like an element that holds 0.
                // xgetQuantidadeMedicamento returns null in that case and so separates the two.
                return 0;
            }
            // The element text is parsed as an int. For example, the text 30 returns 30.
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
            target = (galroNix.StQuantidadeMedicamento)get_store().find_element_user(QUANTIDADEMEDICAMENTO$4, 0);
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
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(QUANTIDADEMEDICAMENTO$4, 0);
            if (target == null)
            {
                // The first set appends the quantity element, and any later set only rewrites its
                // number.
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(QUANTIDADEMEDICAMENTO$4);
            }
            // The int is stored as element text. For example, 7 is stored as the text 7.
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
            target = (galroNix.StQuantidadeMedicamento)get_store().find_element_user(QUANTIDADEMEDICAMENTO$4, 0);
            if (target == null)
            {
                target = (galroNix.StQuantidadeMedicamento)get_store().add_element_user(QUANTIDADEMEDICAMENTO$4);
            }
            // The typed quantity replaces whatever value the first quantidadeMedicamento child
            // held.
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
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(UNIDADEMEDIDAMEDICAMENTO$6, 0);
            if (target == null)
            {
                // A missing unit returns null rather than any default enumeration constant.
                return null;
            }
            // The cast relies on the child being of type StUnidadeMedidaMedicamento, whose
            // enumeration lists the permitted units.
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
            target = (galroNix.StUnidadeMedidaMedicamento)get_store().find_element_user(UNIDADEMEDIDAMEDICAMENTO$6, 0);
            // Returns the typed unit node, or null when none is present.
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
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(UNIDADEMEDIDAMEDICAMENTO$6, 0);
            if (target == null)
            {
                // The unit element is appended only if missing, so this setter keeps a single unit
                // child.
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(UNIDADEMEDIDAMEDICAMENTO$6);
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
            target = (galroNix.StUnidadeMedidaMedicamento)get_store().find_element_user(UNIDADEMEDIDAMEDICAMENTO$6, 0);
            if (target == null)
            {
                target = (galroNix.StUnidadeMedidaMedicamento)get_store().add_element_user(UNIDADEMEDIDAMEDICAMENTO$6);
            }
            // This uses the same find-or-append path as setUnidadeMedidaMedicamento, so the typed
            // and enum setters share one element.
            target.set(unidadeMedidaMedicamento);
        }
    }
}

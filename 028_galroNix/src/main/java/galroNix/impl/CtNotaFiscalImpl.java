/*
 * Maps five child elements in the urn:sngpc-schema namespace onto typed Java accessors backed by
 * the XMLBeans store that the superclass holds: numeroNotaFiscal, tipoOperacaoNotaFiscal,
 * dataNotaFiscal, cnpjOrigem and cnpjDestino. Each element has four accessors. A plain getter
 * converts the first matching child to int, enum, Calendar or String. An x-getter returns that
 * child as its schema type. Two setters reuse the first matching child, or add one if none exists,
 * and then write it. Every accessor locks monitor() and calls check_orphaned() before touching the
 * store, so the lookup and the later add-and-write of a setter happen as one step. The static
 * QName keys are the only link between accessors and elements, so editing one key moves all four
 * accessors of that field to another element.
 */
package galroNix.impl;

/**
 * An XML complexType(@urn:sngpc-schema).
 *
 * This is a complex type.
 */
public class CtNotaFiscalImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements galroNix.CtNotaFiscal
{
    /**
     * An explicit serialization id keeps the value fixed, rather than letting Java compute it from
     * the class's members, which change whenever an accessor is added or renamed.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * The SchemaType is passed unchanged to XmlComplexContentImpl, which keeps it as this node's
     * type; the typed casts in the accessors below rely on it.
     */
    public CtNotaFiscalImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * Lookups match on both namespace and local name, so a child named numeroNotaFiscal in any
     * namespace other than urn:sngpc-schema is invisible to every accessor in this class.
     */
    private static final javax.xml.namespace.QName NUMERONOTAFISCAL$0 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "numeroNotaFiscal");
    private static final javax.xml.namespace.QName TIPOOPERACAONOTAFISCAL$2 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "tipoOperacaoNotaFiscal");
    private static final javax.xml.namespace.QName DATANOTAFISCAL$4 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "dataNotaFiscal");
    private static final javax.xml.namespace.QName CNPJORIGEM$6 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "cnpjOrigem");
    private static final javax.xml.namespace.QName CNPJDESTINO$8 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "cnpjDestino");
    
    
    /**
     * Gets the "numeroNotaFiscal" element
     */
    public int getNumeroNotaFiscal()
    {
        // The lock covers the whole lookup and conversion, so a setter running on another thread
        // against the same document cannot replace or add the child partway through this read.
        synchronized (monitor())
        {
            // If this object has been disconnected from its document store, check_orphaned throws
            // here instead of letting the accessor read a detached tree.
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Index 0 selects the first child with this name; if a parsed document carries two
            // numeroNotaFiscal elements, the second is never read or written by this class.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(NUMERONOTAFISCAL$0, 0);
            if (target == null)
            {
                // A missing element reads as 0, so a stored 0 and an absent element look the same
                // here; xgetNumeroNotaFiscal returns null when the element is absent and can tell
                // them apart.
                return 0;
            }
            // The element text is converted to int; text that does not form a valid int makes this
            // call throw instead of falling back to 0.
            return target.getIntValue();
        }
    }
    
    /**
     * Gets (as xml) the "numeroNotaFiscal" element
     */
    public galroNix.StNumeroNotaFiscal xgetNumeroNotaFiscal()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StNumeroNotaFiscal target = null;
            // Unlike the plain getter there is no default: absence yields null, and the cast
            // expects the store to have built the child as StNumeroNotaFiscal, otherwise Java
            // throws ClassCastException.
            target = (galroNix.StNumeroNotaFiscal)get_store().find_element_user(NUMERONOTAFISCAL$0, 0);
            return target;
        }
    }
    
    /**
     * Sets the "numeroNotaFiscal" element
     */
    public void setNumeroNotaFiscal(int numeroNotaFiscal)
    {
        // Holding the lock across the find and the add keeps two concurrent first-time setters
        // from both seeing null and each appending a numeroNotaFiscal element.
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(NUMERONOTAFISCAL$0, 0);
            // Reusing the existing child keeps the element count at one: setNumeroNotaFiscal(10)
            // on an empty note adds an element, and a later setNumeroNotaFiscal(11) rewrites that
            // same element to 11.
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(NUMERONOTAFISCAL$0);
            }
            target.setIntValue(numeroNotaFiscal);
        }
    }
    
    /**
     * Sets (as xml) the "numeroNotaFiscal" element
     */
    public void xsetNumeroNotaFiscal(galroNix.StNumeroNotaFiscal numeroNotaFiscal)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StNumeroNotaFiscal target = null;
            target = (galroNix.StNumeroNotaFiscal)get_store().find_element_user(NUMERONOTAFISCAL$0, 0);
            if (target == null)
            {
                target = (galroNix.StNumeroNotaFiscal)get_store().add_element_user(NUMERONOTAFISCAL$0);
            }
            // The argument's value is written into the child found or created above, so the child
            // stays where it is in this document and is not replaced by the argument object.
            target.set(numeroNotaFiscal);
        }
    }
    
    /**
     * Gets the "tipoOperacaoNotaFiscal" element
     */
    public galroNix.StTipoOperacaoNotaFiscal.Enum getTipoOperacaoNotaFiscal()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(TIPOOPERACAONOTAFISCAL$2, 0);
            if (target == null)
            {
                // A missing operation type returns null rather than a default constant, so callers
                // must check for null before switching on the result.
                return null;
            }
            // The cast assumes getEnumValue returns a constant of the StTipoOperacaoNotaFiscal
            // enumeration, which holds when the child was typed by the schema.
            return (galroNix.StTipoOperacaoNotaFiscal.Enum)target.getEnumValue();
        }
    }
    
    /**
     * Gets (as xml) the "tipoOperacaoNotaFiscal" element
     */
    public galroNix.StTipoOperacaoNotaFiscal xgetTipoOperacaoNotaFiscal()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StTipoOperacaoNotaFiscal target = null;
            target = (galroNix.StTipoOperacaoNotaFiscal)get_store().find_element_user(TIPOOPERACAONOTAFISCAL$2, 0);
            return target;
        }
    }
    
    /**
     * Sets the "tipoOperacaoNotaFiscal" element
     */
    public void setTipoOperacaoNotaFiscal(galroNix.StTipoOperacaoNotaFiscal.Enum tipoOperacaoNotaFiscal)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(TIPOOPERACAONOTAFISCAL$2, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(TIPOOPERACAONOTAFISCAL$2);
            }
            target.setEnumValue(tipoOperacaoNotaFiscal);
        }
    }
    
    /**
     * Sets (as xml) the "tipoOperacaoNotaFiscal" element
     */
    public void xsetTipoOperacaoNotaFiscal(galroNix.StTipoOperacaoNotaFiscal tipoOperacaoNotaFiscal)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StTipoOperacaoNotaFiscal target = null;
            target = (galroNix.StTipoOperacaoNotaFiscal)get_store().find_element_user(TIPOOPERACAONOTAFISCAL$2, 0);
            if (target == null)
            {
                target = (galroNix.StTipoOperacaoNotaFiscal)get_store().add_element_user(TIPOOPERACAONOTAFISCAL$2);
            }
            target.set(tipoOperacaoNotaFiscal);
        }
    }
    
    /**
     * Gets the "dataNotaFiscal" element
     */
    public java.util.Calendar getDataNotaFiscal()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(DATANOTAFISCAL$4, 0);
            // Unlike the int getter, a missing date is reported as null, so callers can see
            // directly that the element is absent.
            if (target == null)
            {
                return null;
            }
            return target.getCalendarValue();
        }
    }
    
    /**
     * Gets (as xml) the "dataNotaFiscal" element
     */
    public galroNix.StData xgetDataNotaFiscal()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StData target = null;
            // The child is returned as StData, the date type that the x-setter below also takes.
            target = (galroNix.StData)get_store().find_element_user(DATANOTAFISCAL$4, 0);
            return target;
        }
    }
    
    /**
     * Sets the "dataNotaFiscal" element
     */
    public void setDataNotaFiscal(java.util.Calendar dataNotaFiscal)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(DATANOTAFISCAL$4, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(DATANOTAFISCAL$4);
            }
            target.setCalendarValue(dataNotaFiscal);
        }
    }
    
    /**
     * Sets (as xml) the "dataNotaFiscal" element
     */
    public void xsetDataNotaFiscal(galroNix.StData dataNotaFiscal)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StData target = null;
            target = (galroNix.StData)get_store().find_element_user(DATANOTAFISCAL$4, 0);
            if (target == null)
            {
                target = (galroNix.StData)get_store().add_element_user(DATANOTAFISCAL$4);
            }
            target.set(dataNotaFiscal);
        }
    }
    
    /**
     * Gets the "cnpjOrigem" element
     */
    public java.lang.String getCnpjOrigem()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(CNPJORIGEM$6, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "cnpjOrigem" element
     */
    public galroNix.StCNPJ xgetCnpjOrigem()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StCNPJ target = null;
            target = (galroNix.StCNPJ)get_store().find_element_user(CNPJORIGEM$6, 0);
            return target;
        }
    }
    
    /**
     * Sets the "cnpjOrigem" element
     */
    public void setCnpjOrigem(java.lang.String cnpjOrigem)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // cnpjOrigem and cnpjDestino share the StCNPJ type and are told apart only by their
            // QName keys, so swapping CNPJORIGEM$6 and CNPJDESTINO$8 in these methods would write
            // the origin value into the destination element.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(CNPJORIGEM$6, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(CNPJORIGEM$6);
            }
            target.setStringValue(cnpjOrigem);
        }
    }
    
    /**
     * Sets (as xml) the "cnpjOrigem" element
     */
    public void xsetCnpjOrigem(galroNix.StCNPJ cnpjOrigem)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StCNPJ target = null;
            target = (galroNix.StCNPJ)get_store().find_element_user(CNPJORIGEM$6, 0);
            if (target == null)
            {
                target = (galroNix.StCNPJ)get_store().add_element_user(CNPJORIGEM$6);
            }
            target.set(cnpjOrigem);
        }
    }
    
    /**
     * Gets the "cnpjDestino" element
     */
    public java.lang.String getCnpjDestino()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // This is the same lookup as getCnpjOrigem but with the destination key; a note with
            // only cnpjOrigem set returns null here.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(CNPJDESTINO$8, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "cnpjDestino" element
     */
    public galroNix.StCNPJ xgetCnpjDestino()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StCNPJ target = null;
            target = (galroNix.StCNPJ)get_store().find_element_user(CNPJDESTINO$8, 0);
            return target;
        }
    }
    
    /**
     * Sets the "cnpjDestino" element
     */
    public void setCnpjDestino(java.lang.String cnpjDestino)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(CNPJDESTINO$8, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(CNPJDESTINO$8);
            }
            target.setStringValue(cnpjDestino);
        }
    }
    
    /**
     * Sets (as xml) the "cnpjDestino" element
     */
    public void xsetCnpjDestino(galroNix.StCNPJ cnpjDestino)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StCNPJ target = null;
            target = (galroNix.StCNPJ)get_store().find_element_user(CNPJDESTINO$8, 0);
            if (target == null)
            {
                target = (galroNix.StCNPJ)get_store().add_element_user(CNPJDESTINO$8);
            }
            target.set(cnpjDestino);
        }
    }
}

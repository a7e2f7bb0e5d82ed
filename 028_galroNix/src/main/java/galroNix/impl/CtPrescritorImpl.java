/*
 * Maps four child elements in the urn:sngpc-schema namespace onto typed Java accessors over the
 * XMLBeans store held by the superclass: nomePrescritor, numeroRegistroProfissional,
 * conselhoProfissional and UFConselho. The first two are read as String, and the last two as
 * constants of the StConselhoProfissional and StUF enumerations. Each element also has an x-getter
 * and an x-setter for its schema type. Every accessor locks monitor(), calls check_orphaned(), and
 * works on the first child matching its QName. Setters create that child only when it is missing,
 * and getters return null when it is absent.
 */
package galroNix.impl;

/**
 * An XML complexType(@urn:sngpc-schema).
 *
 * This is a complex type.
 */
public class CtPrescritorImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements galroNix.CtPrescritor
{
    /**
     * A fixed serialization id keeps the value stable across accessor changes, instead of having
     * Java derive it from the class's members.
     */
    private static final long serialVersionUID = 1L;
    
    public CtPrescritorImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * nomePrescritor uses the StNome type, as the patient's nome does, but it has its own local
     * name, so the two never match each other's lookups.
     */
    private static final javax.xml.namespace.QName NOMEPRESCRITOR$0 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "nomePrescritor");
    private static final javax.xml.namespace.QName NUMEROREGISTROPROFISSIONAL$2 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "numeroRegistroProfissional");
    private static final javax.xml.namespace.QName CONSELHOPROFISSIONAL$4 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "conselhoProfissional");
    /**
     * QName matching is case-sensitive, so only a child spelled exactly UFConselho is found;
     * ufConselho would be treated as a different element.
     */
    private static final javax.xml.namespace.QName UFCONSELHO$6 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "UFConselho");
    
    
    /**
     * Gets the "nomePrescritor" element
     */
    public java.lang.String getNomePrescritor()
    {
        // The read runs under the document lock, so a concurrent setter cannot swap the child
        // between the lookup and getStringValue.
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(NOMEPRESCRITOR$0, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "nomePrescritor" element
     */
    public galroNix.StNome xgetNomePrescritor()
    {
        synchronized (monitor())
        {
            // If this object has been disconnected from its store, check_orphaned throws before
            // any lookup is made.
            check_orphaned();
            galroNix.StNome target = null;
            target = (galroNix.StNome)get_store().find_element_user(NOMEPRESCRITOR$0, 0);
            return target;
        }
    }
    
    /**
     * Sets the "nomePrescritor" element
     */
    public void setNomePrescritor(java.lang.String nomePrescritor)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(NOMEPRESCRITOR$0, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(NOMEPRESCRITOR$0);
            }
            target.setStringValue(nomePrescritor);
        }
    }
    
    /**
     * Sets (as xml) the "nomePrescritor" element
     */
    public void xsetNomePrescritor(galroNix.StNome nomePrescritor)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StNome target = null;
            target = (galroNix.StNome)get_store().find_element_user(NOMEPRESCRITOR$0, 0);
            if (target == null)
            {
                target = (galroNix.StNome)get_store().add_element_user(NOMEPRESCRITOR$0);
            }
            target.set(nomePrescritor);
        }
    }
    
    /**
     * Gets the "numeroRegistroProfissional" element
     */
    public java.lang.String getNumeroRegistroProfissional()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // The registration number is typed StNumeroDocumento in the schema but is returned
            // here as text, not converted to a number.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(NUMEROREGISTROPROFISSIONAL$2, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "numeroRegistroProfissional" element
     */
    public galroNix.StNumeroDocumento xgetNumeroRegistroProfissional()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StNumeroDocumento target = null;
            target = (galroNix.StNumeroDocumento)get_store().find_element_user(NUMEROREGISTROPROFISSIONAL$2, 0);
            // Returns the first matching child as StNumeroDocumento, or null when absent; the cast
            // expects the store to have built it with that type.
            return target;
        }
    }
    
    /**
     * Sets the "numeroRegistroProfissional" element
     */
    public void setNumeroRegistroProfissional(java.lang.String numeroRegistroProfissional)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(NUMEROREGISTROPROFISSIONAL$2, 0);
            if (target == null)
            {
                // The element is added only when missing, so repeated calls keep a single
                // numeroRegistroProfissional child and overwrite its text.
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(NUMEROREGISTROPROFISSIONAL$2);
            }
            target.setStringValue(numeroRegistroProfissional);
        }
    }
    
    /**
     * Sets (as xml) the "numeroRegistroProfissional" element
     */
    public void xsetNumeroRegistroProfissional(galroNix.StNumeroDocumento numeroRegistroProfissional)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StNumeroDocumento target = null;
            target = (galroNix.StNumeroDocumento)get_store().find_element_user(NUMEROREGISTROPROFISSIONAL$2, 0);
            if (target == null)
            {
                target = (galroNix.StNumeroDocumento)get_store().add_element_user(NUMEROREGISTROPROFISSIONAL$2);
            }
            target.set(numeroRegistroProfissional);
        }
    }
    
    /**
     * Gets the "conselhoProfissional" element
     */
    public galroNix.StConselhoProfissional.Enum getConselhoProfissional()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(CONSELHOPROFISSIONAL$4, 0);
            if (target == null)
            {
                // A missing council returns null rather than a default constant, so callers must
                // check for null before using the result.
                return null;
            }
            // getEnumValue yields the constant held by the child, and the cast expects it to
            // belong to the StConselhoProfissional enumeration.
            return (galroNix.StConselhoProfissional.Enum)target.getEnumValue();
        }
    }
    
    /**
     * Gets (as xml) the "conselhoProfissional" element
     */
    public galroNix.StConselhoProfissional xgetConselhoProfissional()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StConselhoProfissional target = null;
            target = (galroNix.StConselhoProfissional)get_store().find_element_user(CONSELHOPROFISSIONAL$4, 0);
            return target;
        }
    }
    
    /**
     * Sets the "conselhoProfissional" element
     */
    public void setConselhoProfissional(galroNix.StConselhoProfissional.Enum conselhoProfissional)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(CONSELHOPROFISSIONAL$4, 0);
            if (target == null)
            {
                // The lock spans the lookup and the add, so two threads setting the council for
                // the first time cannot leave two conselhoProfissional elements.
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(CONSELHOPROFISSIONAL$4);
            }
            target.setEnumValue(conselhoProfissional);
        }
    }
    
    /**
     * Sets (as xml) the "conselhoProfissional" element
     */
    public void xsetConselhoProfissional(galroNix.StConselhoProfissional conselhoProfissional)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StConselhoProfissional target = null;
            target = (galroNix.StConselhoProfissional)get_store().find_element_user(CONSELHOPROFISSIONAL$4, 0);
            if (target == null)
            {
                target = (galroNix.StConselhoProfissional)get_store().add_element_user(CONSELHOPROFISSIONAL$4);
            }
            // The argument's value is written into the existing or newly added child, which keeps
            // its place in this document.
            target.set(conselhoProfissional);
        }
    }
    
    /**
     * Gets the "UFConselho" element
     */
    public galroNix.StUF.Enum getUFConselho()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(UFCONSELHO$6, 0);
            if (target == null)
            {
                return null;
            }
            // The cast expects the child's enum value to be a StUF constant; absence has already
            // returned null above.
            return (galroNix.StUF.Enum)target.getEnumValue();
        }
    }
    
    /**
     * Gets (as xml) the "UFConselho" element
     */
    public galroNix.StUF xgetUFConselho()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StUF target = null;
            target = (galroNix.StUF)get_store().find_element_user(UFCONSELHO$6, 0);
            return target;
        }
    }
    
    /**
     * Sets the "UFConselho" element
     */
    public void setUFConselho(galroNix.StUF.Enum UFConselho)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(UFCONSELHO$6, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(UFCONSELHO$6);
            }
            // The parameter keeps the element's capitalised name UFConselho; the enum constant is
            // written into the first UFConselho child, which is created if needed.
            target.setEnumValue(UFConselho);
        }
    }
    
    /**
     * Sets (as xml) the "UFConselho" element
     */
    public void xsetUFConselho(galroNix.StUF UFConselho)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StUF target = null;
            target = (galroNix.StUF)get_store().find_element_user(UFCONSELHO$6, 0);
            if (target == null)
            {
                target = (galroNix.StUF)get_store().add_element_user(UFCONSELHO$6);
            }
            // The value of the given StUF is written into the child found or added above, and that
            // child stays in this document.
            target.set(UFConselho);
        }
    }
}

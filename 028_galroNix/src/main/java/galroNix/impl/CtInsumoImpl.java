/*
 * Gives typed access to three text children of a complex type: codigoInsumo, numeroLoteInsumo and
 * insumoCNPJFornecedor. Each has a String getter and setter, plus x-prefixed versions that use the
 * StCodigoDCB, StLote and StCNPJ schema types. Every accessor locks the object's monitor, checks
 * that the object is still attached, and works only on the first child of the matching name. On a
 * write it adds that child when it is absent; on a read it returns null when it is absent. The
 * element names and accessor logic match the first three elements handled by CtInsumoBasicoImpl,
 * which also has quantity and unit elements.
 */
package galroNix.impl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

import galroNix.CtInsumo;

/**
 * An XML CtInsumo(@urn:sngpc-schema).
 *
 * This is a complex type.
 */
public class CtInsumoImpl extends XmlComplexContentImpl implements CtInsumo
{
    private static final long serialVersionUID = 1L;
    
    /**
     * These are the same three element names CtInsumoBasicoImpl uses, so both classes read and
     * write identically named children.
     */
    private static final QName CODIGOINSUMO$0 = 
        new QName("urn:sngpc-schema", "codigoInsumo");
    private static final QName NUMEROLOTEINSUMO$2 = 
        new QName("urn:sngpc-schema", "numeroLoteInsumo");
    private static final QName INSUMOCNPJFORNECEDOR$4 = 
        new QName("urn:sngpc-schema", "insumoCNPJFornecedor");
    
    /**
     * Passes the schema type for this content to XmlComplexContentImpl unchanged.
     */
    public CtInsumoImpl(SchemaType type)
    {
        super(type);
    }
    
    /**
     * Gets the "codigoInsumo" element
     */
    public java.lang.String getCodigoInsumo()
    {
        synchronized (monitor())
        {
            // Throws if this object is no longer attached to a document, so no read goes to a
            // detached store.
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Index 0 means only the first codigoInsumo child is ever seen here; any duplicates
            // are left alone.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(CODIGOINSUMO$0, 0);
            // An absent element gives null, not an empty string, so callers can tell a missing
            // code from an empty one.
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "codigoInsumo" element
     */
    public galroNix.StCodigoDCB xgetCodigoInsumo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StCodigoDCB target = null;
            // The child is returned as its StCodigoDCB schema type, and changes made through it
            // alter this document; null when missing.
            target = (galroNix.StCodigoDCB)get_store().find_element_user(CODIGOINSUMO$0, 0);
            return target;
        }
    }
    
    /**
     * Sets the "codigoInsumo" element
     */
    public void setCodigoInsumo(java.lang.String codigoInsumo)
    {
        // The lock spans both the find and the add, so concurrent setters cannot each add their
        // own codigoInsumo child.
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(CODIGOINSUMO$0, 0);
            if (target == null)
            {
                // Worked case: on a fresh instance, setCodigoInsumo("X") adds one child, and a
                // second call with "Y" replaces its text, so getCodigoInsumo returns "Y".
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(CODIGOINSUMO$0);
            }
            target.setStringValue(codigoInsumo);
        }
    }
    
    /**
     * Sets (as xml) the "codigoInsumo" element
     */
    public void xsetCodigoInsumo(galroNix.StCodigoDCB codigoInsumo)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StCodigoDCB target = null;
            target = (galroNix.StCodigoDCB)get_store().find_element_user(CODIGOINSUMO$0, 0);
            if (target == null)
            {
                target = (galroNix.StCodigoDCB)get_store().add_element_user(CODIGOINSUMO$0);
            }
            // The typed value is assigned with set once find-or-add has ensured the child exists.
            target.set(codigoInsumo);
        }
    }
    
    /**
     * Gets the "numeroLoteInsumo" element
     */
    public java.lang.String getNumeroLoteInsumo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(NUMEROLOTEINSUMO$2, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "numeroLoteInsumo" element
     */
    public galroNix.StLote xgetNumeroLoteInsumo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StLote target = null;
            target = (galroNix.StLote)get_store().find_element_user(NUMEROLOTEINSUMO$2, 0);
            // Null when numeroLoteInsumo is absent, just as getNumeroLoteInsumo returns null in
            // that case.
            return target;
        }
    }
    
    /**
     * Sets the "numeroLoteInsumo" element
     */
    public void setNumeroLoteInsumo(java.lang.String numeroLoteInsumo)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(NUMEROLOTEINSUMO$2, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(NUMEROLOTEINSUMO$2);
            }
            target.setStringValue(numeroLoteInsumo);
        }
    }
    
    /**
     * Sets (as xml) the "numeroLoteInsumo" element
     */
    public void xsetNumeroLoteInsumo(galroNix.StLote numeroLoteInsumo)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StLote target = null;
            target = (galroNix.StLote)get_store().find_element_user(NUMEROLOTEINSUMO$2, 0);
            if (target == null)
            {
                target = (galroNix.StLote)get_store().add_element_user(NUMEROLOTEINSUMO$2);
            }
            target.set(numeroLoteInsumo);
        }
    }
    
    /**
     * Gets the "insumoCNPJFornecedor" element
     */
    public java.lang.String getInsumoCNPJFornecedor()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(INSUMOCNPJFORNECEDOR$4, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "insumoCNPJFornecedor" element
     */
    public galroNix.StCNPJ xgetInsumoCNPJFornecedor()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StCNPJ target = null;
            target = (galroNix.StCNPJ)get_store().find_element_user(INSUMOCNPJFORNECEDOR$4, 0);
            return target;
        }
    }
    
    /**
     * Sets the "insumoCNPJFornecedor" element
     */
    public void setInsumoCNPJFornecedor(java.lang.String insumoCNPJFornecedor)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(INSUMOCNPJFORNECEDOR$4, 0);
            if (target == null)
            {
                // Added only when no insumoCNPJFornecedor child exists, so the String and
                // x-prefixed setters always update the same element.
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(INSUMOCNPJFORNECEDOR$4);
            }
            target.setStringValue(insumoCNPJFornecedor);
        }
    }
    
    /**
     * Sets (as xml) the "insumoCNPJFornecedor" element
     */
    public void xsetInsumoCNPJFornecedor(galroNix.StCNPJ insumoCNPJFornecedor)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StCNPJ target = null;
            target = (galroNix.StCNPJ)get_store().find_element_user(INSUMOCNPJFORNECEDOR$4, 0);
            if (target == null)
            {
                target = (galroNix.StCNPJ)get_store().add_element_user(INSUMOCNPJFORNECEDOR$4);
            }
            target.set(insumoCNPJFornecedor);
        }
    }
}

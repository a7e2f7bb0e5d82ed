/*
 * Gives typed read and write access to three child elements of an XML complex value in the
 * urn:sngpc-schema namespace: a nested CtInsumo called insumoPerda, a decimal
 * quantidadeInsumoPerda and an enumerated tipoUnidadePerda. Each accessor except setInsumoPerda
 * first locks the object's monitor and calls check_orphaned. It then finds the first child whose
 * QName matches in the backing store. Plain getters unwrap that child into a Java value, x-getters
 * return it as its schema type, and both yield null when it is absent. The simple-value setters
 * overwrite the first child or append one when none exists.
 */
package galroNix.impl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

import galroNix.CtInsumoPerda;

/**
 * An XML type of the urn:sngpc-schema namespace.
 *
 * This is a complex type.
 */
public class CtInsumoPerdaImpl extends XmlComplexContentImpl implements CtInsumoPerda
{
    private static final long serialVersionUID = 1L;
    
    public CtInsumoPerdaImpl(SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * Lookups match namespace and local name together, so a child with the right local name in
     * another namespace is not found and the getters return null for it.
     */
    private static final QName INSUMOPERDA$0 = 
        new QName("urn:sngpc-schema", "insumoPerda");
    private static final QName QUANTIDADEINSUMOPERDA$2 = 
        new QName("urn:sngpc-schema", "quantidadeInsumoPerda");
    private static final QName TIPOUNIDADEPERDA$4 = 
        new QName("urn:sngpc-schema", "tipoUnidadePerda");
    
    
    /**
     * Gets the "insumoPerda" element
     */
    public galroNix.CtInsumo getInsumoPerda()
    {
        // Store access runs under the monitor so that concurrent calls on the same document do not
        // interleave, and check_orphaned fails before any store access if this object has been
        // detached.
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.CtInsumo target = null;
            // Index 0 selects the first insumoPerda child; find_element_user gives null when there
            // is none, and that null reaches the caller unchanged.
            target = (galroNix.CtInsumo)get_store().find_element_user(INSUMOPERDA$0, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "insumoPerda" element
     */
    public void setInsumoPerda(galroNix.CtInsumo insumoPerda)
    {
        // Unlike the other setters, this one delegates to the inherited generatedSetterHelperImpl
        // with index 0 and the singleton kind rather than spelling out a find-or-add sequence
        // here.
        generatedSetterHelperImpl(insumoPerda, INSUMOPERDA$0, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }
    
    /**
     * Appends and returns a new empty "insumoPerda" element
     */
    public galroNix.CtInsumo addNewInsumoPerda()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.CtInsumo target = null;
            // add_element_user appends a new child on every call, so after two calls
            // getInsumoPerda still sees only the first one; to change an existing value, use
            // setInsumoPerda instead.
            target = (galroNix.CtInsumo)get_store().add_element_user(INSUMOPERDA$0);
            return target;
        }
    }
    
    /**
     * Gets the "quantidadeInsumoPerda" element
     */
    public java.math.BigDecimal getQuantidadeInsumoPerda()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(QUANTIDADEINSUMOPERDA$2, 0);
            if (target == null)
            {
                return null;
            }
            // Only absence is handled here (null); turning the element text into a BigDecimal is
            // left to SimpleValue.
            return target.getBigDecimalValue();
        }
    }
    
    /**
     * Gets (as xml) the "quantidadeInsumoPerda" element
     */
    public galroNix.StQuantidadeInsumo xgetQuantidadeInsumoPerda()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StQuantidadeInsumo target = null;
            // Returns the child typed as StQuantidadeInsumo so schema-level calls such as validate
            // stay available; no null check is needed because a missing element already yields
            // null.
            target = (galroNix.StQuantidadeInsumo)get_store().find_element_user(QUANTIDADEINSUMOPERDA$2, 0);
            return target;
        }
    }
    
    /**
     * Sets the "quantidadeInsumoPerda" element
     */
    public void setQuantidadeInsumoPerda(java.math.BigDecimal quantidadeInsumoPerda)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Find-or-create: an existing first child is overwritten in place, and a new one is
            // appended only when none exists, so repeated calls never leave duplicates.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(QUANTIDADEINSUMOPERDA$2, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(QUANTIDADEINSUMOPERDA$2);
            }
            target.setBigDecimalValue(quantidadeInsumoPerda);
        }
    }
    
    /**
     * Sets (as xml) the "quantidadeInsumoPerda" element
     */
    public void xsetQuantidadeInsumoPerda(galroNix.StQuantidadeInsumo quantidadeInsumoPerda)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StQuantidadeInsumo target = null;
            target = (galroNix.StQuantidadeInsumo)get_store().find_element_user(QUANTIDADEINSUMOPERDA$2, 0);
            if (target == null)
            {
                target = (galroNix.StQuantidadeInsumo)get_store().add_element_user(QUANTIDADEINSUMOPERDA$2);
            }
            target.set(quantidadeInsumoPerda);
        }
    }
    
    /**
     * Gets the "tipoUnidadePerda" element
     */
    public galroNix.StTipoUnidadeInsumo.Enum getTipoUnidadePerda()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(TIPOUNIDADEPERDA$4, 0);
            if (target == null)
            {
                return null;
            }
            // SimpleValue.getEnumValue returns a StringEnumAbstractBase; the cast to
            // StTipoUnidadeInsumo.Enum depends on the element carrying that enumeration type.
            return (galroNix.StTipoUnidadeInsumo.Enum)target.getEnumValue();
        }
    }
    
    /**
     * Gets (as xml) the "tipoUnidadePerda" element
     */
    public galroNix.StTipoUnidadeInsumo xgetTipoUnidadePerda()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StTipoUnidadeInsumo target = null;
            target = (galroNix.StTipoUnidadeInsumo)get_store().find_element_user(TIPOUNIDADEPERDA$4, 0);
            return target;
        }
    }
    
    /**
     * Sets the "tipoUnidadePerda" element
     */
    public void setTipoUnidadePerda(galroNix.StTipoUnidadeInsumo.Enum tipoUnidadePerda)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(TIPOUNIDADEPERDA$4, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(TIPOUNIDADEPERDA$4);
            }
            target.setEnumValue(tipoUnidadePerda);
        }
    }
    
    /**
     * Sets (as xml) the "tipoUnidadePerda" element
     */
    public void xsetTipoUnidadePerda(galroNix.StTipoUnidadeInsumo tipoUnidadePerda)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StTipoUnidadeInsumo target = null;
            target = (galroNix.StTipoUnidadeInsumo)get_store().find_element_user(TIPOUNIDADEPERDA$4, 0);
            if (target == null)
            {
                target = (galroNix.StTipoUnidadeInsumo)get_store().add_element_user(TIPOUNIDADEPERDA$4);
            }
            target.set(tipoUnidadePerda);
        }
    }
}

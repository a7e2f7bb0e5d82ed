/*
 * Binds an XML complex type in the urn:sngpc-schema namespace to typed Java accessors for five
 * child elements: codigoInsumo, numeroLoteInsumo, insumoCNPJFornecedor, quantidadeInsumo and
 * tipoUnidade. Every accessor takes the object's monitor, calls check_orphaned, then asks the
 * backing store for the first child with that element's QName, at index 0. Plain getters turn that
 * child into a String, BigDecimal or enum value and return null when it is absent. The x-prefixed
 * getters return the child as its schema type instead. Both setter forms reuse the existing first
 * child or add one when there is none, so a set followed by a get on a fresh instance reads back
 * the stored value.
 */
package galroNix.impl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

import galroNix.CtInsumoBasico;

/**
 * An XML CtInsumoBasico(@urn:sngpc-schema).
 *
 * This is a complex type.
 */
public class CtInsumoBasicoImpl extends XmlComplexContentImpl implements CtInsumoBasico
{
    private static final long serialVersionUID = 1L;
    
    /**
     * These qualified names are the only keys used to find children in the store; if the namespace
     * or local part did not match the document, find_element_user would find nothing and every
     * getter would return null.
     */
    private static final QName CODIGOINSUMO$0 = 
        new QName("urn:sngpc-schema", "codigoInsumo");
    private static final QName NUMEROLOTEINSUMO$2 = 
        new QName("urn:sngpc-schema", "numeroLoteInsumo");
    private static final QName INSUMOCNPJFORNECEDOR$4 = 
        new QName("urn:sngpc-schema", "insumoCNPJFornecedor");
    private static final QName QUANTIDADEINSUMO$6 = 
        new QName("urn:sngpc-schema", "quantidadeInsumo");
    private static final QName TIPOUNIDADE$8 = 
        new QName("urn:sngpc-schema", "tipoUnidade");
    
    /**
     * Takes the schema type that describes this element's content and passes it unchanged to
     * XmlComplexContentImpl.
     */
    public CtInsumoBasicoImpl(SchemaType type)
    {
        super(type);
    }
    
    /**
     * Gets the "codigoInsumo" element
     */
    public java.lang.String getCodigoInsumo()
    {
        // Holding the monitor keeps the lookup and the value read together, so another thread
        // cannot remove or replace the child between the two steps.
        synchronized (monitor())
        {
            // Throws if this object has been detached from its document, rather than reading a
            // store that no longer backs it.
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Index 0 selects the first codigoInsumo child; every accessor in this class uses
            // index 0, so any later children with the same name are never read or written here.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(CODIGOINSUMO$0, 0);
            // A missing element gives null rather than an empty string, so callers can tell an
            // absent code from an empty one.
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
            // The child object itself is returned, so calling its setters changes this document;
            // the result is null when the element is missing.
            target = (galroNix.StCodigoDCB)get_store().find_element_user(CODIGOINSUMO$0, 0);
            return target;
        }
    }
    
    /**
     * Sets the "codigoInsumo" element
     */
    public void setCodigoInsumo(java.lang.String codigoInsumo)
    {
        // The lock covers both the find and the add below, so two threads setting at once cannot
        // each see no child and add two.
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(CODIGOINSUMO$0, 0);
            // Find-or-add makes this setter both create and update: on a new instance, calling it
            // with "A" and then "B" leaves one codigoInsumo element that holds "B".
            if (target == null)
            {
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
            // This path takes an already typed StCodigoDCB and assigns it with set, after the same
            // find-or-add step as the String setter.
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
            // Same first-child rule, keyed by NUMEROLOTEINSUMO$2; a document that carries two lot
            // elements shows only the first through this getter.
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
            // Returns the child as the StLote schema type rather than as text; null when the
            // element is missing.
            target = (galroNix.StLote)get_store().find_element_user(NUMEROLOTEINSUMO$2, 0);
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
            // A numeroLoteInsumo element is created only on the first write; later calls overwrite
            // the text of that same element.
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
            // This is the StCNPJ view of the same child that getInsumoCNPJFornecedor reads as a
            // String, so both return null together when it is absent.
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
            // Find-or-add comes before the write here too, so xsetInsumoCNPJFornecedor and
            // setInsumoCNPJFornecedor update one and the same element.
            if (target == null)
            {
                target = (galroNix.StCNPJ)get_store().add_element_user(INSUMOCNPJFORNECEDOR$4);
            }
            target.set(insumoCNPJFornecedor);
        }
    }
    
    /**
     * Gets the "quantidadeInsumo" element
     */
    public java.math.BigDecimal getQuantidadeInsumo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(QUANTIDADEINSUMO$6, 0);
            if (target == null)
            {
                return null;
            }
            // The element text is converted to a BigDecimal, so a stored 12.5 comes back as a
            // number rather than as a string.
            return target.getBigDecimalValue();
        }
    }
    
    /**
     * Gets (as xml) the "quantidadeInsumo" element
     */
    public galroNix.StQuantidadeInsumo xgetQuantidadeInsumo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StQuantidadeInsumo target = null;
            target = (galroNix.StQuantidadeInsumo)get_store().find_element_user(QUANTIDADEINSUMO$6, 0);
            return target;
        }
    }
    
    /**
     * Sets the "quantidadeInsumo" element
     */
    public void setQuantidadeInsumo(java.math.BigDecimal quantidadeInsumo)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(QUANTIDADEINSUMO$6, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(QUANTIDADEINSUMO$6);
            }
            // Worked case: on a fresh instance, setQuantidadeInsumo(new BigDecimal("12.5")) adds
            // one quantidadeInsumo child, and getQuantidadeInsumo then returns 12.5 instead of
            // null.
            target.setBigDecimalValue(quantidadeInsumo);
        }
    }
    
    /**
     * Sets (as xml) the "quantidadeInsumo" element
     */
    public void xsetQuantidadeInsumo(galroNix.StQuantidadeInsumo quantidadeInsumo)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StQuantidadeInsumo target = null;
            target = (galroNix.StQuantidadeInsumo)get_store().find_element_user(QUANTIDADEINSUMO$6, 0);
            if (target == null)
            {
                target = (galroNix.StQuantidadeInsumo)get_store().add_element_user(QUANTIDADEINSUMO$6);
            }
            target.set(quantidadeInsumo);
        }
    }
    
    /**
     * Gets the "tipoUnidade" element
     */
    public galroNix.StTipoUnidadeInsumo.Enum getTipoUnidade()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(TIPOUNIDADE$8, 0);
            if (target == null)
            {
                return null;
            }
            // getEnumValue returns the general XmlBeans enum base type, and the cast narrows it to
            // the StTipoUnidadeInsumo enumeration whose text matches the element.
            return (galroNix.StTipoUnidadeInsumo.Enum)target.getEnumValue();
        }
    }
    
    /**
     * Gets (as xml) the "tipoUnidade" element
     */
    public galroNix.StTipoUnidadeInsumo xgetTipoUnidade()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StTipoUnidadeInsumo target = null;
            target = (galroNix.StTipoUnidadeInsumo)get_store().find_element_user(TIPOUNIDADE$8, 0);
            return target;
        }
    }
    
    /**
     * Sets the "tipoUnidade" element
     */
    public void setTipoUnidade(galroNix.StTipoUnidadeInsumo.Enum tipoUnidade)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(TIPOUNIDADE$8, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(TIPOUNIDADE$8);
            }
            // The text of the chosen enum constant is written as the element's value.
            target.setEnumValue(tipoUnidade);
        }
    }
    
    /**
     * Sets (as xml) the "tipoUnidade" element
     */
    public void xsetTipoUnidade(galroNix.StTipoUnidadeInsumo tipoUnidade)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StTipoUnidadeInsumo target = null;
            target = (galroNix.StTipoUnidadeInsumo)get_store().find_element_user(TIPOUNIDADE$8, 0);
            if (target == null)
            {
                // Both unit setters share this find-or-add step, so any mix of setTipoUnidade and
                // xsetTipoUnidade calls never creates a second tipoUnidade child.
                target = (galroNix.StTipoUnidadeInsumo)get_store().add_element_user(TIPOUNIDADE$8);
            }
            target.set(tipoUnidade);
        }
    }
}

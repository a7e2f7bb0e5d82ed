/*
 * Maps a complex type that holds one nested complex element, insumoEntrada of type CtInsumo, plus
 * a quantity and a unit type, onto Java accessors. The nested element can be read, replaced
 * through a base class helper, or added empty with addNewInsumoEntrada. The quantity and unit use
 * the find-first-child-or-add pattern for simple values. All accessors except setInsumoEntrada
 * lock the object's monitor and check that it is still attached to a document before they touch
 * the store. setInsumoEntrada leaves that work to the base class helper.
 */
package galroNix.impl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

import galroNix.CtInsumoEntrada;

/**
 * An XML CtInsumoEntrada(@urn:sngpc-schema).
 *
 * This is a complex type.
 */
public class CtInsumoEntradaImpl extends XmlComplexContentImpl implements CtInsumoEntrada
{
    private static final long serialVersionUID = 1L;
    
    /**
     * insumoEntrada names a nested complex child; the other two names hold simple values.
     */
    private static final QName INSUMOENTRADA$0 = 
        new QName("urn:sngpc-schema", "insumoEntrada");
    private static final QName QUANTIDADEINSUMOENTRADA$2 = 
        new QName("urn:sngpc-schema", "quantidadeInsumoEntrada");
    private static final QName TIPOUNIDADEENTRADA$4 = 
        new QName("urn:sngpc-schema", "tipoUnidadeEntrada");
    
    public CtInsumoEntradaImpl(SchemaType type)
    {
        super(type);
    }
    
    /**
     * Gets the "insumoEntrada" element
     */
    public galroNix.CtInsumo getInsumoEntrada()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.CtInsumo target = null;
            // The nested CtInsumo child itself is returned, so calling its setters edits this
            // document; null when no insumoEntrada element exists.
            target = (galroNix.CtInsumo)get_store().find_element_user(INSUMOENTRADA$0, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "insumoEntrada" element
     */
    public void setInsumoEntrada(galroNix.CtInsumo insumoEntrada)
    {
        // Passes index 0 and the singleton kind to the base class helper, which targets the first
        // insumoEntrada child and adds one if none exists, instead of writing out the lock, find
        // and add steps the simple setters use.
        generatedSetterHelperImpl(insumoEntrada, INSUMOENTRADA$0, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }
    
    /**
     * Appends and returns a new empty "insumoEntrada" element
     */
    public galroNix.CtInsumo addNewInsumoEntrada()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.CtInsumo target = null;
            // Each call adds another insumoEntrada child even when one exists, but the getter and
            // setter see only index 0, so a second call leaves an element those two accessors
            // never reach.
            target = (galroNix.CtInsumo)get_store().add_element_user(INSUMOENTRADA$0);
            return target;
        }
    }
    
    /**
     * Gets the "quantidadeInsumoEntrada" element
     */
    public java.math.BigDecimal getQuantidadeInsumoEntrada()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(QUANTIDADEINSUMOENTRADA$2, 0);
            if (target == null)
            {
                return null;
            }
            // The quantity text is returned as a BigDecimal, or null when quantidadeInsumoEntrada
            // is absent.
            return target.getBigDecimalValue();
        }
    }
    
    /**
     * Gets (as xml) the "quantidadeInsumoEntrada" element
     */
    public galroNix.StQuantidadeInsumo xgetQuantidadeInsumoEntrada()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StQuantidadeInsumo target = null;
            target = (galroNix.StQuantidadeInsumo)get_store().find_element_user(QUANTIDADEINSUMOENTRADA$2, 0);
            return target;
        }
    }
    
    /**
     * Sets the "quantidadeInsumoEntrada" element
     */
    public void setQuantidadeInsumoEntrada(java.math.BigDecimal quantidadeInsumoEntrada)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(QUANTIDADEINSUMOENTRADA$2, 0);
            if (target == null)
            {
                // Worked case: on a new instance, the first setQuantidadeInsumoEntrada(new
                // BigDecimal("3")) adds the element; a later call with 4 overwrites it, so the
                // getter returns 4.
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(QUANTIDADEINSUMOENTRADA$2);
            }
            target.setBigDecimalValue(quantidadeInsumoEntrada);
        }
    }
    
    /**
     * Sets (as xml) the "quantidadeInsumoEntrada" element
     */
    public void xsetQuantidadeInsumoEntrada(galroNix.StQuantidadeInsumo quantidadeInsumoEntrada)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StQuantidadeInsumo target = null;
            target = (galroNix.StQuantidadeInsumo)get_store().find_element_user(QUANTIDADEINSUMOENTRADA$2, 0);
            if (target == null)
            {
                target = (galroNix.StQuantidadeInsumo)get_store().add_element_user(QUANTIDADEINSUMOENTRADA$2);
            }
            target.set(quantidadeInsumoEntrada);
        }
    }
    
    /**
     * Gets the "tipoUnidadeEntrada" element
     */
    public galroNix.StTipoUnidadeInsumo.Enum getTipoUnidadeEntrada()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(TIPOUNIDADEENTRADA$4, 0);
            if (target == null)
            {
                return null;
            }
            // The cast narrows the generic enum result to StTipoUnidadeInsumo.Enum, the same
            // enumeration CtInsumoBasicoImpl uses for its tipoUnidade element.
            return (galroNix.StTipoUnidadeInsumo.Enum)target.getEnumValue();
        }
    }
    
    /**
     * Gets (as xml) the "tipoUnidadeEntrada" element
     */
    public galroNix.StTipoUnidadeInsumo xgetTipoUnidadeEntrada()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StTipoUnidadeInsumo target = null;
            target = (galroNix.StTipoUnidadeInsumo)get_store().find_element_user(TIPOUNIDADEENTRADA$4, 0);
            return target;
        }
    }
    
    /**
     * Sets the "tipoUnidadeEntrada" element
     */
    public void setTipoUnidadeEntrada(galroNix.StTipoUnidadeInsumo.Enum tipoUnidadeEntrada)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(TIPOUNIDADEENTRADA$4, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(TIPOUNIDADEENTRADA$4);
            }
            target.setEnumValue(tipoUnidadeEntrada);
        }
    }
    
    /**
     * Sets (as xml) the "tipoUnidadeEntrada" element
     */
    public void xsetTipoUnidadeEntrada(galroNix.StTipoUnidadeInsumo tipoUnidadeEntrada)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StTipoUnidadeInsumo target = null;
            target = (galroNix.StTipoUnidadeInsumo)get_store().find_element_user(TIPOUNIDADEENTRADA$4, 0);
            if (target == null)
            {
                target = (galroNix.StTipoUnidadeInsumo)get_store().add_element_user(TIPOUNIDADEENTRADA$4);
            }
            target.set(tipoUnidadeEntrada);
        }
    }
}

/*
 * Exposes one nested element, insumoEntrada of type CtInsumoBasicoEntrada, through a getter, a
 * replacing setter and an adder. The getter returns the first such child or null, setInsumoEntrada
 * leaves index 0 to the base class helper, and addNewInsumoEntrada adds another child on every
 * call.
 */
package galroNix.impl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

import galroNix.CtInsumoInventario;

/**
 * An XML CtInsumoInventario(@urn:sngpc-schema).
 *
 * This is a complex type.
 */
public class CtInsumoInventarioImpl extends XmlComplexContentImpl implements CtInsumoInventario
{
    private static final long serialVersionUID = 1L;
    
    private static final QName INSUMOENTRADA$0 = 
        new QName("urn:sngpc-schema", "insumoEntrada");
    
    public CtInsumoInventarioImpl(SchemaType type)
    {
        super(type);
    }
    
    /**
     * Gets the "insumoEntrada" element
     */
    public galroNix.CtInsumoBasicoEntrada getInsumoEntrada()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.CtInsumoBasicoEntrada target = null;
            // The element name is the same as in CtInsumoEntradaImpl, but here the child is read
            // as CtInsumoBasicoEntrada.
            target = (galroNix.CtInsumoBasicoEntrada)get_store().find_element_user(INSUMOENTRADA$0, 0);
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
    public void setInsumoEntrada(galroNix.CtInsumoBasicoEntrada insumoEntrada)
    {
        generatedSetterHelperImpl(insumoEntrada, INSUMOENTRADA$0, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }
    
    /**
     * Appends and returns a new empty "insumoEntrada" element
     */
    public galroNix.CtInsumoBasicoEntrada addNewInsumoEntrada()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.CtInsumoBasicoEntrada target = null;
            // A second call creates a second child that getInsumoEntrada and setInsumoEntrada
            // never reach, because both use index 0.
            target = (galroNix.CtInsumoBasicoEntrada)get_store().add_element_user(INSUMOENTRADA$0);
            return target;
        }
    }
}

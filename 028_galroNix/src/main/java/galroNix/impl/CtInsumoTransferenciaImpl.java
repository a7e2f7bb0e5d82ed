/*
 * Reads and writes the three children of an XML complex value in the urn:sngpc-schema namespace: a
 * nested CtInsumo insumoTransferencia, a decimal quantity and an enumerated unit type. The store
 * behind XmlComplexContentImpl holds all state, and every method reaches it through get_store,
 * keyed by the three QName constants. Reads take only the first matching child and report absence
 * as null. Simple-value writes update that first child or append it if missing, while
 * addNewInsumoTransferencia always appends. Each method apart from setInsumoTransferencia works
 * under monitor() after check_orphaned, so calls on a detached object fail before touching the
 * store.
 */
package galroNix.impl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

import galroNix.CtInsumoTransferencia;

/**
 * An XML type of the urn:sngpc-schema namespace.
 *
 * This is a complex type.
 */
public class CtInsumoTransferenciaImpl extends XmlComplexContentImpl implements CtInsumoTransferencia
{
    /**
     * Fixed serialization version; changing it makes previously serialized instances of this class
     * unreadable.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Passes the schema type straight to XmlComplexContentImpl; the class adds no instance fields,
     * only the static QName keys below.
     */
    public CtInsumoTransferenciaImpl(SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * Every accessor for a given element uses the same constant, so the namespace and local name
     * here decide which children the class can see.
     */
    private static final QName INSUMOTRANSFERENCIA$0 = 
        new QName("urn:sngpc-schema", "insumoTransferencia");
    private static final QName QUANTIDADEINSUMOTRANSFERENCIA$2 = 
        new QName("urn:sngpc-schema", "quantidadeInsumoTransferencia");
    private static final QName TIPOUNIDADETRANSFERENCIA$4 = 
        new QName("urn:sngpc-schema", "tipoUnidadeTransferencia");
    
    
    /**
     * Gets the "insumoTransferencia" element
     */
    public galroNix.CtInsumo getInsumoTransferencia()
    {
        // check_orphaned must run inside the lock and before get_store, so the attachment test and
        // the lookup see the same state.
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.CtInsumo target = null;
            target = (galroNix.CtInsumo)get_store().find_element_user(INSUMOTRANSFERENCIA$0, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "insumoTransferencia" element
     */
    public void setInsumoTransferencia(galroNix.CtInsumo insumoTransferencia)
    {
        // Setting the nested element goes through the inherited helper with index 0 and the
        // singleton kind, the same shape of call used for the other CtInsumo children in this
        // package.
        generatedSetterHelperImpl(insumoTransferencia, INSUMOTRANSFERENCIA$0, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }
    
    /**
     * Appends and returns a new empty "insumoTransferencia" element
     */
    public galroNix.CtInsumo addNewInsumoTransferencia()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.CtInsumo target = null;
            // A new empty child is appended and returned for the caller to fill in; existing
            // insumoTransferencia children are left in place, so the getter keeps returning the
            // first of them.
            target = (galroNix.CtInsumo)get_store().add_element_user(INSUMOTRANSFERENCIA$0);
            return target;
        }
    }
    
    /**
     * Gets the "quantidadeInsumoTransferencia" element
     */
    public java.math.BigDecimal getQuantidadeInsumoTransferencia()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Example: with no quantidadeInsumoTransferencia child the method returns null, and
            // with one whose value is 2.5 it returns that value as a BigDecimal.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(QUANTIDADEINSUMOTRANSFERENCIA$2, 0);
            if (target == null)
            {
                return null;
            }
            return target.getBigDecimalValue();
        }
    }
    
    /**
     * Gets (as xml) the "quantidadeInsumoTransferencia" element
     */
    public galroNix.StQuantidadeInsumo xgetQuantidadeInsumoTransferencia()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StQuantidadeInsumo target = null;
            // The schema-typed view of the same first child; it is null under the same condition
            // as getQuantidadeInsumoTransferencia.
            target = (galroNix.StQuantidadeInsumo)get_store().find_element_user(QUANTIDADEINSUMOTRANSFERENCIA$2, 0);
            return target;
        }
    }
    
    /**
     * Sets the "quantidadeInsumoTransferencia" element
     */
    public void setQuantidadeInsumoTransferencia(java.math.BigDecimal quantidadeInsumoTransferencia)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // The lookup comes before add_element_user so that an existing child is reused; if the
            // order were reversed, each call would append another quantity element.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(QUANTIDADEINSUMOTRANSFERENCIA$2, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(QUANTIDADEINSUMOTRANSFERENCIA$2);
            }
            target.setBigDecimalValue(quantidadeInsumoTransferencia);
        }
    }
    
    /**
     * Sets (as xml) the "quantidadeInsumoTransferencia" element
     */
    public void xsetQuantidadeInsumoTransferencia(galroNix.StQuantidadeInsumo quantidadeInsumoTransferencia)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StQuantidadeInsumo target = null;
            target = (galroNix.StQuantidadeInsumo)get_store().find_element_user(QUANTIDADEINSUMOTRANSFERENCIA$2, 0);
            if (target == null)
            {
                target = (galroNix.StQuantidadeInsumo)get_store().add_element_user(QUANTIDADEINSUMOTRANSFERENCIA$2);
            }
            // The x-setter passes a schema-typed value through set, which keeps its XML form
            // instead of going through BigDecimal as setQuantidadeInsumoTransferencia does.
            target.set(quantidadeInsumoTransferencia);
        }
    }
    
    /**
     * Gets the "tipoUnidadeTransferencia" element
     */
    public galroNix.StTipoUnidadeInsumo.Enum getTipoUnidadeTransferencia()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(TIPOUNIDADETRANSFERENCIA$4, 0);
            if (target == null)
            {
                return null;
            }
            // The cast assumes the stored child carries the StTipoUnidadeInsumo enumeration type,
            // which is what getEnumValue returns for this element.
            return (galroNix.StTipoUnidadeInsumo.Enum)target.getEnumValue();
        }
    }
    
    /**
     * Gets (as xml) the "tipoUnidadeTransferencia" element
     */
    public galroNix.StTipoUnidadeInsumo xgetTipoUnidadeTransferencia()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StTipoUnidadeInsumo target = null;
            target = (galroNix.StTipoUnidadeInsumo)get_store().find_element_user(TIPOUNIDADETRANSFERENCIA$4, 0);
            return target;
        }
    }
    
    /**
     * Sets the "tipoUnidadeTransferencia" element
     */
    public void setTipoUnidadeTransferencia(galroNix.StTipoUnidadeInsumo.Enum tipoUnidadeTransferencia)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Same find-then-append order as the quantity setter, so at most one
            // tipoUnidadeTransferencia child exists after this call unless one was added by other
            // means.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(TIPOUNIDADETRANSFERENCIA$4, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(TIPOUNIDADETRANSFERENCIA$4);
            }
            target.setEnumValue(tipoUnidadeTransferencia);
        }
    }
    
    /**
     * Sets (as xml) the "tipoUnidadeTransferencia" element
     */
    public void xsetTipoUnidadeTransferencia(galroNix.StTipoUnidadeInsumo tipoUnidadeTransferencia)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StTipoUnidadeInsumo target = null;
            target = (galroNix.StTipoUnidadeInsumo)get_store().find_element_user(TIPOUNIDADETRANSFERENCIA$4, 0);
            if (target == null)
            {
                target = (galroNix.StTipoUnidadeInsumo)get_store().add_element_user(TIPOUNIDADETRANSFERENCIA$4);
            }
            // The value is set on the child found or created above, never on the argument, so the
            // argument itself stays as it was.
            target.set(tipoUnidadeTransferencia);
        }
    }
}

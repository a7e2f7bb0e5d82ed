/*
 * Maps one XML complex type in the urn:sngpc-schema namespace onto typed Java accessors, with
 * every read and write going to the element store held by the XmlBeans base class. It has three
 * child elements: a single invoice record, a repeating list of supply items and a single date.
 * Each accessor locks on the shared monitor, checks that this object is still attached to its
 * store, and then finds, adds, inserts or removes children by their qualified name. The date has a
 * converted form (Calendar) and a schema-typed form (StData), and both read and write the same
 * first matching child.
 */
package galroNix.impl;

import galroNix.CtInsumoBasico;
import galroNix.CtNotaFiscal;

/**
 * An XML Complex Type.
 */
public class CtSaidaInsumoTransferenciaImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements galroNix.CtSaidaInsumoTransferencia
{
    private static final long serialVersionUID = 1L;
    
    /**
     * The schema type passed in is handed to the base class, which uses it to type the children
     * that the store creates for each qualified name below.
     */
    public CtSaidaInsumoTransferenciaImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * Keys for the child elements. Every store lookup matches on namespace plus local name, so
     * changing either string stops the accessors from finding elements that already exist in
     * parsed documents.
     */
    private static final javax.xml.namespace.QName NOTAFISCALTRANSFERENCIAINSUMO$0 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "notaFiscalTransferenciaInsumo");
    private static final javax.xml.namespace.QName INSUMOTRANSFERENCIA$2 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "insumoTransferencia");
    private static final javax.xml.namespace.QName DATATRANSFERENCIAINSUMO$4 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "dataTransferenciaInsumo");
    
    
    /**
     * Gets the "notaFiscalTransferenciaInsumo" element
     */
    @Override
	public CtNotaFiscal getNotaFiscalTransferenciaInsumo()
    {
        // Store access is serialized on the monitor shared by the whole document, so a read cannot
        // interleave with a write on another object of the same document.
        synchronized (monitor())
        {
            check_orphaned();
            CtNotaFiscal target = null;
            // Index 0 selects the first child with this name; the store returns null when there is
            // none, and the caller gets that null.
            target = (CtNotaFiscal)get_store().find_element_user(NOTAFISCALTRANSFERENCIAINSUMO$0, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "notaFiscalTransferenciaInsumo" element
     */
    @Override
	public void setNotaFiscalTransferenciaInsumo(CtNotaFiscal notaFiscalTransferenciaInsumo)
    {
        // Delegates to the base helper with the singleton kind, which targets the child at index 0
        // rather than appending to a list.
        generatedSetterHelperImpl(notaFiscalTransferenciaInsumo, NOTAFISCALTRANSFERENCIAINSUMO$0, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }
    
    /**
     * Appends and returns a new empty "notaFiscalTransferenciaInsumo" element
     */
    @Override
	public CtNotaFiscal addNewNotaFiscalTransferenciaInsumo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            CtNotaFiscal target = null;
            // Always appends a new empty child without looking for an existing one, so a second
            // call leaves two invoice elements, while the getter still reads only index 0.
            target = (CtNotaFiscal)get_store().add_element_user(NOTAFISCALTRANSFERENCIAINSUMO$0);
            return target;
        }
    }
    
    /**
     * Gets array of all "insumoTransferencia" elements
     */
    @Override
	public CtInsumoBasico[] getInsumoTransferenciaArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // The store fills the list with every child of this name, and the array is sized from
            // the list. No children gives an empty array rather than null, and three children give
            // a length-3 array.
            java.util.List targetList = new java.util.ArrayList();
            get_store().find_all_element_users(INSUMOTRANSFERENCIA$2, targetList);
            CtInsumoBasico[] result = new CtInsumoBasico[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }
    
    /**
     * Gets ith "insumoTransferencia" element
     */
    @Override
	public CtInsumoBasico getInsumoTransferenciaArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            CtInsumoBasico target = null;
            // A missing i-th child is reported as IndexOutOfBoundsException. With two items, i = 1
            // returns the second and i = 2 finds null and throws.
            target = (CtInsumoBasico)get_store().find_element_user(INSUMOTRANSFERENCIA$2, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    /**
     * Returns number of "insumoTransferencia" element
     */
    @Override
	public int sizeOfInsumoTransferenciaArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(INSUMOTRANSFERENCIA$2);
        }
    }
    
    /**
     * Sets array of all "insumoTransferencia" element
     */
    @Override
	public void setInsumoTransferenciaArray(CtInsumoBasico[] insumoTransferenciaArray)
    {
        check_orphaned();
        // Replaces the whole sequence of supply-item children with the array's contents, which
        // differs from the indexed overload below that only overwrites an existing position.
        arraySetterHelper(insumoTransferenciaArray, INSUMOTRANSFERENCIA$2);
    }
    
    /**
     * Sets ith "insumoTransferencia" element
     */
    @Override
	public void setInsumoTransferenciaArray(int i, CtInsumoBasico insumoTransferencia)
    {
        synchronized (monitor())
        {
            check_orphaned();
            CtInsumoBasico target = null;
            // Only an existing position can be overwritten. An index at or past the current count
            // throws instead of growing the list, so use insertNew or addNew to extend it.
            target = (CtInsumoBasico)get_store().find_element_user(INSUMOTRANSFERENCIA$2, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            target.set(insumoTransferencia);
        }
    }
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "insumoTransferencia" element
     */
    @Override
	public CtInsumoBasico insertNewInsumoTransferencia(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            CtInsumoBasico target = null;
            // The new empty child goes in at position i and later items shift up by one. Inserting
            // at 0 into [a, b] gives [new, a, b].
            target = (CtInsumoBasico)get_store().insert_element_user(INSUMOTRANSFERENCIA$2, i);
            return target;
        }
    }
    
    /**
     * Appends and returns a new empty value (as xml) as the last "insumoTransferencia" element
     */
    @Override
	public CtInsumoBasico addNewInsumoTransferencia()
    {
        synchronized (monitor())
        {
            check_orphaned();
            CtInsumoBasico target = null;
            target = (CtInsumoBasico)get_store().add_element_user(INSUMOTRANSFERENCIA$2);
            return target;
        }
    }
    
    /**
     * Removes the ith "insumoTransferencia" element
     */
    @Override
	public void removeInsumoTransferencia(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removing shifts the later items down, so after removing index 0 from [a, b, c],
            // index 0 refers to b.
            get_store().remove_element(INSUMOTRANSFERENCIA$2, i);
        }
    }
    
    /**
     * Gets the "dataTransferenciaInsumo" element
     */
    @Override
	public java.util.Calendar getDataTransferenciaInsumo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(DATATRANSFERENCIAINSUMO$4, 0);
            if (target == null)
            {
                return null;
            }
            // The element's text is converted to a Calendar through the simple-value interface; an
            // absent element yields null before any conversion is tried.
            return target.getCalendarValue();
        }
    }
    
    /**
     * Gets (as xml) the "dataTransferenciaInsumo" element
     */
    @Override
	public galroNix.StData xgetDataTransferenciaInsumo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StData target = null;
            // Returns the schema-typed node itself with no conversion, so it can be validated or
            // inspected; this is null when the element is absent.
            target = (galroNix.StData)get_store().find_element_user(DATATRANSFERENCIAINSUMO$4, 0);
            return target;
        }
    }
    
    /**
     * Sets the "dataTransferenciaInsumo" element
     */
    @Override
	public void setDataTransferenciaInsumo(java.util.Calendar dataTransferenciaInsumo)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Find-or-create keeps at most one date element: the first call appends it, and later
            // calls overwrite the same node instead of adding another.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(DATATRANSFERENCIAINSUMO$4, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(DATATRANSFERENCIAINSUMO$4);
            }
            target.setCalendarValue(dataTransferenciaInsumo);
        }
    }
    
    /**
     * Sets (as xml) the "dataTransferenciaInsumo" element
     */
    @Override
	public void xsetDataTransferenciaInsumo(galroNix.StData dataTransferenciaInsumo)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StData target = null;
            // Same find-or-create rule as the Calendar setter, but the given StData's content is
            // copied into the existing node through set.
            target = (galroNix.StData)get_store().find_element_user(DATATRANSFERENCIAINSUMO$4, 0);
            if (target == null)
            {
                target = (galroNix.StData)get_store().add_element_user(DATATRANSFERENCIAINSUMO$4);
            }
            target.set(dataTransferenciaInsumo);
        }
    }
}

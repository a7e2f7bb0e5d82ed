/*
 * Wraps an inventory XMLBeans node whose single child is a medicamentoEntrada element in the
 * urn:sngpc-schema namespace, typed as CtMedicamentoEntrada. The getter returns the first such
 * child, the setter writes through the shared singleton setter helper, and addNew appends an empty
 * child for the caller to fill in.
 */
package galroNix.impl;

/**
 * An XML complex type (@urn:sngpc-schema) holding one "medicamentoEntrada" element.
 *
 * This is a complex type.
 */
public class CtMedicamentoInventarioImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements galroNix.CtMedicamentoInventario
{
    private static final long serialVersionUID = 1L;
    
    public CtMedicamentoInventarioImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * This QName is the one key shared by the getter, the setter and addNew to find or create the
     * child.
     */
    private static final javax.xml.namespace.QName MEDICAMENTOENTRADA$0 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "medicamentoEntrada");
    
    
    /**
     * Gets the "medicamentoEntrada" element
     */
    public galroNix.CtMedicamentoEntrada getMedicamentoEntrada()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.CtMedicamentoEntrada target = null;
            // Index 0 picks the first medicamentoEntrada. When the inventory has none, the result
            // is null.
            target = (galroNix.CtMedicamentoEntrada)get_store().find_element_user(MEDICAMENTOENTRADA$0, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "medicamentoEntrada" element
     */
    public void setMedicamentoEntrada(galroNix.CtMedicamentoEntrada medicamentoEntrada)
    {
        // The singleton setter helper targets the child at index 0 and creates it if it is absent,
        // so repeated sets leave one medicamentoEntrada.
        generatedSetterHelperImpl(medicamentoEntrada, MEDICAMENTOENTRADA$0, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }
    
    /**
     * Appends and returns a new empty "medicamentoEntrada" element
     */
    public galroNix.CtMedicamentoEntrada addNewMedicamentoEntrada()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.CtMedicamentoEntrada target = null;
            // This always appends, so calling it when a child already exists leaves two children,
            // while getMedicamentoEntrada keeps returning the first.
            target = (galroNix.CtMedicamentoEntrada)get_store().add_element_user(MEDICAMENTOENTRADA$0);
            return target;
        }
    }
}

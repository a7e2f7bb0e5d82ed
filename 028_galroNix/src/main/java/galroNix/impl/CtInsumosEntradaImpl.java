/*
 * Wraps an XMLBeans complex-type node whose content is one child element, insumoEntrada in the
 * urn:sngpc-schema namespace, typed as CtInsumoBasico. The getter reads the first matching child
 * from the backing store, the setter writes through the shared singleton setter helper, and addNew
 * appends a fresh empty child.
 */
package galroNix.impl;

/**
 * An XML complex type (@urn:sngpc-schema) holding one "insumoEntrada" element.
 *
 * This is a complex type.
 */
public class CtInsumosEntradaImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements galroNix.CtInsumosEntrada
{
    private static final long serialVersionUID = 1L;
    
    public CtInsumosEntradaImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * This QName is the key for every store lookup and insert in this class, so its namespace and
     * local name must match the schema or lookups find nothing.
     */
    private static final javax.xml.namespace.QName INSUMOENTRADA$0 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "insumoEntrada");
    
    
    /**
     * Gets the "insumoEntrada" element
     */
    public galroNix.CtInsumoBasico getInsumoEntrada()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.CtInsumoBasico target = null;
            // Index 0 picks the first matching child, and null comes back when there is none.
            target = (galroNix.CtInsumoBasico)get_store().find_element_user(INSUMOENTRADA$0, 0);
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
    public void setInsumoEntrada(galroNix.CtInsumoBasico insumoEntrada)
    {
        generatedSetterHelperImpl(insumoEntrada, INSUMOENTRADA$0, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }
    
    /**
     * Appends and returns a new empty "insumoEntrada" element
     */
    public galroNix.CtInsumoBasico addNewInsumoEntrada()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.CtInsumoBasico target = null;
            // This appends after any existing insumoEntrada rather than replacing it, so two calls
            // leave two children while getInsumoEntrada still reads index 0.
            target = (galroNix.CtInsumoBasico)get_store().add_element_user(INSUMOENTRADA$0);
            return target;
        }
    }
}

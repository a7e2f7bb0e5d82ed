/*
 * Exposes six children of an XML complex value in the urn:sngpc-schema namespace through typed
 * accessors. usoProlongado uses a StSimNaoNull enumeration and insumoVendaAoConsumidor is a nested
 * CtInsumo. The other four are two decimal quantities, a StTipoUnidadeInsumo enumeration and a
 * whole-number unidadeFarmacotecnica. Each simple element has four accessors sharing one QName:
 * get converts to a Java value, xget returns the schema-typed child, set writes a Java value and
 * xset copies a schema value, and every one of them acts only on the first matching child. Each
 * method, apart from the setter for the nested CtInsumo, runs under monitor() after
 * check_orphaned, and all of them read and write the single store behind XmlComplexContentImpl.
 */
package galroNix.impl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

import galroNix.CtInsumoVendaAoConsumidor;

/**
 * An XML type of the urn:sngpc-schema namespace.
 *
 * This is a complex type.
 */
public class CtInsumoVendaAoConsumidorImpl extends XmlComplexContentImpl implements CtInsumoVendaAoConsumidor
{
    /**
     * Serialization version for this class; keep it unchanged so earlier serialized forms still
     * load.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * The SchemaType is handed to XmlComplexContentImpl unchanged; the class keeps no fields of
     * its own beyond the static QName keys.
     */
    public CtInsumoVendaAoConsumidorImpl(SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * One QName per child element; the get, xget, set and xset methods for an element must all use
     * the same constant, or writes land on a child that reads never find.
     */
    private static final QName USOPROLONGADO$0 = 
        new QName("urn:sngpc-schema", "usoProlongado");
    private static final QName INSUMOVENDAAOCONSUMIDOR$2 = 
        new QName("urn:sngpc-schema", "insumoVendaAoConsumidor");
    /**
     * Shared by the BigDecimal accessors and the StQuantidadeDeInsumoPorUnidadeFarmacotecnica
     * x-accessors for this element.
     */
    private static final QName QUANTIDADEDEINSUMOPORUNIDADEFARMACOTECNICA$4 = 
        new QName("urn:sngpc-schema", "quantidadeDeInsumoPorUnidadeFarmacotecnica");
    private static final QName UNIDADEDEMEDIDADOINSUMO$6 = 
        new QName("urn:sngpc-schema", "unidadeDeMedidaDoInsumo");
    private static final QName UNIDADEFARMACOTECNICA$8 = 
        new QName("urn:sngpc-schema", "unidadeFarmacotecnica");
    /**
     * Key for the second decimal quantity; like the others, it is matched with namespace and local
     * name together.
     */
    private static final QName QUANTIDADEDEUNIDADESFARMACOTECNICAS$10 = 
        new QName("urn:sngpc-schema", "quantidadeDeUnidadesFarmacotecnicas");
    
    
    /**
     * Gets the "usoProlongado" element
     */
    public galroNix.StSimNaoNull.Enum getUsoProlongado()
    {
        // Lock first, then check attachment, then look up: a detached object fails in
        // check_orphaned instead of reading from a store it no longer belongs to.
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Only the first usoProlongado child is considered; any further ones are ignored by
            // every accessor here.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(USOPROLONGADO$0, 0);
            if (target == null)
            {
                return null;
            }
            // getEnumValue returns a StringEnumAbstractBase, and the cast to StSimNaoNull.Enum
            // depends on the element's type being that enumeration.
            return (galroNix.StSimNaoNull.Enum)target.getEnumValue();
        }
    }
    
    /**
     * Gets (as xml) the "usoProlongado" element
     */
    public galroNix.StSimNaoNull xgetUsoProlongado()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StSimNaoNull target = null;
            // Returns the child as StSimNaoNull, or null when absent, with no conversion; use it
            // when the schema-typed object is needed rather than its enum value.
            target = (galroNix.StSimNaoNull)get_store().find_element_user(USOPROLONGADO$0, 0);
            return target;
        }
    }
    
    /**
     * Sets the "usoProlongado" element
     */
    public void setUsoProlongado(galroNix.StSimNaoNull.Enum usoProlongado)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Find-or-create: when usoProlongado already exists its value is replaced in place;
            // otherwise a new child is appended and then given the value.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(USOPROLONGADO$0, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(USOPROLONGADO$0);
            }
            target.setEnumValue(usoProlongado);
        }
    }
    
    /**
     * Sets (as xml) the "usoProlongado" element
     */
    public void xsetUsoProlongado(galroNix.StSimNaoNull usoProlongado)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StSimNaoNull target = null;
            target = (galroNix.StSimNaoNull)get_store().find_element_user(USOPROLONGADO$0, 0);
            if (target == null)
            {
                target = (galroNix.StSimNaoNull)get_store().add_element_user(USOPROLONGADO$0);
            }
            // set is applied to the child in this document, not to the argument, which stays
            // unchanged.
            target.set(usoProlongado);
        }
    }
    
    /**
     * Gets the "insumoVendaAoConsumidor" element
     */
    public galroNix.CtInsumo getInsumoVendaAoConsumidor()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.CtInsumo target = null;
            // Absent nested element gives null, so callers must check before reading its fields or
            // call addNewInsumoVendaAoConsumidor to create one.
            target = (galroNix.CtInsumo)get_store().find_element_user(INSUMOVENDAAOCONSUMIDOR$2, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "insumoVendaAoConsumidor" element
     */
    public void setInsumoVendaAoConsumidor(galroNix.CtInsumo insumoVendaAoConsumidor)
    {
        // The inherited helper receives the value, the QName, index 0 and the singleton kind; no
        // lock or orphan check is written here, unlike the other accessors.
        generatedSetterHelperImpl(insumoVendaAoConsumidor, INSUMOVENDAAOCONSUMIDOR$2, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }
    
    /**
     * Appends and returns a new empty "insumoVendaAoConsumidor" element
     */
    public galroNix.CtInsumo addNewInsumoVendaAoConsumidor()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.CtInsumo target = null;
            // Appends a fresh, empty CtInsumo on every call; because readers look only at index 0,
            // a second call adds a child that getInsumoVendaAoConsumidor does not return.
            target = (galroNix.CtInsumo)get_store().add_element_user(INSUMOVENDAAOCONSUMIDOR$2);
            return target;
        }
    }
    
    /**
     * Gets the "quantidadeDeInsumoPorUnidadeFarmacotecnica" element
     */
    public java.math.BigDecimal getQuantidadeDeInsumoPorUnidadeFarmacotecnica()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Index 0 again; with no such child this returns null rather than zero, so a missing
            // quantity and a zero quantity can be told apart.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(QUANTIDADEDEINSUMOPORUNIDADEFARMACOTECNICA$4, 0);
            if (target == null)
            {
                return null;
            }
            return target.getBigDecimalValue();
        }
    }
    
    /**
     * Gets (as xml) the "quantidadeDeInsumoPorUnidadeFarmacotecnica" element
     */
    public galroNix.StQuantidadeDeInsumoPorUnidadeFarmacotecnica xgetQuantidadeDeInsumoPorUnidadeFarmacotecnica()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StQuantidadeDeInsumoPorUnidadeFarmacotecnica target = null;
            // The schema-typed form of the same child, null when absent; the value is not
            // converted.
            target = (galroNix.StQuantidadeDeInsumoPorUnidadeFarmacotecnica)get_store().find_element_user(QUANTIDADEDEINSUMOPORUNIDADEFARMACOTECNICA$4, 0);
            return target;
        }
    }
    
    /**
     * Sets the "quantidadeDeInsumoPorUnidadeFarmacotecnica" element
     */
    public void setQuantidadeDeInsumoPorUnidadeFarmacotecnica(java.math.BigDecimal quantidadeDeInsumoPorUnidadeFarmacotecnica)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // A lookup before the append keeps a single quantidadeDeInsumoPorUnidadeFarmacotecnica
            // child, however many times the setter runs.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(QUANTIDADEDEINSUMOPORUNIDADEFARMACOTECNICA$4, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(QUANTIDADEDEINSUMOPORUNIDADEFARMACOTECNICA$4);
            }
            target.setBigDecimalValue(quantidadeDeInsumoPorUnidadeFarmacotecnica);
        }
    }
    
    /**
     * Sets (as xml) the "quantidadeDeInsumoPorUnidadeFarmacotecnica" element
     */
    public void xsetQuantidadeDeInsumoPorUnidadeFarmacotecnica(galroNix.StQuantidadeDeInsumoPorUnidadeFarmacotecnica quantidadeDeInsumoPorUnidadeFarmacotecnica)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StQuantidadeDeInsumoPorUnidadeFarmacotecnica target = null;
            target = (galroNix.StQuantidadeDeInsumoPorUnidadeFarmacotecnica)get_store().find_element_user(QUANTIDADEDEINSUMOPORUNIDADEFARMACOTECNICA$4, 0);
            if (target == null)
            {
                target = (galroNix.StQuantidadeDeInsumoPorUnidadeFarmacotecnica)get_store().add_element_user(QUANTIDADEDEINSUMOPORUNIDADEFARMACOTECNICA$4);
            }
            // Writes through the schema type instead of BigDecimal, so the value keeps its XML
            // form.
            target.set(quantidadeDeInsumoPorUnidadeFarmacotecnica);
        }
    }
    
    /**
     * Gets the "unidadeDeMedidaDoInsumo" element
     */
    public galroNix.StTipoUnidadeInsumo.Enum getUnidadeDeMedidaDoInsumo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Uses the same StTipoUnidadeInsumo enumeration as the unit elements of the loss and
            // transfer types, so values can be passed between them.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(UNIDADEDEMEDIDADOINSUMO$6, 0);
            if (target == null)
            {
                return null;
            }
            return (galroNix.StTipoUnidadeInsumo.Enum)target.getEnumValue();
        }
    }
    
    /**
     * Gets (as xml) the "unidadeDeMedidaDoInsumo" element
     */
    public galroNix.StTipoUnidadeInsumo xgetUnidadeDeMedidaDoInsumo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StTipoUnidadeInsumo target = null;
            // Null when unidadeDeMedidaDoInsumo is absent, the same condition under which
            // getUnidadeDeMedidaDoInsumo returns null.
            target = (galroNix.StTipoUnidadeInsumo)get_store().find_element_user(UNIDADEDEMEDIDADOINSUMO$6, 0);
            return target;
        }
    }
    
    /**
     * Sets the "unidadeDeMedidaDoInsumo" element
     */
    public void setUnidadeDeMedidaDoInsumo(galroNix.StTipoUnidadeInsumo.Enum unidadeDeMedidaDoInsumo)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Same find-then-append order as the other setters; swapping the two steps would add a
            // new unit element on each call.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(UNIDADEDEMEDIDADOINSUMO$6, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(UNIDADEDEMEDIDADOINSUMO$6);
            }
            target.setEnumValue(unidadeDeMedidaDoInsumo);
        }
    }
    
    /**
     * Sets (as xml) the "unidadeDeMedidaDoInsumo" element
     */
    public void xsetUnidadeDeMedidaDoInsumo(galroNix.StTipoUnidadeInsumo unidadeDeMedidaDoInsumo)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StTipoUnidadeInsumo target = null;
            target = (galroNix.StTipoUnidadeInsumo)get_store().find_element_user(UNIDADEDEMEDIDADOINSUMO$6, 0);
            if (target == null)
            {
                target = (galroNix.StTipoUnidadeInsumo)get_store().add_element_user(UNIDADEDEMEDIDADOINSUMO$6);
            }
            // The enumeration is set on the child in the document, so an earlier value of that
            // child is overwritten rather than kept alongside.
            target.set(unidadeDeMedidaDoInsumo);
        }
    }
    
    /**
     * Gets the "unidadeFarmacotecnica" element
     */
    public java.math.BigInteger getUnidadeFarmacotecnica()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // This element is read as a whole number, unlike the two quantity elements that use
            // BigDecimal.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(UNIDADEFARMACOTECNICA$8, 0);
            if (target == null)
            {
                return null;
            }
            // getBigIntegerValue converts the element text. Example: a child holding 3 returns
            // BigInteger 3, and a missing child returns null from the branch above.
            return target.getBigIntegerValue();
        }
    }
    
    /**
     * Gets (as xml) the "unidadeFarmacotecnica" element
     */
    public galroNix.StTipoUnidadeFarmacotecnica xgetUnidadeFarmacotecnica()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StTipoUnidadeFarmacotecnica target = null;
            // The typed view is StTipoUnidadeFarmacotecnica, an integer simple type, not one of
            // the quantity types used elsewhere in this class.
            target = (galroNix.StTipoUnidadeFarmacotecnica)get_store().find_element_user(UNIDADEFARMACOTECNICA$8, 0);
            return target;
        }
    }
    
    /**
     * Sets the "unidadeFarmacotecnica" element
     */
    public void setUnidadeFarmacotecnica(java.math.BigInteger unidadeFarmacotecnica)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Reuses the first unidadeFarmacotecnica child when present; a new one is appended
            // only when the lookup returns null.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(UNIDADEFARMACOTECNICA$8, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(UNIDADEFARMACOTECNICA$8);
            }
            // setBigIntegerValue accepts only whole numbers, so a fractional amount cannot be
            // stored in this element.
            target.setBigIntegerValue(unidadeFarmacotecnica);
        }
    }
    
    /**
     * Sets (as xml) the "unidadeFarmacotecnica" element
     */
    public void xsetUnidadeFarmacotecnica(galroNix.StTipoUnidadeFarmacotecnica unidadeFarmacotecnica)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StTipoUnidadeFarmacotecnica target = null;
            target = (galroNix.StTipoUnidadeFarmacotecnica)get_store().find_element_user(UNIDADEFARMACOTECNICA$8, 0);
            if (target == null)
            {
                target = (galroNix.StTipoUnidadeFarmacotecnica)get_store().add_element_user(UNIDADEFARMACOTECNICA$8);
            }
            // The schema-typed value is passed through set as it is, with no BigInteger
            // conversion, on the child found or created above.
            target.set(unidadeFarmacotecnica);
        }
    }
    
    /**
     * Gets the "quantidadeDeUnidadesFarmacotecnicas" element
     */
    public java.math.BigDecimal getQuantidadeDeUnidadesFarmacotecnicas()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Reads the decimal count of units, or null when quantidadeDeUnidadesFarmacotecnicas
            // is absent.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(QUANTIDADEDEUNIDADESFARMACOTECNICAS$10, 0);
            if (target == null)
            {
                return null;
            }
            return target.getBigDecimalValue();
        }
    }
    
    /**
     * Gets (as xml) the "quantidadeDeUnidadesFarmacotecnicas" element
     */
    public galroNix.StQuantidadeDeUnidadesFarmacotecnicas xgetQuantidadeDeUnidadesFarmacotecnicas()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StQuantidadeDeUnidadesFarmacotecnicas target = null;
            target = (galroNix.StQuantidadeDeUnidadesFarmacotecnicas)get_store().find_element_user(QUANTIDADEDEUNIDADESFARMACOTECNICAS$10, 0);
            // Returns the child as StQuantidadeDeUnidadesFarmacotecnicas without conversion, or
            // null when absent.
            return target;
        }
    }
    
    /**
     * Sets the "quantidadeDeUnidadesFarmacotecnicas" element
     */
    public void setQuantidadeDeUnidadesFarmacotecnicas(java.math.BigDecimal quantidadeDeUnidadesFarmacotecnicas)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // The lookup must come before the append so that repeated calls update one element
            // instead of adding more.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(QUANTIDADEDEUNIDADESFARMACOTECNICAS$10, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(QUANTIDADEDEUNIDADESFARMACOTECNICAS$10);
            }
            target.setBigDecimalValue(quantidadeDeUnidadesFarmacotecnicas);
        }
    }
    
    /**
     * Sets (as xml) the "quantidadeDeUnidadesFarmacotecnicas" element
     */
    public void xsetQuantidadeDeUnidadesFarmacotecnicas(galroNix.StQuantidadeDeUnidadesFarmacotecnicas quantidadeDeUnidadesFarmacotecnicas)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StQuantidadeDeUnidadesFarmacotecnicas target = null;
            target = (galroNix.StQuantidadeDeUnidadesFarmacotecnicas)get_store().find_element_user(QUANTIDADEDEUNIDADESFARMACOTECNICAS$10, 0);
            if (target == null)
            {
                target = (galroNix.StQuantidadeDeUnidadesFarmacotecnicas)get_store().add_element_user(QUANTIDADEDEUNIDADESFARMACOTECNICAS$10);
            }
            // The last x-setter follows the same pattern as the others: lock, orphan check,
            // find-or-append at index 0, then set the schema-typed value on the document's child.
            target.set(quantidadeDeUnidadesFarmacotecnicas);
        }
    }
}

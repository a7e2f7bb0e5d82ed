/*
 * Exposes seven child elements of an XML complex type in the "urn:sngpc-schema" namespace as typed
 * Java values, each through four accessors. For every element there is a plain getter and setter
 * working on Java values (enum, String, BigDecimal or BigInteger) and an x-prefixed pair working
 * on the schema-typed XML object. Every accessor takes the document monitor, checks that this node
 * is still attached, and then reads or writes the first child element with the matching QName
 * through the backing store. Setters create the element when it is absent. Getters never create
 * it; they return null instead.
 */
package galroNix.impl;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

import galroNix.CtMedicamentoTransformacaoVenda;
import galroNix.StLote;
import galroNix.StQuantidadeDeInsumoPorUnidadeFarmacotecnica;
import galroNix.StQuantidadeDeUnidadesFarmacotecnicas;
import galroNix.StRegistroMS;
import galroNix.StSimNaoNull;
import galroNix.StTipoUnidadeFarmacotecnica;
import galroNix.StTipoUnidadeInsumo;

/**
 * Implementation of the CtMedicamentoTransformacaoVenda complex type.
 */
public class CtMedicamentoTransformacaoVendaImpl extends XmlComplexContentImpl implements CtMedicamentoTransformacaoVenda
{
    /**
     * Fixed serialization version, so instances written by one build can still be read back when
     * the class has not changed shape.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Binds this instance to the supplied SchemaType; the XML store builds instances through this
     * constructor rather than user code calling it directly.
     */
    public CtMedicamentoTransformacaoVendaImpl(SchemaType sType)
    {
        // The base class keeps the schema type, which the store consults for validation and for
        // the typed objects returned by find_element_user and add_element_user.
        super(sType);
    }
    
    /**
     * Qualified names of the child elements, all in the same namespace; each accessor group below
     * uses exactly one of them, so changing a local name here changes which XML element that group
     * reads and writes.
     */
    private static final javax.xml.namespace.QName USOPROLONGADO$0 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "usoProlongado");
    private static final javax.xml.namespace.QName REGISTROMSMEDICAMENTO$2 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "registroMSMedicamento");
    private static final javax.xml.namespace.QName NUMEROLOTEMEDICAMENTO$4 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "numeroLoteMedicamento");
    private static final javax.xml.namespace.QName QUANTIDADEDEINSUMOPORUNIDADEFARMACOTECNICA$6 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "quantidadeDeInsumoPorUnidadeFarmacotecnica");
    private static final javax.xml.namespace.QName UNIDADEDEMEDIDADOINSUMO$8 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "unidadeDeMedidaDoInsumo");
    private static final javax.xml.namespace.QName UNIDADEFARMACOTECNICA$10 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "unidadeFarmacotecnica");
    private static final javax.xml.namespace.QName QUANTIDADEDEUNIDADESFARMACOTECNICAS$12 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "quantidadeDeUnidadesFarmacotecnicas");
    
    
    /**
     * Gets the "usoProlongado" element
     */
    public StSimNaoNull.Enum getUsoProlongado()
    {
        // Locking on the shared document monitor makes the lookup and the conversion one atomic
        // step with respect to other threads touching the same document.
        synchronized (monitor())
        {
            // Throws if this object has been removed from its document, so a detached wrapper
            // cannot silently read stale data.
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Index 0 selects only the first usoProlongado child; any later duplicates are ignored
            // by every accessor in this class.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(USOPROLONGADO$0, 0);
            if (target == null)
            {
                // An absent element gives null rather than an exception, so callers must
                // null-check before using the enum.
                return null;
            }
            // The store returns a generic enum holder; the cast succeeds because the element's
            // schema type is StSimNaoNull.
            return (StSimNaoNull.Enum)target.getEnumValue();
        }
    }
    
    /**
     * Gets (as xml) the "usoProlongado" element
     */
    public StSimNaoNull xgetUsoProlongado()
    {
        synchronized (monitor())
        {
            check_orphaned();
            StSimNaoNull target = null;
            // Returns the live typed node, not a copy, so changes made through it go straight into
            // the document; null when the element is absent.
            target = (StSimNaoNull)get_store().find_element_user(USOPROLONGADO$0, 0);
            return target;
        }
    }
    
    /**
     * Sets the "usoProlongado" element
     */
    public void setUsoProlongado(StSimNaoNull.Enum usoProlongado)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Find-then-add keeps at most one element created per call: a second set overwrites
            // the first occurrence instead of appending another.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(USOPROLONGADO$0, 0);
            if (target == null)
            {
                // Only reached when no usoProlongado child exists yet; the new element is then
                // written by the next line.
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(USOPROLONGADO$0);
            }
            // Writes the enum through the SimpleValue API, which stores its lexical form in the
            // element's text.
            target.setEnumValue(usoProlongado);
        }
    }
    
    /**
     * Sets (as xml) the "usoProlongado" element
     */
    public void xsetUsoProlongado(StSimNaoNull usoProlongado)
    {
        synchronized (monitor())
        {
            check_orphaned();
            StSimNaoNull target = null;
            // Same find-or-create step as the plain setter, but the target is typed so the value
            // can be copied node to node.
            target = (StSimNaoNull)get_store().find_element_user(USOPROLONGADO$0, 0);
            if (target == null)
            {
                target = (StSimNaoNull)get_store().add_element_user(USOPROLONGADO$0);
            }
            // XmlObject.set copies the argument's value into the existing target, so the caller's
            // object stays independent of this document afterwards.
            target.set(usoProlongado);
        }
    }
    
    /**
     * Gets the "registroMSMedicamento" element
     */
    public java.lang.String getRegistroMSMedicamento()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // The element's content is read as text; the StRegistroMS typing only matters through
            // the x-accessors.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(REGISTROMSMEDICAMENTO$2, 0);
            if (target == null)
            {
                // Null here means the element is missing; an element that is present but empty
                // yields an empty string instead.
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "registroMSMedicamento" element
     */
    public StRegistroMS xgetRegistroMSMedicamento()
    {
        synchronized (monitor())
        {
            check_orphaned();
            StRegistroMS target = null;
            // Typed view of the same first element the string getter reads, useful when schema
            // validation or the lexical form is needed.
            target = (StRegistroMS)get_store().find_element_user(REGISTROMSMEDICAMENTO$2, 0);
            return target;
        }
    }
    
    /**
     * Sets the "registroMSMedicamento" element
     */
    public void setRegistroMSMedicamento(java.lang.String registroMSMedicamento)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Locate the existing element first so repeated calls update one node rather than
            // creating duplicates.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(REGISTROMSMEDICAMENTO$2, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(REGISTROMSMEDICAMENTO$2);
            }
            // Replaces the text of the element with the given string.
            target.setStringValue(registroMSMedicamento);
        }
    }
    
    /**
     * Sets (as xml) the "registroMSMedicamento" element
     */
    public void xsetRegistroMSMedicamento(StRegistroMS registroMSMedicamento)
    {
        synchronized (monitor())
        {
            check_orphaned();
            StRegistroMS target = null;
            target = (StRegistroMS)get_store().find_element_user(REGISTROMSMEDICAMENTO$2, 0);
            if (target == null)
            {
                // Creates the element only when missing, then the copy below fills it.
                target = (StRegistroMS)get_store().add_element_user(REGISTROMSMEDICAMENTO$2);
            }
            // Copies the content of the given StLote-typed source into this document's element.
            target.set(registroMSMedicamento);
        }
    }
    
    /**
     * Gets the "numeroLoteMedicamento" element
     */
    public java.lang.String getNumeroLoteMedicamento()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Lot number is looked up the same way: first matching child only, under the monitor.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(NUMEROLOTEMEDICAMENTO$4, 0);
            if (target == null)
            {
                return null;
            }
            // Returns the raw text content of the lot element.
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "numeroLoteMedicamento" element
     */
    public StLote xgetNumeroLoteMedicamento()
    {
        synchronized (monitor())
        {
            check_orphaned();
            StLote target = null;
            // Live StLote node or null; edits on the returned object affect this document.
            target = (StLote)get_store().find_element_user(NUMEROLOTEMEDICAMENTO$4, 0);
            return target;
        }
    }
    
    /**
     * Sets the "numeroLoteMedicamento" element
     */
    public void setNumeroLoteMedicamento(java.lang.String numeroLoteMedicamento)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Find-or-create keeps a single numeroLoteMedicamento element per repeated set.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(NUMEROLOTEMEDICAMENTO$4, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(NUMEROLOTEMEDICAMENTO$4);
            }
            target.setStringValue(numeroLoteMedicamento);
        }
    }
    
    /**
     * Sets (as xml) the "numeroLoteMedicamento" element
     */
    public void xsetNumeroLoteMedicamento(StLote numeroLoteMedicamento)
    {
        synchronized (monitor())
        {
            check_orphaned();
            StLote target = null;
            target = (StLote)get_store().find_element_user(NUMEROLOTEMEDICAMENTO$4, 0);
            if (target == null)
            {
                // Adds the element only if the lookup found none.
                target = (StLote)get_store().add_element_user(NUMEROLOTEMEDICAMENTO$4);
            }
            target.set(numeroLoteMedicamento);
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
            // The quantity per unit is read as a decimal, preserving its scale exactly as written.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(QUANTIDADEDEINSUMOPORUNIDADEFARMACOTECNICA$6, 0);
            if (target == null)
            {
                return null;
            }
            // Converts the element text to BigDecimal; for example text "2.50" comes back with
            // scale 2, not as 2.5.
            return target.getBigDecimalValue();
        }
    }
    
    /**
     * Gets (as xml) the "quantidadeDeInsumoPorUnidadeFarmacotecnica" element
     */
    public StQuantidadeDeInsumoPorUnidadeFarmacotecnica xgetQuantidadeDeInsumoPorUnidadeFarmacotecnica()
    {
        synchronized (monitor())
        {
            check_orphaned();
            StQuantidadeDeInsumoPorUnidadeFarmacotecnica target = null;
            // Schema-typed quantity node, returned live and without conversion.
            target = (StQuantidadeDeInsumoPorUnidadeFarmacotecnica)get_store().find_element_user(QUANTIDADEDEINSUMOPORUNIDADEFARMACOTECNICA$6, 0);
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
            // Same lookup as the getter so the write lands on the element the getter will read
            // back.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(QUANTIDADEDEINSUMOPORUNIDADEFARMACOTECNICA$6, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(QUANTIDADEDEINSUMOPORUNIDADEFARMACOTECNICA$6);
            }
            // Stores the decimal through the SimpleValue API as the element's text.
            target.setBigDecimalValue(quantidadeDeInsumoPorUnidadeFarmacotecnica);
        }
    }
    
    /**
     * Sets (as xml) the "quantidadeDeInsumoPorUnidadeFarmacotecnica" element
     */
    public void xsetQuantidadeDeInsumoPorUnidadeFarmacotecnica(StQuantidadeDeInsumoPorUnidadeFarmacotecnica quantidadeDeInsumoPorUnidadeFarmacotecnica)
    {
        synchronized (monitor())
        {
            check_orphaned();
            StQuantidadeDeInsumoPorUnidadeFarmacotecnica target = null;
            target = (StQuantidadeDeInsumoPorUnidadeFarmacotecnica)get_store().find_element_user(QUANTIDADEDEINSUMOPORUNIDADEFARMACOTECNICA$6, 0);
            if (target == null)
            {
                // Created empty when absent, then filled by the copy on the next line.
                target = (StQuantidadeDeInsumoPorUnidadeFarmacotecnica)get_store().add_element_user(QUANTIDADEDEINSUMOPORUNIDADEFARMACOTECNICA$6);
            }
            // Value is copied from the argument, so later changes to the argument do not reach
            // this document.
            target.set(quantidadeDeInsumoPorUnidadeFarmacotecnica);
        }
    }
    
    /**
     * Gets the "unidadeDeMedidaDoInsumo" element
     */
    public StTipoUnidadeInsumo.Enum getUnidadeDeMedidaDoInsumo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Unit of measure is an enumerated element; the lookup follows the same
            // first-occurrence rule.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(UNIDADEDEMEDIDADOINSUMO$8, 0);
            if (target == null)
            {
                return null;
            }
            // Cast is valid because the element is typed StTipoUnidadeInsumo.
            return (StTipoUnidadeInsumo.Enum)target.getEnumValue();
        }
    }
    
    /**
     * Gets (as xml) the "unidadeDeMedidaDoInsumo" element
     */
    public StTipoUnidadeInsumo xgetUnidadeDeMedidaDoInsumo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            StTipoUnidadeInsumo target = null;
            // Returns the typed enum node itself, or null when the element is missing.
            target = (StTipoUnidadeInsumo)get_store().find_element_user(UNIDADEDEMEDIDADOINSUMO$8, 0);
            return target;
        }
    }
    
    /**
     * Sets the "unidadeDeMedidaDoInsumo" element
     */
    public void setUnidadeDeMedidaDoInsumo(StTipoUnidadeInsumo.Enum unidadeDeMedidaDoInsumo)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Find-or-create prevents a second unit element from being added on repeated calls.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(UNIDADEDEMEDIDADOINSUMO$8, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(UNIDADEDEMEDIDADOINSUMO$8);
            }
            // Writes the chosen enum constant's lexical form into the element.
            target.setEnumValue(unidadeDeMedidaDoInsumo);
        }
    }
    
    /**
     * Sets (as xml) the "unidadeDeMedidaDoInsumo" element
     */
    public void xsetUnidadeDeMedidaDoInsumo(StTipoUnidadeInsumo unidadeDeMedidaDoInsumo)
    {
        synchronized (monitor())
        {
            check_orphaned();
            StTipoUnidadeInsumo target = null;
            target = (StTipoUnidadeInsumo)get_store().find_element_user(UNIDADEDEMEDIDADOINSUMO$8, 0);
            if (target == null)
            {
                target = (StTipoUnidadeInsumo)get_store().add_element_user(UNIDADEDEMEDIDADOINSUMO$8);
            }
            // Copies the typed value node into the element found or created above.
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
            // The pharmacotechnical unit element is looked up like the others, first match only.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(UNIDADEFARMACOTECNICA$10, 0);
            if (target == null)
            {
                return null;
            }
            // Read as an integer value even though the typed accessor exposes it as
            // StTipoUnidadeFarmacotecnica; both views refer to the same element text.
            return target.getBigIntegerValue();
        }
    }
    
    /**
     * Gets (as xml) the "unidadeFarmacotecnica" element
     */
    public StTipoUnidadeFarmacotecnica xgetUnidadeFarmacotecnica()
    {
        synchronized (monitor())
        {
            check_orphaned();
            StTipoUnidadeFarmacotecnica target = null;
            // Typed view of the unit element, live and possibly null.
            target = (StTipoUnidadeFarmacotecnica)get_store().find_element_user(UNIDADEFARMACOTECNICA$10, 0);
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
            // Locate the existing unit element before deciding whether to add one.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(UNIDADEFARMACOTECNICA$10, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(UNIDADEFARMACOTECNICA$10);
            }
            // Writes the integer value as the element's text.
            target.setBigIntegerValue(unidadeFarmacotecnica);
        }
    }
    
    /**
     * Sets (as xml) the "unidadeFarmacotecnica" element
     */
    public void xsetUnidadeFarmacotecnica(StTipoUnidadeFarmacotecnica unidadeFarmacotecnica)
    {
        synchronized (monitor())
        {
            check_orphaned();
            StTipoUnidadeFarmacotecnica target = null;
            target = (StTipoUnidadeFarmacotecnica)get_store().find_element_user(UNIDADEFARMACOTECNICA$10, 0);
            if (target == null)
            {
                // Adds a new unit element only when none was found.
                target = (StTipoUnidadeFarmacotecnica)get_store().add_element_user(UNIDADEFARMACOTECNICA$10);
            }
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
            // Count of units is read as a decimal, matching the BigDecimal type used by its
            // setter.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(QUANTIDADEDEUNIDADESFARMACOTECNICAS$12, 0);
            if (target == null)
            {
                return null;
            }
            // Converts the element text to BigDecimal; a missing element returned null above.
            return target.getBigDecimalValue();
        }
    }
    
    /**
     * Gets (as xml) the "quantidadeDeUnidadesFarmacotecnicas" element
     */
    public StQuantidadeDeUnidadesFarmacotecnicas xgetQuantidadeDeUnidadesFarmacotecnicas()
    {
        synchronized (monitor())
        {
            check_orphaned();
            StQuantidadeDeUnidadesFarmacotecnicas target = null;
            // Live typed node for the unit count; null when absent.
            target = (StQuantidadeDeUnidadesFarmacotecnicas)get_store().find_element_user(QUANTIDADEDEUNIDADESFARMACOTECNICAS$12, 0);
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
            // Same find-or-create sequence as the other setters, under the same monitor.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(QUANTIDADEDEUNIDADESFARMACOTECNICAS$12, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(QUANTIDADEDEUNIDADESFARMACOTECNICAS$12);
            }
            // Stores the decimal count as the element's text.
            target.setBigDecimalValue(quantidadeDeUnidadesFarmacotecnicas);
        }
    }
    
    /**
     * Sets (as xml) the "quantidadeDeUnidadesFarmacotecnicas" element
     */
    public void xsetQuantidadeDeUnidadesFarmacotecnicas(StQuantidadeDeUnidadesFarmacotecnicas quantidadeDeUnidadesFarmacotecnicas)
    {
        synchronized (monitor())
        {
            check_orphaned();
            StQuantidadeDeUnidadesFarmacotecnicas target = null;
            target = (StQuantidadeDeUnidadesFarmacotecnicas)get_store().find_element_user(QUANTIDADEDEUNIDADESFARMACOTECNICAS$12, 0);
            if (target == null)
            {
                // Creates the element only when absent so repeated xsets keep one node.
                target = (StQuantidadeDeUnidadesFarmacotecnicas)get_store().add_element_user(QUANTIDADEDEUNIDADESFARMACOTECNICAS$12);
            }
            // Copies the given typed value into the element; the argument itself is not attached
            // to this document.
            target.set(quantidadeDeUnidadesFarmacotecnicas);
        }
    }
}

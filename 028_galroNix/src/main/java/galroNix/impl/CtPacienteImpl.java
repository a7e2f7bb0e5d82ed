/*
 * Maps five child elements in the urn:sngpc-schema namespace onto typed Java accessors over the
 * XMLBeans store held by the superclass: nome, idade, unidadeIdade, sexo and cid. Three of them
 * (idade, unidadeIdade, sexo) are read and written as int, and two (nome, cid) as String. Each
 * element also has an x-getter and an x-setter that work on its schema type directly. Every
 * accessor locks monitor(), checks that the object is still attached, and uses the first child
 * with the matching QName. Setters add that child only when it is missing. For example, on a
 * patient with only nome set, getIdade() and getSexo() return 0 while getCid() and xgetIdade()
 * return null.
 */
package galroNix.impl;

/**
 * An XML complexType(@urn:sngpc-schema).
 *
 * This is a complex type.
 */
public class CtPacienteImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements galroNix.CtPaciente
{
    /**
     * A fixed serialization id keeps the value stable when accessors change, instead of having
     * Java derive it from the class's members.
     */
    private static final long serialVersionUID = 1L;
    
    public CtPacienteImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * Each QName is the key every accessor of its field passes to the store; a typo in a local
     * name would make the getters return 0 or null and make the setters create an element under
     * the wrong name.
     */
    private static final javax.xml.namespace.QName NOME$0 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "nome");
    private static final javax.xml.namespace.QName IDADE$2 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "idade");
    private static final javax.xml.namespace.QName UNIDADEIDADE$4 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "unidadeIdade");
    private static final javax.xml.namespace.QName SEXO$6 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "sexo");
    private static final javax.xml.namespace.QName CID$8 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "cid");
    
    
    /**
     * Gets the "nome" element
     */
    public java.lang.String getNome()
    {
        // The accessors share the lock returned by monitor(), so a read here cannot interleave
        // with a concurrent set on the same document.
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Only the first nome child is used; any later duplicates in a parsed document are
            // ignored by both the getters and the setters.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(NOME$0, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "nome" element
     */
    public galroNix.StNome xgetNome()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StNome target = null;
            target = (galroNix.StNome)get_store().find_element_user(NOME$0, 0);
            // Returns null when nome is absent, which is the same as getNome, but gives the StNome
            // object rather than its text.
            return target;
        }
    }
    
    /**
     * Sets the "nome" element
     */
    public void setNome(java.lang.String nome)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(NOME$0, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(NOME$0);
            }
            target.setStringValue(nome);
        }
    }
    
    /**
     * Sets (as xml) the "nome" element
     */
    public void xsetNome(galroNix.StNome nome)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StNome target = null;
            target = (galroNix.StNome)get_store().find_element_user(NOME$0, 0);
            if (target == null)
            {
                target = (galroNix.StNome)get_store().add_element_user(NOME$0);
            }
            target.set(nome);
        }
    }
    
    /**
     * Gets the "idade" element
     */
    public int getIdade()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(IDADE$2, 0);
            if (target == null)
            {
                // A missing age reads as 0, which cannot be told apart from a stored age of 0;
                // checking xgetIdade() for null distinguishes the two.
                return 0;
            }
            // The element text is converted to int; text that is not a valid int makes this call
            // throw instead of returning 0.
            return target.getIntValue();
        }
    }
    
    /**
     * Gets (as xml) the "idade" element
     */
    public galroNix.StIdade xgetIdade()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StIdade target = null;
            target = (galroNix.StIdade)get_store().find_element_user(IDADE$2, 0);
            return target;
        }
    }
    
    /**
     * Sets the "idade" element
     */
    public void setIdade(int idade)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(IDADE$2, 0);
            // The find-then-add runs under the lock, so setIdade(5) followed by setIdade(7) leaves
            // exactly one idade element, holding 7.
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(IDADE$2);
            }
            target.setIntValue(idade);
        }
    }
    
    /**
     * Sets (as xml) the "idade" element
     */
    public void xsetIdade(galroNix.StIdade idade)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StIdade target = null;
            target = (galroNix.StIdade)get_store().find_element_user(IDADE$2, 0);
            if (target == null)
            {
                target = (galroNix.StIdade)get_store().add_element_user(IDADE$2);
            }
            // The value of the given StIdade is written into the child found or created above,
            // leaving that child in place in this document.
            target.set(idade);
        }
    }
    
    /**
     * Gets the "unidadeIdade" element
     */
    public int getUnidadeIdade()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(UNIDADEIDADE$4, 0);
            if (target == null)
            {
                // As with idade, absence reads as 0, so a stored 0 for unidadeIdade is
                // indistinguishable here from a missing element.
                return 0;
            }
            return target.getIntValue();
        }
    }
    
    /**
     * Gets (as xml) the "unidadeIdade" element
     */
    public galroNix.StUnidadeIdade xgetUnidadeIdade()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StUnidadeIdade target = null;
            target = (galroNix.StUnidadeIdade)get_store().find_element_user(UNIDADEIDADE$4, 0);
            return target;
        }
    }
    
    /**
     * Sets the "unidadeIdade" element
     */
    public void setUnidadeIdade(int unidadeIdade)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(UNIDADEIDADE$4, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(UNIDADEIDADE$4);
            }
            // unidadeIdade is stored in its own element and nothing here links it to idade, so
            // setting one never changes the other.
            target.setIntValue(unidadeIdade);
        }
    }
    
    /**
     * Sets (as xml) the "unidadeIdade" element
     */
    public void xsetUnidadeIdade(galroNix.StUnidadeIdade unidadeIdade)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StUnidadeIdade target = null;
            target = (galroNix.StUnidadeIdade)get_store().find_element_user(UNIDADEIDADE$4, 0);
            if (target == null)
            {
                target = (galroNix.StUnidadeIdade)get_store().add_element_user(UNIDADEIDADE$4);
            }
            target.set(unidadeIdade);
        }
    }
    
    /**
     * Gets the "sexo" element
     */
    public int getSexo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(SEXO$6, 0);
            if (target == null)
            {
                // A missing sexo also reads as 0; use xgetSexo to tell absence apart from a stored
                // 0.
                return 0;
            }
            return target.getIntValue();
        }
    }
    
    /**
     * Gets (as xml) the "sexo" element
     */
    public galroNix.StSexo xgetSexo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StSexo target = null;
            target = (galroNix.StSexo)get_store().find_element_user(SEXO$6, 0);
            return target;
        }
    }
    
    /**
     * Sets the "sexo" element
     */
    public void setSexo(int sexo)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(SEXO$6, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(SEXO$6);
            }
            target.setIntValue(sexo);
        }
    }
    
    /**
     * Sets (as xml) the "sexo" element
     */
    public void xsetSexo(galroNix.StSexo sexo)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StSexo target = null;
            target = (galroNix.StSexo)get_store().find_element_user(SEXO$6, 0);
            // The cast expects the store to have typed this child as StSexo; a child of another
            // type makes Java throw ClassCastException.
            if (target == null)
            {
                target = (galroNix.StSexo)get_store().add_element_user(SEXO$6);
            }
            target.set(sexo);
        }
    }
    
    /**
     * Gets the "cid" element
     */
    public java.lang.String getCid()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(CID$8, 0);
            if (target == null)
            {
                // cid, like nome, is text and reports absence as null instead of a default.
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "cid" element
     */
    public galroNix.StCid xgetCid()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StCid target = null;
            target = (galroNix.StCid)get_store().find_element_user(CID$8, 0);
            return target;
        }
    }
    
    /**
     * Sets the "cid" element
     */
    public void setCid(java.lang.String cid)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(CID$8, 0);
            // If no cid exists yet, one is added, so after a first setCid any later call rewrites
            // that same element.
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(CID$8);
            }
            target.setStringValue(cid);
        }
    }
    
    /**
     * Sets (as xml) the "cid" element
     */
    public void xsetCid(galroNix.StCid cid)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StCid target = null;
            target = (galroNix.StCid)get_store().find_element_user(CID$8, 0);
            if (target == null)
            {
                target = (galroNix.StCid)get_store().add_element_user(CID$8);
            }
            target.set(cid);
        }
    }
}

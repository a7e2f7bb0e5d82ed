/*
 * Binds one XML complex type from the urn:sngpc-schema namespace to Java accessors that read and
 * write its child elements through the XmlBeans store returned by get_store(). Each child is
 * addressed by a QName constant. Single-valued children are read at index 0, created on first
 * write, and exposed either as plain Java values (enum, String, Calendar) or, through the
 * x-prefixed pairs, as schema-typed XML objects. Two nested complex children are optional and can
 * be tested and removed, while the repeating medicamentoVenda child is handled through index-based
 * array methods. Most accessors take the lock from monitor() and call check_orphaned() before
 * touching the store, so their reads and writes on one document do not interleave.
 */
package galroNix.impl;

/**
 * An XML ctSaidaMedicamentoTransformacaoVendaAoConsumidor(@urn:sngpc-schema).
 *
 * This is a complex type.
 */
public class CtSaidaMedicamentoTransformacaoVendaAoConsumidorImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements galroNix.CtSaidaMedicamentoTransformacaoVendaAoConsumidor
{
    /**
     * Explicit serialization version, so the stream identifier does not change with
     * compiler-computed defaults when members are edited.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Receives the schema type for this complex type and hands it to XmlComplexContentImpl; no
     * fields are set here because all element data lives in the store, not in instance fields.
     */
    public CtSaidaMedicamentoTransformacaoVendaAoConsumidorImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * Each QName below pairs the schema namespace with one child element's local name. Every
     * getter, setter, counter and remover for that child passes the same constant to the store, so
     * editing one string changes which element all of them address.
     */
    private static final javax.xml.namespace.QName TIPORECEITUARIOMEDICAMENTO$0 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "tipoReceituarioMedicamento");
    private static final javax.xml.namespace.QName NUMERONOTIFICACAOMEDICAMENTO$2 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "numeroNotificacaoMedicamento");
    private static final javax.xml.namespace.QName DATAPRESCRICAOMEDICAMENTO$4 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "dataPrescricaoMedicamento");
    private static final javax.xml.namespace.QName PRESCRITORMEDICAMENTO$6 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "prescritorMedicamento");
    private static final javax.xml.namespace.QName USOMEDICAMENTO$8 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "usoMedicamento");
    private static final javax.xml.namespace.QName COMPRADORMEDICAMENTO$10 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "compradorMedicamento");
    private static final javax.xml.namespace.QName PACIENTEMEDICAMENTO$12 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "pacienteMedicamento");
    /**
     * Key for the only repeating child; unlike the others it is looked up at a caller-supplied
     * index rather than a fixed 0.
     */
    private static final javax.xml.namespace.QName MEDICAMENTOVENDA$14 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "medicamentoVenda");
    private static final javax.xml.namespace.QName DATAVENDAMEDICAMENTO$16 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "dataVendaMedicamento");
    
    
    /**
     * Gets the "tipoReceituarioMedicamento" element
     */
    public galroNix.StTipoReceituario.Enum getTipoReceituarioMedicamento()
    {
        // The monitor guards the shared store, so this read cannot interleave with a concurrent
        // set or remove on the same document.
        synchronized (monitor())
        {
            // Checks that this object is still attached to its document before the store is used;
            // every locked accessor repeats this first.
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Index 0 selects the first tipoReceituarioMedicamento child, and the cast to
            // SimpleValue allows its content to be read as an enum.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(TIPORECEITUARIOMEDICAMENTO$0, 0);
            // An absent element yields null rather than a default constant, so callers must handle
            // "not present" themselves.
            if (target == null)
            {
                return null;
            }
            // getEnumValue maps the element's content onto the StTipoReceituario enumeration, and
            // the cast narrows it to that type's Enum.
            return (galroNix.StTipoReceituario.Enum)target.getEnumValue();
        }
    }
    
    /**
     * Gets (as xml) the "tipoReceituarioMedicamento" element
     */
    public galroNix.StTipoReceituario xgetTipoReceituarioMedicamento()
    {
        // Unlike the plain getter, this hands back the typed XML node held by the store, so later
        // changes made through it affect this document; null again means the element is absent.
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StTipoReceituario target = null;
            target = (galroNix.StTipoReceituario)get_store().find_element_user(TIPORECEITUARIOMEDICAMENTO$0, 0);
            return target;
        }
    }
    
    /**
     * Sets the "tipoReceituarioMedicamento" element
     */
    public void setTipoReceituarioMedicamento(galroNix.StTipoReceituario.Enum tipoReceituarioMedicamento)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Find-or-create order: the first call adds the element and later calls overwrite that
            // same node, so repeated sets never produce a second child.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(TIPORECEITUARIOMEDICAMENTO$0, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(TIPORECEITUARIOMEDICAMENTO$0);
            }
            // Stores the enum constant as the element's value on the node just found or created.
            target.setEnumValue(tipoReceituarioMedicamento);
        }
    }
    
    /**
     * Sets (as xml) the "tipoReceituarioMedicamento" element
     */
    public void xsetTipoReceituarioMedicamento(galroNix.StTipoReceituario tipoReceituarioMedicamento)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StTipoReceituario target = null;
            target = (galroNix.StTipoReceituario)get_store().find_element_user(TIPORECEITUARIOMEDICAMENTO$0, 0);
            if (target == null)
            {
                target = (galroNix.StTipoReceituario)get_store().add_element_user(TIPORECEITUARIOMEDICAMENTO$0);
            }
            // XmlObject.set copies the value of the passed object into the existing node instead
            // of inserting the argument itself, so the caller's object stays separate from this
            // document.
            target.set(tipoReceituarioMedicamento);
        }
    }
    
    /**
     * Gets the "numeroNotificacaoMedicamento" element
     */
    public java.lang.String getNumeroNotificacaoMedicamento()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Same index-0 lookup as the other single-valued getters, keyed by
            // NUMERONOTIFICACAOMEDICAMENTO$2.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(NUMERONOTIFICACAOMEDICAMENTO$2, 0);
            if (target == null)
            {
                return null;
            }
            // getStringValue returns the element text as it is; an element holding 12345 yields
            // "12345", with no length or format check here.
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "numeroNotificacaoMedicamento" element
     */
    public galroNix.StNotificacao xgetNumeroNotificacaoMedicamento()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StNotificacao target = null;
            // Typed as StNotificacao so callers can inspect or validate the value against its
            // simple type; returns null when the element is absent.
            target = (galroNix.StNotificacao)get_store().find_element_user(NUMERONOTIFICACAOMEDICAMENTO$2, 0);
            return target;
        }
    }
    
    /**
     * Sets the "numeroNotificacaoMedicamento" element
     */
    public void setNumeroNotificacaoMedicamento(java.lang.String numeroNotificacaoMedicamento)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Find-or-create, as in the enum setter: only the first call adds a
            // numeroNotificacaoMedicamento child.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(NUMERONOTIFICACAOMEDICAMENTO$2, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(NUMERONOTIFICACAOMEDICAMENTO$2);
            }
            target.setStringValue(numeroNotificacaoMedicamento);
        }
    }
    
    /**
     * Sets (as xml) the "numeroNotificacaoMedicamento" element
     */
    public void xsetNumeroNotificacaoMedicamento(galroNix.StNotificacao numeroNotificacaoMedicamento)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StNotificacao target = null;
            target = (galroNix.StNotificacao)get_store().find_element_user(NUMERONOTIFICACAOMEDICAMENTO$2, 0);
            if (target == null)
            {
                target = (galroNix.StNotificacao)get_store().add_element_user(NUMERONOTIFICACAOMEDICAMENTO$2);
            }
            // Copies the typed value into the existing or newly added node; the argument itself is
            // not attached.
            target.set(numeroNotificacaoMedicamento);
        }
    }
    
    /**
     * Gets the "dataPrescricaoMedicamento" element
     */
    public java.util.Calendar getDataPrescricaoMedicamento()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(DATAPRESCRICAOMEDICAMENTO$4, 0);
            if (target == null)
            {
                return null;
            }
            // getCalendarValue converts the stored date content into a Calendar for the caller.
            return target.getCalendarValue();
        }
    }
    
    /**
     * Gets (as xml) the "dataPrescricaoMedicamento" element
     */
    public galroNix.StData xgetDataPrescricaoMedicamento()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StData target = null;
            // Returns the StData node itself, or null when no dataPrescricaoMedicamento child
            // exists.
            target = (galroNix.StData)get_store().find_element_user(DATAPRESCRICAOMEDICAMENTO$4, 0);
            return target;
        }
    }
    
    /**
     * Sets the "dataPrescricaoMedicamento" element
     */
    public void setDataPrescricaoMedicamento(java.util.Calendar dataPrescricaoMedicamento)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Looks up index 0 first so an existing date is overwritten in place rather than a
            // second date element being added.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(DATAPRESCRICAOMEDICAMENTO$4, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(DATAPRESCRICAOMEDICAMENTO$4);
            }
            target.setCalendarValue(dataPrescricaoMedicamento);
        }
    }
    
    /**
     * Sets (as xml) the "dataPrescricaoMedicamento" element
     */
    public void xsetDataPrescricaoMedicamento(galroNix.StData dataPrescricaoMedicamento)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StData target = null;
            target = (galroNix.StData)get_store().find_element_user(DATAPRESCRICAOMEDICAMENTO$4, 0);
            if (target == null)
            {
                target = (galroNix.StData)get_store().add_element_user(DATAPRESCRICAOMEDICAMENTO$4);
            }
            // Copies the given StData value into the found or created node.
            target.set(dataPrescricaoMedicamento);
        }
    }
    
    /**
     * Gets the "prescritorMedicamento" element
     */
    public galroNix.CtPrescritor getPrescritorMedicamento()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.CtPrescritor target = null;
            // The node returned is the nested complex child itself, not a copy, so edits made
            // through it land in this document.
            target = (galroNix.CtPrescritor)get_store().find_element_user(PRESCRITORMEDICAMENTO$6, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "prescritorMedicamento" element
     */
    public void setPrescritorMedicamento(galroNix.CtPrescritor prescritorMedicamento)
    {
        // Delegates to the XmlBeans singleton setter helper, which fills the single element at
        // index 0 from the argument and creates it if missing. prescritorMedicamento has no isSet
        // or unset pair, unlike comprador and paciente.
        generatedSetterHelperImpl(prescritorMedicamento, PRESCRITORMEDICAMENTO$6, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }
    
    /**
     * Appends and returns a new empty "prescritorMedicamento" element
     */
    public galroNix.CtPrescritor addNewPrescritorMedicamento()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.CtPrescritor target = null;
            // add_element_user appends unconditionally, so calling this when a
            // prescritorMedicamento child already exists gives two of them, and the getter keeps
            // reading only the first.
            target = (galroNix.CtPrescritor)get_store().add_element_user(PRESCRITORMEDICAMENTO$6);
            return target;
        }
    }
    
    /**
     * Gets the "usoMedicamento" element
     */
    public galroNix.StTipoUsoMedicamento.Enum getUsoMedicamento()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Same index-0 lookup, returning null when usoMedicamento is absent.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(USOMEDICAMENTO$8, 0);
            if (target == null)
            {
                return null;
            }
            // getEnumValue result is narrowed to StTipoUsoMedicamento.Enum; the cast matches the
            // schema type of this element.
            return (galroNix.StTipoUsoMedicamento.Enum)target.getEnumValue();
        }
    }
    
    /**
     * Gets (as xml) the "usoMedicamento" element
     */
    public galroNix.StTipoUsoMedicamento xgetUsoMedicamento()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StTipoUsoMedicamento target = null;
            // Typed StTipoUsoMedicamento node or null, with the same live-node behaviour as the
            // other x-getters.
            target = (galroNix.StTipoUsoMedicamento)get_store().find_element_user(USOMEDICAMENTO$8, 0);
            return target;
        }
    }
    
    /**
     * Sets the "usoMedicamento" element
     */
    public void setUsoMedicamento(galroNix.StTipoUsoMedicamento.Enum usoMedicamento)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Find-or-create keeps at most one usoMedicamento child from repeated calls.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(USOMEDICAMENTO$8, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(USOMEDICAMENTO$8);
            }
            target.setEnumValue(usoMedicamento);
        }
    }
    
    /**
     * Sets (as xml) the "usoMedicamento" element
     */
    public void xsetUsoMedicamento(galroNix.StTipoUsoMedicamento usoMedicamento)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StTipoUsoMedicamento target = null;
            target = (galroNix.StTipoUsoMedicamento)get_store().find_element_user(USOMEDICAMENTO$8, 0);
            if (target == null)
            {
                target = (galroNix.StTipoUsoMedicamento)get_store().add_element_user(USOMEDICAMENTO$8);
            }
            // Copies the argument's value into the node rather than attaching the argument.
            target.set(usoMedicamento);
        }
    }
    
    /**
     * Gets the "compradorMedicamento" element
     */
    public galroNix.CtComprador getCompradorMedicamento()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.CtComprador target = null;
            // Returns null when this optional child is absent; pair with isSetCompradorMedicamento
            // to test presence without fetching.
            target = (galroNix.CtComprador)get_store().find_element_user(COMPRADORMEDICAMENTO$10, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * True if has "compradorMedicamento" element
     */
    public boolean isSetCompradorMedicamento()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Presence is decided by count: zero children means false and one or more means true,
            // so the answer stays right even if addNew created extras.
            return get_store().count_elements(COMPRADORMEDICAMENTO$10) != 0;
        }
    }
    
    /**
     * Sets the "compradorMedicamento" element
     */
    public void setCompradorMedicamento(galroNix.CtComprador compradorMedicamento)
    {
        // Singleton helper fills or creates the single compradorMedicamento element at index 0
        // from the argument.
        generatedSetterHelperImpl(compradorMedicamento, COMPRADORMEDICAMENTO$10, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }
    
    /**
     * Appends and returns a new empty "compradorMedicamento" element
     */
    public galroNix.CtComprador addNewCompradorMedicamento()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.CtComprador target = null;
            // Appends a new empty buyer node that the caller must fill; calling it while one
            // exists adds a second.
            target = (galroNix.CtComprador)get_store().add_element_user(COMPRADORMEDICAMENTO$10);
            return target;
        }
    }
    
    /**
     * Unsets the "compradorMedicamento" element
     */
    public void unsetCompradorMedicamento()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removes only the first compradorMedicamento child at index 0; this method does not
            // check presence, so call isSetCompradorMedicamento first if absence is possible.
            get_store().remove_element(COMPRADORMEDICAMENTO$10, 0);
        }
    }
    
    /**
     * Gets the "pacienteMedicamento" element
     */
    public galroNix.CtPaciente getPacienteMedicamento()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.CtPaciente target = null;
            // Same optional-child lookup as the buyer, keyed by PACIENTEMEDICAMENTO$12.
            target = (galroNix.CtPaciente)get_store().find_element_user(PACIENTEMEDICAMENTO$12, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * True if has "pacienteMedicamento" element
     */
    public boolean isSetPacienteMedicamento()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Count-based presence test, true for one or more pacienteMedicamento children.
            return get_store().count_elements(PACIENTEMEDICAMENTO$12) != 0;
        }
    }
    
    /**
     * Sets the "pacienteMedicamento" element
     */
    public void setPacienteMedicamento(galroNix.CtPaciente pacienteMedicamento)
    {
        // Singleton helper fills or creates the pacienteMedicamento element at index 0.
        generatedSetterHelperImpl(pacienteMedicamento, PACIENTEMEDICAMENTO$12, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }
    
    /**
     * Appends and returns a new empty "pacienteMedicamento" element
     */
    public galroNix.CtPaciente addNewPacienteMedicamento()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.CtPaciente target = null;
            // Unconditional append, so a second call leaves two patient nodes while the getter
            // reads the first.
            target = (galroNix.CtPaciente)get_store().add_element_user(PACIENTEMEDICAMENTO$12);
            return target;
        }
    }
    
    /**
     * Unsets the "pacienteMedicamento" element
     */
    public void unsetPacienteMedicamento()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removes index 0 only, with no presence check in this method.
            get_store().remove_element(PACIENTEMEDICAMENTO$12, 0);
        }
    }
    
    /**
     * Gets array of all "medicamentoVenda" elements
     */
    public galroNix.CtMedicamentoTransformacaoVenda[] getMedicamentoVendaArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            java.util.List targetList = new java.util.ArrayList();
            // find_all_element_users fills the list with each matching child; the array is sized
            // from the list, so an absent element gives an empty array, never null.
            get_store().find_all_element_users(MEDICAMENTOVENDA$14, targetList);
            galroNix.CtMedicamentoTransformacaoVenda[] result = new galroNix.CtMedicamentoTransformacaoVenda[targetList.size()];
            // The array is a snapshot: later adds or removes do not change it, though its entries
            // are the nodes held by the store.
            targetList.toArray(result);
            return result;
        }
    }
    
    /**
     * Gets ith "medicamentoVenda" element
     */
    public galroNix.CtMedicamentoTransformacaoVenda getMedicamentoVendaArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.CtMedicamentoTransformacaoVenda target = null;
            // Bounds come from the store: with 3 children, i from 0 to 2 returns a node and i = 3
            // finds nothing.
            target = (galroNix.CtMedicamentoTransformacaoVenda)get_store().find_element_user(MEDICAMENTOVENDA$14, i);
            if (target == null)
            {
                // A missing node at i is reported as IndexOutOfBoundsException instead of
                // returning null as the single-valued getters do.
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    /**
     * Returns number of "medicamentoVenda" element
     */
    public int sizeOfMedicamentoVendaArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Recounts the children on every call; it is the upper bound (exclusive) for the
            // indexed accessors.
            return get_store().count_elements(MEDICAMENTOVENDA$14);
        }
    }
    
    /**
     * Sets array of all "medicamentoVenda" element
     */
    public void setMedicamentoVendaArray(galroNix.CtMedicamentoTransformacaoVenda[] medicamentoVendaArray)
    {
        check_orphaned();
        // arraySetterHelper replaces the whole sequence of medicamentoVenda children with the
        // given array's contents.
        arraySetterHelper(medicamentoVendaArray, MEDICAMENTOVENDA$14);
    }
    
    /**
     * Sets ith "medicamentoVenda" element
     */
    public void setMedicamentoVendaArray(int i, galroNix.CtMedicamentoTransformacaoVenda medicamentoVenda)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.CtMedicamentoTransformacaoVenda target = null;
            // Requires an existing child at i and never appends; out-of-range i throws rather than
            // growing the sequence.
            target = (galroNix.CtMedicamentoTransformacaoVenda)get_store().find_element_user(MEDICAMENTOVENDA$14, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            // Copies the argument's content into slot i, so the caller's object is not attached to
            // this document.
            target.set(medicamentoVenda);
        }
    }
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "medicamentoVenda" element
     */
    public galroNix.CtMedicamentoTransformacaoVenda insertNewMedicamentoVenda(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.CtMedicamentoTransformacaoVenda target = null;
            // insert_element_user places a new empty child at position i, shifting the old i and
            // later ones up by one; inserting at 1 into [A, B] gives [A, new, B].
            target = (galroNix.CtMedicamentoTransformacaoVenda)get_store().insert_element_user(MEDICAMENTOVENDA$14, i);
            return target;
        }
    }
    
    /**
     * Appends and returns a new empty value (as xml) as the last "medicamentoVenda" element
     */
    public galroNix.CtMedicamentoTransformacaoVenda addNewMedicamentoVenda()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.CtMedicamentoTransformacaoVenda target = null;
            // Appends after the last existing medicamentoVenda child; the returned node is empty
            // and must be filled by the caller.
            target = (galroNix.CtMedicamentoTransformacaoVenda)get_store().add_element_user(MEDICAMENTOVENDA$14);
            return target;
        }
    }
    
    /**
     * Removes the ith "medicamentoVenda" element
     */
    public void removeMedicamentoVenda(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removing index i shifts later children down by one, so removing several in a loop
            // should go from the highest index downward to avoid skipping any.
            get_store().remove_element(MEDICAMENTOVENDA$14, i);
        }
    }
    
    /**
     * Gets the "dataVendaMedicamento" element
     */
    public java.util.Calendar getDataVendaMedicamento()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Index-0 lookup for the sale date, returning null when the element is absent.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(DATAVENDAMEDICAMENTO$16, 0);
            if (target == null)
            {
                return null;
            }
            // Converts the stored date content into a Calendar, as for the prescription date.
            return target.getCalendarValue();
        }
    }
    
    /**
     * Gets (as xml) the "dataVendaMedicamento" element
     */
    public galroNix.StData xgetDataVendaMedicamento()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StData target = null;
            // Returns the typed StData node or null; edits through it change this document.
            target = (galroNix.StData)get_store().find_element_user(DATAVENDAMEDICAMENTO$16, 0);
            return target;
        }
    }
    
    /**
     * Sets the "dataVendaMedicamento" element
     */
    public void setDataVendaMedicamento(java.util.Calendar dataVendaMedicamento)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Find-or-create, so a second call overwrites the existing sale date instead of adding
            // another.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(DATAVENDAMEDICAMENTO$16, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(DATAVENDAMEDICAMENTO$16);
            }
            target.setCalendarValue(dataVendaMedicamento);
        }
    }
    
    /**
     * Sets (as xml) the "dataVendaMedicamento" element
     */
    public void xsetDataVendaMedicamento(galroNix.StData dataVendaMedicamento)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StData target = null;
            target = (galroNix.StData)get_store().find_element_user(DATAVENDAMEDICAMENTO$16, 0);
            if (target == null)
            {
                target = (galroNix.StData)get_store().add_element_user(DATAVENDAMEDICAMENTO$16);
            }
            // Copies the given StData value into the found or created dataVendaMedicamento node.
            target.set(dataVendaMedicamento);
        }
    }
}

/*
 * Maps an SNGPC movement message onto an XMLBeans store. The outer type holds a header and a body,
 * the body holds a medicines group and a supplies group, and each group holds repeated entry and
 * exit records of several kinds. Every accessor follows the same pattern: it takes the store's
 * monitor, checks with check_orphaned that the node is still attached, and then finds, counts,
 * adds, inserts or removes child elements by qualified name in urn:sngpc-schema. Single-child
 * getters return null when the child is absent, while indexed getters and setters throw
 * IndexOutOfBoundsException. Header fields can be read and written either as plain Java values or
 * as schema-typed St nodes, and both forms act on the same child element.
 */
package galroNix.impl;

import galroNix.CtEntradaInsumo;
import galroNix.CtEntradaMedicamento;
import galroNix.CtEntradaMedicamentoTransformacao;
import galroNix.CtMsgMovimentacao;
import galroNix.CtSaidaInsumoPerda;
import galroNix.CtSaidaInsumoTransferencia;
import galroNix.CtSaidaInsumoVenda;
import galroNix.CtSaidaMedicamentoPerda;
import galroNix.CtSaidaMedicamentoTransferencia;
import galroNix.CtSaidaMedicamentoTransformacaoPerda;
import galroNix.CtSaidaMedicamentoTransformacaoVendaAoConsumidor;
import galroNix.CtSaidaMedicamentoVendaAoConsumidor;
import galroNix.StCNPJ;
import galroNix.StCPF;
import galroNix.StData;

/**
 * An XML message with a "cabecalho" and a "corpo" element (@urn:sngpc-schema).
 *
 * This is a complex type.
 */
public class CtMsgMovimentacaoImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements CtMsgMovimentacao
{
    /**
     * Keeps the serialized class version constant. If this value changes, instances serialized
     * before the change fail to deserialize with the new class.
     */
    private static final long serialVersionUID = 1L;
    
    public CtMsgMovimentacaoImpl(org.apache.xmlbeans.SchemaType sType)
    {
        // Passes the schema type on to XmlComplexContentImpl, which records it as the type this
        // node is validated and serialized against.
        super(sType);
    }
    
    /**
     * Qualified name of the header child. Every header accessor matches on both this namespace and
     * this local name, so a header element in another namespace or with another spelling is not
     * found, and getCabecalho then returns null.
     */
    private static final javax.xml.namespace.QName CABECALHO$0 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "cabecalho");
    /**
     * Qualified name of the body child, matched the same way as the header name. The header and
     * body accessors never touch each other's elements, because each one searches only for its own
     * name.
     */
    private static final javax.xml.namespace.QName CORPO$2 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "corpo");
    
    
    /**
     * Gets the "cabecalho" element
     */
    public Cabecalho getCabecalho()
    {
        // Store access happens while holding the store's monitor, so an add or remove made through
        // another node of the same document cannot interleave with this lookup.
        synchronized (monitor())
        {
            // check_orphaned throws if this object has been detached from its document, for
            // example after its element was removed. Calling it before touching the store stops
            // reads from a node that no longer belongs to a tree.
            check_orphaned();
            Cabecalho target = null;
            // Index 0 asks for the first cabecalho child. When there is none, the store returns
            // null instead of throwing, and that is how an absent header comes back to the caller
            // as null.
            target = (Cabecalho)get_store().find_element_user(CABECALHO$0, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "cabecalho" element
     */
    public void setCabecalho(Cabecalho cabecalho)
    {
        // generatedSetterHelperImpl uses index 0 to target the first cabecalho child and mode 1 to
        // treat it as a single element, adding the child when it is missing. It then copies the
        // argument's content into that child, so later getCabecalho calls return the store's node,
        // not the argument object.
        generatedSetterHelperImpl(cabecalho, CABECALHO$0, 0, (short) 1);
    }
    
    /**
     * Appends and returns a new empty "cabecalho" element
     */
    public Cabecalho addNewCabecalho()
    {
        synchronized (monitor())
        {
            // The same orphan check as in the getter. A detached message cannot gain children, so
            // the check stops an add from going to a node outside any document.
            check_orphaned();
            Cabecalho target = null;
            // add_element_user creates a new, empty cabecalho child on every call, even when one
            // already exists. Calling it twice leaves two header elements, and getCabecalho keeps
            // returning the first. Fill the returned object directly; it is already part of the
            // document.
            target = (Cabecalho)get_store().add_element_user(CABECALHO$0);
            return target;
        }
    }
    
    /**
     * Gets the "corpo" element
     */
    public Corpo getCorpo()
    {
        synchronized (monitor())
        {
            // Checks attachment before reading, so a body lookup on a removed message fails with
            // an exception instead of returning stale data.
            check_orphaned();
            Corpo target = null;
            // Looks up the first corpo child only. Any further corpo elements added through
            // addNewCorpo are never reached by this getter.
            target = (Corpo)get_store().find_element_user(CORPO$2, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "corpo" element
     */
    public void setCorpo(Corpo corpo)
    {
        // Copies the given body's content into the first corpo child, creating that child when
        // absent, through the same helper and mode as setCabecalho. The argument object stays
        // separate from the document afterwards.
        generatedSetterHelperImpl(corpo, CORPO$2, 0, (short) 1);
    }
    
    /**
     * Appends and returns a new empty "corpo" element
     */
    public Corpo addNewCorpo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            Corpo target = null;
            // Appends a fresh, empty corpo element and returns the attached node. Callers
            // typically populate it through addNewMedicamentos or addNewInsumos on the returned
            // object.
            target = (Corpo)get_store().add_element_user(CORPO$2);
            return target;
        }
    }
    /**
     * An XML corpo(@urn:sngpc-schema).
     *
     * This is a complex type.
     */
    public static class CorpoImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements Corpo
    {
        /**
         * Fixed serial version for the body class, separate from the outer class's value.
         */
        private static final long serialVersionUID = 1L;
        
        public CorpoImpl(org.apache.xmlbeans.SchemaType sType)
        {
            // Binds this body node to its schema type, just as the outer constructor does.
            super(sType);
        }
        
        /**
         * Names the medicines group child. The lookups below match it together with the
         * urn:sngpc-schema namespace.
         */
        private static final javax.xml.namespace.QName MEDICAMENTOS$0 = 
            new javax.xml.namespace.QName("urn:sngpc-schema", "medicamentos");
        /**
         * Names the supplies group child. It is kept apart from the medicines name, so each group
         * is found and counted independently.
         */
        private static final javax.xml.namespace.QName INSUMOS$2 = 
            new javax.xml.namespace.QName("urn:sngpc-schema", "insumos");
        
        
        /**
         * Gets the "medicamentos" element
         */
        public Medicamentos getMedicamentos()
        {
            synchronized (monitor())
            {
                // Detached body nodes throw here before any store call is made.
                check_orphaned();
                Medicamentos target = null;
                // Returns the first medicamentos child, or null when the body has no medicines
                // group. The null check below passes that absence straight through to the caller.
                target = (Medicamentos)get_store().find_element_user(MEDICAMENTOS$0, 0);
                if (target == null)
                {
                    return null;
                }
                return target;
            }
        }
        
        /**
         * Sets the "medicamentos" element
         */
        public void setMedicamentos(Medicamentos medicamentos)
        {
            // Replaces the content of the first medicamentos child with the argument's content,
            // adding the child if it is missing. Index 0 and mode 1 are the same single-element
            // settings used for the header and body.
            generatedSetterHelperImpl(medicamentos, MEDICAMENTOS$0, 0, (short) 1);
        }
        
        /**
         * Appends and returns a new empty "medicamentos" element
         */
        public Medicamentos addNewMedicamentos()
        {
            synchronized (monitor())
            {
                check_orphaned();
                Medicamentos target = null;
                // Each call adds another medicamentos element, even if one exists. getMedicamentos
                // keeps returning only the first, so a second group added this way is reachable
                // only through the returned object.
                target = (Medicamentos)get_store().add_element_user(MEDICAMENTOS$0);
                return target;
            }
        }
        
        /**
         * Gets the "insumos" element
         */
        public Insumos getInsumos()
        {
            synchronized (monitor())
            {
                // Verifies that the body is still attached before searching for its supplies
                // group.
                check_orphaned();
                Insumos target = null;
                // Index 0 selects the first insumos child. A body without one yields null.
                target = (Insumos)get_store().find_element_user(INSUMOS$2, 0);
                if (target == null)
                {
                    return null;
                }
                return target;
            }
        }
        
        /**
         * Sets the "insumos" element
         */
        public void setInsumos(Insumos insumos)
        {
            // Copies into the first insumos child, creating it when needed, so the body has
            // exactly one after a call if it had none or one before.
            generatedSetterHelperImpl(insumos, INSUMOS$2, 0, (short) 1);
        }
        
        /**
         * Appends and returns a new empty "insumos" element
         */
        public Insumos addNewInsumos()
        {
            synchronized (monitor())
            {
                check_orphaned();
                Insumos target = null;
                // Appends an empty insumos group and returns it already attached. Its repeated
                // records are then built through the add and insert methods of InsumosImpl.
                target = (Insumos)get_store().add_element_user(INSUMOS$2);
                return target;
            }
        }
        /**
         * An XML insumos(@urn:sngpc-schema).
         *
         * This is a complex type.
         */
        public static class InsumosImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements Insumos
        {
            /**
             * Serial version for the supplies group class.
             */
            private static final long serialVersionUID = 1L;
            
            public InsumosImpl(org.apache.xmlbeans.SchemaType sType)
            {
                // Records the schema type of this supplies group node.
                super(sType);
            }
            
            /**
             * These four names select the repeated children of a supplies group: one entry kind
             * and three exit kinds. The list methods below handle each name separately, so counts
             * and indexes are per kind and not across the whole group.
             */
            private static final javax.xml.namespace.QName ENTRADAINSUMOS$0 = 
                new javax.xml.namespace.QName("urn:sngpc-schema", "entradaInsumos");
            private static final javax.xml.namespace.QName SAIDAINSUMOVENDAAOCONSUMIDOR$2 = 
                new javax.xml.namespace.QName("urn:sngpc-schema", "saidaInsumoVendaAoConsumidor");
            private static final javax.xml.namespace.QName SAIDAINSUMOTRANSFERENCIA$4 = 
                new javax.xml.namespace.QName("urn:sngpc-schema", "saidaInsumoTransferencia");
            private static final javax.xml.namespace.QName SAIDAINSUMOPERDA$6 = 
                new javax.xml.namespace.QName("urn:sngpc-schema", "saidaInsumoPerda");
            
            
            /**
             * Gets array of all "entradaInsumos" elements
             */
            public CtEntradaInsumo[] getEntradaInsumosArray()
            {
                synchronized (monitor())
                {
                    // Checks attachment before collecting the list, so a removed group cannot
                    // report children.
                    check_orphaned();
                    java.util.List targetList = new java.util.ArrayList();
                    // find_all_element_users appends every entradaInsumos child to the list in
                    // document order. The typed array is then sized from the list, so a group with
                    // no such children gives an empty array, not null.
                    get_store().find_all_element_users(ENTRADAINSUMOS$0, targetList);
                    CtEntradaInsumo[] result = new CtEntradaInsumo[targetList.size()];
                    // toArray fills the presized array in place. The array is new on each call, so
                    // later adds or removes do not change its length, although its entries are the
                    // store's element objects.
                    targetList.toArray(result);
                    return result;
                }
            }
            
            /**
             * Gets ith "entradaInsumos" element
             */
            public CtEntradaInsumo getEntradaInsumosArray(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtEntradaInsumo target = null;
                    // The index counts only entradaInsumos children, starting at 0. With three
                    // present, i = 3 finds nothing, and the null check below turns that into
                    // IndexOutOfBoundsException.
                    target = (CtEntradaInsumo)get_store().find_element_user(ENTRADAINSUMOS$0, i);
                    if (target == null)
                    {
                        throw new IndexOutOfBoundsException();
                    }
                    return target;
                }
            }
            
            /**
             * Returns number of "entradaInsumos" element
             */
            public int sizeOfEntradaInsumosArray()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    // count_elements counts children with this exact name only. For a group
                    // holding two entries and five exits of various kinds, the result is 2, and
                    // valid indexes for the indexed methods run from 0 to 1.
                    return get_store().count_elements(ENTRADAINSUMOS$0);
                }
            }
            
            /**
             * Sets array of all "entradaInsumos" element
             */
            public void setEntradaInsumosArray(CtEntradaInsumo[] entradaInsumosArray)
            {
                // arraySetterHelper replaces the whole entradaInsumos list with the array's
                // contents, adding or removing elements until the count matches the array length.
                // An empty array leaves no entradaInsumos children, and the other three kinds are
                // untouched.
                check_orphaned();
                arraySetterHelper(entradaInsumosArray, ENTRADAINSUMOS$0);
            }
            
            /**
             * Sets ith "entradaInsumos" element
             */
            public void setEntradaInsumosArray(int i, CtEntradaInsumo entradaInsumos)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtEntradaInsumo target = null;
                    // Only an existing position can be overwritten. The lookup must succeed before
                    // set copies the argument's content into that element, so this method never
                    // grows the list; use addNewEntradaInsumos or insertNewEntradaInsumos to add
                    // one.
                    target = (CtEntradaInsumo)get_store().find_element_user(ENTRADAINSUMOS$0, i);
                    if (target == null)
                    {
                        throw new IndexOutOfBoundsException();
                    }
                    // set copies content into the element already in the document. The argument
                    // object itself is not attached, so later changes to it do not reach the
                    // message.
                    target.set(entradaInsumos);
                }
            }
            
            /**
             * Inserts and returns a new empty value (as xml) as the ith "entradaInsumos" element
             */
            public CtEntradaInsumo insertNewEntradaInsumos(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtEntradaInsumo target = null;
                    // insert_element_user places a new, empty element before the current ith
                    // entradaInsumos child. With three present, i = 1 makes it the second, and the
                    // old second and third move to indexes 2 and 3.
                    target = (CtEntradaInsumo)get_store().insert_element_user(ENTRADAINSUMOS$0, i);
                    return target;
                }
            }
            
            /**
             * Appends and returns a new empty value (as xml) as the last "entradaInsumos" element
             */
            public CtEntradaInsumo addNewEntradaInsumos()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtEntradaInsumo target = null;
                    // Needs no index: the new element follows the last existing entradaInsumos
                    // child. After the call, its index equals the value sizeOfEntradaInsumosArray
                    // returned before the call.
                    target = (CtEntradaInsumo)get_store().add_element_user(ENTRADAINSUMOS$0);
                    return target;
                }
            }
            
            /**
             * Removes the ith "entradaInsumos" element
             */
            public void removeEntradaInsumos(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    // Removing shifts every later entradaInsumos child down one index. When
                    // deleting several by index, go from the highest index down; otherwise the
                    // remaining indexes point at the wrong elements. For example, removing 0 and
                    // then 2 from a list of four deletes the original first and fourth.
                    get_store().remove_element(ENTRADAINSUMOS$0, i);
                }
            }
            
            /**
             * Gets array of all "saidaInsumoVendaAoConsumidor" elements
             */
            public CtSaidaInsumoVenda[] getSaidaInsumoVendaAoConsumidorArray()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    java.util.List targetList = new java.util.ArrayList();
                    // Collects only saidaInsumoVendaAoConsumidor children. The element name and
                    // the Java type differ (saidaInsumoVendaAoConsumidor versus
                    // CtSaidaInsumoVenda), so keep the QName constant and the type in step when
                    // either changes.
                    get_store().find_all_element_users(SAIDAINSUMOVENDAAOCONSUMIDOR$2, targetList);
                    CtSaidaInsumoVenda[] result = new CtSaidaInsumoVenda[targetList.size()];
                    // An empty result array means this group has no such exit, even when other
                    // kinds are present.
                    targetList.toArray(result);
                    return result;
                }
            }
            
            /**
             * Gets ith "saidaInsumoVendaAoConsumidor" element
             */
            public CtSaidaInsumoVenda getSaidaInsumoVendaAoConsumidorArray(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtSaidaInsumoVenda target = null;
                    // The cast to CtSaidaInsumoVenda relies on the schema type bound to this
                    // element. The lookup returns null for any index past the last such child, for
                    // example i = 0 when none exist, and that null becomes
                    // IndexOutOfBoundsException below.
                    target = (CtSaidaInsumoVenda)get_store().find_element_user(SAIDAINSUMOVENDAAOCONSUMIDOR$2, i);
                    if (target == null)
                    {
                        throw new IndexOutOfBoundsException();
                    }
                    return target;
                }
            }
            
            /**
             * Returns number of "saidaInsumoVendaAoConsumidor" element
             */
            public int sizeOfSaidaInsumoVendaAoConsumidorArray()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    // Counts only this exit kind. Use this count, not the array length from an
                    // earlier call, as the bound for indexes after any add or remove.
                    return get_store().count_elements(SAIDAINSUMOVENDAAOCONSUMIDOR$2);
                }
            }
            
            /**
             * Sets array of all "saidaInsumoVendaAoConsumidor" element
             */
            public void setSaidaInsumoVendaAoConsumidorArray(CtSaidaInsumoVenda[] saidaInsumoVendaAoConsumidorArray)
            {
                check_orphaned();
                // Passing an array of length 2 when four such elements exist leaves exactly two,
                // holding the array's contents in order. The entries and the other exit kinds stay
                // as they were.
                arraySetterHelper(saidaInsumoVendaAoConsumidorArray, SAIDAINSUMOVENDAAOCONSUMIDOR$2);
            }
            
            /**
             * Sets ith "saidaInsumoVendaAoConsumidor" element
             */
            public void setSaidaInsumoVendaAoConsumidorArray(int i, CtSaidaInsumoVenda saidaInsumoVendaAoConsumidor)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtSaidaInsumoVenda target = null;
                    // Finds the existing ith element of this kind. Writing past the end is not
                    // allowed, because the null lookup throws before any change is made.
                    target = (CtSaidaInsumoVenda)get_store().find_element_user(SAIDAINSUMOVENDAAOCONSUMIDOR$2, i);
                    if (target == null)
                    {
                        throw new IndexOutOfBoundsException();
                    }
                    // Copies the argument's content into the stored element, leaving the element's
                    // position in the list unchanged.
                    target.set(saidaInsumoVendaAoConsumidor);
                }
            }
            
            /**
             * Inserts and returns a new empty value (as xml) as the ith "saidaInsumoVendaAoConsumidor" element
             */
            public CtSaidaInsumoVenda insertNewSaidaInsumoVendaAoConsumidor(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtSaidaInsumoVenda target = null;
                    // Inserting at 0 makes the new element the first of this kind. Children of
                    // other kinds keep their indexes, because counting is per element name.
                    target = (CtSaidaInsumoVenda)get_store().insert_element_user(SAIDAINSUMOVENDAAOCONSUMIDOR$2, i);
                    return target;
                }
            }
            
            /**
             * Appends and returns a new empty value (as xml) as the last "saidaInsumoVendaAoConsumidor" element
             */
            public CtSaidaInsumoVenda addNewSaidaInsumoVendaAoConsumidor()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtSaidaInsumoVenda target = null;
                    // Appends after the last existing element of this kind and returns the
                    // attached, empty node, ready for the caller to fill.
                    target = (CtSaidaInsumoVenda)get_store().add_element_user(SAIDAINSUMOVENDAAOCONSUMIDOR$2);
                    return target;
                }
            }
            
            /**
             * Removes the ith "saidaInsumoVendaAoConsumidor" element
             */
            public void removeSaidaInsumoVendaAoConsumidor(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    // Later elements of this kind move down one index. A reference obtained
                    // earlier to the removed element becomes orphaned, and its accessors then
                    // throw through check_orphaned.
                    get_store().remove_element(SAIDAINSUMOVENDAAOCONSUMIDOR$2, i);
                }
            }
            
            /**
             * Gets array of all "saidaInsumoTransferencia" elements
             */
            public CtSaidaInsumoTransferencia[] getSaidaInsumoTransferenciaArray()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    // A fresh list is used for each call, so nothing from an earlier call leaks
                    // into the result.
                    java.util.List targetList = new java.util.ArrayList();
                    // Gathers the saidaInsumoTransferencia children in document order. Document
                    // order is also the order the indexed methods use.
                    get_store().find_all_element_users(SAIDAINSUMOTRANSFERENCIA$4, targetList);
                    CtSaidaInsumoTransferencia[] result = new CtSaidaInsumoTransferencia[targetList.size()];
                    targetList.toArray(result);
                    return result;
                }
            }
            
            /**
             * Gets ith "saidaInsumoTransferencia" element
             */
            public CtSaidaInsumoTransferencia getSaidaInsumoTransferenciaArray(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtSaidaInsumoTransferencia target = null;
                    // Index i refers to the ith transfer exit only. With two transfers, valid
                    // values are 0 and 1, and i = 2 ends in IndexOutOfBoundsException.
                    target = (CtSaidaInsumoTransferencia)get_store().find_element_user(SAIDAINSUMOTRANSFERENCIA$4, i);
                    if (target == null)
                    {
                        throw new IndexOutOfBoundsException();
                    }
                    return target;
                }
            }
            
            /**
             * Returns number of "saidaInsumoTransferencia" element
             */
            public int sizeOfSaidaInsumoTransferenciaArray()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    // Returns the number of transfer exits. The value drops by one after each
                    // successful removeSaidaInsumoTransferencia and rises by one after each add or
                    // insert.
                    return get_store().count_elements(SAIDAINSUMOTRANSFERENCIA$4);
                }
            }
            
            /**
             * Sets array of all "saidaInsumoTransferencia" element
             */
            public void setSaidaInsumoTransferenciaArray(CtSaidaInsumoTransferencia[] saidaInsumoTransferenciaArray)
            {
                check_orphaned();
                // Replaces every transfer exit at once. An array of length 0 removes them all, and
                // an array longer than the current list adds the missing elements.
                arraySetterHelper(saidaInsumoTransferenciaArray, SAIDAINSUMOTRANSFERENCIA$4);
            }
            
            /**
             * Sets ith "saidaInsumoTransferencia" element
             */
            public void setSaidaInsumoTransferenciaArray(int i, CtSaidaInsumoTransferencia saidaInsumoTransferencia)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtSaidaInsumoTransferencia target = null;
                    // The existing element must be found first. Overwriting never creates a new
                    // transfer, so an empty list makes any index throw.
                    target = (CtSaidaInsumoTransferencia)get_store().find_element_user(SAIDAINSUMOTRANSFERENCIA$4, i);
                    if (target == null)
                    {
                        throw new IndexOutOfBoundsException();
                    }
                    // Copies the given transfer's content into place. The stored node, not the
                    // argument, stays part of the message.
                    target.set(saidaInsumoTransferencia);
                }
            }
            
            /**
             * Inserts and returns a new empty value (as xml) as the ith "saidaInsumoTransferencia" element
             */
            public CtSaidaInsumoTransferencia insertNewSaidaInsumoTransferencia(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtSaidaInsumoTransferencia target = null;
                    // New empty transfer at position i. Elements previously at i and after move up
                    // by one; with transfers at 0 and 1, inserting at 0 moves them to 1 and 2.
                    target = (CtSaidaInsumoTransferencia)get_store().insert_element_user(SAIDAINSUMOTRANSFERENCIA$4, i);
                    return target;
                }
            }
            
            /**
             * Appends and returns a new empty value (as xml) as the last "saidaInsumoTransferencia" element
             */
            public CtSaidaInsumoTransferencia addNewSaidaInsumoTransferencia()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtSaidaInsumoTransferencia target = null;
                    // Always adds a new transfer at the end of this kind's list, regardless of how
                    // many already exist.
                    target = (CtSaidaInsumoTransferencia)get_store().add_element_user(SAIDAINSUMOTRANSFERENCIA$4);
                    return target;
                }
            }
            
            /**
             * Removes the ith "saidaInsumoTransferencia" element
             */
            public void removeSaidaInsumoTransferencia(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    // Deletes the ith transfer exit. The remaining transfers are renumbered from 0
                    // without gaps.
                    get_store().remove_element(SAIDAINSUMOTRANSFERENCIA$4, i);
                }
            }
            
            /**
             * Gets array of all "saidaInsumoPerda" elements
             */
            public CtSaidaInsumoPerda[] getSaidaInsumoPerdaArray()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    // Builds the result from a new list on every call, so the array reflects the
                    // store at the moment of the call.
                    java.util.List targetList = new java.util.ArrayList();
                    // Only saidaInsumoPerda children are collected. Entries and the other exits in
                    // the same group are skipped.
                    get_store().find_all_element_users(SAIDAINSUMOPERDA$6, targetList);
                    CtSaidaInsumoPerda[] result = new CtSaidaInsumoPerda[targetList.size()];
                    targetList.toArray(result);
                    return result;
                }
            }
            
            /**
             * Gets ith "saidaInsumoPerda" element
             */
            public CtSaidaInsumoPerda getSaidaInsumoPerdaArray(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtSaidaInsumoPerda target = null;
                    // A missing index yields null from the store, which the check below turns into
                    // IndexOutOfBoundsException rather than returning null as the single-child
                    // getters do.
                    target = (CtSaidaInsumoPerda)get_store().find_element_user(SAIDAINSUMOPERDA$6, i);
                    if (target == null)
                    {
                        throw new IndexOutOfBoundsException();
                    }
                    return target;
                }
            }
            
            /**
             * Returns number of "saidaInsumoPerda" element
             */
            public int sizeOfSaidaInsumoPerdaArray()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    // Counts saidaInsumoPerda children. Zero means that every indexed getter and
                    // setter for this kind will throw.
                    return get_store().count_elements(SAIDAINSUMOPERDA$6);
                }
            }
            
            /**
             * Sets array of all "saidaInsumoPerda" element
             */
            public void setSaidaInsumoPerdaArray(CtSaidaInsumoPerda[] saidaInsumoPerdaArray)
            {
                check_orphaned();
                // Makes the saidaInsumoPerda list equal to the array in length and content. The
                // work of adding and removing elements is left to arraySetterHelper.
                arraySetterHelper(saidaInsumoPerdaArray, SAIDAINSUMOPERDA$6);
            }
            
            /**
             * Sets ith "saidaInsumoPerda" element
             */
            public void setSaidaInsumoPerdaArray(int i, CtSaidaInsumoPerda saidaInsumoPerda)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtSaidaInsumoPerda target = null;
                    // Requires an existing element at index i. Only its content is replaced, and
                    // its position stays the same.
                    target = (CtSaidaInsumoPerda)get_store().find_element_user(SAIDAINSUMOPERDA$6, i);
                    if (target == null)
                    {
                        throw new IndexOutOfBoundsException();
                    }
                    // The copy leaves the argument detached, so the caller's object and the stored
                    // element can change independently afterwards.
                    target.set(saidaInsumoPerda);
                }
            }
            
            /**
             * Inserts and returns a new empty value (as xml) as the ith "saidaInsumoPerda" element
             */
            public CtSaidaInsumoPerda insertNewSaidaInsumoPerda(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtSaidaInsumoPerda target = null;
                    // Inserts an empty element at i. Each later element of this kind shifts up one
                    // index, while other kinds are unaffected.
                    target = (CtSaidaInsumoPerda)get_store().insert_element_user(SAIDAINSUMOPERDA$6, i);
                    return target;
                }
            }
            
            /**
             * Appends and returns a new empty value (as xml) as the last "saidaInsumoPerda" element
             */
            public CtSaidaInsumoPerda addNewSaidaInsumoPerda()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtSaidaInsumoPerda target = null;
                    // The returned node is already in the document. Setting its fields changes the
                    // message directly, with no further set call needed.
                    target = (CtSaidaInsumoPerda)get_store().add_element_user(SAIDAINSUMOPERDA$6);
                    return target;
                }
            }
            
            /**
             * Removes the ith "saidaInsumoPerda" element
             */
            public void removeSaidaInsumoPerda(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    // Later saidaInsumoPerda elements move down one index. Remove from the highest
                    // index down when removing several.
                    get_store().remove_element(SAIDAINSUMOPERDA$6, i);
                }
            }
        }
        /**
         * An XML medicamentos(@urn:sngpc-schema).
         *
         * This is a complex type.
         */
        public static class MedicamentosImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements Medicamentos
        {
            /**
             * Serial version for the medicines group class.
             */
            private static final long serialVersionUID = 1L;
            
            public MedicamentosImpl(org.apache.xmlbeans.SchemaType sType)
            {
                // Records the schema type of this medicines group node.
                super(sType);
            }
            
            /**
             * Seven names select the repeated children of a medicines group: two entry kinds and
             * five exit kinds. Each list method works on one name only, so indexes never cross
             * from one kind to another.
             */
            private static final javax.xml.namespace.QName ENTRADAMEDICAMENTOS$0 = 
                new javax.xml.namespace.QName("urn:sngpc-schema", "entradaMedicamentos");
            private static final javax.xml.namespace.QName SAIDAMEDICAMENTOVENDAAOCONSUMIDOR$2 = 
                new javax.xml.namespace.QName("urn:sngpc-schema", "saidaMedicamentoVendaAoConsumidor");
            private static final javax.xml.namespace.QName SAIDAMEDICAMENTOTRANSFERENCIA$4 = 
                new javax.xml.namespace.QName("urn:sngpc-schema", "saidaMedicamentoTransferencia");
            private static final javax.xml.namespace.QName SAIDAMEDICAMENTOPERDA$6 = 
                new javax.xml.namespace.QName("urn:sngpc-schema", "saidaMedicamentoPerda");
            private static final javax.xml.namespace.QName ENTRADAMEDICAMENTOTRANSFORMACAO$8 = 
                new javax.xml.namespace.QName("urn:sngpc-schema", "entradaMedicamentoTransformacao");
            private static final javax.xml.namespace.QName SAIDAMEDICAMENTOTRANSFORMACAOVENDAAOCONSUMIDOR$10 = 
                new javax.xml.namespace.QName("urn:sngpc-schema", "saidaMedicamentoTransformacaoVendaAoConsumidor");
            private static final javax.xml.namespace.QName SAIDAMEDICAMENTOTRANSFORMACAOPERDA$12 = 
                new javax.xml.namespace.QName("urn:sngpc-schema", "saidaMedicamentoTransformacaoPerda");
            
            
            /**
             * Gets array of all "entradaMedicamentos" elements
             */
            public CtEntradaMedicamento[] getEntradaMedicamentosArray()
            {
                synchronized (monitor())
                {
                    // Detached groups throw here before any child is read.
                    check_orphaned();
                    java.util.List targetList = new java.util.ArrayList();
                    // Collects all entradaMedicamentos children in document order into a new list.
                    // Zero matches gives an empty array.
                    get_store().find_all_element_users(ENTRADAMEDICAMENTOS$0, targetList);
                    CtEntradaMedicamento[] result = new CtEntradaMedicamento[targetList.size()];
                    // The typed array has exactly as many slots as matches found, so toArray fills
                    // it completely.
                    targetList.toArray(result);
                    return result;
                }
            }
            
            /**
             * Gets ith "entradaMedicamentos" element
             */
            public CtEntradaMedicamento getEntradaMedicamentosArray(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtEntradaMedicamento target = null;
                    // Looks up the ith entry by position among entries only. Past the last entry,
                    // the store's null leads to IndexOutOfBoundsException below.
                    target = (CtEntradaMedicamento)get_store().find_element_user(ENTRADAMEDICAMENTOS$0, i);
                    if (target == null)
                    {
                        throw new IndexOutOfBoundsException();
                    }
                    return target;
                }
            }
            
            /**
             * Returns number of "entradaMedicamentos" element
             */
            public int sizeOfEntradaMedicamentosArray()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    // Number of entradaMedicamentos children. Valid indexes are 0 through this
                    // value minus one.
                    return get_store().count_elements(ENTRADAMEDICAMENTOS$0);
                }
            }
            
            /**
             * Sets array of all "entradaMedicamentos" element
             */
            public void setEntradaMedicamentosArray(CtEntradaMedicamento[] entradaMedicamentosArray)
            {
                check_orphaned();
                // Replaces the whole entry list with the array's contents, making the count equal
                // to the array length. The exit lists are left alone.
                arraySetterHelper(entradaMedicamentosArray, ENTRADAMEDICAMENTOS$0);
            }
            
            /**
             * Sets ith "entradaMedicamentos" element
             */
            public void setEntradaMedicamentosArray(int i, CtEntradaMedicamento entradaMedicamentos)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtEntradaMedicamento target = null;
                    // Overwriting works only on an existing entry. A missing index throws before
                    // anything is changed.
                    target = (CtEntradaMedicamento)get_store().find_element_user(ENTRADAMEDICAMENTOS$0, i);
                    if (target == null)
                    {
                        throw new IndexOutOfBoundsException();
                    }
                    // Copies the argument's content into the stored entry, which stays at index i.
                    target.set(entradaMedicamentos);
                }
            }
            
            /**
             * Inserts and returns a new empty value (as xml) as the ith "entradaMedicamentos" element
             */
            public CtEntradaMedicamento insertNewEntradaMedicamentos(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtEntradaMedicamento target = null;
                    // Places a new, empty entry before the current ith one. With entries at 0, 1
                    // and 2, inserting at 2 puts the new one at 2 and moves the old third to 3.
                    target = (CtEntradaMedicamento)get_store().insert_element_user(ENTRADAMEDICAMENTOS$0, i);
                    return target;
                }
            }
            
            /**
             * Appends and returns a new empty value (as xml) as the last "entradaMedicamentos" element
             */
            public CtEntradaMedicamento addNewEntradaMedicamentos()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtEntradaMedicamento target = null;
                    // Appends an empty entry after the last one and returns it attached, for the
                    // caller to fill.
                    target = (CtEntradaMedicamento)get_store().add_element_user(ENTRADAMEDICAMENTOS$0);
                    return target;
                }
            }
            
            /**
             * Removes the ith "entradaMedicamentos" element
             */
            public void removeEntradaMedicamentos(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    // Deletes the ith entry. Later entries shift down, so iterate from the highest
                    // index when removing several.
                    get_store().remove_element(ENTRADAMEDICAMENTOS$0, i);
                }
            }
            
            /**
             * Gets array of all "saidaMedicamentoVendaAoConsumidor" elements
             */
            public CtSaidaMedicamentoVendaAoConsumidor[] getSaidaMedicamentoVendaAoConsumidorArray()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    java.util.List targetList = new java.util.ArrayList();
                    // Collects saidaMedicamentoVendaAoConsumidor children only. Their Java type,
                    // CtSaidaMedicamentoVendaAoConsumidor, matches the element name here, unlike
                    // the supplies counterpart.
                    get_store().find_all_element_users(SAIDAMEDICAMENTOVENDAAOCONSUMIDOR$2, targetList);
                    CtSaidaMedicamentoVendaAoConsumidor[] result = new CtSaidaMedicamentoVendaAoConsumidor[targetList.size()];
                    // The array is new per call. Adding an exit afterwards does not lengthen it.
                    targetList.toArray(result);
                    return result;
                }
            }
            
            /**
             * Gets ith "saidaMedicamentoVendaAoConsumidor" element
             */
            public CtSaidaMedicamentoVendaAoConsumidor getSaidaMedicamentoVendaAoConsumidorArray(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtSaidaMedicamentoVendaAoConsumidor target = null;
                    // Index i counts only this exit kind. For example, with one such exit, i = 1
                    // throws IndexOutOfBoundsException.
                    target = (CtSaidaMedicamentoVendaAoConsumidor)get_store().find_element_user(SAIDAMEDICAMENTOVENDAAOCONSUMIDOR$2, i);
                    if (target == null)
                    {
                        throw new IndexOutOfBoundsException();
                    }
                    return target;
                }
            }
            
            /**
             * Returns number of "saidaMedicamentoVendaAoConsumidor" element
             */
            public int sizeOfSaidaMedicamentoVendaAoConsumidorArray()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    // The count of this exit kind alone. It is the upper bound for the indexed
                    // methods on this list.
                    return get_store().count_elements(SAIDAMEDICAMENTOVENDAAOCONSUMIDOR$2);
                }
            }
            
            /**
             * Sets array of all "saidaMedicamentoVendaAoConsumidor" element
             */
            public void setSaidaMedicamentoVendaAoConsumidorArray(CtSaidaMedicamentoVendaAoConsumidor[] saidaMedicamentoVendaAoConsumidorArray)
            {
                check_orphaned();
                // Rewrites this exit list to match the array exactly, in length and order.
                arraySetterHelper(saidaMedicamentoVendaAoConsumidorArray, SAIDAMEDICAMENTOVENDAAOCONSUMIDOR$2);
            }
            
            /**
             * Sets ith "saidaMedicamentoVendaAoConsumidor" element
             */
            public void setSaidaMedicamentoVendaAoConsumidorArray(int i, CtSaidaMedicamentoVendaAoConsumidor saidaMedicamentoVendaAoConsumidor)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtSaidaMedicamentoVendaAoConsumidor target = null;
                    // Requires the ith exit to exist. No element is ever created here.
                    target = (CtSaidaMedicamentoVendaAoConsumidor)get_store().find_element_user(SAIDAMEDICAMENTOVENDAAOCONSUMIDOR$2, i);
                    if (target == null)
                    {
                        throw new IndexOutOfBoundsException();
                    }
                    // Copies content into the stored exit. The argument object stays outside the
                    // document.
                    target.set(saidaMedicamentoVendaAoConsumidor);
                }
            }
            
            /**
             * Inserts and returns a new empty value (as xml) as the ith "saidaMedicamentoVendaAoConsumidor" element
             */
            public CtSaidaMedicamentoVendaAoConsumidor insertNewSaidaMedicamentoVendaAoConsumidor(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtSaidaMedicamentoVendaAoConsumidor target = null;
                    // Inserts an empty exit at i and shifts the later ones of this kind up by one.
                    target = (CtSaidaMedicamentoVendaAoConsumidor)get_store().insert_element_user(SAIDAMEDICAMENTOVENDAAOCONSUMIDOR$2, i);
                    return target;
                }
            }
            
            /**
             * Appends and returns a new empty value (as xml) as the last "saidaMedicamentoVendaAoConsumidor" element
             */
            public CtSaidaMedicamentoVendaAoConsumidor addNewSaidaMedicamentoVendaAoConsumidor()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtSaidaMedicamentoVendaAoConsumidor target = null;
                    // Adds the new exit after the last one of its kind and returns the attached
                    // node.
                    target = (CtSaidaMedicamentoVendaAoConsumidor)get_store().add_element_user(SAIDAMEDICAMENTOVENDAAOCONSUMIDOR$2);
                    return target;
                }
            }
            
            /**
             * Removes the ith "saidaMedicamentoVendaAoConsumidor" element
             */
            public void removeSaidaMedicamentoVendaAoConsumidor(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    // Removes the ith exit of this kind. The remaining ones renumber from 0.
                    get_store().remove_element(SAIDAMEDICAMENTOVENDAAOCONSUMIDOR$2, i);
                }
            }
            
            /**
             * Gets array of all "saidaMedicamentoTransferencia" elements
             */
            public CtSaidaMedicamentoTransferencia[] getSaidaMedicamentoTransferenciaArray()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    java.util.List targetList = new java.util.ArrayList();
                    // Gathers the saidaMedicamentoTransferencia children in the order they appear
                    // in the document.
                    get_store().find_all_element_users(SAIDAMEDICAMENTOTRANSFERENCIA$4, targetList);
                    CtSaidaMedicamentoTransferencia[] result = new CtSaidaMedicamentoTransferencia[targetList.size()];
                    targetList.toArray(result);
                    return result;
                }
            }
            
            /**
             * Gets ith "saidaMedicamentoTransferencia" element
             */
            public CtSaidaMedicamentoTransferencia getSaidaMedicamentoTransferenciaArray(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtSaidaMedicamentoTransferencia target = null;
                    // A null result for index i means there is no transfer exit at that position,
                    // and it is reported as IndexOutOfBoundsException.
                    target = (CtSaidaMedicamentoTransferencia)get_store().find_element_user(SAIDAMEDICAMENTOTRANSFERENCIA$4, i);
                    if (target == null)
                    {
                        throw new IndexOutOfBoundsException();
                    }
                    return target;
                }
            }
            
            /**
             * Returns number of "saidaMedicamentoTransferencia" element
             */
            public int sizeOfSaidaMedicamentoTransferenciaArray()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    // Counts transfer exits only. Medicine entries and other exit kinds in the
                    // same group do not add to it.
                    return get_store().count_elements(SAIDAMEDICAMENTOTRANSFERENCIA$4);
                }
            }
            
            /**
             * Sets array of all "saidaMedicamentoTransferencia" element
             */
            public void setSaidaMedicamentoTransferenciaArray(CtSaidaMedicamentoTransferencia[] saidaMedicamentoTransferenciaArray)
            {
                check_orphaned();
                // Sets the complete list of transfer exits. Elements are added or removed until
                // the count equals the array length.
                arraySetterHelper(saidaMedicamentoTransferenciaArray, SAIDAMEDICAMENTOTRANSFERENCIA$4);
            }
            
            /**
             * Sets ith "saidaMedicamentoTransferencia" element
             */
            public void setSaidaMedicamentoTransferenciaArray(int i, CtSaidaMedicamentoTransferencia saidaMedicamentoTransferencia)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtSaidaMedicamentoTransferencia target = null;
                    // Finds the existing transfer at i before copying. An index equal to the
                    // current count throws rather than appending.
                    target = (CtSaidaMedicamentoTransferencia)get_store().find_element_user(SAIDAMEDICAMENTOTRANSFERENCIA$4, i);
                    if (target == null)
                    {
                        throw new IndexOutOfBoundsException();
                    }
                    target.set(saidaMedicamentoTransferencia);
                }
            }
            
            /**
             * Inserts and returns a new empty value (as xml) as the ith "saidaMedicamentoTransferencia" element
             */
            public CtSaidaMedicamentoTransferencia insertNewSaidaMedicamentoTransferencia(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtSaidaMedicamentoTransferencia target = null;
                    // Inserts an empty transfer at i. The transfer previously at i moves to i + 1.
                    target = (CtSaidaMedicamentoTransferencia)get_store().insert_element_user(SAIDAMEDICAMENTOTRANSFERENCIA$4, i);
                    return target;
                }
            }
            
            /**
             * Appends and returns a new empty value (as xml) as the last "saidaMedicamentoTransferencia" element
             */
            public CtSaidaMedicamentoTransferencia addNewSaidaMedicamentoTransferencia()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtSaidaMedicamentoTransferencia target = null;
                    // Appends an empty transfer. Its index is the count returned before this call.
                    target = (CtSaidaMedicamentoTransferencia)get_store().add_element_user(SAIDAMEDICAMENTOTRANSFERENCIA$4);
                    return target;
                }
            }
            
            /**
             * Removes the ith "saidaMedicamentoTransferencia" element
             */
            public void removeSaidaMedicamentoTransferencia(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    // Deletes the transfer at i. Any earlier reference to that element becomes
                    // orphaned.
                    get_store().remove_element(SAIDAMEDICAMENTOTRANSFERENCIA$4, i);
                }
            }
            
            /**
             * Gets array of all "saidaMedicamentoPerda" elements
             */
            public CtSaidaMedicamentoPerda[] getSaidaMedicamentoPerdaArray()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    java.util.List targetList = new java.util.ArrayList();
                    // Collects only saidaMedicamentoPerda children, in document order.
                    get_store().find_all_element_users(SAIDAMEDICAMENTOPERDA$6, targetList);
                    CtSaidaMedicamentoPerda[] result = new CtSaidaMedicamentoPerda[targetList.size()];
                    targetList.toArray(result);
                    return result;
                }
            }
            
            /**
             * Gets ith "saidaMedicamentoPerda" element
             */
            public CtSaidaMedicamentoPerda getSaidaMedicamentoPerdaArray(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtSaidaMedicamentoPerda target = null;
                    // Positions count only saidaMedicamentoPerda children. An out-of-range index
                    // becomes IndexOutOfBoundsException.
                    target = (CtSaidaMedicamentoPerda)get_store().find_element_user(SAIDAMEDICAMENTOPERDA$6, i);
                    if (target == null)
                    {
                        throw new IndexOutOfBoundsException();
                    }
                    return target;
                }
            }
            
            /**
             * Returns number of "saidaMedicamentoPerda" element
             */
            public int sizeOfSaidaMedicamentoPerdaArray()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    // Number of saidaMedicamentoPerda children currently in the group.
                    return get_store().count_elements(SAIDAMEDICAMENTOPERDA$6);
                }
            }
            
            /**
             * Sets array of all "saidaMedicamentoPerda" element
             */
            public void setSaidaMedicamentoPerdaArray(CtSaidaMedicamentoPerda[] saidaMedicamentoPerdaArray)
            {
                check_orphaned();
                // Replaces the saidaMedicamentoPerda list wholesale with the array's contents.
                arraySetterHelper(saidaMedicamentoPerdaArray, SAIDAMEDICAMENTOPERDA$6);
            }
            
            /**
             * Sets ith "saidaMedicamentoPerda" element
             */
            public void setSaidaMedicamentoPerdaArray(int i, CtSaidaMedicamentoPerda saidaMedicamentoPerda)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtSaidaMedicamentoPerda target = null;
                    // The element at i must exist; its content is then replaced in place.
                    target = (CtSaidaMedicamentoPerda)get_store().find_element_user(SAIDAMEDICAMENTOPERDA$6, i);
                    if (target == null)
                    {
                        throw new IndexOutOfBoundsException();
                    }
                    target.set(saidaMedicamentoPerda);
                }
            }
            
            /**
             * Inserts and returns a new empty value (as xml) as the ith "saidaMedicamentoPerda" element
             */
            public CtSaidaMedicamentoPerda insertNewSaidaMedicamentoPerda(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtSaidaMedicamentoPerda target = null;
                    // Inserts an empty element at i. The later ones of this kind shift up one
                    // index.
                    target = (CtSaidaMedicamentoPerda)get_store().insert_element_user(SAIDAMEDICAMENTOPERDA$6, i);
                    return target;
                }
            }
            
            /**
             * Appends and returns a new empty value (as xml) as the last "saidaMedicamentoPerda" element
             */
            public CtSaidaMedicamentoPerda addNewSaidaMedicamentoPerda()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtSaidaMedicamentoPerda target = null;
                    // Appends an empty saidaMedicamentoPerda element at the end of its kind's
                    // list.
                    target = (CtSaidaMedicamentoPerda)get_store().add_element_user(SAIDAMEDICAMENTOPERDA$6);
                    return target;
                }
            }
            
            /**
             * Removes the ith "saidaMedicamentoPerda" element
             */
            public void removeSaidaMedicamentoPerda(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    // Removes the element at i; the later ones shift down by one.
                    get_store().remove_element(SAIDAMEDICAMENTOPERDA$6, i);
                }
            }
            
            /**
             * Gets array of all "entradaMedicamentoTransformacao" elements
             */
            public CtEntradaMedicamentoTransformacao[] getEntradaMedicamentoTransformacaoArray()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    java.util.List targetList = new java.util.ArrayList();
                    // Collects entradaMedicamentoTransformacao children. They are kept apart from
                    // the entradaMedicamentos list, so each has its own count and indexing.
                    get_store().find_all_element_users(ENTRADAMEDICAMENTOTRANSFORMACAO$8, targetList);
                    CtEntradaMedicamentoTransformacao[] result = new CtEntradaMedicamentoTransformacao[targetList.size()];
                    targetList.toArray(result);
                    return result;
                }
            }
            
            /**
             * Gets ith "entradaMedicamentoTransformacao" element
             */
            public CtEntradaMedicamentoTransformacao getEntradaMedicamentoTransformacaoArray(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtEntradaMedicamentoTransformacao target = null;
                    // Index i refers to the ith entradaMedicamentoTransformacao only. With none
                    // present, any index throws.
                    target = (CtEntradaMedicamentoTransformacao)get_store().find_element_user(ENTRADAMEDICAMENTOTRANSFORMACAO$8, i);
                    if (target == null)
                    {
                        throw new IndexOutOfBoundsException();
                    }
                    return target;
                }
            }
            
            /**
             * Returns number of "entradaMedicamentoTransformacao" element
             */
            public int sizeOfEntradaMedicamentoTransformacaoArray()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    // Counts entradaMedicamentoTransformacao children, independently of the other
                    // entry kind in this group.
                    return get_store().count_elements(ENTRADAMEDICAMENTOTRANSFORMACAO$8);
                }
            }
            
            /**
             * Sets array of all "entradaMedicamentoTransformacao" element
             */
            public void setEntradaMedicamentoTransformacaoArray(CtEntradaMedicamentoTransformacao[] entradaMedicamentoTransformacaoArray)
            {
                check_orphaned();
                // Makes the entradaMedicamentoTransformacao list match the array in length and
                // content.
                arraySetterHelper(entradaMedicamentoTransformacaoArray, ENTRADAMEDICAMENTOTRANSFORMACAO$8);
            }
            
            /**
             * Sets ith "entradaMedicamentoTransformacao" element
             */
            public void setEntradaMedicamentoTransformacaoArray(int i, CtEntradaMedicamentoTransformacao entradaMedicamentoTransformacao)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtEntradaMedicamentoTransformacao target = null;
                    // Overwrites only an existing element. The null lookup throws before any
                    // change.
                    target = (CtEntradaMedicamentoTransformacao)get_store().find_element_user(ENTRADAMEDICAMENTOTRANSFORMACAO$8, i);
                    if (target == null)
                    {
                        throw new IndexOutOfBoundsException();
                    }
                    target.set(entradaMedicamentoTransformacao);
                }
            }
            
            /**
             * Inserts and returns a new empty value (as xml) as the ith "entradaMedicamentoTransformacao" element
             */
            public CtEntradaMedicamentoTransformacao insertNewEntradaMedicamentoTransformacao(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtEntradaMedicamentoTransformacao target = null;
                    // Inserts an empty entradaMedicamentoTransformacao element before the current
                    // ith one.
                    target = (CtEntradaMedicamentoTransformacao)get_store().insert_element_user(ENTRADAMEDICAMENTOTRANSFORMACAO$8, i);
                    return target;
                }
            }
            
            /**
             * Appends and returns a new empty value (as xml) as the last "entradaMedicamentoTransformacao" element
             */
            public CtEntradaMedicamentoTransformacao addNewEntradaMedicamentoTransformacao()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtEntradaMedicamentoTransformacao target = null;
                    // Appends an empty entradaMedicamentoTransformacao element and returns it
                    // attached.
                    target = (CtEntradaMedicamentoTransformacao)get_store().add_element_user(ENTRADAMEDICAMENTOTRANSFORMACAO$8);
                    return target;
                }
            }
            
            /**
             * Removes the ith "entradaMedicamentoTransformacao" element
             */
            public void removeEntradaMedicamentoTransformacao(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    // Removes the ith entradaMedicamentoTransformacao element; later ones renumber
                    // downward.
                    get_store().remove_element(ENTRADAMEDICAMENTOTRANSFORMACAO$8, i);
                }
            }
            
            /**
             * Gets array of all "saidaMedicamentoTransformacaoVendaAoConsumidor" elements
             */
            public CtSaidaMedicamentoTransformacaoVendaAoConsumidor[] getSaidaMedicamentoTransformacaoVendaAoConsumidorArray()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    java.util.List targetList = new java.util.ArrayList();
                    // Gathers saidaMedicamentoTransformacaoVendaAoConsumidor children only, in
                    // document order.
                    get_store().find_all_element_users(SAIDAMEDICAMENTOTRANSFORMACAOVENDAAOCONSUMIDOR$10, targetList);
                    CtSaidaMedicamentoTransformacaoVendaAoConsumidor[] result = new CtSaidaMedicamentoTransformacaoVendaAoConsumidor[targetList.size()];
                    targetList.toArray(result);
                    return result;
                }
            }
            
            /**
             * Gets ith "saidaMedicamentoTransformacaoVendaAoConsumidor" element
             */
            public CtSaidaMedicamentoTransformacaoVendaAoConsumidor getSaidaMedicamentoTransformacaoVendaAoConsumidorArray(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtSaidaMedicamentoTransformacaoVendaAoConsumidor target = null;
                    // Indexes this exit kind alone. For example, with two present, i = 2 throws
                    // IndexOutOfBoundsException.
                    target = (CtSaidaMedicamentoTransformacaoVendaAoConsumidor)get_store().find_element_user(SAIDAMEDICAMENTOTRANSFORMACAOVENDAAOCONSUMIDOR$10, i);
                    if (target == null)
                    {
                        throw new IndexOutOfBoundsException();
                    }
                    return target;
                }
            }
            
            /**
             * Returns number of "saidaMedicamentoTransformacaoVendaAoConsumidor" element
             */
            public int sizeOfSaidaMedicamentoTransformacaoVendaAoConsumidorArray()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    // Returns how many saidaMedicamentoTransformacaoVendaAoConsumidor children the
                    // group has.
                    return get_store().count_elements(SAIDAMEDICAMENTOTRANSFORMACAOVENDAAOCONSUMIDOR$10);
                }
            }
            
            /**
             * Sets array of all "saidaMedicamentoTransformacaoVendaAoConsumidor" element
             */
            public void setSaidaMedicamentoTransformacaoVendaAoConsumidorArray(CtSaidaMedicamentoTransformacaoVendaAoConsumidor[] saidaMedicamentoTransformacaoVendaAoConsumidorArray)
            {
                check_orphaned();
                // Replaces this exit list in full. A shorter array removes the surplus elements.
                arraySetterHelper(saidaMedicamentoTransformacaoVendaAoConsumidorArray, SAIDAMEDICAMENTOTRANSFORMACAOVENDAAOCONSUMIDOR$10);
            }
            
            /**
             * Sets ith "saidaMedicamentoTransformacaoVendaAoConsumidor" element
             */
            public void setSaidaMedicamentoTransformacaoVendaAoConsumidorArray(int i, CtSaidaMedicamentoTransformacaoVendaAoConsumidor saidaMedicamentoTransformacaoVendaAoConsumidor)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtSaidaMedicamentoTransformacaoVendaAoConsumidor target = null;
                    // Finds the existing ith element of this kind before copying the argument into
                    // it.
                    target = (CtSaidaMedicamentoTransformacaoVendaAoConsumidor)get_store().find_element_user(SAIDAMEDICAMENTOTRANSFORMACAOVENDAAOCONSUMIDOR$10, i);
                    if (target == null)
                    {
                        throw new IndexOutOfBoundsException();
                    }
                    target.set(saidaMedicamentoTransformacaoVendaAoConsumidor);
                }
            }
            
            /**
             * Inserts and returns a new empty value (as xml) as the ith "saidaMedicamentoTransformacaoVendaAoConsumidor" element
             */
            public CtSaidaMedicamentoTransformacaoVendaAoConsumidor insertNewSaidaMedicamentoTransformacaoVendaAoConsumidor(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtSaidaMedicamentoTransformacaoVendaAoConsumidor target = null;
                    // Inserts an empty element at i. Elements at i and after move up one.
                    target = (CtSaidaMedicamentoTransformacaoVendaAoConsumidor)get_store().insert_element_user(SAIDAMEDICAMENTOTRANSFORMACAOVENDAAOCONSUMIDOR$10, i);
                    return target;
                }
            }
            
            /**
             * Appends and returns a new empty value (as xml) as the last "saidaMedicamentoTransformacaoVendaAoConsumidor" element
             */
            public CtSaidaMedicamentoTransformacaoVendaAoConsumidor addNewSaidaMedicamentoTransformacaoVendaAoConsumidor()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtSaidaMedicamentoTransformacaoVendaAoConsumidor target = null;
                    // Appends an empty element of this kind after the last one.
                    target = (CtSaidaMedicamentoTransformacaoVendaAoConsumidor)get_store().add_element_user(SAIDAMEDICAMENTOTRANSFORMACAOVENDAAOCONSUMIDOR$10);
                    return target;
                }
            }
            
            /**
             * Removes the ith "saidaMedicamentoTransformacaoVendaAoConsumidor" element
             */
            public void removeSaidaMedicamentoTransformacaoVendaAoConsumidor(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    // Removes the ith element of this kind. Remove from the end first when
                    // deleting several.
                    get_store().remove_element(SAIDAMEDICAMENTOTRANSFORMACAOVENDAAOCONSUMIDOR$10, i);
                }
            }
            
            /**
             * Gets array of all "saidaMedicamentoTransformacaoPerda" elements
             */
            public CtSaidaMedicamentoTransformacaoPerda[] getSaidaMedicamentoTransformacaoPerdaArray()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    java.util.List targetList = new java.util.ArrayList();
                    // Collects saidaMedicamentoTransformacaoPerda children, the last of the seven
                    // kinds in this group.
                    get_store().find_all_element_users(SAIDAMEDICAMENTOTRANSFORMACAOPERDA$12, targetList);
                    CtSaidaMedicamentoTransformacaoPerda[] result = new CtSaidaMedicamentoTransformacaoPerda[targetList.size()];
                    targetList.toArray(result);
                    return result;
                }
            }
            
            /**
             * Gets ith "saidaMedicamentoTransformacaoPerda" element
             */
            public CtSaidaMedicamentoTransformacaoPerda getSaidaMedicamentoTransformacaoPerdaArray(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtSaidaMedicamentoTransformacaoPerda target = null;
                    // An index past the last saidaMedicamentoTransformacaoPerda child yields null,
                    // which becomes IndexOutOfBoundsException.
                    target = (CtSaidaMedicamentoTransformacaoPerda)get_store().find_element_user(SAIDAMEDICAMENTOTRANSFORMACAOPERDA$12, i);
                    if (target == null)
                    {
                        throw new IndexOutOfBoundsException();
                    }
                    return target;
                }
            }
            
            /**
             * Returns number of "saidaMedicamentoTransformacaoPerda" element
             */
            public int sizeOfSaidaMedicamentoTransformacaoPerdaArray()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    // Counts saidaMedicamentoTransformacaoPerda children only.
                    return get_store().count_elements(SAIDAMEDICAMENTOTRANSFORMACAOPERDA$12);
                }
            }
            
            /**
             * Sets array of all "saidaMedicamentoTransformacaoPerda" element
             */
            public void setSaidaMedicamentoTransformacaoPerdaArray(CtSaidaMedicamentoTransformacaoPerda[] saidaMedicamentoTransformacaoPerdaArray)
            {
                check_orphaned();
                // Sets the saidaMedicamentoTransformacaoPerda list to the array's length and
                // contents.
                arraySetterHelper(saidaMedicamentoTransformacaoPerdaArray, SAIDAMEDICAMENTOTRANSFORMACAOPERDA$12);
            }
            
            /**
             * Sets ith "saidaMedicamentoTransformacaoPerda" element
             */
            public void setSaidaMedicamentoTransformacaoPerdaArray(int i, CtSaidaMedicamentoTransformacaoPerda saidaMedicamentoTransformacaoPerda)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtSaidaMedicamentoTransformacaoPerda target = null;
                    // The element at i must already exist. Its content is replaced by a copy of
                    // the argument.
                    target = (CtSaidaMedicamentoTransformacaoPerda)get_store().find_element_user(SAIDAMEDICAMENTOTRANSFORMACAOPERDA$12, i);
                    if (target == null)
                    {
                        throw new IndexOutOfBoundsException();
                    }
                    target.set(saidaMedicamentoTransformacaoPerda);
                }
            }
            
            /**
             * Inserts and returns a new empty value (as xml) as the ith "saidaMedicamentoTransformacaoPerda" element
             */
            public CtSaidaMedicamentoTransformacaoPerda insertNewSaidaMedicamentoTransformacaoPerda(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtSaidaMedicamentoTransformacaoPerda target = null;
                    // Inserts an empty saidaMedicamentoTransformacaoPerda element at position i.
                    target = (CtSaidaMedicamentoTransformacaoPerda)get_store().insert_element_user(SAIDAMEDICAMENTOTRANSFORMACAOPERDA$12, i);
                    return target;
                }
            }
            
            /**
             * Appends and returns a new empty value (as xml) as the last "saidaMedicamentoTransformacaoPerda" element
             */
            public CtSaidaMedicamentoTransformacaoPerda addNewSaidaMedicamentoTransformacaoPerda()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    CtSaidaMedicamentoTransformacaoPerda target = null;
                    // Appends an empty saidaMedicamentoTransformacaoPerda element at the end of
                    // its kind's list.
                    target = (CtSaidaMedicamentoTransformacaoPerda)get_store().add_element_user(SAIDAMEDICAMENTOTRANSFORMACAOPERDA$12);
                    return target;
                }
            }
            
            /**
             * Removes the ith "saidaMedicamentoTransformacaoPerda" element
             */
            public void removeSaidaMedicamentoTransformacaoPerda(int i)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    // Removes the element at i and shifts the later ones of this kind down.
                    get_store().remove_element(SAIDAMEDICAMENTOTRANSFORMACAOPERDA$12, i);
                }
            }
        }
    }
    /**
     * An XML cabecalho(@urn:sngpc-schema).
     *
     * This is a complex type.
     */
    public static class CabecalhoImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements Cabecalho
    {
        /**
         * Serial version for the header class.
         */
        private static final long serialVersionUID = 1L;
        
        public CabecalhoImpl(org.apache.xmlbeans.SchemaType sType)
        {
            // Records the schema type of this header node.
            super(sType);
        }
        
        /**
         * Four single-valued header fields. Each one has a plain getter and setter and a typed
         * xget and xset, and both pairs act on the first child with the matching name.
         */
        private static final javax.xml.namespace.QName CNPJEMISSOR$0 = 
            new javax.xml.namespace.QName("urn:sngpc-schema", "cnpjEmissor");
        private static final javax.xml.namespace.QName CPFTRANSMISSOR$2 = 
            new javax.xml.namespace.QName("urn:sngpc-schema", "cpfTransmissor");
        private static final javax.xml.namespace.QName DATAINICIO$4 = 
            new javax.xml.namespace.QName("urn:sngpc-schema", "dataInicio");
        private static final javax.xml.namespace.QName DATAFIM$6 = 
            new javax.xml.namespace.QName("urn:sngpc-schema", "dataFim");
        
        
        /**
         * Gets the "cnpjEmissor" element
         */
        public java.lang.String getCnpjEmissor()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // SimpleValue gives access to conversions to Java types. The getter reads through
                // it rather than through the StCNPJ type.
                org.apache.xmlbeans.SimpleValue target = null;
                target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(CNPJEMISSOR$0, 0);
                if (target == null)
                {
                    // An absent cnpjEmissor returns null, which lets callers tell a missing
                    // element from one that is present.
                    return null;
                }
                // Returns the element's text as the store holds it. No format check is made on
                // this path.
                return target.getStringValue();
            }
        }
        
        /**
         * Gets (as xml) the "cnpjEmissor" element
         */
        public StCNPJ xgetCnpjEmissor()
        {
            synchronized (monitor())
            {
                check_orphaned();
                StCNPJ target = null;
                // Returns the live schema-typed node, or null when the element is absent. Unlike
                // getCnpjEmissor it converts nothing, so callers can inspect or validate the node
                // in place.
                target = (StCNPJ)get_store().find_element_user(CNPJEMISSOR$0, 0);
                return target;
            }
        }
        
        /**
         * Sets the "cnpjEmissor" element
         */
        public void setCnpjEmissor(java.lang.String cnpjEmissor)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.SimpleValue target = null;
                // Finds the first cnpjEmissor child, appending one when there is none, so a header
                // with zero or one such element ends with exactly one.
                target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(CNPJEMISSOR$0, 0);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(CNPJEMISSOR$0);
                }
                // setStringValue replaces the element's text with the argument.
                target.setStringValue(cnpjEmissor);
            }
        }
        
        /**
         * Sets (as xml) the "cnpjEmissor" element
         */
        public void xsetCnpjEmissor(StCNPJ cnpjEmissor)
        {
            synchronized (monitor())
            {
                check_orphaned();
                StCNPJ target = null;
                // Uses the same find-or-add step as the plain setter, so both setters always write
                // to the same element.
                target = (StCNPJ)get_store().find_element_user(CNPJEMISSOR$0, 0);
                if (target == null)
                {
                    target = (StCNPJ)get_store().add_element_user(CNPJEMISSOR$0);
                }
                // Copies the value of the given StCNPJ node into the stored element. The argument
                // node stays separate from the message.
                target.set(cnpjEmissor);
            }
        }
        
        /**
         * Gets the "cpfTransmissor" element
         */
        public java.lang.String getCpfTransmissor()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.SimpleValue target = null;
                // Reads the first cpfTransmissor child through SimpleValue, the same way the CNPJ
                // getter does.
                target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(CPFTRANSMISSOR$2, 0);
                if (target == null)
                {
                    return null;
                }
                // Returns the stored text, or null above when the element is missing.
                return target.getStringValue();
            }
        }
        
        /**
         * Gets (as xml) the "cpfTransmissor" element
         */
        public StCPF xgetCpfTransmissor()
        {
            synchronized (monitor())
            {
                check_orphaned();
                StCPF target = null;
                // Returns the typed StCPF node itself, or null. Later changes made to this node
                // change the message.
                target = (StCPF)get_store().find_element_user(CPFTRANSMISSOR$2, 0);
                return target;
            }
        }
        
        /**
         * Sets the "cpfTransmissor" element
         */
        public void setCpfTransmissor(java.lang.String cpfTransmissor)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.SimpleValue target = null;
                // Creates the cpfTransmissor element on first use. Calling the setter again
                // overwrites it rather than adding another.
                target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(CPFTRANSMISSOR$2, 0);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(CPFTRANSMISSOR$2);
                }
                // Writes the string as the element's text.
                target.setStringValue(cpfTransmissor);
            }
        }
        
        /**
         * Sets (as xml) the "cpfTransmissor" element
         */
        public void xsetCpfTransmissor(StCPF cpfTransmissor)
        {
            synchronized (monitor())
            {
                check_orphaned();
                StCPF target = null;
                // Finds or adds the element, then copies the StCPF argument's value into it.
                target = (StCPF)get_store().find_element_user(CPFTRANSMISSOR$2, 0);
                if (target == null)
                {
                    target = (StCPF)get_store().add_element_user(CPFTRANSMISSOR$2);
                }
                target.set(cpfTransmissor);
            }
        }
        
        /**
         * Gets the "dataInicio" element
         */
        public java.util.Calendar getDataInicio()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.SimpleValue target = null;
                // Index 0 picks the first dataInicio child. If there is none, the getter returns
                // null instead of a Calendar.
                target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(DATAINICIO$4, 0);
                if (target == null)
                {
                    return null;
                }
                // getCalendarValue converts the element's text into a Calendar, so an element
                // whose text is not a date in its schema type's form makes this conversion fail.
                return target.getCalendarValue();
            }
        }
        
        /**
         * Gets (as xml) the "dataInicio" element
         */
        public StData xgetDataInicio()
        {
            synchronized (monitor())
            {
                check_orphaned();
                StData target = null;
                // Returns the StData node for dataInicio, or null when it is absent.
                target = (StData)get_store().find_element_user(DATAINICIO$4, 0);
                return target;
            }
        }
        
        /**
         * Sets the "dataInicio" element
         */
        public void setDataInicio(java.util.Calendar dataInicio)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.SimpleValue target = null;
                // Find-or-add makes sure a single dataInicio element exists before writing to it.
                target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(DATAINICIO$4, 0);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(DATAINICIO$4);
                }
                // setCalendarValue turns the Calendar into text through the element's schema type,
                // so which Calendar fields appear in the output depends on how StData is defined.
                target.setCalendarValue(dataInicio);
            }
        }
        
        /**
         * Sets (as xml) the "dataInicio" element
         */
        public void xsetDataInicio(StData dataInicio)
        {
            synchronized (monitor())
            {
                check_orphaned();
                StData target = null;
                // The typed setter shares the same element as setDataInicio. Whichever of the two
                // is called last decides the stored value.
                target = (StData)get_store().find_element_user(DATAINICIO$4, 0);
                if (target == null)
                {
                    target = (StData)get_store().add_element_user(DATAINICIO$4);
                }
                // Copies the given StData value into the stored dataInicio element.
                target.set(dataInicio);
            }
        }
        
        /**
         * Gets the "dataFim" element
         */
        public java.util.Calendar getDataFim()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.SimpleValue target = null;
                // Looks up the first dataFim child. Absent means null.
                target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(DATAFIM$6, 0);
                if (target == null)
                {
                    return null;
                }
                // Converts the dataFim text to a Calendar through the same schema-driven
                // conversion as getDataInicio.
                return target.getCalendarValue();
            }
        }
        
        /**
         * Gets (as xml) the "dataFim" element
         */
        public StData xgetDataFim()
        {
            synchronized (monitor())
            {
                check_orphaned();
                StData target = null;
                // Returns the typed dataFim node, or null if the header has none.
                target = (StData)get_store().find_element_user(DATAFIM$6, 0);
                return target;
            }
        }
        
        /**
         * Sets the "dataFim" element
         */
        public void setDataFim(java.util.Calendar dataFim)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.SimpleValue target = null;
                // Adds dataFim only when it is missing; otherwise the existing element is reused.
                target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(DATAFIM$6, 0);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(DATAFIM$6);
                }
                // The Calendar is formatted according to the element's schema type and replaces
                // the element's previous text.
                target.setCalendarValue(dataFim);
            }
        }
        
        /**
         * Sets (as xml) the "dataFim" element
         */
        public void xsetDataFim(StData dataFim)
        {
            synchronized (monitor())
            {
                check_orphaned();
                StData target = null;
                // Shares its find-or-add step with setDataFim, so both write the same single
                // element.
                target = (StData)get_store().find_element_user(DATAFIM$6, 0);
                if (target == null)
                {
                    target = (StData)get_store().add_element_user(DATAFIM$6);
                }
                // Copies the StData argument's value into the dataFim element, leaving the
                // argument detached.
                target.set(dataFim);
            }
        }
    }
}

/*
 * Maps the sale-to-consumer complex type of the urn:sngpc-schema namespace onto typed Java
 * accessors backed by the XmlBeans element store. The children are prescription type, notification
 * number, prescription date, prescriber, usage, an optional buyer, an optional patient, a
 * repeating list of substances and the sale date. Simple-valued children come in converted get/set
 * pairs (Enum, String, Calendar) and schema-typed xget/xset pairs, and both pairs act on the first
 * child of a name. Every accessor locks the shared monitor and checks attachment before touching
 * the store. The buyer and patient also expose isSet/unset, and the substance list supports
 * indexed get, set, insert and remove.
 */
package galroNix.impl;

import galroNix.CtComprador;
import galroNix.CtInsumoVendaAoConsumidor;
import galroNix.CtPaciente;
import galroNix.CtPrescritor;

/**
 * An XML Complex Type.
 */
public class CtSaidaInsumoVendaImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements galroNix.CtSaidaInsumoVenda
{
    private static final long serialVersionUID = 1L;
    
    /**
     * The schema type is passed to the base class, which uses it to create correctly typed
     * children when the store adds elements under the names below.
     */
    public CtSaidaInsumoVendaImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * Qualified names that key every store lookup. A child is matched on namespace plus local
     * name, so altering either string would leave existing documents' elements unreachable through
     * these accessors.
     */
    private static final javax.xml.namespace.QName TIPORECEITUARIOINSUMO$0 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "tipoReceituarioInsumo");
    private static final javax.xml.namespace.QName NUMERONOTIFICACAOINSUMO$2 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "numeroNotificacaoInsumo");
    private static final javax.xml.namespace.QName DATAPRESCRICAOINSUMO$4 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "dataPrescricaoInsumo");
    private static final javax.xml.namespace.QName PRESCRITORINSUMO$6 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "prescritorInsumo");
    private static final javax.xml.namespace.QName USOINSUMO$8 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "usoInsumo");
    private static final javax.xml.namespace.QName COMPRADORINSUMO$10 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "compradorInsumo");
    private static final javax.xml.namespace.QName PACIENTEINSUMO$12 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "pacienteInsumo");
    private static final javax.xml.namespace.QName SUBSTANCIAINSUMOVENDAAOCONSUMIDOR$14 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "substanciaInsumoVendaAoConsumidor");
    private static final javax.xml.namespace.QName DATAVENDAINSUMO$16 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "dataVendaInsumo");
    
    
    /**
     * Gets the "tipoReceituarioInsumo" element
     */
    @Override
	public galroNix.StTipoReceituario.Enum getTipoReceituarioInsumo()
    {
        // Store reads and writes are serialized on the document-wide monitor, and the orphan check
        // stops access once this object is detached from its store.
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(TIPORECEITUARIOINSUMO$0, 0);
            if (target == null)
            {
                return null;
            }
            // getEnumValue maps the element's text onto the StTipoReceituario enumeration, and the
            // cast narrows it to that type's Enum. An absent element returns null before any
            // mapping is attempted.
            return (galroNix.StTipoReceituario.Enum)target.getEnumValue();
        }
    }
    
    /**
     * Gets (as xml) the "tipoReceituarioInsumo" element
     */
    @Override
	public galroNix.StTipoReceituario xgetTipoReceituarioInsumo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StTipoReceituario target = null;
            // Returns the schema-typed node without mapping its text, so a value outside the
            // enumeration can still be inspected or validated; this is null when the element is
            // absent.
            target = (galroNix.StTipoReceituario)get_store().find_element_user(TIPORECEITUARIOINSUMO$0, 0);
            return target;
        }
    }
    
    /**
     * Sets the "tipoReceituarioInsumo" element
     */
    @Override
	public void setTipoReceituarioInsumo(galroNix.StTipoReceituario.Enum tipoReceituarioInsumo)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Find-or-create means at most one element of this name is ever produced here. The
            // first call appends it, and later calls overwrite its value in place.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(TIPORECEITUARIOINSUMO$0, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(TIPORECEITUARIOINSUMO$0);
            }
            target.setEnumValue(tipoReceituarioInsumo);
        }
    }
    
    /**
     * Sets (as xml) the "tipoReceituarioInsumo" element
     */
    @Override
	public void xsetTipoReceituarioInsumo(galroNix.StTipoReceituario tipoReceituarioInsumo)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StTipoReceituario target = null;
            // Same find-or-create pattern as the Enum setter, but the content of the given
            // schema-typed value is copied into the existing node with set.
            target = (galroNix.StTipoReceituario)get_store().find_element_user(TIPORECEITUARIOINSUMO$0, 0);
            if (target == null)
            {
                target = (galroNix.StTipoReceituario)get_store().add_element_user(TIPORECEITUARIOINSUMO$0);
            }
            target.set(tipoReceituarioInsumo);
        }
    }
    
    /**
     * Gets the "numeroNotificacaoInsumo" element
     */
    @Override
	public java.lang.String getNumeroNotificacaoInsumo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(NUMERONOTIFICACAOINSUMO$2, 0);
            if (target == null)
            {
                return null;
            }
            // The notification number is read as raw element text, with no conversion and no
            // schema check at this point.
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "numeroNotificacaoInsumo" element
     */
    @Override
	public galroNix.StNotificacao xgetNumeroNotificacaoInsumo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StNotificacao target = null;
            // The StNotificacao view of the same first element, for callers that need the schema
            // type rather than a plain String.
            target = (galroNix.StNotificacao)get_store().find_element_user(NUMERONOTIFICACAOINSUMO$2, 0);
            return target;
        }
    }
    
    /**
     * Sets the "numeroNotificacaoInsumo" element
     */
    @Override
	public void setNumeroNotificacaoInsumo(java.lang.String numeroNotificacaoInsumo)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Looking up before adding keeps the notification number a single element even when
            // the setter is called many times.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(NUMERONOTIFICACAOINSUMO$2, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(NUMERONOTIFICACAOINSUMO$2);
            }
            target.setStringValue(numeroNotificacaoInsumo);
        }
    }
    
    /**
     * Sets (as xml) the "numeroNotificacaoInsumo" element
     */
    @Override
	public void xsetNumeroNotificacaoInsumo(galroNix.StNotificacao numeroNotificacaoInsumo)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StNotificacao target = null;
            target = (galroNix.StNotificacao)get_store().find_element_user(NUMERONOTIFICACAOINSUMO$2, 0);
            if (target == null)
            {
                target = (galroNix.StNotificacao)get_store().add_element_user(NUMERONOTIFICACAOINSUMO$2);
            }
            target.set(numeroNotificacaoInsumo);
        }
    }
    
    /**
     * Gets the "dataPrescricaoInsumo" element
     */
    @Override
	public java.util.Calendar getDataPrescricaoInsumo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(DATAPRESCRICAOINSUMO$4, 0);
            if (target == null)
            {
                return null;
            }
            // The element's lexical date is converted to a Calendar; absence is reported as null
            // rather than as an exception.
            return target.getCalendarValue();
        }
    }
    
    /**
     * Gets (as xml) the "dataPrescricaoInsumo" element
     */
    @Override
	public galroNix.StData xgetDataPrescricaoInsumo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StData target = null;
            target = (galroNix.StData)get_store().find_element_user(DATAPRESCRICAOINSUMO$4, 0);
            return target;
        }
    }
    
    /**
     * Sets the "dataPrescricaoInsumo" element
     */
    @Override
	public void setDataPrescricaoInsumo(java.util.Calendar dataPrescricaoInsumo)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // A missing prescription date is appended on first use, and after that the same node
            // is reused, so repeated calls change the value without duplicating the element.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(DATAPRESCRICAOINSUMO$4, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(DATAPRESCRICAOINSUMO$4);
            }
            target.setCalendarValue(dataPrescricaoInsumo);
        }
    }
    
    /**
     * Sets (as xml) the "dataPrescricaoInsumo" element
     */
    @Override
	public void xsetDataPrescricaoInsumo(galroNix.StData dataPrescricaoInsumo)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StData target = null;
            target = (galroNix.StData)get_store().find_element_user(DATAPRESCRICAOINSUMO$4, 0);
            if (target == null)
            {
                target = (galroNix.StData)get_store().add_element_user(DATAPRESCRICAOINSUMO$4);
            }
            target.set(dataPrescricaoInsumo);
        }
    }
    
    /**
     * Gets the "prescritorInsumo" element
     */
    @Override
	public CtPrescritor getPrescritorInsumo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            CtPrescritor target = null;
            // The prescriber is read from index 0, and null means no prescriber element exists
            // yet.
            target = (CtPrescritor)get_store().find_element_user(PRESCRITORINSUMO$6, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "prescritorInsumo" element
     */
    @Override
	public void setPrescritorInsumo(CtPrescritor prescritorInsumo)
    {
        // The base helper is called with the singleton kind, so the target is the child at index 0
        // and not a list position.
        generatedSetterHelperImpl(prescritorInsumo, PRESCRITORINSUMO$6, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }
    
    /**
     * Appends and returns a new empty "prescritorInsumo" element
     */
    @Override
	public CtPrescritor addNewPrescritorInsumo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            CtPrescritor target = null;
            // Appends a new empty prescriber without checking for one already present; a second
            // call produces two prescriber elements, and only the first is visible through the
            // getter.
            target = (CtPrescritor)get_store().add_element_user(PRESCRITORINSUMO$6);
            return target;
        }
    }
    
    /**
     * Gets the "usoInsumo" element
     */
    @Override
	public galroNix.StTipoUsoMedicamento.Enum getUsoInsumo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(USOINSUMO$8, 0);
            if (target == null)
            {
                return null;
            }
            // Usage text is mapped onto the StTipoUsoMedicamento enumeration. A missing element
            // returns null, which callers must tell apart from a real enumeration value.
            return (galroNix.StTipoUsoMedicamento.Enum)target.getEnumValue();
        }
    }
    
    /**
     * Gets (as xml) the "usoInsumo" element
     */
    @Override
	public galroNix.StTipoUsoMedicamento xgetUsoInsumo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StTipoUsoMedicamento target = null;
            target = (galroNix.StTipoUsoMedicamento)get_store().find_element_user(USOINSUMO$8, 0);
            return target;
        }
    }
    
    /**
     * Sets the "usoInsumo" element
     */
    @Override
	public void setUsoInsumo(galroNix.StTipoUsoMedicamento.Enum usoInsumo)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Find-or-create keeps a single usage element, and the enum value is written into
            // whichever node was found or added.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(USOINSUMO$8, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(USOINSUMO$8);
            }
            target.setEnumValue(usoInsumo);
        }
    }
    
    /**
     * Sets (as xml) the "usoInsumo" element
     */
    @Override
	public void xsetUsoInsumo(galroNix.StTipoUsoMedicamento usoInsumo)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StTipoUsoMedicamento target = null;
            // The given schema-typed usage value is copied into the first usage node, which is
            // created first if absent.
            target = (galroNix.StTipoUsoMedicamento)get_store().find_element_user(USOINSUMO$8, 0);
            if (target == null)
            {
                target = (galroNix.StTipoUsoMedicamento)get_store().add_element_user(USOINSUMO$8);
            }
            target.set(usoInsumo);
        }
    }
    
    /**
     * Gets the "compradorInsumo" element
     */
    @Override
	public CtComprador getCompradorInsumo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            CtComprador target = null;
            // The buyer is optional, so null here is a normal result; use isSetCompradorInsumo to
            // test for presence without fetching the node.
            target = (CtComprador)get_store().find_element_user(COMPRADORINSUMO$10, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * True if has "compradorInsumo" element
     */
    @Override
	public boolean isSetCompradorInsumo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Presence is decided by counting the buyer elements: zero means unset, and any other
            // count, including a duplicate left by repeated addNew calls, means set.
            return get_store().count_elements(COMPRADORINSUMO$10) != 0;
        }
    }
    
    /**
     * Sets the "compradorInsumo" element
     */
    @Override
	public void setCompradorInsumo(CtComprador compradorInsumo)
    {
        // Singleton-kind delegation to the base helper targets the buyer child at index 0.
        generatedSetterHelperImpl(compradorInsumo, COMPRADORINSUMO$10, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }
    
    /**
     * Appends and returns a new empty "compradorInsumo" element
     */
    @Override
	public CtComprador addNewCompradorInsumo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            CtComprador target = null;
            // Appends an empty buyer for the caller to fill in; it adds another element even if a
            // buyer already exists.
            target = (CtComprador)get_store().add_element_user(COMPRADORINSUMO$10);
            return target;
        }
    }
    
    /**
     * Unsets the "compradorInsumo" element
     */
    @Override
	public void unsetCompradorInsumo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Only the buyer at index 0 is removed, so if two buyer elements exist, isSet stays
            // true after one unset.
            get_store().remove_element(COMPRADORINSUMO$10, 0);
        }
    }
    
    /**
     * Gets the "pacienteInsumo" element
     */
    @Override
	public CtPaciente getPacienteInsumo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            CtPaciente target = null;
            // The patient is optional like the buyer, so a null return only means the element is
            // absent.
            target = (CtPaciente)get_store().find_element_user(PACIENTEINSUMO$12, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * True if has "pacienteInsumo" element
     */
    @Override
	public boolean isSetPacienteInsumo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // The count is compared with zero, so any number of patient elements makes this true.
            return get_store().count_elements(PACIENTEINSUMO$12) != 0;
        }
    }
    
    /**
     * Sets the "pacienteInsumo" element
     */
    @Override
	public void setPacienteInsumo(CtPaciente pacienteInsumo)
    {
        // The patient is written as a single element at index 0 through the base helper.
        generatedSetterHelperImpl(pacienteInsumo, PACIENTEINSUMO$12, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }
    
    /**
     * Appends and returns a new empty "pacienteInsumo" element
     */
    @Override
	public CtPaciente addNewPacienteInsumo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            CtPaciente target = null;
            // Appends a new empty patient without removing or reusing an existing one.
            target = (CtPaciente)get_store().add_element_user(PACIENTEINSUMO$12);
            return target;
        }
    }
    
    /**
     * Unsets the "pacienteInsumo" element
     */
    @Override
	public void unsetPacienteInsumo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removes the first patient element only; any later patient elements remain in the
            // store.
            get_store().remove_element(PACIENTEINSUMO$12, 0);
        }
    }
    
    /**
     * Gets array of all "substanciaInsumoVendaAoConsumidor" elements
     */
    @Override
	public CtInsumoVendaAoConsumidor[] getSubstanciaInsumoVendaAoConsumidorArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Collects every substance child into a list and copies it into an array of the same
            // size. With no substances the result is an empty array, and with four it has length
            // four.
            java.util.List targetList = new java.util.ArrayList();
            get_store().find_all_element_users(SUBSTANCIAINSUMOVENDAAOCONSUMIDOR$14, targetList);
            CtInsumoVendaAoConsumidor[] result = new CtInsumoVendaAoConsumidor[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }
    
    /**
     * Gets ith "substanciaInsumoVendaAoConsumidor" element
     */
    @Override
	public CtInsumoVendaAoConsumidor getSubstanciaInsumoVendaAoConsumidorArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            CtInsumoVendaAoConsumidor target = null;
            // A missing i-th substance becomes IndexOutOfBoundsException. With three substances,
            // index 2 is the last one and index 3 throws.
            target = (CtInsumoVendaAoConsumidor)get_store().find_element_user(SUBSTANCIAINSUMOVENDAAOCONSUMIDOR$14, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    /**
     * Returns number of "substanciaInsumoVendaAoConsumidor" element
     */
    @Override
	public int sizeOfSubstanciaInsumoVendaAoConsumidorArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // The count comes straight from the store, so it agrees with the length of the array
            // getter's result at the same moment under the same lock.
            return get_store().count_elements(SUBSTANCIAINSUMOVENDAAOCONSUMIDOR$14);
        }
    }
    
    /**
     * Sets array of all "substanciaInsumoVendaAoConsumidor" element
     */
    @Override
	public void setSubstanciaInsumoVendaAoConsumidorArray(CtInsumoVendaAoConsumidor[] substanciaInsumoVendaAoConsumidorArray)
    {
        check_orphaned();
        // Replaces the whole substance sequence with the array's contents, unlike the indexed
        // setter, which can only overwrite a position that already exists.
        arraySetterHelper(substanciaInsumoVendaAoConsumidorArray, SUBSTANCIAINSUMOVENDAAOCONSUMIDOR$14);
    }
    
    /**
     * Sets ith "substanciaInsumoVendaAoConsumidor" element
     */
    @Override
	public void setSubstanciaInsumoVendaAoConsumidorArray(int i, CtInsumoVendaAoConsumidor substanciaInsumoVendaAoConsumidor)
    {
        synchronized (monitor())
        {
            check_orphaned();
            CtInsumoVendaAoConsumidor target = null;
            // An index at or past the current count throws instead of appending; to grow the list,
            // use insertNew or addNew.
            target = (CtInsumoVendaAoConsumidor)get_store().find_element_user(SUBSTANCIAINSUMOVENDAAOCONSUMIDOR$14, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            target.set(substanciaInsumoVendaAoConsumidor);
        }
    }
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "substanciaInsumoVendaAoConsumidor" element
     */
    @Override
	public CtInsumoVendaAoConsumidor insertNewSubstanciaInsumoVendaAoConsumidor(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            CtInsumoVendaAoConsumidor target = null;
            // Inserts an empty substance at position i and shifts later substances up by one.
            // Inserting at 1 into [a, b] yields [a, new, b].
            target = (CtInsumoVendaAoConsumidor)get_store().insert_element_user(SUBSTANCIAINSUMOVENDAAOCONSUMIDOR$14, i);
            return target;
        }
    }
    
    /**
     * Appends and returns a new empty value (as xml) as the last "substanciaInsumoVendaAoConsumidor" element
     */
    @Override
	public CtInsumoVendaAoConsumidor addNewSubstanciaInsumoVendaAoConsumidor()
    {
        synchronized (monitor())
        {
            check_orphaned();
            CtInsumoVendaAoConsumidor target = null;
            // The new substance goes after all existing ones, so its index equals the size before
            // the call.
            target = (CtInsumoVendaAoConsumidor)get_store().add_element_user(SUBSTANCIAINSUMOVENDAAOCONSUMIDOR$14);
            return target;
        }
    }
    
    /**
     * Removes the ith "substanciaInsumoVendaAoConsumidor" element
     */
    @Override
	public void removeSubstanciaInsumoVendaAoConsumidor(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Later substances shift down after removal, so indices held by callers from before
            // the call may now point at a different element.
            get_store().remove_element(SUBSTANCIAINSUMOVENDAAOCONSUMIDOR$14, i);
        }
    }
    
    /**
     * Gets the "dataVendaInsumo" element
     */
    @Override
	public java.util.Calendar getDataVendaInsumo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(DATAVENDAINSUMO$16, 0);
            if (target == null)
            {
                return null;
            }
            // The sale date's text is converted to a Calendar; null is returned when no sale-date
            // element exists.
            return target.getCalendarValue();
        }
    }
    
    /**
     * Gets (as xml) the "dataVendaInsumo" element
     */
    @Override
	public galroNix.StData xgetDataVendaInsumo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StData target = null;
            // The StData node is returned as is, for schema-level access or validation; it is null
            // when absent.
            target = (galroNix.StData)get_store().find_element_user(DATAVENDAINSUMO$16, 0);
            return target;
        }
    }
    
    /**
     * Sets the "dataVendaInsumo" element
     */
    @Override
	public void setDataVendaInsumo(java.util.Calendar dataVendaInsumo)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // The sale-date element is created on first set and reused afterwards, so the document
            // keeps a single sale date.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(DATAVENDAINSUMO$16, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(DATAVENDAINSUMO$16);
            }
            target.setCalendarValue(dataVendaInsumo);
        }
    }
    
    /**
     * Sets (as xml) the "dataVendaInsumo" element
     */
    @Override
	public void xsetDataVendaInsumo(galroNix.StData dataVendaInsumo)
    {
        synchronized (monitor())
        {
            check_orphaned();
            galroNix.StData target = null;
            // The given StData's content is copied into the first sale-date node, which is
            // appended first if missing.
            target = (galroNix.StData)get_store().find_element_user(DATAVENDAINSUMO$16, 0);
            if (target == null)
            {
                target = (galroNix.StData)get_store().add_element_user(DATAVENDAINSUMO$16);
            }
            target.set(dataVendaInsumo);
        }
    }
}

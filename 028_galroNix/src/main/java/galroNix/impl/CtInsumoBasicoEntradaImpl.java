/*
 * Reads and writes six single-valued children of an element in the urn:sngpc-schema namespace: two
 * enumerations, three strings and one decimal quantity. Each child has four accessors: a getter
 * that converts the element text to a Java value, an xget that returns the typed XML node, a
 * setter that takes a Java value, and an xset that copies another typed node. All of them lock on
 * monitor() and call check_orphaned() before touching the store. Both setters find the first child
 * with that name or append one, so these methods never create a second copy. Absent children read
 * as null.
 */
package galroNix.impl;

/**
 * An XML complexType(@urn:sngpc-schema).
 *
 * This is a complex type.
 */
public class CtInsumoBasicoEntradaImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements galroNix.CtInsumoBasicoEntrada {
    private static final long serialVersionUID = 1L;
    
    public CtInsumoBasicoEntradaImpl(org.apache.xmlbeans.SchemaType sType) {
        super(sType);
    }
    
    /**
     * All six names share the schema namespace, and the store matches on namespace plus local
     * name.
     */
    private static final javax.xml.namespace.QName CLASSETERAPEUTICA$0 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "classeTerapeutica");
    private static final javax.xml.namespace.QName CODIGOINSUMO$2 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "codigoInsumo");
    private static final javax.xml.namespace.QName NUMEROLOTEINSUMO$4 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "numeroLoteInsumo");
    private static final javax.xml.namespace.QName INSUMOCNPJFORNECEDOR$6 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "insumoCNPJFornecedor");
    private static final javax.xml.namespace.QName QUANTIDADEINSUMO$8 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "quantidadeInsumo");
    private static final javax.xml.namespace.QName TIPOUNIDADE$10 = 
        new javax.xml.namespace.QName("urn:sngpc-schema", "tipoUnidade");
    
    
    /**
     * Gets the "classeTerapeutica" element
     */
    public galroNix.StClasseTerapeutica.Enum getClasseTerapeutica() {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // A null lookup means the element is absent, and the getter returns null rather than a
            // default constant.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(CLASSETERAPEUTICA$0, 0);
            if (target == null) {
                return null;
            }
            // getEnumValue maps the element text to a constant, and the cast relies on this
            // element's schema type being StClasseTerapeutica.
            return (galroNix.StClasseTerapeutica.Enum)target.getEnumValue();
        }
    }
    
    /**
     * Gets (as xml) the "classeTerapeutica" element
     */
    public galroNix.StClasseTerapeutica xgetClasseTerapeutica() {
        synchronized (monitor()) {
            check_orphaned();
            galroNix.StClasseTerapeutica target = null;
            // This returns the live typed node, so changes made through it land directly in this
            // document. It is null when the element is absent.
            target = (galroNix.StClasseTerapeutica)get_store().find_element_user(CLASSETERAPEUTICA$0, 0);
            return target;
        }
    }
    
    /**
     * Sets the "classeTerapeutica" element
     */
    public void setClasseTerapeutica(galroNix.StClasseTerapeutica.Enum classeTerapeutica) {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(CLASSETERAPEUTICA$0, 0);
            // Adding only when the lookup fails keeps a single classeTerapeutica child, so a
            // second call replaces the first value.
            if (target == null) {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(CLASSETERAPEUTICA$0);
            }
            // The constant's string form becomes the element text.
            target.setEnumValue(classeTerapeutica);
        }
    }
    
    /**
     * Sets (as xml) the "classeTerapeutica" element
     */
    public void xsetClasseTerapeutica(galroNix.StClasseTerapeutica classeTerapeutica) {
        synchronized (monitor()) {
            check_orphaned();
            galroNix.StClasseTerapeutica target = null;
            target = (galroNix.StClasseTerapeutica)get_store().find_element_user(CLASSETERAPEUTICA$0, 0);
            if (target == null) {
                target = (galroNix.StClasseTerapeutica)get_store().add_element_user(CLASSETERAPEUTICA$0);
            }
            // This copies the value of the given node into the found or new element; the argument
            // is not attached here.
            target.set(classeTerapeutica);
        }
    }
    
    /**
     * Gets the "codigoInsumo" element
     */
    public java.lang.String getCodigoInsumo() {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // The same first-child lookup as the enum getter is used, but no conversion beyond
            // text is needed.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(CODIGOINSUMO$2, 0);
            if (target == null) {
                return null;
            }
            // Text is returned as stored, so null comes only from a missing element.
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "codigoInsumo" element
     */
    public galroNix.StCodigoDCB xgetCodigoInsumo() {
        synchronized (monitor()) {
            check_orphaned();
            galroNix.StCodigoDCB target = null;
            // The typed view is StCodigoDCB, which exposes that simple type's own methods and
            // validation on the node.
            target = (galroNix.StCodigoDCB)get_store().find_element_user(CODIGOINSUMO$2, 0);
            return target;
        }
    }
    
    /**
     * Sets the "codigoInsumo" element
     */
    public void setCodigoInsumo(java.lang.String codigoInsumo) {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(CODIGOINSUMO$2, 0);
            if (target == null) {
                // With no codigoInsumo present yet, a new child is appended so the text has a node
                // to go into.
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(CODIGOINSUMO$2);
            }
            // The plain string is written as element text on a node whose schema type is
            // StCodigoDCB.
            target.setStringValue(codigoInsumo);
        }
    }
    
    /**
     * Sets (as xml) the "codigoInsumo" element
     */
    public void xsetCodigoInsumo(galroNix.StCodigoDCB codigoInsumo) {
        synchronized (monitor()) {
            check_orphaned();
            galroNix.StCodigoDCB target = null;
            target = (galroNix.StCodigoDCB)get_store().find_element_user(CODIGOINSUMO$2, 0);
            if (target == null) {
                target = (galroNix.StCodigoDCB)get_store().add_element_user(CODIGOINSUMO$2);
            }
            // This copies the content of another StCodigoDCB node rather than attaching that node.
            target.set(codigoInsumo);
        }
    }
    
    /**
     * Gets the "numeroLoteInsumo" element
     */
    public java.lang.String getNumeroLoteInsumo() {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(NUMEROLOTEINSUMO$4, 0);
            if (target == null) {
                return null;
            }
            // The lot number is returned as raw element text; null means the element is absent.
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "numeroLoteInsumo" element
     */
    public galroNix.StLote xgetNumeroLoteInsumo() {
        synchronized (monitor()) {
            check_orphaned();
            galroNix.StLote target = null;
            // This returns the StLote node itself, letting callers validate or edit it in place.
            target = (galroNix.StLote)get_store().find_element_user(NUMEROLOTEINSUMO$4, 0);
            return target;
        }
    }
    
    /**
     * Sets the "numeroLoteInsumo" element
     */
    public void setNumeroLoteInsumo(java.lang.String numeroLoteInsumo) {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(NUMEROLOTEINSUMO$4, 0);
            if (target == null) {
                // Appending happens only on the first call, and afterwards the same
                // numeroLoteInsumo node is overwritten.
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(NUMEROLOTEINSUMO$4);
            }
            target.setStringValue(numeroLoteInsumo);
        }
    }
    
    /**
     * Sets (as xml) the "numeroLoteInsumo" element
     */
    public void xsetNumeroLoteInsumo(galroNix.StLote numeroLoteInsumo) {
        synchronized (monitor()) {
            check_orphaned();
            galroNix.StLote target = null;
            target = (galroNix.StLote)get_store().find_element_user(NUMEROLOTEINSUMO$4, 0);
            if (target == null) {
                target = (galroNix.StLote)get_store().add_element_user(NUMEROLOTEINSUMO$4);
            }
            // The value is copied from the given StLote node into the single lot element.
            target.set(numeroLoteInsumo);
        }
    }
    
    /**
     * Gets the "insumoCNPJFornecedor" element
     */
    public java.lang.String getInsumoCNPJFornecedor() {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(INSUMOCNPJFORNECEDOR$6, 0);
            if (target == null) {
                return null;
            }
            // The supplier CNPJ is returned exactly as its element text, or null when the element
            // is missing.
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "insumoCNPJFornecedor" element
     */
    public galroNix.StCNPJ xgetInsumoCNPJFornecedor() {
        synchronized (monitor()) {
            check_orphaned();
            galroNix.StCNPJ target = null;
            // The StCNPJ-typed node is returned, or null, without converting its value.
            target = (galroNix.StCNPJ)get_store().find_element_user(INSUMOCNPJFORNECEDOR$6, 0);
            return target;
        }
    }
    
    /**
     * Sets the "insumoCNPJFornecedor" element
     */
    public void setInsumoCNPJFornecedor(java.lang.String insumoCNPJFornecedor) {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(INSUMOCNPJFORNECEDOR$6, 0);
            if (target == null) {
                // Adding the element only when it is absent keeps one insumoCNPJFornecedor per
                // parent.
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(INSUMOCNPJFORNECEDOR$6);
            }
            target.setStringValue(insumoCNPJFornecedor);
        }
    }
    
    /**
     * Sets (as xml) the "insumoCNPJFornecedor" element
     */
    public void xsetInsumoCNPJFornecedor(galroNix.StCNPJ insumoCNPJFornecedor) {
        synchronized (monitor()) {
            check_orphaned();
            galroNix.StCNPJ target = null;
            target = (galroNix.StCNPJ)get_store().find_element_user(INSUMOCNPJFORNECEDOR$6, 0);
            if (target == null) {
                target = (galroNix.StCNPJ)get_store().add_element_user(INSUMOCNPJFORNECEDOR$6);
            }
            // The given StCNPJ node's value is copied in; later changes to that argument do not
            // reach this document.
            target.set(insumoCNPJFornecedor);
        }
    }
    
    /**
     * Gets the "quantidadeInsumo" element
     */
    public java.math.BigDecimal getQuantidadeInsumo() {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(QUANTIDADEINSUMO$8, 0);
            if (target == null) {
                return null;
            }
            // The decimal text is parsed into a BigDecimal, so text "12.5" comes back as 12.5; an
            // absent element gives null.
            return target.getBigDecimalValue();
        }
    }
    
    /**
     * Gets (as xml) the "quantidadeInsumo" element
     */
    public galroNix.StQuantidadeInsumo xgetQuantidadeInsumo() {
        synchronized (monitor()) {
            check_orphaned();
            galroNix.StQuantidadeInsumo target = null;
            target = (galroNix.StQuantidadeInsumo)get_store().find_element_user(QUANTIDADEINSUMO$8, 0);
            // This returns the StQuantidadeInsumo node, or null, for access to the raw lexical
            // form.
            return target;
        }
    }
    
    /**
     * Sets the "quantidadeInsumo" element
     */
    public void setQuantidadeInsumo(java.math.BigDecimal quantidadeInsumo) {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(QUANTIDADEINSUMO$8, 0);
            if (target == null) {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(QUANTIDADEINSUMO$8);
            }
            // The decimal is written back as element text, so 12.5 is stored as "12.5", in the
            // first quantidadeInsumo or a newly appended one.
            target.setBigDecimalValue(quantidadeInsumo);
        }
    }
    
    /**
     * Sets (as xml) the "quantidadeInsumo" element
     */
    public void xsetQuantidadeInsumo(galroNix.StQuantidadeInsumo quantidadeInsumo) {
        synchronized (monitor()) {
            check_orphaned();
            galroNix.StQuantidadeInsumo target = null;
            target = (galroNix.StQuantidadeInsumo)get_store().find_element_user(QUANTIDADEINSUMO$8, 0);
            if (target == null) {
                target = (galroNix.StQuantidadeInsumo)get_store().add_element_user(QUANTIDADEINSUMO$8);
            }
            // This copies the given quantity node's value into the existing or new element.
            target.set(quantidadeInsumo);
        }
    }
    
    /**
     * Gets the "tipoUnidade" element
     */
    public galroNix.StTipoUnidadeInsumo.Enum getTipoUnidade() {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(TIPOUNIDADE$10, 0);
            if (target == null) {
                return null;
            }
            // The element text is mapped to a StTipoUnidadeInsumo constant; null means no
            // tipoUnidade element exists.
            return (galroNix.StTipoUnidadeInsumo.Enum)target.getEnumValue();
        }
    }
    
    /**
     * Gets (as xml) the "tipoUnidade" element
     */
    public galroNix.StTipoUnidadeInsumo xgetTipoUnidade() {
        synchronized (monitor()) {
            check_orphaned();
            galroNix.StTipoUnidadeInsumo target = null;
            // The typed unit node is returned directly, so edits made through it change this
            // document.
            target = (galroNix.StTipoUnidadeInsumo)get_store().find_element_user(TIPOUNIDADE$10, 0);
            return target;
        }
    }
    
    /**
     * Sets the "tipoUnidade" element
     */
    public void setTipoUnidade(galroNix.StTipoUnidadeInsumo.Enum tipoUnidade) {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(TIPOUNIDADE$10, 0);
            if (target == null) {
                // A missing tipoUnidade is appended before the constant's text is written, so the
                // first call creates it and later calls overwrite it.
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(TIPOUNIDADE$10);
            }
            target.setEnumValue(tipoUnidade);
        }
    }
    
    /**
     * Sets (as xml) the "tipoUnidade" element
     */
    public void xsetTipoUnidade(galroNix.StTipoUnidadeInsumo tipoUnidade) {
        synchronized (monitor()) {
            check_orphaned();
            galroNix.StTipoUnidadeInsumo target = null;
            target = (galroNix.StTipoUnidadeInsumo)get_store().find_element_user(TIPOUNIDADE$10, 0);
            if (target == null) {
                target = (galroNix.StTipoUnidadeInsumo)get_store().add_element_user(TIPOUNIDADE$10);
            }
            // This copies the given StTipoUnidadeInsumo node's value into the single tipoUnidade
            // element.
            target.set(tipoUnidade);
        }
    }
}

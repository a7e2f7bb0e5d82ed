/*
 * Gives a typed XML view of a complex schema type that holds the same five child elements as
 * CtInsumoBasico, preceded by an enumerated classeTerapeutica element, and a Factory that creates
 * or parses instances of it. The interface extends XmlObject directly and not CtInsumoBasico, so
 * an object of one type cannot be passed where the other is expected, even though their shared
 * accessors match. The type field resolves this type from the same named type system as
 * CtInsumoBasico, using the class cached in CtInsumoBasicoEntradaClassLoader. Every Factory method
 * passes that type to the XmlBeans context type loader.
 */
package galroNix;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;

import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.w3c.dom.Node;

public interface CtInsumoBasicoEntrada extends org.apache.xmlbeans.XmlObject {
    /**
     * Resolved when the interface is initialized. The class is looked up by name only while
     * CtInsumoBasicoEntradaClassLoader's cached field is null, and its class loader opens the same
     * type system string that CtInsumoBasico uses before resolving this type's own handle. A
     * failed class lookup surfaces as NoClassDefFoundError during initialization.
     */
    org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType) XmlBeans.typeSystemForClassLoader(
            ((CtInsumoBasicoEntradaClassLoader.ctInsumoBasicoEntradaClass == null) ? (CtInsumoBasicoEntradaClassLoader.ctInsumoBasicoEntradaClass = CtInsumoBasicoEntradaClassLoader.loadClass("galroNix.CtInsumoBasicoEntrada")) : CtInsumoBasicoEntradaClassLoader.ctInsumoBasicoEntradaClass).getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("ctinsumobasicoentrada3c65type");

    /**
     * classeTerapeutica is read and written as a StClasseTerapeutica.Enum constant, so plain
     * callers can only supply values of that enumeration; the x-prefixed pair exposes the schema
     * object for validation.
     */
    StClasseTerapeutica.Enum getClasseTerapeutica();

    StClasseTerapeutica xgetClasseTerapeutica();

    void setClasseTerapeutica(StClasseTerapeutica.Enum classeTerapeutica);

    void xsetClasseTerapeutica(StClasseTerapeutica classeTerapeutica);

    /**
     * The codigoInsumo pair uses StCodigoDCB as its typed form, the same as in CtInsumoBasico, so
     * a value checked in one type passes the same simple-type rules in the other.
     */
    java.lang.String getCodigoInsumo();

    StCodigoDCB xgetCodigoInsumo();

    void setCodigoInsumo(java.lang.String codigoInsumo);

    void xsetCodigoInsumo(StCodigoDCB codigoInsumo);

    /**
     * numeroLoteInsumo has StLote as its typed form.
     */
    java.lang.String getNumeroLoteInsumo();

    StLote xgetNumeroLoteInsumo();

    void setNumeroLoteInsumo(java.lang.String numeroLoteInsumo);

    void xsetNumeroLoteInsumo(StLote numeroLoteInsumo);

    /**
     * insumoCNPJFornecedor has StCNPJ as its typed form.
     */
    java.lang.String getInsumoCNPJFornecedor();

    StCNPJ xgetInsumoCNPJFornecedor();

    void setInsumoCNPJFornecedor(java.lang.String insumoCNPJFornecedor);

    void xsetInsumoCNPJFornecedor(StCNPJ insumoCNPJFornecedor);

    /**
     * The quantity is carried as BigDecimal, which keeps decimal digits exactly;
     * StQuantidadeInsumo is the typed form.
     */
    BigDecimal getQuantidadeInsumo();

    StQuantidadeInsumo xgetQuantidadeInsumo();

    void setQuantidadeInsumo(BigDecimal quantidadeInsumo);

    void xsetQuantidadeInsumo(StQuantidadeInsumo quantidadeInsumo);

    /**
     * tipoUnidade takes a constant of StTipoUnidadeInsumo.Enum or the schema object itself.
     */
    StTipoUnidadeInsumo.Enum getTipoUnidade();

    StTipoUnidadeInsumo xgetTipoUnidade();

    void setTipoUnidade(StTipoUnidadeInsumo.Enum tipoUnidade);

    void xsetTipoUnidade(StTipoUnidadeInsumo tipoUnidade);

    /**
     * Only static methods. Each one calls XmlBeans.getContextTypeLoader() with
     * CtInsumoBasicoEntrada.type and casts the result to this interface; the one-argument
     * overloads pass null options.
     */
    final class Factory {
        public static CtInsumoBasicoEntrada newInstance() {
            // Produces an empty instance whose elements are all still unset.
            return (CtInsumoBasicoEntrada) XmlBeans.getContextTypeLoader().newInstance(CtInsumoBasicoEntrada.type, null);
        }

        public static CtInsumoBasicoEntrada newInstance(XmlOptions options) {
            return (CtInsumoBasicoEntrada) XmlBeans.getContextTypeLoader().newInstance(CtInsumoBasicoEntrada.type, options);
        }

        /**
         * A string that is not well-formed XML ends in XmlException.
         */
        public static CtInsumoBasicoEntrada parse(java.lang.String xmlAsString) throws XmlException {
            return (CtInsumoBasicoEntrada) XmlBeans.getContextTypeLoader().parse(xmlAsString, CtInsumoBasicoEntrada.type, null);
        }

        public static CtInsumoBasicoEntrada parse(java.lang.String xmlAsString, XmlOptions options) throws XmlException {
            return (CtInsumoBasicoEntrada) XmlBeans.getContextTypeLoader().parse(xmlAsString, CtInsumoBasicoEntrada.type, options);
        }

        /**
         * File, URL, stream and Reader overloads also declare IOException for failures while
         * reading the source.
         */
        public static CtInsumoBasicoEntrada parse(File file) throws XmlException, IOException {
            return (CtInsumoBasicoEntrada) XmlBeans.getContextTypeLoader().parse(file, CtInsumoBasicoEntrada.type, null);
        }

        public static CtInsumoBasicoEntrada parse(File file, XmlOptions options) throws XmlException, IOException {
            return (CtInsumoBasicoEntrada) XmlBeans.getContextTypeLoader().parse(file, CtInsumoBasicoEntrada.type, options);
        }

        public static CtInsumoBasicoEntrada parse(java.net.URL u) throws XmlException, IOException {
            return (CtInsumoBasicoEntrada) XmlBeans.getContextTypeLoader().parse(u, CtInsumoBasicoEntrada.type, null);
        }

        public static CtInsumoBasicoEntrada parse(java.net.URL u, XmlOptions options) throws XmlException, IOException {
            return (CtInsumoBasicoEntrada) XmlBeans.getContextTypeLoader().parse(u, CtInsumoBasicoEntrada.type, options);
        }

        public static CtInsumoBasicoEntrada parse(java.io.InputStream is) throws XmlException, IOException {
            return (CtInsumoBasicoEntrada) XmlBeans.getContextTypeLoader().parse(is, CtInsumoBasicoEntrada.type, null);
        }

        public static CtInsumoBasicoEntrada parse(java.io.InputStream is, XmlOptions options) throws XmlException, IOException {
            return (CtInsumoBasicoEntrada) XmlBeans.getContextTypeLoader().parse(is, CtInsumoBasicoEntrada.type, options);
        }

        public static CtInsumoBasicoEntrada parse(Reader r) throws XmlException, IOException {
            return (CtInsumoBasicoEntrada) XmlBeans.getContextTypeLoader().parse(r, CtInsumoBasicoEntrada.type, null);
        }

        public static CtInsumoBasicoEntrada parse(Reader r, XmlOptions options) throws XmlException, IOException {
            return (CtInsumoBasicoEntrada) XmlBeans.getContextTypeLoader().parse(r, CtInsumoBasicoEntrada.type, options);
        }

        /**
         * The XMLStreamReader and Node overloads declare only XmlException.
         */
        public static CtInsumoBasicoEntrada parse(javax.xml.stream.XMLStreamReader sr) throws XmlException {
            return (CtInsumoBasicoEntrada) XmlBeans.getContextTypeLoader().parse(sr, CtInsumoBasicoEntrada.type, null);
        }

        public static CtInsumoBasicoEntrada parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (CtInsumoBasicoEntrada) XmlBeans.getContextTypeLoader().parse(sr, CtInsumoBasicoEntrada.type, options);
        }

        public static CtInsumoBasicoEntrada parse(Node node) throws XmlException {
            return (CtInsumoBasicoEntrada) XmlBeans.getContextTypeLoader().parse(node, CtInsumoBasicoEntrada.type, null);
        }

        public static CtInsumoBasicoEntrada parse(Node node, XmlOptions options) throws XmlException {
            return (CtInsumoBasicoEntrada) XmlBeans.getContextTypeLoader().parse(node, CtInsumoBasicoEntrada.type, options);
        }

        /**
         * These take an XmlBeans XMLInputStream and may also throw its XMLStreamException.
         */
        public static CtInsumoBasicoEntrada parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (CtInsumoBasicoEntrada) XmlBeans.getContextTypeLoader().parse(xis, CtInsumoBasicoEntrada.type, null);
        }

        public static CtInsumoBasicoEntrada parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (CtInsumoBasicoEntrada) XmlBeans.getContextTypeLoader().parse(xis, CtInsumoBasicoEntrada.type, options);
        }

        /**
         * Returns a stream that validates the events passing through it against this type, without
         * building an object.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, CtInsumoBasicoEntrada.type, null);
        }

        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, CtInsumoBasicoEntrada.type, options);
        }

        /**
         * Private so that Factory is never instantiated.
         */
        private Factory() {
        } // No instance of this class allowed
    }
}

/*
 * Gives a typed XML view of one complex schema type with five single-valued child elements
 * (codigoInsumo, numeroLoteInsumo, insumoCNPJFornecedor, quantidadeInsumo and tipoUnidade) and a
 * nested Factory that creates or parses instances bound to that type. The static type field
 * resolves the schema description through CtInsumoBasicoClassLoader. Every Factory method hands
 * that field to the XmlBeans context type loader, so the object it returns carries this type. Each
 * element has a plain accessor pair that works with Java values and an x-prefixed pair that works
 * with the element's schema simple type.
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

public interface CtInsumoBasico extends org.apache.xmlbeans.XmlObject {
    /**
     * Set when the interface is initialized. The ternary loads this interface's Class through
     * CtInsumoBasicoClassLoader only while that cached field is still null, takes its class
     * loader, opens the named schema type system with it, and resolves the handle to this complex
     * type. If the class is not found, loadClass throws NoClassDefFoundError and initialization of
     * the interface fails.
     */
    org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType) XmlBeans.typeSystemForClassLoader(
            ((CtInsumoBasicoClassLoader.ctInsumoBasicoClass == null) ? (CtInsumoBasicoClassLoader.ctInsumoBasicoClass = CtInsumoBasicoClassLoader.loadClass("galroNix.CtInsumoBasico")) : CtInsumoBasicoClassLoader.ctInsumoBasicoClass).getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("ctinsumobasico73b4type");

    /**
     * Reads codigoInsumo as a Java string. xgetCodigoInsumo returns the same element as a
     * StCodigoDCB so its schema rules can be checked, and the set and xset forms write it from
     * either representation.
     */
    java.lang.String getCodigoInsumo();

    StCodigoDCB xgetCodigoInsumo();

    void setCodigoInsumo(java.lang.String codigoInsumo);

    void xsetCodigoInsumo(StCodigoDCB codigoInsumo);

    /**
     * numeroLoteInsumo follows the same plain and typed split, with StLote as the typed form.
     */
    java.lang.String getNumeroLoteInsumo();

    StLote xgetNumeroLoteInsumo();

    void setNumeroLoteInsumo(java.lang.String numeroLoteInsumo);

    void xsetNumeroLoteInsumo(StLote numeroLoteInsumo);

    /**
     * insumoCNPJFornecedor uses StCNPJ as its typed form.
     */
    java.lang.String getInsumoCNPJFornecedor();

    StCNPJ xgetInsumoCNPJFornecedor();

    void setInsumoCNPJFornecedor(java.lang.String insumoCNPJFornecedor);

    void xsetInsumoCNPJFornecedor(StCNPJ insumoCNPJFornecedor);

    /**
     * quantidadeInsumo is read and written as BigDecimal, which holds decimal digits exactly
     * rather than rounding them through a binary floating type; its typed form is
     * StQuantidadeInsumo.
     */
    BigDecimal getQuantidadeInsumo();

    StQuantidadeInsumo xgetQuantidadeInsumo();

    void setQuantidadeInsumo(BigDecimal quantidadeInsumo);

    void xsetQuantidadeInsumo(StQuantidadeInsumo quantidadeInsumo);

    /**
     * tipoUnidade is exposed as a StTipoUnidadeInsumo.Enum constant, so the plain setter accepts
     * only values of that enumeration, while xsetTipoUnidade takes the schema object itself.
     */
    StTipoUnidadeInsumo.Enum getTipoUnidade();

    StTipoUnidadeInsumo xgetTipoUnidade();

    void setTipoUnidade(StTipoUnidadeInsumo.Enum tipoUnidade);

    void xsetTipoUnidade(StTipoUnidadeInsumo tipoUnidade);

    /**
     * Holds static entry points only. Each one forwards to XmlBeans.getContextTypeLoader() with
     * CtInsumoBasico.type and casts the result, and the overloads without XmlOptions pass null so
     * the loader's defaults apply.
     */
    final class Factory {
        public static CtInsumoBasico newInstance() {
            // Returns an empty instance with no child elements set yet.
            return (CtInsumoBasico) XmlBeans.getContextTypeLoader().newInstance(CtInsumoBasico.type, null);
        }

        public static CtInsumoBasico newInstance(XmlOptions options) {
            return (CtInsumoBasico) XmlBeans.getContextTypeLoader().newInstance(CtInsumoBasico.type, options);
        }

        /**
         * Parses the whole string as XML; malformed input ends in XmlException.
         */
        public static CtInsumoBasico parse(java.lang.String xmlAsString) throws XmlException {
            return (CtInsumoBasico) XmlBeans.getContextTypeLoader().parse(xmlAsString, CtInsumoBasico.type, null);
        }

        public static CtInsumoBasico parse(java.lang.String xmlAsString, XmlOptions options) throws XmlException {
            return (CtInsumoBasico) XmlBeans.getContextTypeLoader().parse(xmlAsString, CtInsumoBasico.type, options);
        }

        /**
         * File, URL, InputStream and Reader sources can also throw IOException when reading fails,
         * on top of XmlException.
         */
        public static CtInsumoBasico parse(File file) throws XmlException, IOException {
            return (CtInsumoBasico) XmlBeans.getContextTypeLoader().parse(file, CtInsumoBasico.type, null);
        }

        public static CtInsumoBasico parse(File file, XmlOptions options) throws XmlException, IOException {
            return (CtInsumoBasico) XmlBeans.getContextTypeLoader().parse(file, CtInsumoBasico.type, options);
        }

        public static CtInsumoBasico parse(java.net.URL u) throws XmlException, IOException {
            return (CtInsumoBasico) XmlBeans.getContextTypeLoader().parse(u, CtInsumoBasico.type, null);
        }

        public static CtInsumoBasico parse(java.net.URL u, XmlOptions options) throws XmlException, IOException {
            return (CtInsumoBasico) XmlBeans.getContextTypeLoader().parse(u, CtInsumoBasico.type, options);
        }

        public static CtInsumoBasico parse(java.io.InputStream is) throws XmlException, IOException {
            return (CtInsumoBasico) XmlBeans.getContextTypeLoader().parse(is, CtInsumoBasico.type, null);
        }

        public static CtInsumoBasico parse(java.io.InputStream is, XmlOptions options) throws XmlException, IOException {
            return (CtInsumoBasico) XmlBeans.getContextTypeLoader().parse(is, CtInsumoBasico.type, options);
        }

        public static CtInsumoBasico parse(Reader r) throws XmlException, IOException {
            return (CtInsumoBasico) XmlBeans.getContextTypeLoader().parse(r, CtInsumoBasico.type, null);
        }

        public static CtInsumoBasico parse(Reader r, XmlOptions options) throws XmlException, IOException {
            return (CtInsumoBasico) XmlBeans.getContextTypeLoader().parse(r, CtInsumoBasico.type, options);
        }

        /**
         * XMLStreamReader and DOM Node sources declare only XmlException.
         */
        public static CtInsumoBasico parse(javax.xml.stream.XMLStreamReader sr) throws XmlException {
            return (CtInsumoBasico) XmlBeans.getContextTypeLoader().parse(sr, CtInsumoBasico.type, null);
        }

        public static CtInsumoBasico parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (CtInsumoBasico) XmlBeans.getContextTypeLoader().parse(sr, CtInsumoBasico.type, options);
        }

        public static CtInsumoBasico parse(Node node) throws XmlException {
            return (CtInsumoBasico) XmlBeans.getContextTypeLoader().parse(node, CtInsumoBasico.type, null);
        }

        public static CtInsumoBasico parse(Node node, XmlOptions options) throws XmlException {
            return (CtInsumoBasico) XmlBeans.getContextTypeLoader().parse(node, CtInsumoBasico.type, options);
        }

        /**
         * These overloads take the XmlBeans XMLInputStream, so they can also throw its
         * XMLStreamException.
         */
        public static CtInsumoBasico parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (CtInsumoBasico) XmlBeans.getContextTypeLoader().parse(xis, CtInsumoBasico.type, null);
        }

        public static CtInsumoBasico parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (CtInsumoBasico) XmlBeans.getContextTypeLoader().parse(xis, CtInsumoBasico.type, options);
        }

        /**
         * Wraps the stream so that events read through the result are validated against this type,
         * instead of being built into an object.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, CtInsumoBasico.type, null);
        }

        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, CtInsumoBasico.type, options);
        }

        /**
         * The private constructor stops Factory from being instantiated, so its methods can only
         * be reached statically.
         */
        private Factory() {
        } // No instance of this class allowed
    }
}

/*
 * Models an XML content type with four values (a registration text, a lot number, a decimal input
 * quantity and an input unit enumeration) and lets callers build, read and change it through
 * XmlBeans. The static type handle is resolved once, when the interface initializes, and every
 * Factory method passes it to the context type loader. New instances, parsed documents and
 * validating streams therefore all bind to one schema definition. Each value has a get/set pair
 * using plain Java values and an xget/xset pair using the schema-typed XML object, and both pairs
 * act on the same underlying element.
 */
package galroNix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;

import javax.xml.stream.XMLStreamReader;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

/**
 * Extending XmlObject gives each instance the library's generic operations, such as validate(),
 * xmlText() and selectPath(), next to the typed accessors declared here.
 */
public interface CtMedicamentoSaidaTransformacao extends XmlObject
{
    /**
     * The handle is looked up in the type system reached through this interface's own class
     * loader, so the compiled schema resources must be visible to that loader before any member of
     * this interface, Factory included, can be used.
     */
    static final SchemaType type =
        (SchemaType) XmlBeans
            .typeSystemForClassLoader(
                CtMedicamentoSaidaTransformacao.class.getClassLoader(),
                "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E")
            .resolveHandle("ctmedicamentosaidatransformacao3958type");

    /**
     * Returns the element's text as a String; the xget form below returns the same element as its
     * schema type object, which can be checked with validate() against that type's restrictions.
     */
    String getRegistroMSMedicamento();

    StRegistroMS xgetRegistroMSMedicamento();

    /**
     * set takes a plain String, while xset takes a typed object, for example one obtained from
     * another document's xget; both replace the content of the same element.
     */
    void setRegistroMSMedicamento(String registroMSMedicamento);

    void xsetRegistroMSMedicamento(StRegistroMS registroMSMedicamento);

    String getNumeroLoteMedicamento();

    StLote xgetNumeroLoteMedicamento();

    void setNumeroLoteMedicamento(String numeroLoteMedicamento);

    void xsetNumeroLoteMedicamento(StLote numeroLoteMedicamento);

    /**
     * BigDecimal keeps the exact decimal written in the XML, so a quantity such as 2.50 is not
     * pushed through binary floating point and rounded.
     */
    BigDecimal getQuantidadeInsumo();

    StQuantidadeInsumo xgetQuantidadeInsumo();

    void setQuantidadeInsumo(BigDecimal quantidadeInsumo);

    void xsetQuantidadeInsumo(StQuantidadeInsumo quantidadeInsumo);

    /**
     * Returns a constant of the schema's enumeration instead of raw text, so callers work only
     * with the values that enumeration lists.
     */
    StTipoUnidadeInsumo.Enum getUnidadeDeMedidaDoInsumo();

    StTipoUnidadeInsumo xgetUnidadeDeMedidaDoInsumo();

    void setUnidadeDeMedidaDoInsumo(StTipoUnidadeInsumo.Enum unidadeDeMedidaDoInsumo);

    void xsetUnidadeDeMedidaDoInsumo(StTipoUnidadeInsumo unidadeDeMedidaDoInsumo);

    /**
     * Static entry points that tie creation, parsing and stream validation to this schema type;
     * every overload without an options argument forwards null, which the loader treats as its
     * default options.
     */
    public static final class Factory
    {
        /**
         * Creates an empty, detached instance of this type that callers then fill through the
         * setters.
         */
        public static CtMedicamentoSaidaTransformacao newInstance()
        {
            return (CtMedicamentoSaidaTransformacao) XmlBeans.getContextTypeLoader().newInstance(CtMedicamentoSaidaTransformacao.type, null);
        }

        public static CtMedicamentoSaidaTransformacao newInstance(XmlOptions options)
        {
            return (CtMedicamentoSaidaTransformacao) XmlBeans.getContextTypeLoader().newInstance(CtMedicamentoSaidaTransformacao.type, options);
        }

        /**
         * Reads XML from the given source and returns it typed as this interface; XML that cannot
         * be parsed raises XmlException.
         */
        public static CtMedicamentoSaidaTransformacao parse(String xmlAsString) throws XmlException
        {
            return (CtMedicamentoSaidaTransformacao) XmlBeans.getContextTypeLoader().parse(xmlAsString, CtMedicamentoSaidaTransformacao.type, null);
        }

        public static CtMedicamentoSaidaTransformacao parse(String xmlAsString, XmlOptions options) throws XmlException
        {
            return (CtMedicamentoSaidaTransformacao) XmlBeans.getContextTypeLoader().parse(xmlAsString, CtMedicamentoSaidaTransformacao.type, options);
        }

        /**
         * Sources read from storage or the network (File, URL, InputStream, Reader) can also fail
         * with IOException while reading.
         */
        public static CtMedicamentoSaidaTransformacao parse(File file) throws XmlException, IOException
        {
            return (CtMedicamentoSaidaTransformacao) XmlBeans.getContextTypeLoader().parse(file, CtMedicamentoSaidaTransformacao.type, null);
        }

        public static CtMedicamentoSaidaTransformacao parse(File file, XmlOptions options) throws XmlException, IOException
        {
            return (CtMedicamentoSaidaTransformacao) XmlBeans.getContextTypeLoader().parse(file, CtMedicamentoSaidaTransformacao.type, options);
        }

        public static CtMedicamentoSaidaTransformacao parse(URL file) throws XmlException, IOException
        {
            return (CtMedicamentoSaidaTransformacao) XmlBeans.getContextTypeLoader().parse(file, CtMedicamentoSaidaTransformacao.type, null);
        }

        public static CtMedicamentoSaidaTransformacao parse(URL file, XmlOptions options) throws XmlException, IOException
        {
            return (CtMedicamentoSaidaTransformacao) XmlBeans.getContextTypeLoader().parse(file, CtMedicamentoSaidaTransformacao.type, options);
        }

        public static CtMedicamentoSaidaTransformacao parse(InputStream is) throws XmlException, IOException
        {
            return (CtMedicamentoSaidaTransformacao) XmlBeans
                .getContextTypeLoader()
                .parse(is, CtMedicamentoSaidaTransformacao.type, null);
        }

        public static CtMedicamentoSaidaTransformacao parse(InputStream is, XmlOptions options) throws XmlException, IOException
        {
            return (CtMedicamentoSaidaTransformacao) XmlBeans
                .getContextTypeLoader()
                .parse(is, CtMedicamentoSaidaTransformacao.type, options);
        }

        public static CtMedicamentoSaidaTransformacao parse(Reader r) throws XmlException, IOException
        {
            return (CtMedicamentoSaidaTransformacao) XmlBeans
                .getContextTypeLoader()
                .parse(r, CtMedicamentoSaidaTransformacao.type, null);
        }

        public static CtMedicamentoSaidaTransformacao parse(Reader r, XmlOptions options) throws XmlException, IOException
        {
            return (CtMedicamentoSaidaTransformacao) XmlBeans
                .getContextTypeLoader()
                .parse(r, CtMedicamentoSaidaTransformacao.type, options);
        }

        /**
         * XMLStreamReader and DOM Node sources hand over XML that is already being read or built
         * elsewhere, so only XmlException is declared here.
         */
        public static CtMedicamentoSaidaTransformacao parse(XMLStreamReader sr) throws XmlException
        {
            return (CtMedicamentoSaidaTransformacao) XmlBeans
                .getContextTypeLoader()
                .parse(sr, CtMedicamentoSaidaTransformacao.type, null);
        }

        public static CtMedicamentoSaidaTransformacao parse(XMLStreamReader sr, XmlOptions options) throws XmlException
        {
            return (CtMedicamentoSaidaTransformacao) XmlBeans
                .getContextTypeLoader()
                .parse(sr, CtMedicamentoSaidaTransformacao.type, options);
        }

        public static CtMedicamentoSaidaTransformacao parse(Node node) throws XmlException
        {
            return (CtMedicamentoSaidaTransformacao) XmlBeans.getContextTypeLoader().parse(node, CtMedicamentoSaidaTransformacao.type, null);
        }

        public static CtMedicamentoSaidaTransformacao parse(Node node, XmlOptions options) throws XmlException
        {
            return (CtMedicamentoSaidaTransformacao) XmlBeans.getContextTypeLoader().parse(node, CtMedicamentoSaidaTransformacao.type, options);
        }

        /**
         * XMLInputStream is the library's own streaming interface, and reading from it can
         * additionally raise XMLStreamException.
         */
        public static CtMedicamentoSaidaTransformacao parse(XMLInputStream xis) throws XmlException, XMLStreamException
        {
            return (CtMedicamentoSaidaTransformacao) XmlBeans
                .getContextTypeLoader()
                .parse(xis, CtMedicamentoSaidaTransformacao.type, null);
        }

        public static CtMedicamentoSaidaTransformacao parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException
        {
            return (CtMedicamentoSaidaTransformacao) XmlBeans
                .getContextTypeLoader()
                .parse(xis, CtMedicamentoSaidaTransformacao.type, options);
        }

        /**
         * Wraps the stream so that its events are checked against this type as they are read,
         * instead of producing an object.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException
        {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, CtMedicamentoSaidaTransformacao.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException
        {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, CtMedicamentoSaidaTransformacao.type, options);
        }

        /**
         * The private constructor leaves Factory as a holder of static methods that cannot be
         * instantiated.
         */
        private Factory()
        {
        }
    }
}

/*
 * Models an XML content type that pairs a medicine quantity and unit with an input quantity and
 * unit, along with a registration text and a lot number. XmlBeans is used to create, parse and
 * edit it. A single static type handle, resolved when the interface initializes, is what every
 * Factory method hands to the context type loader. Instances, parsed documents and validating
 * streams thus share one schema definition. Each of the six values exposes plain-value get/set
 * methods and xget/xset methods over the schema-typed XML object, and both routes read and write
 * the same element.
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
 * As an XmlObject, each instance also carries the library's general operations, such as
 * validate(), copy() and save(), beside the typed accessors listed here.
 */
public interface CtMedicamentoTransformacao extends XmlObject
{
    /**
     * The lookup goes through this interface's class loader, so the schema type system resources
     * must be reachable by that loader for the interface, and Factory with it, to initialize.
     */
    static final SchemaType type =
        (SchemaType) XmlBeans
            .typeSystemForClassLoader(
                CtMedicamentoTransformacao.class.getClassLoader(),
                "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E")
            .resolveHandle("ctmedicamentotransformacao9158type");

    /**
     * Gives the element text as a String; xget below yields the same element as its schema type
     * object, which validate() can check against the type's restrictions.
     */
    String getRegistroMSMedicamento();

    StRegistroMS xgetRegistroMSMedicamento();

    /**
     * The String setter and the typed xset both overwrite the same element; xset suits copying a
     * value taken with xget from another instance.
     */
    void setRegistroMSMedicamento(String registroMSMedicamento);

    void xsetRegistroMSMedicamento(StRegistroMS registroMSMedicamento);

    String getNumeroLoteMedicamento();

    StLote xgetNumeroLoteMedicamento();

    void setNumeroLoteMedicamento(String numeroLoteMedicamento);

    void xsetNumeroLoteMedicamento(StLote numeroLoteMedicamento);

    /**
     * The medicine quantity is a primitive int, whereas the input quantity further down is a
     * BigDecimal, so only the latter can hold fractional amounts such as 0.75.
     */
    int getQuantidadeMedicamento();

    StQuantidadeMedicamento xgetQuantidadeMedicamento();

    void setQuantidadeMedicamento(int quantidadeMedicamento);

    void xsetQuantidadeMedicamento(StQuantidadeMedicamento quantidadeMedicamento);

    /**
     * Returns an enumeration constant of the schema type instead of free text, which limits
     * callers to the units that enumeration defines.
     */
    StUnidadeMedidaMedicamento.Enum getUnidadeMedidaMedicamento();

    StUnidadeMedidaMedicamento xgetUnidadeMedidaMedicamento();

    void setUnidadeMedidaMedicamento(StUnidadeMedidaMedicamento.Enum unidadeMedidaMedicamento);

    void xsetUnidadeMedidaMedicamento(StUnidadeMedidaMedicamento unidadeMedidaMedicamento);

    /**
     * BigDecimal preserves the decimal exactly as written, for example 1.10 keeps its digits
     * instead of being rounded as a double would be.
     */
    BigDecimal getQuantidadeInsumo();

    StQuantidadeInsumo xgetQuantidadeInsumo();

    void setQuantidadeInsumo(BigDecimal quantidadeInsumo);

    void xsetQuantidadeInsumo(StQuantidadeInsumo quantidadeInsumo);

    /**
     * The input unit uses its own enumeration type, separate from the medicine unit above, so
     * values from one cannot be passed to the other's setter.
     */
    StTipoUnidadeInsumo.Enum getUnidadeDeMedidaDoInsumo();

    StTipoUnidadeInsumo xgetUnidadeDeMedidaDoInsumo();

    void setUnidadeDeMedidaDoInsumo(StTipoUnidadeInsumo.Enum unidadeDeMedidaDoInsumo);

    void xsetUnidadeDeMedidaDoInsumo(StTipoUnidadeInsumo unidadeDeMedidaDoInsumo);

    /**
     * Static helpers that bind new instances, parsing and validating streams to this type;
     * overloads lacking options pass null so the loader applies its defaults.
     */
    public static final class Factory
    {
        /**
         * Returns a fresh, empty instance of this type, to be populated through the setters.
         */
        public static CtMedicamentoTransformacao newInstance()
        {
            return (CtMedicamentoTransformacao) XmlBeans.getContextTypeLoader().newInstance(CtMedicamentoTransformacao.type, null);
        }

        public static CtMedicamentoTransformacao newInstance(XmlOptions options)
        {
            return (CtMedicamentoTransformacao) XmlBeans.getContextTypeLoader().newInstance(CtMedicamentoTransformacao.type, options);
        }

        /**
         * Parses XML from the source and returns it as this interface; unparsable input raises
         * XmlException.
         */
        public static CtMedicamentoTransformacao parse(String xmlAsString) throws XmlException
        {
            return (CtMedicamentoTransformacao) XmlBeans.getContextTypeLoader().parse(xmlAsString, CtMedicamentoTransformacao.type, null);
        }

        public static CtMedicamentoTransformacao parse(String xmlAsString, XmlOptions options) throws XmlException
        {
            return (CtMedicamentoTransformacao) XmlBeans.getContextTypeLoader().parse(xmlAsString, CtMedicamentoTransformacao.type, options);
        }

        /**
         * Reading from a File, URL, InputStream or Reader can also fail with IOException.
         */
        public static CtMedicamentoTransformacao parse(File file) throws XmlException, IOException
        {
            return (CtMedicamentoTransformacao) XmlBeans.getContextTypeLoader().parse(file, CtMedicamentoTransformacao.type, null);
        }

        public static CtMedicamentoTransformacao parse(File file, XmlOptions options) throws XmlException, IOException
        {
            return (CtMedicamentoTransformacao) XmlBeans.getContextTypeLoader().parse(file, CtMedicamentoTransformacao.type, options);
        }

        public static CtMedicamentoTransformacao parse(URL file) throws XmlException, IOException
        {
            return (CtMedicamentoTransformacao) XmlBeans.getContextTypeLoader().parse(file, CtMedicamentoTransformacao.type, null);
        }

        public static CtMedicamentoTransformacao parse(URL file, XmlOptions options) throws XmlException, IOException
        {
            return (CtMedicamentoTransformacao) XmlBeans.getContextTypeLoader().parse(file, CtMedicamentoTransformacao.type, options);
        }

        public static CtMedicamentoTransformacao parse(InputStream is) throws XmlException, IOException
        {
            return (CtMedicamentoTransformacao) XmlBeans.getContextTypeLoader().parse(is, CtMedicamentoTransformacao.type, null);
        }

        public static CtMedicamentoTransformacao parse(InputStream is, XmlOptions options) throws XmlException, IOException
        {
            return (CtMedicamentoTransformacao) XmlBeans.getContextTypeLoader().parse(is, CtMedicamentoTransformacao.type, options);
        }

        public static CtMedicamentoTransformacao parse(Reader r) throws XmlException, IOException
        {
            return (CtMedicamentoTransformacao) XmlBeans.getContextTypeLoader().parse(r, CtMedicamentoTransformacao.type, null);
        }

        public static CtMedicamentoTransformacao parse(Reader r, XmlOptions options) throws XmlException, IOException
        {
            return (CtMedicamentoTransformacao) XmlBeans.getContextTypeLoader().parse(r, CtMedicamentoTransformacao.type, options);
        }

        /**
         * A StAX reader or DOM node supplies XML already being processed elsewhere, so only
         * XmlException is declared.
         */
        public static CtMedicamentoTransformacao parse(XMLStreamReader sr) throws XmlException
        {
            return (CtMedicamentoTransformacao) XmlBeans.getContextTypeLoader().parse(sr, CtMedicamentoTransformacao.type, null);
        }

        public static CtMedicamentoTransformacao parse(XMLStreamReader sr, XmlOptions options) throws XmlException
        {
            return (CtMedicamentoTransformacao) XmlBeans.getContextTypeLoader().parse(sr, CtMedicamentoTransformacao.type, options);
        }

        public static CtMedicamentoTransformacao parse(Node node) throws XmlException
        {
            return (CtMedicamentoTransformacao) XmlBeans.getContextTypeLoader().parse(node, CtMedicamentoTransformacao.type, null);
        }

        public static CtMedicamentoTransformacao parse(Node node, XmlOptions options) throws XmlException
        {
            return (CtMedicamentoTransformacao) XmlBeans.getContextTypeLoader().parse(node, CtMedicamentoTransformacao.type, options);
        }

        /**
         * Reading the library's XMLInputStream can additionally raise XMLStreamException.
         */
        public static CtMedicamentoTransformacao parse(XMLInputStream xis) throws XmlException, XMLStreamException
        {
            return (CtMedicamentoTransformacao) XmlBeans.getContextTypeLoader().parse(xis, CtMedicamentoTransformacao.type, null);
        }

        public static CtMedicamentoTransformacao parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException
        {
            return (CtMedicamentoTransformacao) XmlBeans.getContextTypeLoader().parse(xis, CtMedicamentoTransformacao.type, options);
        }

        /**
         * Returns a wrapper that checks stream events against this type while they are consumed,
         * without building an object.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException
        {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, CtMedicamentoTransformacao.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException
        {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, CtMedicamentoTransformacao.type, options);
        }

        /**
         * Keeps Factory uninstantiable, so it is used only through its static methods.
         */
        private Factory()
        {
        }
    }
}

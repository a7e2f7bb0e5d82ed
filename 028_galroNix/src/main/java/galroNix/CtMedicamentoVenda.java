/*
 * Exposes another complex type from the same compiled schema type system as an XmlBeans interface.
 * It has five properties, each reachable as a plain Java value or as its schema simple type, plus
 * a nested factory that creates instances, parses input, or validates a stream against this type.
 * The type field is resolved at interface initialization through CtMedicamentoVendaLoader, whose
 * cached Class supplies the class loader. Every factory method then hands that type to the context
 * type loader. The first three properties use the same types as in
 * CtMedicamentoTransformacaoVenda.
 */
package galroNix;

import javax.xml.stream.XMLStreamReader;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;

public interface CtMedicamentoVenda extends XmlObject
{
    /**
     * Uses the same lookup scheme as the other schema-bound interfaces: the cached Class is reused
     * when present, and otherwise it is loaded by name and stored in the same expression. The
     * system name matches the one in CtMedicamentoTransformacaoVenda, so both resolve from one
     * type system and differ only in the handle.
     */
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(
        (CtMedicamentoVendaLoader.cachedClass != null ) ? CtMedicamentoVendaLoader.cachedClass.getClassLoader() : (CtMedicamentoVendaLoader.cachedClass = CtMedicamentoVendaLoader.classForName( "galroNix.CtMedicamentoVenda" )).getClassLoader(),
        "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E" ).resolveHandle( "ctmedicamentovenda9638type" );

    /**
     * get returns the enum constant and xget returns the StSimNaoNull object that holds it. set
     * and xset write through the matching forms.
     */
    galroNix.StSimNaoNull.Enum getUsoProlongado();

    galroNix.StSimNaoNull xgetUsoProlongado();

    void setUsoProlongado(galroNix.StSimNaoNull.Enum usoProlongado);

    void xsetUsoProlongado(galroNix.StSimNaoNull usoProlongado);

    java.lang.String getRegistroMSMedicamento();

    galroNix.StRegistroMS xgetRegistroMSMedicamento();

    void setRegistroMSMedicamento(java.lang.String registroMSMedicamento);

    void xsetRegistroMSMedicamento(galroNix.StRegistroMS registroMSMedicamento);

    /**
     * Like the registration property, the lot value travels as plain String on the get/set path
     * and as StLote on the xget/xset path.
     */
    java.lang.String getNumeroLoteMedicamento();

    galroNix.StLote xgetNumeroLoteMedicamento();

    void setNumeroLoteMedicamento(java.lang.String numeroLoteMedicamento);

    void xsetNumeroLoteMedicamento(galroNix.StLote numeroLoteMedicamento);

    /**
     * Unlike the BigDecimal quantities of the transformation type, this quantity is a primitive
     * int. The plain getter therefore cannot return null, and values are limited to the int range.
     */
    int getQuantidadeMedicamento();

    /**
     * The StQuantidadeMedicamento object is the way to reach the value as a schema typed XmlObject
     * rather than as an int.
     */
    galroNix.StQuantidadeMedicamento xgetQuantidadeMedicamento();

    void setQuantidadeMedicamento(int quantidadeMedicamento);

    void xsetQuantidadeMedicamento(galroNix.StQuantidadeMedicamento quantidadeMedicamento);

    /**
     * On the plain path the unit is restricted to StUnidadeMedidaMedicamento.Enum constants; xset
     * takes the simple type object instead.
     */
    galroNix.StUnidadeMedidaMedicamento.Enum getUnidadeMedidaMedicamento();

    galroNix.StUnidadeMedidaMedicamento xgetUnidadeMedidaMedicamento();

    void setUnidadeMedidaMedicamento(galroNix.StUnidadeMedidaMedicamento.Enum unidadeMedidaMedicamento);

    void xsetUnidadeMedidaMedicamento(galroNix.StUnidadeMedidaMedicamento unidadeMedidaMedicamento);

    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    public static final class Factory
    {
        public static galroNix.CtMedicamentoVenda newInstance()
        {
          // Creates an empty instance bound to this type. The overload below accepts XmlOptions,
          // and null is passed here.
          return (galroNix.CtMedicamentoVenda) XmlBeans.getContextTypeLoader().newInstance( galroNix.CtMedicamentoVenda.type, null );
        }

        public static galroNix.CtMedicamentoVenda newInstance(XmlOptions options)
        {
          return (galroNix.CtMedicamentoVenda) XmlBeans.getContextTypeLoader().newInstance( galroNix.CtMedicamentoVenda.type, options );
        }

        /** @param xmlAsString the string value to parse */
        public static galroNix.CtMedicamentoVenda parse(java.lang.String xmlAsString) throws XmlException
        {
          // The string is the XML document itself, not a location. Parse errors surface as
          // XmlException.
          return (galroNix.CtMedicamentoVenda) XmlBeans.getContextTypeLoader().parse( xmlAsString, galroNix.CtMedicamentoVenda.type, null );
        }
        public static galroNix.CtMedicamentoVenda parse(java.lang.String xmlAsString, XmlOptions options) throws XmlException
        {
          return (galroNix.CtMedicamentoVenda) XmlBeans.getContextTypeLoader().parse( xmlAsString, galroNix.CtMedicamentoVenda.type, options );
        }

        /** @param file the file from which to load an xml document */
        public static galroNix.CtMedicamentoVenda parse(java.io.File file) throws XmlException, java.io.IOException
        {
          // The File, URL, InputStream and Reader overloads differ only in their source, and each
          // adds IOException for read failures.
          return (galroNix.CtMedicamentoVenda) XmlBeans.getContextTypeLoader().parse( file, galroNix.CtMedicamentoVenda.type, null );
        }
        public static galroNix.CtMedicamentoVenda parse(java.io.File file, XmlOptions options) throws XmlException, java.io.IOException
        {
          return (galroNix.CtMedicamentoVenda) XmlBeans.getContextTypeLoader().parse( file, galroNix.CtMedicamentoVenda.type, options );
        }

        public static galroNix.CtMedicamentoVenda parse(java.net.URL u) throws XmlException, java.io.IOException
        {
          return (galroNix.CtMedicamentoVenda) XmlBeans.getContextTypeLoader().parse( u, galroNix.CtMedicamentoVenda.type, null );
        }
        public static galroNix.CtMedicamentoVenda parse(java.net.URL u, XmlOptions options) throws XmlException, java.io.IOException
        {
          return (galroNix.CtMedicamentoVenda) XmlBeans.getContextTypeLoader().parse( u, galroNix.CtMedicamentoVenda.type, options );
        }

        public static galroNix.CtMedicamentoVenda parse(java.io.InputStream is) throws XmlException, java.io.IOException
        {
          return (galroNix.CtMedicamentoVenda) XmlBeans.getContextTypeLoader().parse( is, galroNix.CtMedicamentoVenda.type, null );
        }
        public static galroNix.CtMedicamentoVenda parse(java.io.InputStream is, XmlOptions options) throws XmlException, java.io.IOException
        {
          return (galroNix.CtMedicamentoVenda) XmlBeans.getContextTypeLoader().parse( is, galroNix.CtMedicamentoVenda.type, options );
        }

        public static galroNix.CtMedicamentoVenda parse(java.io.Reader r) throws XmlException, java.io.IOException
        {
          return (galroNix.CtMedicamentoVenda) XmlBeans.getContextTypeLoader().parse( r, galroNix.CtMedicamentoVenda.type, null );
        }
        public static galroNix.CtMedicamentoVenda parse(java.io.Reader r, XmlOptions options) throws XmlException, java.io.IOException
        {
          return (galroNix.CtMedicamentoVenda) XmlBeans.getContextTypeLoader().parse( r, galroNix.CtMedicamentoVenda.type, options );
        }

        public static galroNix.CtMedicamentoVenda parse(XMLStreamReader sr) throws XmlException
        {
          // The StAX reader and DOM node overloads take input that is already parsed rather than
          // raw text.
          return (galroNix.CtMedicamentoVenda) XmlBeans.getContextTypeLoader().parse( sr, galroNix.CtMedicamentoVenda.type, null );
        }
        public static galroNix.CtMedicamentoVenda parse(XMLStreamReader sr, XmlOptions options) throws XmlException
        {
          return (galroNix.CtMedicamentoVenda) XmlBeans.getContextTypeLoader().parse( sr, galroNix.CtMedicamentoVenda.type, options );
        }

        public static galroNix.CtMedicamentoVenda parse(org.w3c.dom.Node node) throws XmlException
        {
          return (galroNix.CtMedicamentoVenda) XmlBeans.getContextTypeLoader().parse( node, galroNix.CtMedicamentoVenda.type, null );
        }
        public static galroNix.CtMedicamentoVenda parse(org.w3c.dom.Node node, XmlOptions options) throws XmlException
        {
          return (galroNix.CtMedicamentoVenda) XmlBeans.getContextTypeLoader().parse( node, galroNix.CtMedicamentoVenda.type, options );
        }

        public static galroNix.CtMedicamentoVenda parse(XMLInputStream xis) throws XmlException, XMLStreamException
        {
          // These overloads use the XmlBeans XMLInputStream type and may also fail with
          // XMLStreamException.
          return (galroNix.CtMedicamentoVenda) XmlBeans.getContextTypeLoader().parse( xis, galroNix.CtMedicamentoVenda.type, null );
        }
        public static galroNix.CtMedicamentoVenda parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException
        {
          return (galroNix.CtMedicamentoVenda) XmlBeans.getContextTypeLoader().parse( xis, galroNix.CtMedicamentoVenda.type, options );
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException
        {
          // Wraps the stream so its events are checked against this type as they pass through; no
          // instance is built.
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, galroNix.CtMedicamentoVenda.type, null );
        }
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException
        {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, galroNix.CtMedicamentoVenda.type, options );
        }

        /**
         * The private constructor prevents instances, leaving Factory with static methods only.
         */
        private Factory() { } // No instance of this class allowed
    }
}

/*
 * Binds a Java interface to one complex type of a compiled XML schema type system through
 * XmlBeans. The static type field resolves that schema type once, the seven property groups read
 * and write child values of an instance, and the nested Factory creates or parses instances of
 * that type. Each factory request goes to the context type loader together with type. Reading type
 * initializes the interface, so the type is always resolved before any factory call runs. The
 * companion loader class supplies and caches the Class whose class loader finds the type system.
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

/**
 * Instances are XmlObject nodes, so besides these accessors they carry the generic XmlBeans
 * operations that XmlObject declares, such as validation and serialization.
 */
public interface CtMedicamentoTransformacaoVenda extends XmlObject
{
    /**
     * Resolved once, when the interface initializes. If the loader already holds a cached Class,
     * its class loader is used. Otherwise classForName loads this interface by name, and the
     * assignment inside the conditional stores it before getClassLoader is called. The type system
     * is then looked up in that loader under the given system name, and the handle selects this
     * complex type within it. A failed Class lookup surfaces as NoClassDefFoundError during
     * initialization.
     */
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(
        (CtMedicamentoTransformacaoVendaLoader.cachedClass != null ) ? CtMedicamentoTransformacaoVendaLoader.cachedClass.getClassLoader() : (CtMedicamentoTransformacaoVendaLoader.cachedClass = CtMedicamentoTransformacaoVendaLoader.classForName( "galroNix.CtMedicamentoTransformacaoVenda" )).getClassLoader(),
        "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E" ).resolveHandle( "ctmedicamentotransformacaovenda36dctype" );

    /**
     * Each property comes as four members. get and set work with plain Java values, while xget and
     * xset work with the schema simple type object, an XmlObject that can be validated by itself.
     * Here the plain value is a constant of the nested Enum of StSimNaoNull.
     */
    galroNix.StSimNaoNull.Enum getUsoProlongado();
    galroNix.StSimNaoNull xgetUsoProlongado();
    void setUsoProlongado(galroNix.StSimNaoNull.Enum arg);
    void xsetUsoProlongado(galroNix.StSimNaoNull arg);

    java.lang.String getRegistroMSMedicamento();
    galroNix.StRegistroMS xgetRegistroMSMedicamento();
    void setRegistroMSMedicamento(java.lang.String arg);
    void xsetRegistroMSMedicamento(galroNix.StRegistroMS arg);

    /**
     * Follows the same text pattern as the registration property, with StLote as the typed form of
     * the lot value.
     */
    java.lang.String getNumeroLoteMedicamento();
    galroNix.StLote xgetNumeroLoteMedicamento();
    void setNumeroLoteMedicamento(java.lang.String arg);
    void xsetNumeroLoteMedicamento(galroNix.StLote arg);

    /**
     * Exposed as BigDecimal, so a fractional amount such as 0.5 keeps its exact decimal scale
     * instead of passing through a double.
     */
    java.math.BigDecimal getQuantidadeDeInsumoPorUnidadeFarmacotecnica();
    galroNix.StQuantidadeDeInsumoPorUnidadeFarmacotecnica xgetQuantidadeDeInsumoPorUnidadeFarmacotecnica();
    void setQuantidadeDeInsumoPorUnidadeFarmacotecnica(java.math.BigDecimal arg);
    void xsetQuantidadeDeInsumoPorUnidadeFarmacotecnica(galroNix.StQuantidadeDeInsumoPorUnidadeFarmacotecnica arg);

    /**
     * Pairs with the preceding BigDecimal quantity. On the plain path the value is restricted to
     * StTipoUnidadeInsumo.Enum constants rather than free text.
     */
    galroNix.StTipoUnidadeInsumo.Enum getUnidadeDeMedidaDoInsumo();
    galroNix.StTipoUnidadeInsumo xgetUnidadeDeMedidaDoInsumo();
    void setUnidadeDeMedidaDoInsumo(galroNix.StTipoUnidadeInsumo.Enum arg);
    void xsetUnidadeDeMedidaDoInsumo(galroNix.StTipoUnidadeInsumo arg);

    /**
     * Unlike the neighbouring decimal quantities, this property is an integer. It is exposed as
     * BigInteger, so values beyond the long range still fit in the Java form.
     */
    java.math.BigInteger getUnidadeFarmacotecnica();
    galroNix.StTipoUnidadeFarmacotecnica xgetUnidadeFarmacotecnica();
    void setUnidadeFarmacotecnica(java.math.BigInteger arg);
    void xsetUnidadeFarmacotecnica(galroNix.StTipoUnidadeFarmacotecnica arg);

    /**
     * Returns BigDecimal again, so this count is not limited to whole numbers on the Java side.
     */
    java.math.BigDecimal getQuantidadeDeUnidadesFarmacotecnicas();
    galroNix.StQuantidadeDeUnidadesFarmacotecnicas xgetQuantidadeDeUnidadesFarmacotecnicas();
    void setQuantidadeDeUnidadesFarmacotecnicas(java.math.BigDecimal arg);
    void xsetQuantidadeDeUnidadesFarmacotecnicas(galroNix.StQuantidadeDeUnidadesFarmacotecnicas arg);

    /**
     * Static entry points for instances of this type. Every method fetches the context type loader
     * on each call and passes type, and null options mean library defaults.
     */
    public static final class Factory
    {
        public static galroNix.CtMedicamentoTransformacaoVenda newInstance()
        {
          // Creates an empty instance of this type that is not part of any parsed document. The
          // cast holds because the loader builds objects for type.
          return (galroNix.CtMedicamentoTransformacaoVenda) XmlBeans.getContextTypeLoader().newInstance( galroNix.CtMedicamentoTransformacaoVenda.type, null );
        }

        public static galroNix.CtMedicamentoTransformacaoVenda newInstance(XmlOptions options)
        {
          return (galroNix.CtMedicamentoTransformacaoVenda) XmlBeans.getContextTypeLoader().newInstance( galroNix.CtMedicamentoTransformacaoVenda.type, options );
        }

        /** @param xmlAsString the string value to parse */
        public static galroNix.CtMedicamentoTransformacaoVenda parse(java.lang.String xmlAsString) throws XmlException
        {
          // Treats the string as XML text, not as a path or URL, and returns the result typed as
          // this interface. Malformed XML raises XmlException.
          return (galroNix.CtMedicamentoTransformacaoVenda) XmlBeans.getContextTypeLoader().parse( xmlAsString, galroNix.CtMedicamentoTransformacaoVenda.type, null );
        }
        public static galroNix.CtMedicamentoTransformacaoVenda parse(java.lang.String xmlAsString, XmlOptions options) throws XmlException
        {
          return (galroNix.CtMedicamentoTransformacaoVenda) XmlBeans.getContextTypeLoader().parse( xmlAsString, galroNix.CtMedicamentoTransformacaoVenda.type, options );
        }

        /** @param file the file from which to load an xml document */
        public static galroNix.CtMedicamentoTransformacaoVenda parse(java.io.File file) throws XmlException, java.io.IOException
        {
          // The File and URL overloads read the resource themselves, so read failures arrive as
          // IOException alongside XmlException.
          return (galroNix.CtMedicamentoTransformacaoVenda) XmlBeans.getContextTypeLoader().parse( file, galroNix.CtMedicamentoTransformacaoVenda.type, null );
        }
        public static galroNix.CtMedicamentoTransformacaoVenda parse(java.io.File file, XmlOptions options) throws XmlException, java.io.IOException
        {
          return (galroNix.CtMedicamentoTransformacaoVenda) XmlBeans.getContextTypeLoader().parse( file, galroNix.CtMedicamentoTransformacaoVenda.type, options );
        }

        public static galroNix.CtMedicamentoTransformacaoVenda parse(java.net.URL u) throws XmlException, java.io.IOException
        {
          return (galroNix.CtMedicamentoTransformacaoVenda) XmlBeans.getContextTypeLoader().parse( u, galroNix.CtMedicamentoTransformacaoVenda.type, null );
        }
        public static galroNix.CtMedicamentoTransformacaoVenda parse(java.net.URL u, XmlOptions options) throws XmlException, java.io.IOException
        {
          return (galroNix.CtMedicamentoTransformacaoVenda) XmlBeans.getContextTypeLoader().parse( u, galroNix.CtMedicamentoTransformacaoVenda.type, options );
        }

        public static galroNix.CtMedicamentoTransformacaoVenda parse(java.io.InputStream is) throws XmlException, java.io.IOException
        {
          // The InputStream form lets the parser take the encoding from the XML declaration. The
          // Reader form below receives characters that are already decoded.
          return (galroNix.CtMedicamentoTransformacaoVenda) XmlBeans.getContextTypeLoader().parse( is, galroNix.CtMedicamentoTransformacaoVenda.type, null );
        }
        public static galroNix.CtMedicamentoTransformacaoVenda parse(java.io.InputStream is, XmlOptions options) throws XmlException, java.io.IOException
        {
          return (galroNix.CtMedicamentoTransformacaoVenda) XmlBeans.getContextTypeLoader().parse( is, galroNix.CtMedicamentoTransformacaoVenda.type, options );
        }

        public static galroNix.CtMedicamentoTransformacaoVenda parse(java.io.Reader r) throws XmlException, java.io.IOException
        {
          return (galroNix.CtMedicamentoTransformacaoVenda) XmlBeans.getContextTypeLoader().parse( r, galroNix.CtMedicamentoTransformacaoVenda.type, null );
        }
        public static galroNix.CtMedicamentoTransformacaoVenda parse(java.io.Reader r, XmlOptions options) throws XmlException, java.io.IOException
        {
          return (galroNix.CtMedicamentoTransformacaoVenda) XmlBeans.getContextTypeLoader().parse( r, galroNix.CtMedicamentoTransformacaoVenda.type, options );
        }

        public static galroNix.CtMedicamentoTransformacaoVenda parse(XMLStreamReader sr) throws XmlException
        {
          // The StAX and DOM overloads start from an already positioned reader or an existing node
          // instead of raw text.
          return (galroNix.CtMedicamentoTransformacaoVenda) XmlBeans.getContextTypeLoader().parse( sr, galroNix.CtMedicamentoTransformacaoVenda.type, null );
        }
        public static galroNix.CtMedicamentoTransformacaoVenda parse(XMLStreamReader sr, XmlOptions options) throws XmlException
        {
          return (galroNix.CtMedicamentoTransformacaoVenda) XmlBeans.getContextTypeLoader().parse( sr, galroNix.CtMedicamentoTransformacaoVenda.type, options );
        }

        public static galroNix.CtMedicamentoTransformacaoVenda parse(org.w3c.dom.Node node) throws XmlException
        {
          return (galroNix.CtMedicamentoTransformacaoVenda) XmlBeans.getContextTypeLoader().parse( node, galroNix.CtMedicamentoTransformacaoVenda.type, null );
        }
        public static galroNix.CtMedicamentoTransformacaoVenda parse(org.w3c.dom.Node node, XmlOptions options) throws XmlException
        {
          return (galroNix.CtMedicamentoTransformacaoVenda) XmlBeans.getContextTypeLoader().parse( node, galroNix.CtMedicamentoTransformacaoVenda.type, options );
        }

        public static galroNix.CtMedicamentoTransformacaoVenda parse(XMLInputStream xis) throws XmlException, XMLStreamException
        {
          // These overloads use the XmlBeans XMLInputStream API and can also fail with that
          // stream's XMLStreamException.
          return (galroNix.CtMedicamentoTransformacaoVenda) XmlBeans.getContextTypeLoader().parse( xis, galroNix.CtMedicamentoTransformacaoVenda.type, null );
        }
        public static galroNix.CtMedicamentoTransformacaoVenda parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException
        {
          return (galroNix.CtMedicamentoTransformacaoVenda) XmlBeans.getContextTypeLoader().parse( xis, galroNix.CtMedicamentoTransformacaoVenda.type, options );
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException
        {
          // Returns a wrapper around the given stream that checks events against this type as they
          // are read; no instance is built.
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, galroNix.CtMedicamentoTransformacaoVenda.type, null );
        }
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException
        {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, galroNix.CtMedicamentoTransformacaoVenda.type, options );
        }

        /**
         * The private constructor keeps Factory a holder of static methods only.
         */
        private Factory() { } // No instance of this class allowed
    }
}

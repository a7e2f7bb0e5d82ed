/*
 * Defines the Java view, through Apache XMLBeans, of a schema complex type with three
 * string-valued elements, each constrained by its own simple type: StCodigoDCB, StLote and StCNPJ.
 * The type constant is resolved once, when the interface is initialized, from the shared compiled
 * type system, using the class cached by CtInsumoLoader. Factory passes that constant to the
 * context type loader to create, parse or validate instances. Each element has a get/set pair on
 * String and an xget/xset pair on its schema simple type.
 */
package galroNix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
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

public interface CtInsumo extends XmlObject {
  /**
   * Opens the type system through this interface's class loader and resolves this type's handle.
   * classForName runs only while loadedClass is null; later evaluations reuse the cached Class. A
   * missing class ends initialization with NoClassDefFoundError.
   */
  SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader((CtInsumoLoader.loadedClass == null ? (CtInsumoLoader.loadedClass = CtInsumoLoader.classForName("galroNix.CtInsumo")) : CtInsumoLoader.loadedClass).getClassLoader(), "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("ctinsumo1d75type");

  String getCodigoInsumo();

  /**
   * Returns the value as StCodigoDCB, the schema-typed form of getCodigoInsumo's String.
   */
  StCodigoDCB xgetCodigoInsumo();

  /**
   * The String setters take plain text, while the xset forms take the schema-typed value. The same
   * split applies to the lote and CNPJ elements below.
   */
  void setCodigoInsumo(String codigoInsumo);

  void xsetCodigoInsumo(StCodigoDCB codigoInsumo);

  String getNumeroLoteInsumo();

  StLote xgetNumeroLoteInsumo();

  void setNumeroLoteInsumo(String numeroLote);

  void xsetNumeroLoteInsumo(StLote numeroLote);

  String getInsumoCNPJFornecedor();

  StCNPJ xgetInsumoCNPJFornecedor();

  void setInsumoCNPJFornecedor(String cnpjFornecedor);

  void xsetInsumoCNPJFornecedor(StCNPJ cnpjFornecedor);

  /**
   * Every method delegates to XmlBeans.getContextTypeLoader() with this interface's type constant.
   * The overloads without options pass null. Parsing raises XmlException on malformed input or
   * content that does not fit this type. Sources read through I/O also declare IOException.
   */
  public static final class Factory {
    public static CtInsumo newInstance() {
      // Creates an empty instance of type with the loader's default options.
      return (CtInsumo) XmlBeans.getContextTypeLoader().newInstance(type, null);
    }

    public static CtInsumo newInstance(XmlOptions options) {
      return (CtInsumo) XmlBeans.getContextTypeLoader().newInstance(type, options);
    }

    public static CtInsumo parse(String s) throws XmlException {
      return (CtInsumo) XmlBeans.getContextTypeLoader().parse(s, type, null);
    }

    public static CtInsumo parse(String s, XmlOptions options) throws XmlException {
      return (CtInsumo) XmlBeans.getContextTypeLoader().parse(s, type, options);
    }

    public static CtInsumo parse(File file) throws XmlException, IOException {
      return (CtInsumo) XmlBeans.getContextTypeLoader().parse(file, type, null);
    }

    public static CtInsumo parse(File file, XmlOptions options) throws XmlException, IOException {
      return (CtInsumo) XmlBeans.getContextTypeLoader().parse(file, type, options);
    }

    public static CtInsumo parse(URL url) throws XmlException, IOException {
      return (CtInsumo) XmlBeans.getContextTypeLoader().parse(url, type, null);
    }

    public static CtInsumo parse(URL url, XmlOptions options) throws XmlException, IOException {
      return (CtInsumo) XmlBeans.getContextTypeLoader().parse(url, type, options);
    }

    public static CtInsumo parse(InputStream stream) throws XmlException, IOException {
      return (CtInsumo) XmlBeans.getContextTypeLoader().parse(stream, type, null);
    }

    public static CtInsumo parse(InputStream stream, XmlOptions options) throws XmlException, IOException {
      return (CtInsumo) XmlBeans.getContextTypeLoader().parse(stream, type, options);
    }

    public static CtInsumo parse(Reader reader) throws XmlException, IOException {
      return (CtInsumo) XmlBeans.getContextTypeLoader().parse(reader, type, null);
    }

    public static CtInsumo parse(Reader reader, XmlOptions options) throws XmlException, IOException {
      return (CtInsumo) XmlBeans.getContextTypeLoader().parse(reader, type, options);
    }

    public static CtInsumo parse(XMLStreamReader reader) throws XmlException {
      return (CtInsumo) XmlBeans.getContextTypeLoader().parse(reader, type, null);
    }

    public static CtInsumo parse(XMLStreamReader reader, XmlOptions options) throws XmlException {
      return (CtInsumo) XmlBeans.getContextTypeLoader().parse(reader, type, options);
    }

    public static CtInsumo parse(Node node) throws XmlException {
      return (CtInsumo) XmlBeans.getContextTypeLoader().parse(node, type, null);
    }

    public static CtInsumo parse(Node node, XmlOptions options) throws XmlException {
      return (CtInsumo) XmlBeans.getContextTypeLoader().parse(node, type, options);
    }

    /**
     * These overloads consume the older XMLBeans XMLInputStream, which adds XMLStreamException to
     * the throws list.
     */
    public static CtInsumo parse(XMLInputStream stream) throws XmlException, XMLStreamException {
      return (CtInsumo) XmlBeans.getContextTypeLoader().parse(stream, type, null);
    }

    public static CtInsumo parse(XMLInputStream stream, XmlOptions options) throws XmlException, XMLStreamException {
      return (CtInsumo) XmlBeans.getContextTypeLoader().parse(stream, type, options);
    }

    /**
     * Wraps the stream so that its events are validated against type as they are read.
     */
    public static XMLInputStream newValidatingXMLInputStream(XMLInputStream stream) throws XmlException, XMLStreamException {
      return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(stream, type, null);
    }

    public static XMLInputStream newValidatingXMLInputStream(XMLInputStream stream, XmlOptions options) throws XmlException, XMLStreamException {
      return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(stream, type, options);
    }

    /**
     * The private constructor prevents instances of this static-only holder.
     */
    private Factory() {}
  }
}

/*
 * Defines the Java view, through Apache XMLBeans, of a schema complex type made of a repeating
 * list of CtMedicamentoTransformacao children and an StData-typed date. Its type constant is
 * looked up once, during interface initialization, in the same compiled type system as
 * CtEntradaMedicamento, using the class loader cached by CtEntradaMedicamentoTransformacaoLoader.
 * The nested Factory hands that constant to the context type loader on every call, so the objects
 * it returns are bound to this type. Values are reached through XMLBeans-style accessors, where
 * get/set use Java types and xget/xset use schema-typed wrappers.
 */
package galroNix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.Calendar;

import javax.xml.stream.XMLStreamReader;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

public interface CtEntradaMedicamentoTransformacao extends XmlObject {
  /**
   * Uses the class loader of this interface to open the named type system and resolve this type's
   * handle. loadedClass is assigned on the first evaluation and reused afterwards. If the class
   * cannot be found, the resulting NoClassDefFoundError aborts initialization, so no Factory call
   * can run.
   */
  SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader((CtEntradaMedicamentoTransformacaoLoader.loadedClass == null ? (CtEntradaMedicamentoTransformacaoLoader.loadedClass = CtEntradaMedicamentoTransformacaoLoader.classForName("galroNix.CtEntradaMedicamentoTransformacao")) : CtEntradaMedicamentoTransformacaoLoader.loadedClass).getClassLoader(), "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("ctentradamedicamentotransformacaoacf5type");

  /**
   * Indexes are zero-based and must lie below sizeOfMedicamentoTransformacaoEntradaArray. The
   * array form returns every entry in document order.
   */
  CtMedicamentoTransformacao[] getMedicamentoTransformacaoEntradaArray();

  CtMedicamentoTransformacao getMedicamentoTransformacaoEntradaArray(int index);

  int sizeOfMedicamentoTransformacaoEntradaArray();

  /**
   * The whole-array setter replaces the entire list with the given entries. The indexed setter
   * overwrites only the entry at that position.
   */
  void setMedicamentoTransformacaoEntradaArray(CtMedicamentoTransformacao[] medicamentosTransformacao);

  void setMedicamentoTransformacaoEntradaArray(int index, CtMedicamentoTransformacao medicamentoTransformacao);

  /**
   * Following the XMLBeans convention, insertNew adds an empty entry before index and pushes the
   * rest back. For example, inserting at 0 into a list of two gives three, with the old first
   * entry now at 1. addNew appends, and remove deletes one entry, closing the gap.
   */
  CtMedicamentoTransformacao insertNewMedicamentoTransformacaoEntrada(int index);

  CtMedicamentoTransformacao addNewMedicamentoTransformacaoEntrada();

  void removeMedicamentoTransformacaoEntrada(int index);

  Calendar getDataTransformacaoEntrada();

  /**
   * Returns the date as the StData schema value instead of a Calendar. xset accepts the same kind
   * of value.
   */
  StData xgetDataTransformacaoEntrada();

  void setDataTransformacaoEntrada(Calendar dataTransformacao);

  void xsetDataTransformacaoEntrada(StData dataTransformacao);

  /**
   * All creation and parse overloads delegate to XmlBeans.getContextTypeLoader() with this
   * interface's type constant. The overloads without options pass null, leaving the loader's
   * defaults. Parsing raises XmlException when the input is malformed or does not fit this type.
   * The source-specific overloads also declare IOException or XMLStreamException.
   */
  public static final class Factory {
    public static CtEntradaMedicamentoTransformacao newInstance() {
      // Returns a new empty instance of type that is not yet populated.
      return (CtEntradaMedicamentoTransformacao) XmlBeans.getContextTypeLoader().newInstance(type, null);
    }

    public static CtEntradaMedicamentoTransformacao newInstance(XmlOptions options) {
      return (CtEntradaMedicamentoTransformacao) XmlBeans.getContextTypeLoader().newInstance(type, options);
    }

    public static CtEntradaMedicamentoTransformacao parse(String s) throws XmlException {
      return (CtEntradaMedicamentoTransformacao) XmlBeans.getContextTypeLoader().parse(s, type, null);
    }

    public static CtEntradaMedicamentoTransformacao parse(String s, XmlOptions options) throws XmlException {
      return (CtEntradaMedicamentoTransformacao) XmlBeans.getContextTypeLoader().parse(s, type, options);
    }

    public static CtEntradaMedicamentoTransformacao parse(File file) throws XmlException, IOException {
      return (CtEntradaMedicamentoTransformacao) XmlBeans.getContextTypeLoader().parse(file, type, null);
    }

    public static CtEntradaMedicamentoTransformacao parse(File file, XmlOptions options) throws XmlException, IOException {
      return (CtEntradaMedicamentoTransformacao) XmlBeans.getContextTypeLoader().parse(file, type, options);
    }

    public static CtEntradaMedicamentoTransformacao parse(URL url) throws XmlException, IOException {
      return (CtEntradaMedicamentoTransformacao) XmlBeans.getContextTypeLoader().parse(url, type, null);
    }

    public static CtEntradaMedicamentoTransformacao parse(URL url, XmlOptions options) throws XmlException, IOException {
      return (CtEntradaMedicamentoTransformacao) XmlBeans.getContextTypeLoader().parse(url, type, options);
    }

    public static CtEntradaMedicamentoTransformacao parse(InputStream stream) throws XmlException, IOException {
      return (CtEntradaMedicamentoTransformacao) XmlBeans.getContextTypeLoader().parse(stream, type, null);
    }

    public static CtEntradaMedicamentoTransformacao parse(InputStream stream, XmlOptions options) throws XmlException, IOException {
      return (CtEntradaMedicamentoTransformacao) XmlBeans.getContextTypeLoader().parse(stream, type, options);
    }

    public static CtEntradaMedicamentoTransformacao parse(Reader reader) throws XmlException, IOException {
      return (CtEntradaMedicamentoTransformacao) XmlBeans.getContextTypeLoader().parse(reader, type, null);
    }

    public static CtEntradaMedicamentoTransformacao parse(Reader reader, XmlOptions options) throws XmlException, IOException {
      return (CtEntradaMedicamentoTransformacao) XmlBeans.getContextTypeLoader().parse(reader, type, options);
    }

    public static CtEntradaMedicamentoTransformacao parse(XMLStreamReader reader) throws XmlException {
      return (CtEntradaMedicamentoTransformacao) XmlBeans.getContextTypeLoader().parse(reader, type, null);
    }

    public static CtEntradaMedicamentoTransformacao parse(XMLStreamReader reader, XmlOptions options) throws XmlException {
      return (CtEntradaMedicamentoTransformacao) XmlBeans.getContextTypeLoader().parse(reader, type, options);
    }

    public static CtEntradaMedicamentoTransformacao parse(Node node) throws XmlException {
      return (CtEntradaMedicamentoTransformacao) XmlBeans.getContextTypeLoader().parse(node, type, null);
    }

    public static CtEntradaMedicamentoTransformacao parse(Node node, XmlOptions options) throws XmlException {
      return (CtEntradaMedicamentoTransformacao) XmlBeans.getContextTypeLoader().parse(node, type, options);
    }

    /**
     * These overloads read from the older XMLBeans XMLInputStream, so they also declare its
     * XMLStreamException.
     */
    public static CtEntradaMedicamentoTransformacao parse(XMLInputStream stream) throws XmlException, XMLStreamException {
      return (CtEntradaMedicamentoTransformacao) XmlBeans.getContextTypeLoader().parse(stream, type, null);
    }

    public static CtEntradaMedicamentoTransformacao parse(XMLInputStream stream, XmlOptions options) throws XmlException, XMLStreamException {
      return (CtEntradaMedicamentoTransformacao) XmlBeans.getContextTypeLoader().parse(stream, type, options);
    }

    /**
     * Returns a stream that checks the events passing through it against type rather than building
     * an object.
     */
    public static XMLInputStream newValidatingXMLInputStream(XMLInputStream stream) throws XmlException, XMLStreamException {
      return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(stream, type, null);
    }

    public static XMLInputStream newValidatingXMLInputStream(XMLInputStream stream, XmlOptions options) throws XmlException, XMLStreamException {
      return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(stream, type, options);
    }

    /**
     * The private constructor prevents instances, since Factory only groups static methods.
     */
    private Factory() {}
  }
}

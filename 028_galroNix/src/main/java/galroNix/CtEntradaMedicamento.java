/*
 * Defines the Java view, through Apache XMLBeans, of one schema complex type that holds a
 * CtNotaFiscal child, a repeating list of CtMedicamentoEntrada children and an StData-typed date.
 * The constant type is resolved once, when the interface is initialized, and every Factory method
 * passes it to the context type loader so that the objects it creates or parses carry this schema
 * type. CtEntradaMedicamentoLoader caches the Class whose class loader is used for that lookup.
 * The accessors follow the XMLBeans pattern: plain get and set work on Java values, while xget and
 * xset work on the schema-typed wrapper.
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

public interface CtEntradaMedicamento extends XmlObject {
  /**
   * Finds the compiled type system through the class loader that loaded this interface, then
   * resolves this type's handle inside it. The ternary calls classForName only while loadedClass
   * is still null, and it stores the result for reuse. A missing class surfaces as
   * NoClassDefFoundError, which fails initialization of this interface.
   */
  SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader((CtEntradaMedicamentoLoader.loadedClass == null ? (CtEntradaMedicamentoLoader.loadedClass = CtEntradaMedicamentoLoader.classForName("galroNix.CtEntradaMedicamento")) : CtEntradaMedicamentoLoader.loadedClass).getClassLoader(), "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("ctentradamedicamento51bftype");

  CtNotaFiscal getNotaFiscalEntradaMedicamento();

  void setNotaFiscalEntradaMedicamento(CtNotaFiscal notaFiscal);

  CtNotaFiscal addNewNotaFiscalEntradaMedicamento();

  /**
   * The whole-array getter returns the entries in document order. The indexed forms address one
   * entry counted from zero, and sizeOfMedicamentoEntradaArray gives the count that bounds those
   * indexes.
   */
  CtMedicamentoEntrada[] getMedicamentoEntradaArray();

  CtMedicamentoEntrada getMedicamentoEntradaArray(int index);

  int sizeOfMedicamentoEntradaArray();

  void setMedicamentoEntradaArray(CtMedicamentoEntrada[] medicamentosEntrada);

  void setMedicamentoEntradaArray(int index, CtMedicamentoEntrada medicamentoEntrada);

  /**
   * By the XMLBeans convention, insertNew places a new empty entry at index and shifts the later
   * ones. For example, with three entries, inserting at 1 leaves four, and the old entry 1 moves
   * to 2. addNew appends at the end instead.
   */
  CtMedicamentoEntrada insertNewMedicamentoEntrada(int index);

  CtMedicamentoEntrada addNewMedicamentoEntrada();

  void removeMedicamentoEntrada(int index);

  Calendar getDataRecebimentoMedicamento();

  /**
   * The xget/xset pair work with the StData schema value rather than converting it to or from
   * Calendar.
   */
  StData xgetDataRecebimentoMedicamento();

  void setDataRecebimentoMedicamento(Calendar dataRecebimento);

  void xsetDataRecebimentoMedicamento(StData dataRecebimento);

  /**
   * Holds static creation and parse entry points. Each pair of overloads differs only in passing
   * null or the caller's XmlOptions. All of them go through XmlBeans.getContextTypeLoader(), which
   * resolves types via the current thread's context class loader. The parse methods raise
   * XmlException when the input is not well-formed or cannot be read as this type.
   */
  public static final class Factory {
    public static CtEntradaMedicamento newInstance() {
      // Creates an empty instance of type; with null options the loader's defaults apply.
      return (CtEntradaMedicamento) XmlBeans.getContextTypeLoader().newInstance(type, null);
    }

    public static CtEntradaMedicamento newInstance(XmlOptions options) {
      return (CtEntradaMedicamento) XmlBeans.getContextTypeLoader().newInstance(type, options);
    }

    public static CtEntradaMedicamento parse(String s) throws XmlException {
      return (CtEntradaMedicamento) XmlBeans.getContextTypeLoader().parse(s, type, null);
    }

    public static CtEntradaMedicamento parse(String s, XmlOptions options) throws XmlException {
      return (CtEntradaMedicamento) XmlBeans.getContextTypeLoader().parse(s, type, options);
    }

    public static CtEntradaMedicamento parse(File file) throws XmlException, IOException {
      return (CtEntradaMedicamento) XmlBeans.getContextTypeLoader().parse(file, type, null);
    }

    public static CtEntradaMedicamento parse(File file, XmlOptions options) throws XmlException, IOException {
      return (CtEntradaMedicamento) XmlBeans.getContextTypeLoader().parse(file, type, options);
    }

    public static CtEntradaMedicamento parse(URL url) throws XmlException, IOException {
      return (CtEntradaMedicamento) XmlBeans.getContextTypeLoader().parse(url, type, null);
    }

    public static CtEntradaMedicamento parse(URL url, XmlOptions options) throws XmlException, IOException {
      return (CtEntradaMedicamento) XmlBeans.getContextTypeLoader().parse(url, type, options);
    }

    public static CtEntradaMedicamento parse(InputStream stream) throws XmlException, IOException {
      return (CtEntradaMedicamento) XmlBeans.getContextTypeLoader().parse(stream, type, null);
    }

    public static CtEntradaMedicamento parse(InputStream stream, XmlOptions options) throws XmlException, IOException {
      return (CtEntradaMedicamento) XmlBeans.getContextTypeLoader().parse(stream, type, options);
    }

    public static CtEntradaMedicamento parse(Reader reader) throws XmlException, IOException {
      return (CtEntradaMedicamento) XmlBeans.getContextTypeLoader().parse(reader, type, null);
    }

    public static CtEntradaMedicamento parse(Reader reader, XmlOptions options) throws XmlException, IOException {
      return (CtEntradaMedicamento) XmlBeans.getContextTypeLoader().parse(reader, type, options);
    }

    public static CtEntradaMedicamento parse(XMLStreamReader reader) throws XmlException {
      return (CtEntradaMedicamento) XmlBeans.getContextTypeLoader().parse(reader, type, null);
    }

    public static CtEntradaMedicamento parse(XMLStreamReader reader, XmlOptions options) throws XmlException {
      return (CtEntradaMedicamento) XmlBeans.getContextTypeLoader().parse(reader, type, options);
    }

    public static CtEntradaMedicamento parse(Node node) throws XmlException {
      return (CtEntradaMedicamento) XmlBeans.getContextTypeLoader().parse(node, type, null);
    }

    public static CtEntradaMedicamento parse(Node node, XmlOptions options) throws XmlException {
      return (CtEntradaMedicamento) XmlBeans.getContextTypeLoader().parse(node, type, options);
    }

    /**
     * These overloads take the older XMLBeans streaming interface, which is why they also declare
     * its XMLStreamException.
     */
    public static CtEntradaMedicamento parse(XMLInputStream stream) throws XmlException, XMLStreamException {
      return (CtEntradaMedicamento) XmlBeans.getContextTypeLoader().parse(stream, type, null);
    }

    public static CtEntradaMedicamento parse(XMLInputStream stream, XmlOptions options) throws XmlException, XMLStreamException {
      return (CtEntradaMedicamento) XmlBeans.getContextTypeLoader().parse(stream, type, options);
    }

    /**
     * Wraps the stream so that events read through it are validated against type; no object is
     * built.
     */
    public static XMLInputStream newValidatingXMLInputStream(XMLInputStream stream) throws XmlException, XMLStreamException {
      return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(stream, type, null);
    }

    public static XMLInputStream newValidatingXMLInputStream(XMLInputStream stream, XmlOptions options) throws XmlException, XMLStreamException {
      return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(stream, type, options);
    }

    /**
     * The private constructor keeps Factory a holder of static methods only.
     */
    private Factory() {}
  }
}

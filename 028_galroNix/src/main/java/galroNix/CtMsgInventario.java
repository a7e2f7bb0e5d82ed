/*
 * Binds an XML inventory message to Java through Apache XMLBeans. The root holds a header with the
 * issuer's CNPJ, the transmitter's CPF and a date, and a body with repeated medicine and supply
 * entries. Each interface resolves its own SchemaType once, when it is initialized, from a
 * compiled type system found through the class loader of a class cached in ClassLiterals. Every
 * Factory method passes that type to the thread's context type loader, so objects are created or
 * parsed as the right schema type. Parsing is offered only on the root; nested parts are created
 * empty through their own factories or from a parent.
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

/**
 * Extending XmlObject gives every instance the library's generic operations, such as validation
 * and saving back to XML, on top of the typed accessors declared here.
 */
public interface CtMsgInventario extends XmlObject
{
    /**
     * The ternary loads the class only while the cached field is null and stores it, then uses its
     * class loader to find the type system by its fixed name. resolveHandle selects this
     * interface's type inside that system. A missing class fails here, at interface
     * initialization, as the NoClassDefFoundError raised by ClassLiterals.
     */
    public static final SchemaType type = (SchemaType)
            XmlBeans.typeSystemForClassLoader(
                            (ClassLiterals.classCtMsgInventario == null ? (ClassLiterals.classCtMsgInventario =
                                    ClassLiterals.classForName("galroNix.CtMsgInventario")) : ClassLiterals
                                    .classCtMsgInventario).getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("ctmsginventariob220type");

    /**
     * The header and body accessors come in get, set and addNew forms for the same single child
     * element of the root.
     */
    public Cabecalho getCabecalho();

    public void setCabecalho(Cabecalho cabecalho);

    public Cabecalho addNewCabecalho();

    public Corpo getCorpo();

    public void setCorpo(Corpo corpo);

    public Corpo addNewCorpo();

    /**
     * A holder for static helpers only. Each method pairs CtMsgInventario.type with either null,
     * which means default options, or caller-supplied XmlOptions.
     */
    public static final class Factory
    {
        public static CtMsgInventario newInstance()
        {
            // The context type loader is tied to the current thread's context class loader. The
            // cast relies on the loader building an instance of the type it was given.
            return (CtMsgInventario) XmlBeans.getContextTypeLoader().newInstance(CtMsgInventario.type, null);
        }

        public static CtMsgInventario newInstance(XmlOptions xmloptions)
        {
            return (CtMsgInventario) XmlBeans.getContextTypeLoader().newInstance(CtMsgInventario.type, xmloptions);
        }

        /**
         * A String overload parses the text as XML, not as a file path, and throws XmlException
         * when the text is malformed or does not fit the expected type.
         */
        public static CtMsgInventario parse(String xmlText)
                        throws XmlException
        {
            return (CtMsgInventario) XmlBeans.getContextTypeLoader().parse(xmlText, CtMsgInventario.type, null);
        }

        public static CtMsgInventario parse(String xmlText, final XmlOptions xmloptions)
                        throws XmlException
        {
            return (CtMsgInventario) XmlBeans.getContextTypeLoader().parse(xmlText, CtMsgInventario.type, xmloptions);
        }

        /**
         * The File, URL, InputStream and Reader overloads read from an external source, so they
         * can also throw IOException alongside XmlException.
         */
        public static CtMsgInventario parse(File file)
                        throws XmlException, IOException
        {
            return (CtMsgInventario) XmlBeans.getContextTypeLoader().parse(file, CtMsgInventario.type, null);
        }

        public static CtMsgInventario parse(File file, final XmlOptions xmloptions)
                        throws XmlException, IOException
        {
            return (CtMsgInventario) XmlBeans.getContextTypeLoader().parse(file, CtMsgInventario.type, xmloptions);
        }

        public static CtMsgInventario parse(URL url)
                        throws XmlException, IOException
        {
            return (CtMsgInventario) XmlBeans.getContextTypeLoader().parse(url, CtMsgInventario.type, null);
        }

        public static CtMsgInventario parse(URL url, final XmlOptions xmloptions)
                        throws XmlException, IOException
        {
            return (CtMsgInventario) XmlBeans.getContextTypeLoader().parse(url, CtMsgInventario.type, xmloptions);
        }

        public static CtMsgInventario parse(InputStream stream)
                        throws XmlException, IOException
        {
            return (CtMsgInventario) XmlBeans.getContextTypeLoader().parse(stream, CtMsgInventario.type, null);
        }

        public static CtMsgInventario parse(InputStream stream, final XmlOptions xmloptions)
                        throws XmlException, IOException
        {
            return (CtMsgInventario) XmlBeans.getContextTypeLoader().parse(stream, CtMsgInventario.type, xmloptions);
        }

        public static CtMsgInventario parse(Reader reader)
                        throws XmlException, IOException
        {
            return (CtMsgInventario) XmlBeans.getContextTypeLoader().parse(reader, CtMsgInventario.type, null);
        }

        public static CtMsgInventario parse(Reader reader, final XmlOptions xmloptions)
                        throws XmlException, IOException
        {
            return (CtMsgInventario) XmlBeans.getContextTypeLoader().parse(reader, CtMsgInventario.type, xmloptions);
        }

        /**
         * A StAX XMLStreamReader is consumed from its current position. Only XmlException is
         * declared, since the reader's own I/O happens inside the StAX API.
         */
        public static CtMsgInventario parse(XMLStreamReader reader)
                        throws XmlException
        {
            return (CtMsgInventario) XmlBeans.getContextTypeLoader().parse(reader, CtMsgInventario.type, null);
        }

        public static CtMsgInventario parse(XMLStreamReader reader, final XmlOptions xmloptions)
                        throws XmlException
        {
            return (CtMsgInventario) XmlBeans.getContextTypeLoader().parse(reader, CtMsgInventario.type, xmloptions);
        }

        /**
         * Builds the object from an existing DOM node instead of from text or a stream.
         */
        public static CtMsgInventario parse(Node node)
                        throws XmlException
        {
            return (CtMsgInventario) XmlBeans.getContextTypeLoader().parse(node, CtMsgInventario.type, null);
        }

        public static CtMsgInventario parse(Node node, final XmlOptions xmloptions)
                        throws XmlException
        {
            return (CtMsgInventario) XmlBeans.getContextTypeLoader().parse(node, CtMsgInventario.type, xmloptions);
        }

        /**
         * These overloads accept the library's own XMLInputStream, which can also raise its
         * XMLStreamException.
         */
        public static CtMsgInventario parse(XMLInputStream stream)
                        throws XmlException, XMLStreamException
        {
            return (CtMsgInventario) XmlBeans.getContextTypeLoader().parse(stream, CtMsgInventario.type, null);
        }

        public static CtMsgInventario parse(XMLInputStream stream, final XmlOptions xmloptions)
                        throws XmlException, XMLStreamException
        {
            return (CtMsgInventario) XmlBeans.getContextTypeLoader().parse(stream, CtMsgInventario.type, xmloptions);
        }

        /**
         * Returns a wrapping stream that checks events against CtMsgInventario.type as they are
         * read, instead of building an object.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream stream)
                        throws XmlException, XMLStreamException
        {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(stream, CtMsgInventario.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream stream, final XmlOptions xmloptions)
                        throws XmlException, XMLStreamException
        {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(stream, CtMsgInventario.type, xmloptions);
        }

        /**
         * The private constructor keeps Factory from being instantiated, so it is used only
         * through its static methods.
         */
        private Factory()
        {
        }
    }

    /**
     * The message header, made of three simple-valued children.
     */
    public interface Cabecalho extends XmlObject
    {
        /**
         * Uses the same lazy class lookup and type-system name as the root, with a different
         * handle, so all the types come from one compiled schema.
         */
        public static final SchemaType type = (SchemaType) XmlBeans
                        .typeSystemForClassLoader(
                                        (ClassLiterals.classCabecalho == null ? (ClassLiterals.classCabecalho =
                                                        ClassLiterals.classForName("galroNix.CtMsgInventario$Cabecalho")) : ClassLiterals
                                                        .classCabecalho).getClassLoader(),
                        "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E")
                                        .resolveHandle("cabecalho62e0elemtype");

        /**
         * get and set exchange the CNPJ as a plain String. xget and xset exchange it as the schema
         * simple type StCNPJ.
         */
        public String getCnpjEmissor();

        public StCNPJ xgetCnpjEmissor();

        public void setCnpjEmissor(String cnpjEmissor);

        public void xsetCnpjEmissor(StCNPJ cnpjEmissor);

        /**
         * The transmitter's CPF follows the same pattern: a String through get and set, and StCPF
         * through xget and xset.
         */
        public String getCpfTransmissor();

        public StCPF xgetCpfTransmissor();

        public void setCpfTransmissor(String cpfTransmissor);

        public void xsetCpfTransmissor(StCPF cpfTransmissor);

        /**
         * The date is mapped to java.util.Calendar for plain access. xgetData and xsetData work
         * with the schema type StData instead.
         */
        public Calendar getData();

        public StData xgetData();

        public void setData(Calendar data);

        public void xsetData(StData data);

        /**
         * Offers only newInstance. A header is not parsed on its own; it is built empty here or
         * obtained from CtMsgInventario.addNewCabecalho.
         */
        public static final class Factory
        {
            public static Cabecalho newInstance()
            {
                return (Cabecalho) XmlBeans.getContextTypeLoader().newInstance(Cabecalho.type, null);
            }

            public static Cabecalho newInstance(XmlOptions xmloptions)
            {
                return (Cabecalho) XmlBeans.getContextTypeLoader().newInstance(Cabecalho.type, xmloptions);
            }

            private Factory()
            {
            }
        }
    }

    /**
     * The message body, with two optional-looking group elements, one for medicines and one for
     * supplies, each reached through get, set and addNew.
     */
    public interface Corpo extends XmlObject
    {
        /**
         * Resolved like the other types; only the handle and the cached class field in
         * ClassLiterals differ.
         */
        public static final SchemaType type = (SchemaType) XmlBeans
                        .typeSystemForClassLoader(
                                        (ClassLiterals.classCorpo == null ? (ClassLiterals.classCorpo =
                                                        ClassLiterals.classForName("galroNix.CtMsgInventario$Corpo")) : ClassLiterals
                                                        .classCorpo).getClassLoader(),
                        "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("corpo380felemtype");

        public Medicamentos getMedicamentos();

        public void setMedicamentos(Medicamentos medicamentos);

        public Medicamentos addNewMedicamentos();

        public Insumos getInsumos();

        public void setInsumos(Insumos insumos);

        public Insumos addNewInsumos();

        /**
         * Like the header's factory, this one only creates empty instances with default or given
         * options.
         */
        public static final class Factory
        {
            public static Corpo newInstance()
            {
                return (Corpo) XmlBeans.getContextTypeLoader().newInstance(Corpo.type, null);
            }

            public static Corpo newInstance(XmlOptions xmloptions)
            {
                return (Corpo) XmlBeans.getContextTypeLoader().newInstance(Corpo.type, xmloptions);
            }

            private Factory()
            {
            }
        }

        /**
         * Holds the repeated supply entries, each an instance of CtInsumoInventario.
         */
        public interface Insumos extends XmlObject
        {
            /**
             * Caches its class in ClassLiterals.classInsumos. Each nested interface uses its own
             * field, so no lookup is shared between types.
             */
            public static final SchemaType type = (SchemaType) XmlBeans
                            .typeSystemForClassLoader(
                                            (ClassLiterals.classInsumos == null ? (ClassLiterals.classInsumos =
                                                            ClassLiterals.classForName("galroNix.CtMsgInventario$Corpo$Insumos")) : ClassLiterals
                                                            .classInsumos).getClassLoader(),
                            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E")
                                            .resolveHandle("insumos0a79elemtype");

            /**
             * The whole-array getter and setter and the index-based methods all act on the same
             * repeated EntradaInsumos children. An index is meaningful only below the value
             * returned by sizeOfEntradaInsumosArray.
             */
            public CtInsumoInventario[] getEntradaInsumosArray();

            public CtInsumoInventario getEntradaInsumosArray(int index);

            public int sizeOfEntradaInsumosArray();

            public void setEntradaInsumosArray(CtInsumoInventario[] entradaInsumosArray);

            public void setEntradaInsumosArray(int index, CtInsumoInventario entradaInsumos);

            /**
             * insertNewEntradaInsumos creates an empty entry at the given position.
             * addNewEntradaInsumos creates one after the last, and both return the new entry for
             * the caller to fill in.
             */
            public CtInsumoInventario insertNewEntradaInsumos(int index);

            public CtInsumoInventario addNewEntradaInsumos();

            /**
             * Removes the entry at the given position from the repeated children.
             */
            public void removeEntradaInsumos(int index);

            /**
             * Creates a standalone, empty supplies group. Inside a message, it is normally
             * obtained through Corpo.addNewInsumos.
             */
            public static final class Factory
            {
                public static Insumos newInstance()
                {
                    return (Insumos) XmlBeans.getContextTypeLoader().newInstance(Insumos.type, null);
                }

                public static Insumos newInstance(XmlOptions xmloptions)
                {
                    return (Insumos) XmlBeans.getContextTypeLoader().newInstance(Insumos.type, xmloptions);
                }

                private Factory()
                {
                }
            }
        }

        /**
         * Holds the repeated medicine entries, each an instance of CtMedicamentoInventario. Its
         * shape mirrors Insumos.
         */
        public interface Medicamentos extends XmlObject
        {
            /**
             * Caches its class in ClassLiterals.classMedicamentos and resolves its own handle in
             * the shared type system.
             */
            public static final SchemaType type = (SchemaType) XmlBeans
                            .typeSystemForClassLoader(
                                            (ClassLiterals.classMedicamentos == null ? (ClassLiterals.classMedicamentos =
                                                            ClassLiterals.classForName("galroNix.CtMsgInventario$Corpo$Medicamentos")) : ClassLiterals
                                                            .classMedicamentos).getClassLoader(),
                            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E")
                                            .resolveHandle("medicamentos1d16elemtype");

            /**
             * Reads and replaces the EntradaMedicamentos children as a whole array or one position
             * at a time. sizeOfEntradaMedicamentosArray gives the count that bounds the index.
             */
            public CtMedicamentoInventario[] getEntradaMedicamentosArray();

            public CtMedicamentoInventario getEntradaMedicamentosArray(int index);

            public int sizeOfEntradaMedicamentosArray();

            public void setEntradaMedicamentosArray(CtMedicamentoInventario[] entradaMedicamentosArray);

            public void setEntradaMedicamentosArray(int index, CtMedicamentoInventario entradaMedicamentos);

            /**
             * insertNew places a fresh entry at an index and addNew appends one at the end. Either
             * way, the returned object is the live entry to populate.
             */
            public CtMedicamentoInventario insertNewEntradaMedicamentos(int index);

            public CtMedicamentoInventario addNewEntradaMedicamentos();

            public void removeEntradaMedicamentos(int index);

            /**
             * Creates a standalone, empty medicines group with default or supplied options.
             */
            public static final class Factory
            {
                public static Medicamentos newInstance()
                {
                    return (Medicamentos) XmlBeans.getContextTypeLoader().newInstance(Medicamentos.type, null);
                }

                public static Medicamentos newInstance(XmlOptions xmloptions)
                {
                    return (Medicamentos) XmlBeans.getContextTypeLoader().newInstance(Medicamentos.type, xmloptions);
                }

                /**
                 * The private constructor keeps this Factory from being instantiated, like the
                 * other factories here.
                 */
                private Factory()
                {
                }
            }
        }
    }
}

package galroNix;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * An XML type.
 * Java type: galroNix.CtMsgMovimentacao
 */
public interface CtMsgMovimentacao extends XmlObject
{
    // Resolved from the compiled type system found through this class's loader
    public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(
            ( ClassRefs.ctMsgMovimentacaoClass == null
                    ? ( ClassRefs.ctMsgMovimentacaoClass = ClassRefs.loadClass( "galroNix.CtMsgMovimentacao" ) )
                    : ClassRefs.ctMsgMovimentacaoClass ).getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E" ).resolveHandle( "ctmsgmovimentacao3c8etype" );

    /**
     * Gets the "cabecalho" element
     */
    Cabecalho getCabecalho();

    /**
     * Sets the "cabecalho" element
     */
    void setCabecalho( galroNix.CtMsgMovimentacao.Cabecalho cabecalho );

    /**
     * Appends and returns a new empty "cabecalho" element
     */
    Cabecalho addNewCabecalho();

    /**
     * Gets the "corpo" element
     */
    Corpo getCorpo();

    /**
     * Sets the "corpo" element
     */
    void setCorpo( galroNix.CtMsgMovimentacao.Corpo corpo );

    /**
     * Appends and returns a new empty "corpo" element
     */
    Corpo addNewCorpo();

    /**
     * An XML cabecalho.
     */
    public interface Cabecalho extends XmlObject
    {
        /**
         * Evaluated once, when Cabecalho is first initialized. Initializing CtMsgMovimentacao does
         * not initialize this nested interface, so this lookup is separate from the outer one. The
         * class loader comes from Cabecalho's own class, cached in ClassRefs. That lets the type
         * be found where this interface was loaded, even when the thread's context loader is a
         * different one. The null check and the assignment are not synchronized. Two racing
         * threads each load and store the same Class object, so the cache ends up the same either
         * way. The handle string must match the one stored in the named type system.
         */
        public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(
                ( ClassRefs.ctMsgMovimentacaoCabecalhoClass == null
                        ? ( ClassRefs.ctMsgMovimentacaoCabecalhoClass = ClassRefs.loadClass( "galroNix.CtMsgMovimentacao$Cabecalho" ) )
                        : ClassRefs.ctMsgMovimentacaoCabecalhoClass ).getClassLoader(),
                "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E" ).resolveHandle( "cabecalhobd4eelemtype" );

        /**
         * Gets the "cnpjEmissor" element
         */
        String getCnpjEmissor();

        /**
         * Gets (as xml) the "cnpjEmissor" element
         */
        galroNix.StCNPJ xgetCnpjEmissor();

        /**
         * Sets the "cnpjEmissor" element
         */
        void setCnpjEmissor( String value );

        /**
         * Sets (as xml) the "cnpjEmissor" element
         */
        void xsetCnpjEmissor( galroNix.StCNPJ cnpjEmissor );

        /**
         * Gets the "cpfTransmissor" element
         */
        String getCpfTransmissor();

        /**
         * Gets (as xml) the "cpfTransmissor" element
         */
        galroNix.StCPF xgetCpfTransmissor();

        /**
         * Sets the "cpfTransmissor" element
         */
        void setCpfTransmissor( String value );

        /**
         * Sets (as xml) the "cpfTransmissor" element
         */
        void xsetCpfTransmissor( galroNix.StCPF cpfTransmissor );

        /**
         * Gets the "dataInicio" element
         */
        java.util.Calendar getDataInicio();

        /**
         * Gets (as xml) the "dataInicio" element
         */
        galroNix.StData xgetDataInicio();

        /**
         * Sets the "dataInicio" element
         */
        void setDataInicio( java.util.Calendar value );

        /**
         * Sets (as xml) the "dataInicio" element
         */
        void xsetDataInicio( galroNix.StData dataInicio );

        /**
         * Gets the "dataFim" element
         */
        java.util.Calendar getDataFim();

        /**
         * Gets (as xml) the "dataFim" element
         */
        galroNix.StData xgetDataFim();

        /**
         * Sets the "dataFim" element
         */
        void setDataFim( java.util.Calendar value );

        /**
         * Sets (as xml) the "dataFim" element
         */
        void xsetDataFim( galroNix.StData dataFim );

        /**
         * A factory class with static methods for creating instances
         * of this type.
         */

        public static final class Factory
        {
            /**
             * The result has no parent, and none of cnpjEmissor, cpfTransmissor, dataInicio or
             * dataFim is set yet. To build a header in place inside a message, call
             * addNewCabecalho on the parent. An instance made here is attached through
             * setCabecalho.
             */
            public static galroNix.CtMsgMovimentacao.Cabecalho newInstance()
            {
                // The instance is made by the thread's context type loader from the type resolved
                // above. It is built for exactly Cabecalho.type, which is why the cast holds. Null
                // options select the defaults.
                return (galroNix.CtMsgMovimentacao.Cabecalho) XmlBeans.getContextTypeLoader().newInstance( galroNix.CtMsgMovimentacao.Cabecalho.type, null );
            }

            /**
             * Passing null options gives the same result as newInstance().
             */
            public static galroNix.CtMsgMovimentacao.Cabecalho newInstance( XmlOptions options )
            {
                return (galroNix.CtMsgMovimentacao.Cabecalho) XmlBeans.getContextTypeLoader().newInstance( galroNix.CtMsgMovimentacao.Cabecalho.type, options );
            }

            private Factory() { } // No instance of this class allowed
        }
    }

    /**
     * An XML corpo.
     */
    public interface Corpo extends XmlObject
    {

        /**
         * Uses the same type system name as Cabecalho.type; only the class name and the handle
         * differ. If loadClass throws here, the NoClassDefFoundError leaves this initializer
         * unchanged because it is already an Error. Corpo is then left in an erroneous state, and
         * every later use of it fails with NoClassDefFoundError.
         */
        public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(
                ( ClassRefs.ctMsgMovimentacaoCorpoClass == null
                        ? ( ClassRefs.ctMsgMovimentacaoCorpoClass = ClassRefs.loadClass( "galroNix.CtMsgMovimentacao$Corpo" ) )
                        : ClassRefs.ctMsgMovimentacaoCorpoClass ).getClassLoader(),
                "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E" ).resolveHandle( "corpo02bdelemtype" );

        /**
         * Gets the "medicamentos" element
         */
        Medicamentos getMedicamentos();

        /**
         * Sets the "medicamentos" element
         */
        void setMedicamentos( galroNix.CtMsgMovimentacao.Corpo.Medicamentos medicamentos );

        /**
         * Appends and returns a new empty "medicamentos" element
         */
        Medicamentos addNewMedicamentos();

        /**
         * Gets the "insumos" element
         */
        Insumos getInsumos();

        /**
         * Sets the "insumos" element
         */
        void setInsumos( galroNix.CtMsgMovimentacao.Corpo.Insumos insumos );

        /**
         * Appends and returns a new empty "insumos" element
         */
        Insumos addNewInsumos();

        /**
         * A factory class with static methods for creating instances
         * of this type.
         */

        public static final class Factory
        {
            /**
             * Neither medicamentos nor insumos is set on the result. Add them with
             * addNewMedicamentos or addNewInsumos, or attach ones made by their own factories
             * through the setters.
             */
            public static galroNix.CtMsgMovimentacao.Corpo newInstance()
            {
                return (galroNix.CtMsgMovimentacao.Corpo) XmlBeans.getContextTypeLoader().newInstance( galroNix.CtMsgMovimentacao.Corpo.type, null );
            }

            /**
             * A null options argument makes this identical to newInstance().
             */
            public static galroNix.CtMsgMovimentacao.Corpo newInstance( XmlOptions options )
            {
                return (galroNix.CtMsgMovimentacao.Corpo) XmlBeans.getContextTypeLoader().newInstance( galroNix.CtMsgMovimentacao.Corpo.type, options );
            }

            private Factory() { } // No instance of this class allowed
        }

        /**
         * An XML insumos.
         */
        public interface Insumos extends XmlObject
        {
            /**
             * Insumos keeps four repeating elements, each with its own count and index range. An
             * index that is valid for entradaInsumos says nothing about saidaInsumoPerda. Bound
             * every loop by the sizeOf method of the list it reads.
             */
            public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(
                    ( ClassRefs.ctMsgMovimentacaoCorpoInsumosClass == null
                            ? ( ClassRefs.ctMsgMovimentacaoCorpoInsumosClass = ClassRefs.loadClass( "galroNix.CtMsgMovimentacao$Corpo$Insumos" ) )
                            : ClassRefs.ctMsgMovimentacaoCorpoInsumosClass ).getClassLoader(),
                    "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E" ).resolveHandle( "insumose2a7elemtype" );

            /**
             * Gets array of all "entradaInsumos" elements
             */
            CtEntradaInsumo[] getEntradaInsumosArray();

            /**
             * Gets ith "entradaInsumos" element
             */
            CtEntradaInsumo getEntradaInsumosArray( int i );

            /**
             * Returns number of "entradaInsumos" element
             */
            int sizeOfEntradaInsumosArray();

            /**
             * Sets array of all "entradaInsumos" element
             */
            void setEntradaInsumosArray( CtEntradaInsumo[] entradaInsumosArray );

            /**
             * Sets ith "entradaInsumos" element
             */
            void setEntradaInsumosArray( int i, CtEntradaInsumo entradaInsumos );

            /**
             * Inserts and returns a new empty value (as xml) as the ith "entradaInsumos" element
             */
            CtEntradaInsumo insertNewEntradaInsumos( int i );

            /**
             * Appends and returns a new empty value (as xml) as the last "entradaInsumos" element
             */
            CtEntradaInsumo addNewEntradaInsumos();

            /**
             * Removes the ith "entradaInsumos" element
             */
            void removeEntradaInsumos( int i );

            /**
             * Gets array of all "saidaInsumoVendaAoConsumidor" elements
             */
            CtSaidaInsumoVenda[] getSaidaInsumoVendaAoConsumidorArray();

            /**
             * Gets ith "saidaInsumoVendaAoConsumidor" element
             */
            CtSaidaInsumoVenda getSaidaInsumoVendaAoConsumidorArray( int i );

            /**
             * Returns number of "saidaInsumoVendaAoConsumidor" element
             */
            int sizeOfSaidaInsumoVendaAoConsumidorArray();

            /**
             * Sets array of all "saidaInsumoVendaAoConsumidor" element
             */
            void setSaidaInsumoVendaAoConsumidorArray( CtSaidaInsumoVenda[] saidaInsumoVendaAoConsumidorArray );

            /**
             * Sets ith "saidaInsumoVendaAoConsumidor" element
             */
            void setSaidaInsumoVendaAoConsumidorArray( int i, CtSaidaInsumoVenda saidaInsumoVendaAoConsumidor );

            /**
             * Inserts and returns a new empty value (as xml) as the ith "saidaInsumoVendaAoConsumidor" element
             */
            CtSaidaInsumoVenda insertNewSaidaInsumoVendaAoConsumidor( int i );

            /**
             * Appends and returns a new empty value (as xml) as the last "saidaInsumoVendaAoConsumidor" element
             */
            CtSaidaInsumoVenda addNewSaidaInsumoVendaAoConsumidor();

            /**
             * Removes the ith "saidaInsumoVendaAoConsumidor" element
             */
            void removeSaidaInsumoVendaAoConsumidor( int i );

            /**
             * Gets array of all "saidaInsumoTransferencia" elements
             */
            CtSaidaInsumoTransferencia[] getSaidaInsumoTransferenciaArray();

            /**
             * Gets ith "saidaInsumoTransferencia" element
             */
            CtSaidaInsumoTransferencia getSaidaInsumoTransferenciaArray( int i );

            /**
             * Returns number of "saidaInsumoTransferencia" element
             */
            int sizeOfSaidaInsumoTransferenciaArray();

            /**
             * Sets array of all "saidaInsumoTransferencia" element
             */
            void setSaidaInsumoTransferenciaArray( CtSaidaInsumoTransferencia[] saidaInsumoTransferenciaArray );

            /**
             * Sets ith "saidaInsumoTransferencia" element
             */
            void setSaidaInsumoTransferenciaArray( int i, CtSaidaInsumoTransferencia saidaInsumoTransferencia );

            /**
             * Inserts and returns a new empty value (as xml) as the ith "saidaInsumoTransferencia" element
             */
            CtSaidaInsumoTransferencia insertNewSaidaInsumoTransferencia( int i );

            /**
             * Appends and returns a new empty value (as xml) as the last "saidaInsumoTransferencia" element
             */
            CtSaidaInsumoTransferencia addNewSaidaInsumoTransferencia();

            /**
             * Removes the ith "saidaInsumoTransferencia" element
             */
            void removeSaidaInsumoTransferencia( int i );

            /**
             * Gets array of all "saidaInsumoPerda" elements
             */
            CtSaidaInsumoPerda[] getSaidaInsumoPerdaArray();

            /**
             * Gets ith "saidaInsumoPerda" element
             */
            CtSaidaInsumoPerda getSaidaInsumoPerdaArray( int i );

            /**
             * Returns number of "saidaInsumoPerda" element
             */
            int sizeOfSaidaInsumoPerdaArray();

            /**
             * Sets array of all "saidaInsumoPerda" element
             */
            void setSaidaInsumoPerdaArray( CtSaidaInsumoPerda[] saidaInsumoPerdaArray );

            /**
             * Sets ith "saidaInsumoPerda" element
             */
            void setSaidaInsumoPerdaArray( int i, CtSaidaInsumoPerda saidaInsumoPerda );

            /**
             * Inserts and returns a new empty value (as xml) as the ith "saidaInsumoPerda" element
             */
            CtSaidaInsumoPerda insertNewSaidaInsumoPerda( int i );

            /**
             * Appends and returns a new empty value (as xml) as the last "saidaInsumoPerda" element
             */
            CtSaidaInsumoPerda addNewSaidaInsumoPerda();

            /**
             * Removes the ith "saidaInsumoPerda" element
             */
            void removeSaidaInsumoPerda( int i );

            /**
             * A factory class with static methods for creating instances
             * of this type.
             */

            public static final class Factory
            {
                /**
                 * Every list on the result starts empty, so each sizeOf method returns 0 until
                 * elements are added or inserted.
                 */
                public static galroNix.CtMsgMovimentacao.Corpo.Insumos newInstance()
                {
                    return (galroNix.CtMsgMovimentacao.Corpo.Insumos) XmlBeans.getContextTypeLoader().newInstance( galroNix.CtMsgMovimentacao.Corpo.Insumos.type, null );
                }

                /**
                 * A null options argument makes this identical to newInstance().
                 */
                public static galroNix.CtMsgMovimentacao.Corpo.Insumos newInstance( XmlOptions options )
                {
                    return (galroNix.CtMsgMovimentacao.Corpo.Insumos) XmlBeans.getContextTypeLoader().newInstance( galroNix.CtMsgMovimentacao.Corpo.Insumos.type, options );
                }

                private Factory() { } // No instance of this class allowed
            }
        }

        /**
         * An XML medicamentos.
         */
        public interface Medicamentos extends XmlObject
        {
            /**
             * Medicamentos keeps seven repeating elements as separate lists with separate sizes.
             * Indexes do not carry across lists. For example, a loop over entradaMedicamentos must
             * be bounded by sizeOfEntradaMedicamentosArray(), not by the size of any saida list.
             */
            public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(
                    ( ClassRefs.ctMsgMovimentacaoCorpoMedicamentosClass == null
                            ? ( ClassRefs.ctMsgMovimentacaoCorpoMedicamentosClass = ClassRefs.loadClass( "galroNix.CtMsgMovimentacao$Corpo$Medicamentos" ) )
                            : ClassRefs.ctMsgMovimentacaoCorpoMedicamentosClass ).getClassLoader(),
                    "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E" ).resolveHandle( "medicamentosc204elemtype" );

            /**
             * Gets array of all "entradaMedicamentos" elements
             */
            CtEntradaMedicamento[] getEntradaMedicamentosArray();

            /**
             * Gets ith "entradaMedicamentos" element
             */
            CtEntradaMedicamento getEntradaMedicamentosArray( int i );

            /**
             * Returns number of "entradaMedicamentos" element
             */
            int sizeOfEntradaMedicamentosArray();

            /**
             * Sets array of all "entradaMedicamentos" element
             */
            void setEntradaMedicamentosArray( CtEntradaMedicamento[] entradaMedicamentosArray );

            /**
             * Sets ith "entradaMedicamentos" element
             */
            void setEntradaMedicamentosArray( int i, CtEntradaMedicamento entradaMedicamentos );

            /**
             * Inserts and returns a new empty value (as xml) as the ith "entradaMedicamentos" element
             */
            CtEntradaMedicamento insertNewEntradaMedicamentos( int i );

            /**
             * Appends and returns a new empty value (as xml) as the last "entradaMedicamentos" element
             */
            CtEntradaMedicamento addNewEntradaMedicamentos();

            /**
             * Removes the ith "entradaMedicamentos" element
             */
            void removeEntradaMedicamentos( int i );

            /**
             * Gets array of all "saidaMedicamentoVendaAoConsumidor" elements
             */
            CtSaidaMedicamentoVendaAoConsumidor[] getSaidaMedicamentoVendaAoConsumidorArray();

            /**
             * Gets ith "saidaMedicamentoVendaAoConsumidor" element
             */
            CtSaidaMedicamentoVendaAoConsumidor getSaidaMedicamentoVendaAoConsumidorArray( int i );

            /**
             * Returns number of "saidaMedicamentoVendaAoConsumidor" element
             */
            int sizeOfSaidaMedicamentoVendaAoConsumidorArray();

            /**
             * Sets array of all "saidaMedicamentoVendaAoConsumidor" element
             */
            void setSaidaMedicamentoVendaAoConsumidorArray( CtSaidaMedicamentoVendaAoConsumidor[] saidaMedicamentoVendaAoConsumidorArray );

            /**
             * Sets ith "saidaMedicamentoVendaAoConsumidor" element
             */
            void setSaidaMedicamentoVendaAoConsumidorArray( int i, CtSaidaMedicamentoVendaAoConsumidor saidaMedicamentoVendaAoConsumidor );

            /**
             * Inserts and returns a new empty value (as xml) as the ith "saidaMedicamentoVendaAoConsumidor" element
             */
            CtSaidaMedicamentoVendaAoConsumidor insertNewSaidaMedicamentoVendaAoConsumidor( int i );

            /**
             * Appends and returns a new empty value (as xml) as the last "saidaMedicamentoVendaAoConsumidor" element
             */
            CtSaidaMedicamentoVendaAoConsumidor addNewSaidaMedicamentoVendaAoConsumidor();

            /**
             * Removes the ith "saidaMedicamentoVendaAoConsumidor" element
             */
            void removeSaidaMedicamentoVendaAoConsumidor( int i );

            /**
             * Gets array of all "saidaMedicamentoTransferencia" elements
             */
            CtSaidaMedicamentoTransferencia[] getSaidaMedicamentoTransferenciaArray();

            /**
             * Gets ith "saidaMedicamentoTransferencia" element
             */
            CtSaidaMedicamentoTransferencia getSaidaMedicamentoTransferenciaArray( int i );

            /**
             * Returns number of "saidaMedicamentoTransferencia" element
             */
            int sizeOfSaidaMedicamentoTransferenciaArray();

            /**
             * Sets array of all "saidaMedicamentoTransferencia" element
             */
            void setSaidaMedicamentoTransferenciaArray( CtSaidaMedicamentoTransferencia[] saidaMedicamentoTransferenciaArray );

            /**
             * Sets ith "saidaMedicamentoTransferencia" element
             */
            void setSaidaMedicamentoTransferenciaArray( int i, CtSaidaMedicamentoTransferencia saidaMedicamentoTransferencia );

            /**
             * Inserts and returns a new empty value (as xml) as the ith "saidaMedicamentoTransferencia" element
             */
            CtSaidaMedicamentoTransferencia insertNewSaidaMedicamentoTransferencia( int i );

            /**
             * Appends and returns a new empty value (as xml) as the last "saidaMedicamentoTransferencia" element
             */
            CtSaidaMedicamentoTransferencia addNewSaidaMedicamentoTransferencia();

            /**
             * Removes the ith "saidaMedicamentoTransferencia" element
             */
            void removeSaidaMedicamentoTransferencia( int i );

            /**
             * Gets array of all "saidaMedicamentoPerda" elements
             */
            CtSaidaMedicamentoPerda[] getSaidaMedicamentoPerdaArray();

            /**
             * Gets ith "saidaMedicamentoPerda" element
             */
            CtSaidaMedicamentoPerda getSaidaMedicamentoPerdaArray( int i );

            /**
             * Returns number of "saidaMedicamentoPerda" element
             */
            int sizeOfSaidaMedicamentoPerdaArray();

            /**
             * Sets array of all "saidaMedicamentoPerda" element
             */
            void setSaidaMedicamentoPerdaArray( CtSaidaMedicamentoPerda[] saidaMedicamentoPerdaArray );

            /**
             * Sets ith "saidaMedicamentoPerda" element
             */
            void setSaidaMedicamentoPerdaArray( int i, CtSaidaMedicamentoPerda saidaMedicamentoPerda );

            /**
             * Inserts and returns a new empty value (as xml) as the ith "saidaMedicamentoPerda" element
             */
            CtSaidaMedicamentoPerda insertNewSaidaMedicamentoPerda( int i );

            /**
             * Appends and returns a new empty value (as xml) as the last "saidaMedicamentoPerda" element
             */
            CtSaidaMedicamentoPerda addNewSaidaMedicamentoPerda();

            /**
             * Removes the ith "saidaMedicamentoPerda" element
             */
            void removeSaidaMedicamentoPerda( int i );

            /**
             * Gets array of all "entradaMedicamentoTransformacao" elements
             */
            CtEntradaMedicamentoTransformacao[] getEntradaMedicamentoTransformacaoArray();

            /**
             * Gets ith "entradaMedicamentoTransformacao" element
             */
            CtEntradaMedicamentoTransformacao getEntradaMedicamentoTransformacaoArray( int i );

            /**
             * Returns number of "entradaMedicamentoTransformacao" element
             */
            int sizeOfEntradaMedicamentoTransformacaoArray();

            /**
             * Sets array of all "entradaMedicamentoTransformacao" element
             */
            void setEntradaMedicamentoTransformacaoArray( CtEntradaMedicamentoTransformacao[] entradaMedicamentoTransformacaoArray );

            /**
             * Sets ith "entradaMedicamentoTransformacao" element
             */
            void setEntradaMedicamentoTransformacaoArray( int i, CtEntradaMedicamentoTransformacao entradaMedicamentoTransformacao );

            /**
             * Inserts and returns a new empty value (as xml) as the ith "entradaMedicamentoTransformacao" element
             */
            CtEntradaMedicamentoTransformacao insertNewEntradaMedicamentoTransformacao( int i );

            /**
             * Appends and returns a new empty value (as xml) as the last "entradaMedicamentoTransformacao" element
             */
            CtEntradaMedicamentoTransformacao addNewEntradaMedicamentoTransformacao();

            /**
             * Removes the ith "entradaMedicamentoTransformacao" element
             */
            void removeEntradaMedicamentoTransformacao( int i );

            /**
             * Gets array of all "saidaMedicamentoTransformacaoVendaAoConsumidor" elements
             */
            CtSaidaMedicamentoTransformacaoVendaAoConsumidor[] getSaidaMedicamentoTransformacaoVendaAoConsumidorArray();

            /**
             * Gets ith "saidaMedicamentoTransformacaoVendaAoConsumidor" element
             */
            CtSaidaMedicamentoTransformacaoVendaAoConsumidor getSaidaMedicamentoTransformacaoVendaAoConsumidorArray( int i );

            /**
             * Returns number of "saidaMedicamentoTransformacaoVendaAoConsumidor" element
             */
            int sizeOfSaidaMedicamentoTransformacaoVendaAoConsumidorArray();

            /**
             * Sets array of all "saidaMedicamentoTransformacaoVendaAoConsumidor" element
             */
            void setSaidaMedicamentoTransformacaoVendaAoConsumidorArray( CtSaidaMedicamentoTransformacaoVendaAoConsumidor[] saidaMedicamentoTransformacaoVendaAoConsumidorArray );

            /**
             * Sets ith "saidaMedicamentoTransformacaoVendaAoConsumidor" element
             */
            void setSaidaMedicamentoTransformacaoVendaAoConsumidorArray( int i, CtSaidaMedicamentoTransformacaoVendaAoConsumidor saidaMedicamentoTransformacaoVendaAoConsumidor );

            /**
             * Inserts and returns a new empty value (as xml) as the ith "saidaMedicamentoTransformacaoVendaAoConsumidor" element
             */
            CtSaidaMedicamentoTransformacaoVendaAoConsumidor insertNewSaidaMedicamentoTransformacaoVendaAoConsumidor( int i );

            /**
             * Appends and returns a new empty value (as xml) as the last "saidaMedicamentoTransformacaoVendaAoConsumidor" element
             */
            CtSaidaMedicamentoTransformacaoVendaAoConsumidor addNewSaidaMedicamentoTransformacaoVendaAoConsumidor();

            /**
             * Removes the ith "saidaMedicamentoTransformacaoVendaAoConsumidor" element
             */
            void removeSaidaMedicamentoTransformacaoVendaAoConsumidor( int i );

            /**
             * Gets array of all "saidaMedicamentoTransformacaoPerda" elements
             */
            CtSaidaMedicamentoTransformacaoPerda[] getSaidaMedicamentoTransformacaoPerdaArray();

            /**
             * Gets ith "saidaMedicamentoTransformacaoPerda" element
             */
            CtSaidaMedicamentoTransformacaoPerda getSaidaMedicamentoTransformacaoPerdaArray( int i );

            /**
             * Returns number of "saidaMedicamentoTransformacaoPerda" element
             */
            int sizeOfSaidaMedicamentoTransformacaoPerdaArray();

            /**
             * Sets array of all "saidaMedicamentoTransformacaoPerda" element
             */
            void setSaidaMedicamentoTransformacaoPerdaArray( CtSaidaMedicamentoTransformacaoPerda[] saidaMedicamentoTransformacaoPerdaArray );

            /**
             * Sets ith "saidaMedicamentoTransformacaoPerda" element
             */
            void setSaidaMedicamentoTransformacaoPerdaArray( int i, CtSaidaMedicamentoTransformacaoPerda saidaMedicamentoTransformacaoPerda );

            /**
             * Inserts and returns a new empty value (as xml) as the ith "saidaMedicamentoTransformacaoPerda" element
             */
            CtSaidaMedicamentoTransformacaoPerda insertNewSaidaMedicamentoTransformacaoPerda( int i );

            /**
             * Appends and returns a new empty value (as xml) as the last "saidaMedicamentoTransformacaoPerda" element
             */
            CtSaidaMedicamentoTransformacaoPerda addNewSaidaMedicamentoTransformacaoPerda();

            /**
             * Removes the ith "saidaMedicamentoTransformacaoPerda" element
             */
            void removeSaidaMedicamentoTransformacaoPerda( int i );

            /**
             * A factory class with static methods for creating instances
             * of this type.
             */

            public static final class Factory
            {
                /**
                 * All seven lists on the result start empty. Append with the addNew methods, or
                 * place an element at a position with the insertNew methods.
                 */
                public static galroNix.CtMsgMovimentacao.Corpo.Medicamentos newInstance()
                {
                    return (galroNix.CtMsgMovimentacao.Corpo.Medicamentos) XmlBeans.getContextTypeLoader().newInstance( galroNix.CtMsgMovimentacao.Corpo.Medicamentos.type, null );
                }

                /**
                 * A null options argument makes this identical to newInstance().
                 */
                public static galroNix.CtMsgMovimentacao.Corpo.Medicamentos newInstance( XmlOptions options )
                {
                    return (galroNix.CtMsgMovimentacao.Corpo.Medicamentos) XmlBeans.getContextTypeLoader().newInstance( galroNix.CtMsgMovimentacao.Corpo.Medicamentos.type, options );
                }

                private Factory() { } // No instance of this class allowed
            }
        }
    }

    /**
     * A factory class with static methods for creating instances
     * of this type.
     */

    public static final class Factory
    {
        /**
         * Returns a message with neither cabecalho nor corpo present, not attached to any
         * document.
         */
        public static galroNix.CtMsgMovimentacao newInstance()
        {
            return (galroNix.CtMsgMovimentacao) XmlBeans.getContextTypeLoader().newInstance( galroNix.CtMsgMovimentacao.type, null );
        }

        /**
         * A null options argument makes this identical to newInstance().
         */
        public static galroNix.CtMsgMovimentacao newInstance( XmlOptions options )
        {
            return (galroNix.CtMsgMovimentacao) XmlBeans.getContextTypeLoader().newInstance( galroNix.CtMsgMovimentacao.type, options );
        }

        /** @param xmlAsString the string value to parse */
        public static galroNix.CtMsgMovimentacao parse( java.lang.String xmlAsString ) throws XmlException
        {
            // Reads the text as a CtMsgMovimentacao. Malformed XML throws XmlException, but a
            // well-formed message that breaks the schema can still parse. Call validate() on the
            // result before relying on its structure.
            return (galroNix.CtMsgMovimentacao) XmlBeans.getContextTypeLoader().parse( xmlAsString, galroNix.CtMsgMovimentacao.type, null );
        }

        /**
         * The options apply to this load only; null makes this the same as the one-argument form.
         */
        public static galroNix.CtMsgMovimentacao parse( java.lang.String xmlAsString, XmlOptions options ) throws XmlException
        {
            return (galroNix.CtMsgMovimentacao) XmlBeans.getContextTypeLoader().parse( xmlAsString, galroNix.CtMsgMovimentacao.type, options );
        }

        /** @param file the file from which to load an xml document */
        public static galroNix.CtMsgMovimentacao parse( java.io.File file ) throws XmlException, java.io.IOException
        {
            // Reads bytes from the file, so the parser takes the encoding from the XML
            // declaration. IOException reports a file that cannot be read, and XmlException
            // reports content that is not well-formed.
            return (galroNix.CtMsgMovimentacao) XmlBeans.getContextTypeLoader().parse( file, galroNix.CtMsgMovimentacao.type, null );
        }

        public static galroNix.CtMsgMovimentacao parse( java.io.File file, XmlOptions options ) throws XmlException, java.io.IOException
        {
            return (galroNix.CtMsgMovimentacao) XmlBeans.getContextTypeLoader().parse( file, galroNix.CtMsgMovimentacao.type, options );
        }

        /** @param u the URL from which to load an xml document */
        public static galroNix.CtMsgMovimentacao parse( java.net.URL u ) throws XmlException, java.io.IOException
        {
            // Opens the URL itself. An address that cannot be reached or read surfaces as
            // IOException, and bad content surfaces as XmlException.
            return (galroNix.CtMsgMovimentacao) XmlBeans.getContextTypeLoader().parse( u, galroNix.CtMsgMovimentacao.type, null );
        }

        public static galroNix.CtMsgMovimentacao parse( java.net.URL u, XmlOptions options ) throws XmlException, java.io.IOException
        {
            return (galroNix.CtMsgMovimentacao) XmlBeans.getContextTypeLoader().parse( u, galroNix.CtMsgMovimentacao.type, options );
        }

        /** @param is the input stream from which to load an xml document */
        public static galroNix.CtMsgMovimentacao parse( java.io.InputStream is ) throws XmlException, java.io.IOException
        {
            // Byte input: as with a file, the encoding comes from the XML declaration or
            // byte-order mark.
            return (galroNix.CtMsgMovimentacao) XmlBeans.getContextTypeLoader().parse( is, galroNix.CtMsgMovimentacao.type, null );
        }

        public static galroNix.CtMsgMovimentacao parse( java.io.InputStream is, XmlOptions options ) throws XmlException, java.io.IOException
        {
            return (galroNix.CtMsgMovimentacao) XmlBeans.getContextTypeLoader().parse( is, galroNix.CtMsgMovimentacao.type, options );
        }

        /** @param r the reader from which to load an xml document */
        public static galroNix.CtMsgMovimentacao parse( java.io.Reader r ) throws XmlException, java.io.IOException
        {
            // Character input is already decoded, so an encoding named in the XML declaration does
            // not change how the text is read. A Reader built with the wrong charset yields wrong
            // text or an XmlException.
            return (galroNix.CtMsgMovimentacao) XmlBeans.getContextTypeLoader().parse( r, galroNix.CtMsgMovimentacao.type, null );
        }

        public static galroNix.CtMsgMovimentacao parse( java.io.Reader r, XmlOptions options ) throws XmlException, java.io.IOException
        {
            return (galroNix.CtMsgMovimentacao) XmlBeans.getContextTypeLoader().parse( r, galroNix.CtMsgMovimentacao.type, options );
        }

        /** @param sr the XMLStreamReader from which to load an xml document */
        public static galroNix.CtMsgMovimentacao parse( javax.xml.stream.XMLStreamReader sr ) throws XmlException
        {
            // Only XmlException is declared, so failures inside the StAX reader cannot reach the
            // caller as IOException.
            return (galroNix.CtMsgMovimentacao) XmlBeans.getContextTypeLoader().parse( sr, galroNix.CtMsgMovimentacao.type, null );
        }

        public static galroNix.CtMsgMovimentacao parse( javax.xml.stream.XMLStreamReader sr, XmlOptions options ) throws XmlException
        {
            return (galroNix.CtMsgMovimentacao) XmlBeans.getContextTypeLoader().parse( sr, galroNix.CtMsgMovimentacao.type, options );
        }

        /** @param node the Node from which to load an xml document */
        public static galroNix.CtMsgMovimentacao parse( org.w3c.dom.Node node ) throws XmlException
        {
            // The DOM tree is already in memory, so no I/O exception is declared here.
            return (galroNix.CtMsgMovimentacao) XmlBeans.getContextTypeLoader().parse( node, galroNix.CtMsgMovimentacao.type, null );
        }

        public static galroNix.CtMsgMovimentacao parse( org.w3c.dom.Node node, XmlOptions options ) throws XmlException
        {
            return (galroNix.CtMsgMovimentacao) XmlBeans.getContextTypeLoader().parse( node, galroNix.CtMsgMovimentacao.type, options );
        }

        /**
         * XMLInputStream is the library's own event stream type. Its failures arrive as
         * XMLStreamException, kept separate from the XmlException raised for the XML itself.
         */
        public static galroNix.CtMsgMovimentacao parse( org.apache.xmlbeans.xml.stream.XMLInputStream xis ) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return (galroNix.CtMsgMovimentacao) XmlBeans.getContextTypeLoader().parse( xis, galroNix.CtMsgMovimentacao.type, null );
        }

        public static galroNix.CtMsgMovimentacao parse( org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options ) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return (galroNix.CtMsgMovimentacao) XmlBeans.getContextTypeLoader().parse( xis, galroNix.CtMsgMovimentacao.type, options );
        }

        /**
         * Returns a wrapping stream whose events are checked against CtMsgMovimentacao.type as
         * they are read. This suits callers that consume events instead of building a
         * CtMsgMovimentacao.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream( org.apache.xmlbeans.xml.stream.XMLInputStream xis ) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, galroNix.CtMsgMovimentacao.type, null );
        }

        /**
         * Same wrapping with options; null makes it identical to the form above.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream( org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options ) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, galroNix.CtMsgMovimentacao.type, options );
        }

        private Factory() { } // No instance of this class allowed
    }
}

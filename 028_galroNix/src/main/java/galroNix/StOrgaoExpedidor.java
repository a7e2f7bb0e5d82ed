/*
 * Holds an XML string value limited to a fixed set of 52 codes, and maps each code to one shared
 * object and to a small integer, so callers can compare with == or switch on the number. The
 * schema type handle is resolved once, when the interface is loaded. The nested Enum class owns
 * the lookup table that every named constant is drawn from. The Factory class creates or parses
 * instances by passing that same type to the XmlBeans context type loader. The interface-level
 * constants are only aliases into that table, so the string list, the integer list and the table
 * entries must stay in step.
 */
package galroNix;

/**
 * An XML StOrgaoExpedidor.
 *
 * This is an atomic type that is a restriction of xs:string.
 */
public interface StOrgaoExpedidor extends org.apache.xmlbeans.XmlString
{
    /**
     * Resolved while the interface is initialized, by loading the schema type system through this
     * interface's own class loader and looking up the handle; every Factory method passes this
     * value on, so the type system resources must be reachable from the class loader that loaded
     * this interface.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(StOrgaoExpedidor.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("storgaoexpedidor9fc6type");
    
    /**
     * Gives the value as an enum object; since each Enum instance exists once in Enum.table, a
     * result that is one of them can be compared with the constants below using ==, or narrowed to
     * Enum to get intValue() for a switch.
     */
    org.apache.xmlbeans.StringEnumAbstractBase enumValue();
    /**
     * Counterpart of enumValue(); pass one of the constants below, such as CRA, to store that
     * code.
     */
    void set(org.apache.xmlbeans.StringEnumAbstractBase e);
    
    /**
     * Each constant is looked up by its string in Enum.table, so it is the very instance stored
     * there; calling Enum.forString first initializes Enum, so the table is built before the first
     * lookup, and a name added here without a matching table entry would get null from forString.
     */
    static final Enum CRA = Enum.forString("CRA");
    static final Enum CRE = Enum.forString("CRE");
    static final Enum CREA = Enum.forString("CREA");
    static final Enum CRF = Enum.forString("CRF");
    static final Enum DGPC = Enum.forString("DGPC");
    static final Enum DPF = Enum.forString("DPF");
    static final Enum IDAMP = Enum.forString("IDAMP");
    static final Enum IFP = Enum.forString("IFP");
    static final Enum IN = Enum.forString("IN");
    static final Enum JUNTA = Enum.forString("JUNTA");
    static final Enum MAER = Enum.forString("MAER");
    static final Enum MEX = Enum.forString("MEX");
    static final Enum MM = Enum.forString("MM");
    static final Enum OAB = Enum.forString("OAB");
    static final Enum SEJSP = Enum.forString("SEJSP");
    static final Enum SES = Enum.forString("SES");
    static final Enum SESP = Enum.forString("SESP");
    static final Enum SJS = Enum.forString("SJS");
    static final Enum SJTC = Enum.forString("SJTC");
    static final Enum SSIPT = Enum.forString("SSIPT");
    static final Enum SSP = Enum.forString("SSP");
    static final Enum VACIV = Enum.forString("VACIV");
    static final Enum VAMEN = Enum.forString("VAMEN");
    static final Enum PM = Enum.forString("PM");
    static final Enum ITB = Enum.forString("ITB");
    static final Enum CRM = Enum.forString("CRM");
    static final Enum CBM = Enum.forString("CBM");
    static final Enum DIC = Enum.forString("DIC");
    static final Enum CFP = Enum.forString("CFP");
    static final Enum CRO = Enum.forString("CRO");
    static final Enum COREN = Enum.forString("COREN");
    static final Enum CFN = Enum.forString("CFN");
    static final Enum MRE = Enum.forString("MRE");
    static final Enum CRCI = Enum.forString("CRCI");
    static final Enum CRB = Enum.forString("CRB");
    static final Enum CRN = Enum.forString("CRN");
    static final Enum CFE = Enum.forString("CFE");
    static final Enum CRC = Enum.forString("CRC");
    static final Enum CRP = Enum.forString("CRP");
    static final Enum CRQ = Enum.forString("CRQ");
    static final Enum ANVISA = Enum.forString("ANVISA");
    static final Enum GOVEST = Enum.forString("GOVEST");
    static final Enum PREF = Enum.forString("PREF");
    static final Enum CRBM = Enum.forString("CRBM");
    static final Enum IPF = Enum.forString("IPF");
    static final Enum CREFITO = Enum.forString("CREFITO");
    static final Enum CRMV = Enum.forString("CRMV");
    static final Enum MTE = Enum.forString("MTE");
    static final Enum CRFA = Enum.forString("CRFA");
    static final Enum CORECON = Enum.forString("CORECON");
    static final Enum SDS = Enum.forString("SDS");
    static final Enum SRF = Enum.forString("SRF");

    /**
     * Copies of the Enum integer codes; they are compile-time constants, so they can serve as case
     * labels when switching on intValue(), e.g. a value equal to SSP gives 21 and matches case
     * INT_SSP.
     */
    static final int INT_CRA = Enum.INT_CRA;
    static final int INT_CRE = Enum.INT_CRE;
    static final int INT_CREA = Enum.INT_CREA;
    static final int INT_CRF = Enum.INT_CRF;
    static final int INT_DGPC = Enum.INT_DGPC;
    static final int INT_DPF = Enum.INT_DPF;
    static final int INT_IDAMP = Enum.INT_IDAMP;
    static final int INT_IFP = Enum.INT_IFP;
    static final int INT_IN = Enum.INT_IN;
    static final int INT_JUNTA = Enum.INT_JUNTA;
    static final int INT_MAER = Enum.INT_MAER;
    static final int INT_MEX = Enum.INT_MEX;
    static final int INT_MM = Enum.INT_MM;
    static final int INT_OAB = Enum.INT_OAB;
    static final int INT_SEJSP = Enum.INT_SEJSP;
    static final int INT_SES = Enum.INT_SES;
    static final int INT_SESP = Enum.INT_SESP;
    static final int INT_SJS = Enum.INT_SJS;
    static final int INT_SJTC = Enum.INT_SJTC;
    static final int INT_SSIPT = Enum.INT_SSIPT;
    static final int INT_SSP = Enum.INT_SSP;
    static final int INT_VACIV = Enum.INT_VACIV;
    static final int INT_VAMEN = Enum.INT_VAMEN;
    static final int INT_PM = Enum.INT_PM;
    static final int INT_ITB = Enum.INT_ITB;
    static final int INT_CRM = Enum.INT_CRM;
    static final int INT_CBM = Enum.INT_CBM;
    static final int INT_DIC = Enum.INT_DIC;
    static final int INT_CFP = Enum.INT_CFP;
    static final int INT_CRO = Enum.INT_CRO;
    static final int INT_COREN = Enum.INT_COREN;
    static final int INT_CFN = Enum.INT_CFN;
    static final int INT_MRE = Enum.INT_MRE;
    static final int INT_CRCI = Enum.INT_CRCI;
    static final int INT_CRB = Enum.INT_CRB;
    static final int INT_CRN = Enum.INT_CRN;
    static final int INT_CFE = Enum.INT_CFE;
    static final int INT_CRC = Enum.INT_CRC;
    static final int INT_CRP = Enum.INT_CRP;
    static final int INT_CRQ = Enum.INT_CRQ;
    static final int INT_ANVISA = Enum.INT_ANVISA;
    static final int INT_GOVEST = Enum.INT_GOVEST;
    static final int INT_PREF = Enum.INT_PREF;
    static final int INT_CRBM = Enum.INT_CRBM;
    static final int INT_IPF = Enum.INT_IPF;
    static final int INT_CREFITO = Enum.INT_CREFITO;
    static final int INT_CRMV = Enum.INT_CRMV;
    static final int INT_MTE = Enum.INT_MTE;
    static final int INT_CRFA = Enum.INT_CRFA;
    static final int INT_CORECON = Enum.INT_CORECON;
    static final int INT_SDS = Enum.INT_SDS;
    static final int INT_SRF = Enum.INT_SRF;
    
    /**
     * Enumeration value class for galroNix.StOrgaoExpedidor.
     * These enum values can be used as follows:
     * <pre>
     * enum.toString(); // returns the string value of the enum
     * enum.intValue(); // returns an int value, useful for switches
     * // e.g., case Enum.INT_CRA
     * Enum.forString(s); // returns the enum value for a string
     * Enum.forInt(i); // returns the enum value for an int
     * </pre>
     * Enumeration objects are immutable singleton objects that
     * can be compared using == object equality. They have no
     * public constructor. See the constants defined within this
     * class for all the valid values.
     */
    static final class Enum extends org.apache.xmlbeans.StringEnumAbstractBase
    {
        /**
         * Returns the enum value for a string, or null if none.
         */
        public static Enum forString(java.lang.String s)
            { return (Enum)table.forString(s); }
        /**
         * Returns the enum value corresponding to an int, or null if none.
         */
        public static Enum forInt(int i)
            { return (Enum)table.forInt(i); }
        
        /**
         * Private, so the only instances are the 52 built in table; with no other way to create
         * one, == between Enum references agrees with comparing their codes.
         */
        private Enum(java.lang.String s, int i)
            { super(s, i); }
        
        /**
         * Codes run from 1 to 52 in the same order as the string constants; forInt relies on the
         * pair stored in table, so each number must be the one passed to the constructor for its
         * string, e.g. forInt(14) yields the entry built as new Enum("OAB", INT_OAB).
         */
        static final int INT_CRA = 1;
        static final int INT_CRE = 2;
        static final int INT_CREA = 3;
        static final int INT_CRF = 4;
        static final int INT_DGPC = 5;
        static final int INT_DPF = 6;
        static final int INT_IDAMP = 7;
        static final int INT_IFP = 8;
        static final int INT_IN = 9;
        static final int INT_JUNTA = 10;
        static final int INT_MAER = 11;
        static final int INT_MEX = 12;
        static final int INT_MM = 13;
        static final int INT_OAB = 14;
        static final int INT_SEJSP = 15;
        static final int INT_SES = 16;
        static final int INT_SESP = 17;
        static final int INT_SJS = 18;
        static final int INT_SJTC = 19;
        static final int INT_SSIPT = 20;
        static final int INT_SSP = 21;
        static final int INT_VACIV = 22;
        static final int INT_VAMEN = 23;
        static final int INT_PM = 24;
        static final int INT_ITB = 25;
        static final int INT_CRM = 26;
        static final int INT_CBM = 27;
        static final int INT_DIC = 28;
        static final int INT_CFP = 29;
        static final int INT_CRO = 30;
        static final int INT_COREN = 31;
        static final int INT_CFN = 32;
        static final int INT_MRE = 33;
        static final int INT_CRCI = 34;
        static final int INT_CRB = 35;
        static final int INT_CRN = 36;
        static final int INT_CFE = 37;
        static final int INT_CRC = 38;
        static final int INT_CRP = 39;
        static final int INT_CRQ = 40;
        static final int INT_ANVISA = 41;
        static final int INT_GOVEST = 42;
        static final int INT_PREF = 43;
        static final int INT_CRBM = 44;
        static final int INT_IPF = 45;
        static final int INT_CREFITO = 46;
        static final int INT_CRMV = 47;
        static final int INT_MTE = 48;
        static final int INT_CRFA = 49;
        static final int INT_CORECON = 50;
        static final int INT_SDS = 51;
        static final int INT_SRF = 52;
        
        /**
         * Built once when Enum is initialized and used by forString and forInt for lookups in both
         * directions; each string and each integer appears once, so every lookup has at most one
         * answer, and the interface constants are aliases of these same entries.
         */
        public static final org.apache.xmlbeans.StringEnumAbstractBase.Table table =
            new org.apache.xmlbeans.StringEnumAbstractBase.Table
        (
            new Enum[]
            {
                new Enum("CRA", INT_CRA),
                new Enum("CRE", INT_CRE),
                new Enum("CREA", INT_CREA),
                new Enum("CRF", INT_CRF),
                new Enum("DGPC", INT_DGPC),
                new Enum("DPF", INT_DPF),
                new Enum("IDAMP", INT_IDAMP),
                new Enum("IFP", INT_IFP),
                new Enum("IN", INT_IN),
                new Enum("JUNTA", INT_JUNTA),
                new Enum("MAER", INT_MAER),
                new Enum("MEX", INT_MEX),
                new Enum("MM", INT_MM),
                new Enum("OAB", INT_OAB),
                new Enum("SEJSP", INT_SEJSP),
                new Enum("SES", INT_SES),
                new Enum("SESP", INT_SESP),
                new Enum("SJS", INT_SJS),
                new Enum("SJTC", INT_SJTC),
                new Enum("SSIPT", INT_SSIPT),
                new Enum("SSP", INT_SSP),
                new Enum("VACIV", INT_VACIV),
                new Enum("VAMEN", INT_VAMEN),
                new Enum("PM", INT_PM),
                new Enum("ITB", INT_ITB),
                new Enum("CRM", INT_CRM),
                new Enum("CBM", INT_CBM),
                new Enum("DIC", INT_DIC),
                new Enum("CFP", INT_CFP),
                new Enum("CRO", INT_CRO),
                new Enum("COREN", INT_COREN),
                new Enum("CFN", INT_CFN),
                new Enum("MRE", INT_MRE),
                new Enum("CRCI", INT_CRCI),
                new Enum("CRB", INT_CRB),
                new Enum("CRN", INT_CRN),
                new Enum("CFE", INT_CFE),
                new Enum("CRC", INT_CRC),
                new Enum("CRP", INT_CRP),
                new Enum("CRQ", INT_CRQ),
                new Enum("ANVISA", INT_ANVISA),
                new Enum("GOVEST", INT_GOVEST),
                new Enum("PREF", INT_PREF),
                new Enum("CRBM", INT_CRBM),
                new Enum("IPF", INT_IPF),
                new Enum("CREFITO", INT_CREFITO),
                new Enum("CRMV", INT_CRMV),
                new Enum("MTE", INT_MTE),
                new Enum("CRFA", INT_CRFA),
                new Enum("CORECON", INT_CORECON),
                new Enum("SDS", INT_SDS),
                new Enum("SRF", INT_SRF),
            }
        );
        /**
         * Fixed version number for Java serialization of Enum instances.
         */
        private static final long serialVersionUID = 1L;
        /**
         * Java serialization calls readResolve after reading an Enum, and this swaps the fresh
         * copy for the table entry with the same integer code, so == comparisons keep working for
         * values read back from a stream; e.g. a copy of the CRM entry resolves through forInt(26)
         * to the shared CRM object.
         */
        private java.lang.Object readResolve() { return forInt(intValue()); } 
    }

    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Delegates to the schema type's own newValue, so how the object is converted, and any
         * error for an unsuitable object, comes from XmlBeans and not from this class.
         */
        public static galroNix.StOrgaoExpedidor newValue(java.lang.Object obj) {
          return (galroNix.StOrgaoExpedidor) type.newValue( obj ); }
        
        /**
         * Creates an empty instance through the context type loader with no options; XmlBeans
         * picks that loader from the calling thread's context class loader, so which type systems
         * it can see may differ between threads.
         */
        public static galroNix.StOrgaoExpedidor newInstance() {
          return (galroNix.StOrgaoExpedidor) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, null ); }
        
        /**
         * Same as newInstance() but forwards the given options; the no-argument form is this call
         * with null options.
         */
        public static galroNix.StOrgaoExpedidor newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (galroNix.StOrgaoExpedidor) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, options ); }
        
        /** @param xmlAsString the string value to parse */
        public static galroNix.StOrgaoExpedidor parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Parses the whole string as an XML document and casts the result to this type; parse
          // errors are reported as XmlException.
          return (galroNix.StOrgaoExpedidor) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, type, null ); }
        
        /**
         * Options variant; each one-argument parse overload here follows the same pattern with
         * options set to null, so this form shows the full behaviour of both.
         */
        public static galroNix.StOrgaoExpedidor parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options)
              throws org.apache.xmlbeans.XmlException {
          return (galroNix.StOrgaoExpedidor) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, type, options ); }
        
        /** @param file the file from which to load an xml document */
        public static galroNix.StOrgaoExpedidor parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Reads the document from a file; besides XmlException for bad content, reading the file
          // can fail with IOException.
          return (galroNix.StOrgaoExpedidor) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, type, null ); }
        
        /**
         * File source with options; apart from the options argument it matches the one-argument
         * file overload.
         */
        public static galroNix.StOrgaoExpedidor parse(java.io.File file, org.apache.xmlbeans.XmlOptions options)
              throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (galroNix.StOrgaoExpedidor) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, type, options ); }
        
        /**
         * Loads from a URL, so opening and reading it can raise IOException in addition to parse
         * errors.
         */
        public static galroNix.StOrgaoExpedidor parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (galroNix.StOrgaoExpedidor) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, type, null ); }
        
        public static galroNix.StOrgaoExpedidor parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options)
              throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (galroNix.StOrgaoExpedidor) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, type, options ); }
        
        /**
         * Reads bytes from the given stream; the Reader overload below takes already-decoded
         * characters instead.
         */
        public static galroNix.StOrgaoExpedidor parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (galroNix.StOrgaoExpedidor) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, type, null ); }
        
        public static galroNix.StOrgaoExpedidor parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options)
              throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (galroNix.StOrgaoExpedidor) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, type, options ); }
        
        /**
         * Character-based source; the IOException declared here comes from reading the Reader.
         */
        public static galroNix.StOrgaoExpedidor parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (galroNix.StOrgaoExpedidor) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, type, null ); }
        
        public static galroNix.StOrgaoExpedidor parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options)
              throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (galroNix.StOrgaoExpedidor) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, type, options ); }
        
        /**
         * Consumes events from a StAX XMLStreamReader rather than raw text; only XmlException is
         * declared for this source.
         */
        public static galroNix.StOrgaoExpedidor parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          return (galroNix.StOrgaoExpedidor) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, type, null ); }
        
        public static galroNix.StOrgaoExpedidor parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options)
              throws org.apache.xmlbeans.XmlException {
          return (galroNix.StOrgaoExpedidor) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, type, options ); }
        
        /**
         * Takes its content from an existing DOM node instead of reading a stream, and declares no
         * IOException.
         */
        public static galroNix.StOrgaoExpedidor parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          return (galroNix.StOrgaoExpedidor) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, type, null ); }
        
        public static galroNix.StOrgaoExpedidor parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options)
              throws org.apache.xmlbeans.XmlException {
          return (galroNix.StOrgaoExpedidor) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, type, options ); }
        
        /**
         * Uses the XmlBeans XMLInputStream source, whose failures are declared as its own
         * XMLStreamException alongside XmlException.
         */
        public static galroNix.StOrgaoExpedidor parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (galroNix.StOrgaoExpedidor) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, type, null ); }
        
        public static galroNix.StOrgaoExpedidor parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options)
              throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (galroNix.StOrgaoExpedidor) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, type, options ); }
        
        /**
         * Does not build an object; it returns a stream over xis that checks events against this
         * type as they are read.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis)
              throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, null ); }
        
        /**
         * Options variant of the checking stream; the one-argument form passes null.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options)
              throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, options ); }
        
        /**
         * Factory has only static methods, and this private constructor keeps it from being
         * instantiated.
         */
        private Factory() { } // No instance of this class allowed
    }
}

package galroNix;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.StringEnumAbstractBase;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlString;

/**
 * An XML stUF(@urn:sngpc-schema).
 *
 * This is an atomic type that is a restriction of XmlString.
 * Its values are the 27 listed in Enum.
 */
public interface StUF extends XmlString {
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(StUF.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("stuff13dtype");

    StringEnumAbstractBase enumValue();

    void set(StringEnumAbstractBase e);

    /**
     * The values of the enumeration, taken from Enum.table, so they compare with ==.
     */
    Enum AC = Enum.forString("AC");
    Enum AL = Enum.forString("AL");
    Enum AM = Enum.forString("AM");
    Enum AP = Enum.forString("AP");
    Enum BA = Enum.forString("BA");
    Enum CE = Enum.forString("CE");
    Enum DF = Enum.forString("DF");
    Enum ES = Enum.forString("ES");
    Enum GO = Enum.forString("GO");
    Enum MA = Enum.forString("MA");
    Enum MG = Enum.forString("MG");
    Enum MS = Enum.forString("MS");
    Enum MT = Enum.forString("MT");
    Enum PA = Enum.forString("PA");
    Enum PB = Enum.forString("PB");
    Enum PE = Enum.forString("PE");
    Enum PI = Enum.forString("PI");
    Enum PR = Enum.forString("PR");
    Enum RJ = Enum.forString("RJ");
    Enum RN = Enum.forString("RN");
    Enum RO = Enum.forString("RO");
    Enum RR = Enum.forString("RR");
    Enum RS = Enum.forString("RS");
    Enum SC = Enum.forString("SC");
    Enum SE = Enum.forString("SE");
    Enum SP = Enum.forString("SP");
    Enum TO = Enum.forString("TO");

    /**
     * Enumeration value class; forString and forInt return the shared instances, or null for
     * a value outside the enumeration.
     */
    final class Enum extends StringEnumAbstractBase {
        public static final Table table = new Table(new Enum[] {
            new Enum("AC", 1), new Enum("AL", 2), new Enum("AM", 3), new Enum("AP", 4),
            new Enum("BA", 5), new Enum("CE", 6), new Enum("DF", 7), new Enum("ES", 8),
            new Enum("GO", 9), new Enum("MA", 10), new Enum("MG", 11), new Enum("MS", 12),
            new Enum("MT", 13), new Enum("PA", 14), new Enum("PB", 15), new Enum("PE", 16),
            new Enum("PI", 17), new Enum("PR", 18), new Enum("RJ", 19), new Enum("RN", 20),
            new Enum("RO", 21), new Enum("RR", 22), new Enum("RS", 23), new Enum("SC", 24),
            new Enum("SE", 25), new Enum("SP", 26), new Enum("TO", 27) });
        private static final long serialVersionUID = 1L;

        public static Enum forString(String s) {
            return (Enum) table.forString(s);
        }

        public static Enum forInt(int i) {
            return (Enum) table.forInt(i);
        }

        private Enum(String s, int i) {
            super(s, i);
        }

        private Object readResolve() {
            return forInt(intValue());
        }
    }

    /**
     * A factory class with static methods for creating instances of this type.
     */
    final class Factory {
        public static StUF newValue(Object obj) {
            return (StUF) type.newValue(obj);
        }

        public static StUF newInstance() {
            return (StUF) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        private Factory() { } // No instance of this class allowed
    }
}

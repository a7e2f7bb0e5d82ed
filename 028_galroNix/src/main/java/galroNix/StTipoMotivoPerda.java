package galroNix;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.StringEnumAbstractBase;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlString;

/**
 * An XML stTipoMotivoPerda(@urn:sngpc-schema).
 *
 * This is an atomic type that is a restriction of XmlString.
 * Its values are the enumeration "1", "2", "3", "4", "5", "6", "7", "8", "9", "10".
 */
public interface StTipoMotivoPerda extends XmlString {
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(StTipoMotivoPerda.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("sttipomotivoperdac00ctype");

    StringEnumAbstractBase enumValue();

    void set(StringEnumAbstractBase e);

    /**
     * The values of the enumeration, taken from Enum.table, so they compare with ==.
     */
    Enum X_1 = Enum.forString("1");
    Enum X_2 = Enum.forString("2");
    Enum X_3 = Enum.forString("3");
    Enum X_4 = Enum.forString("4");
    Enum X_5 = Enum.forString("5");
    Enum X_6 = Enum.forString("6");
    Enum X_7 = Enum.forString("7");
    Enum X_8 = Enum.forString("8");
    Enum X_9 = Enum.forString("9");
    Enum X_10 = Enum.forString("10");

    /**
     * Enumeration value class; forString and forInt return the shared instances, or null for
     * a value outside the enumeration.
     */
    final class Enum extends StringEnumAbstractBase {
        public static final Table table = new Table(new Enum[] {
            new Enum("1", 1), new Enum("2", 2), new Enum("3", 3), new Enum("4", 4),
            new Enum("5", 5), new Enum("6", 6), new Enum("7", 7), new Enum("8", 8),
            new Enum("9", 9), new Enum("10", 10) });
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
        public static StTipoMotivoPerda newValue(Object obj) {
            return (StTipoMotivoPerda) type.newValue(obj);
        }

        public static StTipoMotivoPerda newInstance() {
            return (StTipoMotivoPerda) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        private Factory() { } // No instance of this class allowed
    }
}

package galroNix;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.StringEnumAbstractBase;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlString;

/**
 * An XML stTipoUnidadeInsumo(@urn:sngpc-schema).
 *
 * This is an atomic type that is a restriction of XmlString.
 * Its values are the enumeration "1", "2", "3".
 */
public interface StTipoUnidadeInsumo extends XmlString {
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(StTipoUnidadeInsumo.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sD8C5F3E05DFC819A7F3BCAE2F0E7EC1E").resolveHandle("sttipounidadeinsumo355ftype");

    StringEnumAbstractBase enumValue();

    void set(StringEnumAbstractBase e);

    /**
     * The values of the enumeration, taken from Enum.table, so they compare with ==.
     */
    Enum X_1 = Enum.forString("1");
    Enum X_2 = Enum.forString("2");
    Enum X_3 = Enum.forString("3");

    /**
     * Enumeration value class; forString and forInt return the shared instances, or null for
     * a value outside the enumeration.
     */
    final class Enum extends StringEnumAbstractBase {
        public static final Table table = new Table(new Enum[] {
            new Enum("1", 1), new Enum("2", 2), new Enum("3", 3) });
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
        public static StTipoUnidadeInsumo newValue(Object obj) {
            return (StTipoUnidadeInsumo) type.newValue(obj);
        }

        public static StTipoUnidadeInsumo newInstance() {
            return (StTipoUnidadeInsumo) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        private Factory() { } // No instance of this class allowed
    }
}

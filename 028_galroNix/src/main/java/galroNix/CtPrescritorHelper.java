package galroNix;

// Caches the CtPrescritor class used to find the schema type system's class loader.
class CtPrescritorHelper {
    static Class classCtPrescritor;

    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            // Rethrown unchecked so a static field initializer can call this, keeping the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}

/*
 * Supplies CtMedicamentoVenda with its Class and caches it in a package-private static. Lookup
 * failures are rethrown unchecked, so the interface's field initializer needs no try block.
 */
package galroNix;

class CtMedicamentoVendaLoader
{
    static Class cachedClass;
    static Class classForName( String className )
    {
        try { try {
            return Class.forName( className );
        } catch ( ClassNotFoundException e ) {
            throw new java.lang.NoClassDefFoundError().initCause( e );
        } } catch( Throwable t ) { throw rethrow(t); }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T)t; }
}

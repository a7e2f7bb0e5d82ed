package galroNix;

/**
 * Cached class references used to find the class loader of the schema types.
 */
class ClassRefs
{
    /**
     * Null until a type field first loads it; afterwards it supplies the class loader.
     */
    static Class ctMsgMovimentacaoClass;

    static Class ctMsgMovimentacaoCabecalhoClass;

    static Class ctMsgMovimentacaoCorpoClass;

    static Class ctMsgMovimentacaoCorpoMedicamentosClass;

    static Class ctMsgMovimentacaoCorpoInsumosClass;

    // Loads a class by name; a missing class becomes a NoClassDefFoundError
    static Class loadClass( String className )
    {
        try
        {
            return Class.forName( className );
        }
        catch ( ClassNotFoundException e )
        {
            // An Error can pass out of a static initializer unchanged; the ClassNotFoundException
            // remains its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( e );
        }
    }

}

/*
 * Checked exception for invoice failures; its four constructors only pass message and cause on to
 * Exception and add no state.
 */
package com.brinovik.ftpos.nfe;

public class NFeException extends Exception
{
    private static final long serialVersionUID = 1L;

    public NFeException(){}
    
    public NFeException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public NFeException(String message)
    {
        super(message);
    }
    
    public NFeException(Throwable cause)
    {
        super(cause);
    }
}

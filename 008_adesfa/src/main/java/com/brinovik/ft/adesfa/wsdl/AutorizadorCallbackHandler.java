package com.brinovik.ft.adesfa.wsdl;

/**
 *  AutorizadorCallbackHandler Abstract callback class.
 */
public abstract class AutorizadorCallbackHandler{
    /**
     * Stays null when the no-argument constructor is used. The result and error methods below have
     * empty bodies, so responses and exceptions are dropped unless a subclass overrides them.
     */
    protected Object clientData;

    /**
     * User can pass in any object that needs to be accessed once the NonBlocking
     * Web service call is finished and appropriate method of this CallBack is called.
     * @param clientData Object mechanism by which the user can pass in user data
     * that will be available at the time this callback is called.
     */
    public AutorizadorCallbackHandler(Object clientData){
        this.clientData = clientData;
    }

    /**
     * Please use this constructor if you don't want to set any clientData
     */
    public AutorizadorCallbackHandler(){
        this.clientData = null;
    }

    /**
     * Get the client data
     */

     public Object getClientData() {
        // Returns whatever object was given at construction, or null if none was.
        return clientData;
     }

    /**
     * Call back method for autorizar method
     * override this method for handling normal response from autorizar operation
     */
    public void receiveResultautorizar(
            AutorizadorStub.AutorizarResponse result
            ) {
    }

    /**
      * Error handler
      * override this method for handling error response from autorizar operation
      */
    public void receiveErrorautorizar(java.lang.Exception e) {
    }


}

package com.brinovik.ftpos.plugin.trazabilidad.validator.anmat.cliente;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.ws.security.WSPasswordCallback;

/**
 * Clase que implementa la capa de seguridad estándar de Axis al usar el Web Service de ANMAT
 * 
 * 
 */
public class BrinovikClientPasswordCallback implements CallbackHandler {

    /**
     * The user and password are static, so every instance of this handler shares whatever values
     * were set last through the setters.
     */
    private static String user;
    private static String password;

    @Override
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        // Only the first callback is read, and it is cast straight to WSPasswordCallback.
        WSPasswordCallback pc = (WSPasswordCallback) callbacks[0];
        // setUser must run before the first callback arrives. When the identifier differs from the
        // user, no password is supplied.
        if (getUser().equals(pc.getIdentifier())) {
            pc.setPassword(getPassword());
        }
    }

    /**
     * Devuelve el usuario para ingresar al Web Service de ANMAT
     */
    public static String getUser() {
        return user;
    }

    /**
     * Setea el usuario para ingresar al Web Service de ANMAT
     */
    public static void setUser(String user) {
        BrinovikClientPasswordCallback.user = user;
    }

    /**
     * Devuelve la password para ingresar al Web Service de ANMAT
     */
	public static String getPassword() {
		return password;
	}

	/**
	 * Setea la password para ingresar al Web Service de ANMAT
	 */
	public static void setPassword(String password) {
		BrinovikClientPasswordCallback.password = password;
	}

}

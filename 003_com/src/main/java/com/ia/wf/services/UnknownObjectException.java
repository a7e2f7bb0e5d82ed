/*
 * Exception for objects that cannot be obtained, created only through the static createException
 * factories because the constructors are protected. Messages come from buildMsg, which joins
 * fragments translated by MessagesManager.tra with the reference's toString and, when a key map is
 * given, one line per key entry. The overloads taking a Throwable keep it as the cause.
 */
package com.ia.wf.services;

import com.ia.wf.forms.MessagesManager;

import java.util.Iterator;
import java.util.Map;

public class UnknownObjectException extends ChainedException {

    private static final long serialVersionUID = -2658832396672375033L;

    public static UnknownObjectException createException(String _msg) {
        return new UnknownObjectException(_msg);
    }

    public static UnknownObjectException createException(String _msg, Throwable _cause) {
        return new UnknownObjectException(_msg, _cause);
    }

    public static UnknownObjectException createException(Object _ref) {
        return new UnknownObjectException(buildMsg(_ref));
    }

    public static UnknownObjectException createException(Object _ref, Map _key) {
        return new UnknownObjectException(buildMsg(_ref, _key));
    }

    public static UnknownObjectException createException(Object _ref, Map _key, Throwable _cause) {
        return new UnknownObjectException(buildMsg(_ref, _key), _cause);
    }

    public static UnknownObjectException createException(String _msg, Object _ref, Map _key) {
        return new UnknownObjectException(buildMsg(_msg, _ref, _key));
    }

    public static UnknownObjectException createException(String _msg, Object _ref, Map _key, Throwable _cause) {
        return new UnknownObjectException(buildMsg(_msg, _ref, _key), _cause);
    }

    protected UnknownObjectException(String _msg) {
        super(_msg);
    }

    protected UnknownObjectException(String _msg, Throwable _cause) {
        super(_msg, _cause);
    }

    public static String buildMsg(Object _ref) {
        // The reference's text is appended to a translated prefix; a null _ref throws
        // NullPointerException.
        return MessagesManager.tra("UnknownObjectException.Errores.No_se_conoce_el_tipo_de_objeto__1") + _ref.toString();
    }

    public static String buildMsg(Object _ref, Map _key) {
        // Passing null as the message selects the default translated heading.
        return buildMsg(null, _ref, _key);
    }

    public static String buildMsg(String _msg, Object _ref, Map _key) {
        StringBuffer buffer = new StringBuffer();
        // A caller-supplied message replaces the default heading; the reference and key lines
        // follow either way.
        if (_msg != null) {
            buffer.append(_msg);
        }
        else {
            buffer.append(MessagesManager.tra("UnknownObjectException.Errores.No_se_pudo_obtener_el_objeto___2"));
        }
        buffer.append(MessagesManager.tra("UnknownObjectException.Errores._n_Referencia___3") + _ref.toString());
        buffer.append(MessagesManager.tra("UnknownObjectException.Errores._n_Clave___4"));
        // Entries appear in the map's iteration order, one "\n - key: value" line each, so {id=5}
        // adds "\n - id: 5"; a null key or value throws NullPointerException.
        Iterator it = _key.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            buffer.append("\n - " + entry.getKey().toString() + ": " + entry.getValue().toString());
        }

        return buffer.toString();
    }

}

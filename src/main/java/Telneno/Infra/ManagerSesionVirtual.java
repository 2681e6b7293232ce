/*
 * Keeps the virtual sessions of one web session as a raw Hashtable keyed by virtual-session id,
 * stored as a session attribute. When the container unbinds it, for example when the web session
 * ends or the attribute is removed, it invalidates each virtual session and then empties itself.
 */
package Telneno.Infra;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class ManagerSesionVirtual extends Hashtable implements HttpSessionBindingListener, Serializable {
    private static final long serialVersionUID = -8332969791542926098L;

    public ManagerSesionVirtual() {
        super();
    }

    public void valueBound(HttpSessionBindingEvent oEvento) {
    }

    public void valueUnbound(HttpSessionBindingEvent oEvento) {
        Enumeration sesiones = this.elements();
        while (sesiones.hasMoreElements()) {
            ((SesionVirtual) sesiones.nextElement()).invalidate();
        }
        clear();
    }
}

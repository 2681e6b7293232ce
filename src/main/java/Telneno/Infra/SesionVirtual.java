/*
 * Lets one HTTP session hold several independent virtual sessions. Each one is identified by an id
 * sent in the request attribute or parameter "idSesionVirtual". The static methods find, create or
 * invalidate them through a ManagerSesionVirtual kept in the web session under
 * "managerSesionVirtual". An instance stores its own attribute table, creation and last-access
 * times, timeout and Contexto. The encode methods add the id to URLs so that the next request
 * finds the same virtual session. Invalidation notifies each stored SesionVirtualListener, and
 * removing the last virtual session also removes the manager from the web session.
 */
package Telneno.Infra;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.sydaza.agencia.util.AlgoritmosHash;

public class SesionVirtual implements Serializable {
    private static final long serialVersionUID = -4424877342603950227L;

    protected final static String cManagerSesionVirtual = "managerSesionVirtual";

    public final static String cIdSesionVirtual = "idSesionVirtual";

    private Hashtable objetos;

    private String id;

    private Date creacionTime;

    private Date ultimoAccesoTime;

    private int timeOut;

    private Contexto oContexto;

    /**
     * Creates only when lookup fails and creation is asked for; the new session is stored under
     * the given id and inherits the web session's inactivity timeout.
     */
    protected static SesionVirtual getSesion(HttpServletRequest request, String idSesionVirtual, boolean crearSesionVirtual) {
        SesionVirtual oSesion;
        oSesion = getSesion(request, idSesionVirtual);
        if (oSesion == null && crearSesionVirtual) {
            Hashtable oManager = getSesionManager(request, true);
            oSesion = new SesionVirtual(idSesionVirtual, request);
            oManager.put(idSesionVirtual, oSesion);
            // getSesionManager was called with true, so a web session exists here and
            // getSession(false) is not null.
            oSesion.setMaxInactiveInterval(request.getSession(false).getMaxInactiveInterval());
        }
        return oSesion;
    }

    /**
     * Resolves the id from the request; if nothing is found and creation is asked for, it makes a
     * fresh id and creates a new virtual session under it.
     */
    public static SesionVirtual getSesion(HttpServletRequest request, boolean crearSesionVirtual) {
        SesionVirtual oSesion = getSesion(request);
        if (oSesion == null && crearSesionVirtual) {
            // The id is the SHA-1 digest of server name, port, current milliseconds and a random
            // UUID, so two requests in the same millisecond still get different ids.
            oSesion = getSesion(
                    request,
                    getSHA1(request.getServerName() + request.getServerPort() + System.currentTimeMillis() + UUID.randomUUID()), true);
        }
        return oSesion;
    }

    /**
     * A null or empty id returns null without touching the web session, and this lookup never
     * creates a manager.
     */
    protected static SesionVirtual getSesion(HttpServletRequest request, String idSesionVirtual) {
        SesionVirtual oSesion = null;
        if (idSesionVirtual != null && !idSesionVirtual.equals("")) {
            Hashtable oManager = getSesionManager(request, false);
            if (oManager != null) {
                oSesion = (SesionVirtual) oManager.get(idSesionVirtual);
            }
        }
        return oSesion;
    }

    /**
     * A request attribute takes precedence over the request parameter of the same name.
     */
    public static SesionVirtual getSesion(HttpServletRequest request) {
        String idSesionVirtual = request.getAttribute(cIdSesionVirtual) != null
                ? (String) request.getAttribute(cIdSesionVirtual) : request.getParameter(cIdSesionVirtual);
        SesionVirtual oSesion = getSesion(request, idSesionVirtual);
        if (oSesion != null) {
            // Only this lookup records an access, so a session returned by the creating path keeps
            // equal times and isNew stays true until its next lookup.
            oSesion.ultimoAcceso(new Date());
        }
        return oSesion;
    }

    /**
     * Returns true when the web session has no virtual sessions left or has no manager at all;
     * with an unknown id it only reports that state.
     */
    protected static boolean invalidate(HttpServletRequest request, String idSesionVirtual) {
        boolean sesionWebVacia = true;
        SesionVirtual oSesion = null;
        Hashtable oManager = getSesionManager(request, false);
        if (idSesionVirtual != null && !idSesionVirtual.equals("")) {
            if (oManager != null) {
                oSesion = (SesionVirtual) oManager.get(idSesionVirtual);
            }
            if (oSesion != null) {
                // Listeners are notified before the entry leaves the manager.
                oSesion.invalidate();
                oManager.remove(idSesionVirtual);
            }
        }
        if (oManager != null) {
            if (oManager.isEmpty()) {
                // The manager is empty at this point, so its valueUnbound callback finds nothing
                // left to invalidate.
                request.getSession(false).removeAttribute(cManagerSesionVirtual);
            } else {
                sesionWebVacia = false;
            }
        }
        return sesionWebVacia;
    }

    public static boolean invalidate(HttpServletRequest request) {
        String idSesionVirtual = request.getAttribute(cIdSesionVirtual) != null
                ? (String) request.getAttribute(cIdSesionVirtual) : request.getParameter(cIdSesionVirtual);
        return invalidate(request, idSesionVirtual);
    }

    /**
     * May create a web session and a new virtual session just to produce the id for the URL.
     */
    public static String encodeURL(HttpServletRequest request, HttpServletResponse response, String url) {
        return encodeURL(getSesion(request, true), response, url);
    }

    /**
     * The id goes in as the first query parameter and any existing query follows it. For example,
     * "pagina.jsp?a=1" with id X becomes response.encodeURL("pagina.jsp?idSesionVirtual=X") +
     * "&a=1". Without a session or id the URL is returned unchanged.
     */
    public static String encodeURL(SesionVirtual sesionVirtual, HttpServletResponse response, String url) {
        String cUrl = url;
        if (sesionVirtual != null && sesionVirtual.getId() != null) {
            int nI = cUrl.indexOf("?");
            String cPrincipio;
            String cFinal;
            if (nI < 0) {
                cPrincipio = cUrl;
                cFinal = "";
            } else {
                cPrincipio = cUrl.substring(0, nI);
                cFinal = "&" + cUrl.substring(nI + 1);
            }
            cUrl = response.encodeURL(cPrincipio + "?" + cIdSesionVirtual + "=" + sesionVirtual.getId()) + cFinal;
        }
        return cUrl;
    }

    public static String encodeRedirectURL(HttpServletRequest request, HttpServletResponse response, String url) {
        return encodeRedirectURL(getSesion(request, true), response, url);
    }

    /**
     * Same split as encodeURL, but the container's redirect encoding is applied to the part before
     * the original query.
     */
    public static String encodeRedirectURL(SesionVirtual sesionVirtual, HttpServletResponse response, String url) {
        String cUrl = url;
        if (sesionVirtual != null && sesionVirtual.getId() != null) {
            int nI = cUrl.indexOf("?");
            String cPrincipio;
            String cFinal;
            if (nI < 0) {
                cPrincipio = cUrl;
                cFinal = "";
            } else {
                cPrincipio = cUrl.substring(0, nI);
                cFinal = "&" + cUrl.substring(nI + 1);
            }
            cUrl = response.encodeRedirectURL(cPrincipio + "?" + cIdSesionVirtual + "=" + sesionVirtual.getId()) + cFinal;
        }
        return cUrl;
    }

    /**
     * The class-wide lock keeps two concurrent requests from each creating and storing their own
     * manager; it serialises this step across all web sessions.
     */
    private static synchronized Hashtable getSesionManager(HttpServletRequest request, boolean crearSesionVirtual) {
        Hashtable oManager = null;
        HttpSession sesionWeb = request.getSession(false);
        if (sesionWeb == null && crearSesionVirtual) {
            sesionWeb = request.getSession(true);
        }
        if (sesionWeb != null) {
            oManager = (Hashtable) sesionWeb.getAttribute(cManagerSesionVirtual);
            if (oManager == null && crearSesionVirtual) {
                oManager = new ManagerSesionVirtual();
                sesionWeb.setAttribute(cManagerSesionVirtual, oManager);
            }
        }
        return oManager;
    }

    /**
     * The digest format is whatever AlgoritmosHash produces for SHA1.
     */
    private static String getSHA1(String mensaje) {
        return AlgoritmosHash.getMessageDigest(mensaje, AlgoritmosHash.SHA1);
    }

    /**
     * Private, so instances come only from getSesion. The timeout is -1 until the caller sets it.
     * The last-access time is a copy of the creation time, which makes isNew true.
     */
    private SesionVirtual(String idSesionVirtual, HttpServletRequest request) {
        this.id = idSesionVirtual;
        this.objetos = new Hashtable();
        this.creacionTime = new Date();
        this.ultimoAccesoTime = (Date) this.creacionTime.clone();
        this.timeOut = -1;
        this.oContexto = new Contexto(request);
    }

    /**
     * After this the attribute table, times and context are null, so the instance must not be used
     * again; its accessors would throw NullPointerException.
     */
    protected void invalidate() {
        Enumeration elementos = this.objetos.elements();
        while (elementos.hasMoreElements()) {
            Object objeto = elementos.nextElement();
            if (objeto instanceof SesionVirtualListener) {
                ((SesionVirtualListener) objeto).finSesion();
            }
        }
        this.id = null;
        this.objetos = null;
        this.creacionTime = null;
        this.ultimoAccesoTime = null;
        this.oContexto = null;
    }

    private void ultimoAcceso(Date ultimoAcceso) {
        this.ultimoAccesoTime = ultimoAcceso;
    }

    public String getId() {
        return id;
    }

    /**
     * True while no access has been recorded since creation, because getSesion(request) replaces
     * the last-access date.
     */
    public boolean isNew() {
        if (creacionTime.compareTo(ultimoAccesoTime) == 0) return true;
        return false;
    }

    public long getCreationTime() {
        return creacionTime.getTime();
    }

    public long getLastAccessedTime() {
        return ultimoAccesoTime.getTime();
    }

    public int getMaxInactiveInterval() {
        return timeOut;
    }

    public void setMaxInactiveInterval(int timeOut) {
        this.timeOut = timeOut;
    }

    public Contexto getContexto() {
        return this.oContexto;
    }

    public void setContexto(Contexto _contexto) {
        this.oContexto = _contexto;
    }

    public Object getAttribute(String nombre) {
        return objetos.get(nombre);
    }

    public Object getValue(String nombre) {
        return getAttribute(nombre);
    }

    public Enumeration getAttributeNames() {
        return objetos.keys();
    }

    /**
     * Keys enter only through the String-named setters, so the cast to String[] holds.
     */
    public String[] getValueNames() {
        return (String[]) objetos.keySet().toArray(new String[0]);
    }

    /**
     * A null value is ignored and leaves any existing entry under that name in place, because
     * Hashtable rejects null values.
     */
    public void setAttribute(String nombre, Object objeto) {
        if (objeto != null) {
            objetos.put(nombre, objeto);
        }
    }

    /**
     * Delegates to the Object overload, so null handling is the same.
     */
    public void setAttribute(String nombre, Serializable objeto) {
        setAttribute(nombre, (Object) objeto);
    }

    public void putValue(String nombre, Object objeto) {
        setAttribute(nombre, objeto);
    }

    public void removeAttribute(String nombre) {
        objetos.remove(nombre);
    }

    public void removeValue(String nombre) {
        removeAttribute(nombre);
    }
}

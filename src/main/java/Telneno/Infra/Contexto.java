/*
 * Holds the per-visitor state of a virtual session: browser data, client IP and whether it is
 * external, window-opening mode, user, locale, selected option, the Actuaciones and Asignaciones
 * objects, and the PIN request and warning flags. The request constructor fills the browser,
 * locale, IP and IP type once. Every other value is filled later through setters by the callers.
 * SesionVirtual creates one instance per virtual session from the request that opened it.
 */
package Telneno.Infra;

import Telneno.Infra.Seguridad.Actuaciones;
import Telneno.Infra.Seguridad.Asignaciones;
import Telneno.Infra.Seguridad.Usuario;

import java.io.Serializable;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class Contexto implements Serializable {

    private static final long serialVersionUID = -4069635063965847180L;

    /**
     * "E" and "I" are the values for apeVen; new instances start as integrated.
     */
    public static String aperturaVentana_EXTERNA = "E";

    public static String aperturaVentana_INTEGRADA = "I";

    /**
     * Values for the "ip_tipo" request attribute; only the external one is tested,
     * case-insensitively, in the request constructor.
     */
    public static String ip_Tipo_EXTERNA = "E";

    public static String ip_Tipo_INTERNA = "I";

    /**
     * Names of the request attributes, not parameters, that the request constructor reads the IP
     * and IP type from.
     */
    public static String nombre_parametro_IP = "ip";

    public static String nombre_parametro_TIPO_IP = "ip_tipo";

    /**
     * The PIN request and PIN warning flags use the same letters, "S" for always and "N" for
     * never.
     */
    public static final String SOLICITAR_PIN_SIEMPRE = "S";

    public static final String SOLICITAR_PIN_NUNCA = "N";

    public static final String AVISAR_PIN_SIEMPRE = "S";

    public static final String AVISAR_PIN_NUNCA = "N";

    private Navegador navegador;

    private String ip;

    private boolean ipExterna = false;

    private String apeVen = aperturaVentana_INTEGRADA;

    private Usuario usuario;

    private Locale locale;

    private String opcion;

    private Actuaciones actuaciones;

    private Asignaciones asignaciones;

    private String sesionItinerante;

    private String solicitarPIN;

    private String avisarPIN;

    /**
     * Leaves navegador, ip, usuario and locale null; only the request constructor fills navegador,
     * because its setter is private.
     */
    public Contexto() {
        super();
    }

    public Contexto(HttpServletRequest req) {
        this();
        setNavegador(new Navegador(req));
        // The locale is taken from the JVM default, not from the request headers.
        setLocale(Locale.getDefault());

        //set la ip: la que deja el servidor en la petición, nunca la que envía el cliente
        String ip_valor = (String) req.getAttribute(Contexto.nombre_parametro_IP);
        setIp(ip_valor == null ? req.getRemoteAddr() : ip_valor.trim());
        String ip_tipo = (String) req.getAttribute(Contexto.nombre_parametro_TIPO_IP);
        // The constant is the receiver of equalsIgnoreCase, so a missing attribute gives false,
        // and "e" counts as external.
        setIpExterna(ip_Tipo_EXTERNA.equalsIgnoreCase(ip_tipo));
    }

    public String getApeVen() {
        return this.apeVen;
    }

    public Navegador getNavegador() {
        return navegador;
    }

    public void setApeVen(String _apeVen) {
        this.apeVen = _apeVen;
    }

    private void setNavegador(Navegador _navegador) {
        this.navegador = _navegador;
    }

    public Usuario getUsuario() {
        return this.usuario;
    }

    public void setUsuario(Usuario _usuario) {
        this.usuario = _usuario;
    }

    public String getOpcion() {
        return this.opcion;
    }

    public void setOpcion(String _opcion) {
        this.opcion = _opcion;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale _locale) {
        this.locale = _locale;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String _ip) {
        this.ip = _ip;
    }

    public boolean isIpExterna() {
        return ipExterna;
    }

    public void setIpExterna(boolean _ipExterna) {
        this.ipExterna = _ipExterna;
    }

    public Actuaciones getActuaciones() {
        return actuaciones;
    }

    public void setActuaciones(Actuaciones _actuaciones) {
        this.actuaciones = _actuaciones;
    }

    public Asignaciones getAsignaciones() {
        return asignaciones;
    }

    public void setAsignaciones(Asignaciones _asignaciones) {
        this.asignaciones = _asignaciones;
    }

    public String getSesionItinerante() {
        return sesionItinerante;
    }

    public void setSesionItinerante(String _sesionItinerante) {
        this.sesionItinerante = _sesionItinerante;
    }

    public String getSolicitarPIN() {
        return solicitarPIN;
    }

    public void setSolicitarPIN(String _solicitarPIN) {
        this.solicitarPIN = _solicitarPIN;
    }

    public String getAvisarPIN() {
        return avisarPIN;
    }

    public void setAvisarPIN(String _avisarPIN) {
        this.avisarPIN = _avisarPIN;
    }
}

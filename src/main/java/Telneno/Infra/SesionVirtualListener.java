package Telneno.Infra;

/**
 * Attributes implementing this are told when their virtual session is invalidated.
 */
public interface SesionVirtualListener {
    public abstract void finSesion();
}

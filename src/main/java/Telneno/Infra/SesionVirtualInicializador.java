package Telneno.Infra;

import Telneno.Infra.Seguridad.Usuario;

/**
 * Checks a user's credentials, then prepares a newly created virtual session.
 */
public interface SesionVirtualInicializador {

    public abstract void validar(Usuario datosAutenticacion) throws SesionVirtualAutenticacionException, SesionVirtualException;

    public abstract void inicializar(SesionVirtual sesionVirtual) throws SesionVirtualException;
}

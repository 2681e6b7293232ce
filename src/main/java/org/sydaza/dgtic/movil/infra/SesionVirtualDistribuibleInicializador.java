/*
 * Defines a two-step contract: validate a user, with an authentication exception on rejection, and
 * initialise a virtual session's contents.
 */
package org.sydaza.dgtic.movil.infra;

import Telneno.Infra.Seguridad.Usuario;
import Telneno.Infra.SesionVirtualAutenticacionException;
import Telneno.Infra.SesionVirtualException;

/**
 * Objeto 'inicializador' para una sesión virtual.
 */
public interface SesionVirtualDistribuibleInicializador
{
    void validar(Usuario oUsuario) throws SesionVirtualAutenticacionException, SesionVirtualException;
    void inicializar(SesionVirtualDistribuible oSesionVirtual) throws SesionVirtualException;
}

/*
 * Sorts the client's browser into one of the tipo_navegador_* codes by matching fixed tokens in
 * the request's User-Agent header, and getTipo returns that code.
 */
package Telneno.Infra;

import javax.servlet.http.HttpServletRequest;

/**
 * Navegador del cliente, deducido de la cabecera User-Agent de la petición.
 * Sus tipos son los que espera MenuArbol.
 */
public class Navegador extends Software {

	private static final long serialVersionUID = 4417036502371126873L;

	public static final int tipo_navegador_DESCONOCIDO = -1;

	public static final int tipo_navegador_OTRO = 0;

	public static final int tipo_navegador_IE = 1;

	public static final int tipo_navegador_MOZILLA = 3;

	int tipo = tipo_navegador_DESCONOCIDO;

	public Navegador(HttpServletRequest request) {
		super();
		String cAgente = request.getHeader("User-Agent");
		setAgentInfo(cAgente);
		// A missing or blank header leaves tipo at DESCONOCIDO (-1), which keeps it apart from an
		// agent that is present but unrecognised and so becomes OTRO (0).
		if (cAgente == null || cAgente.trim().length() == 0) {
			return;
		}
		// Upper-casing makes the token tests case-insensitive. The IE test runs first, so an agent
		// containing both "Trident/" and "Gecko" counts as IE.
		String uAgente = cAgente.toUpperCase();
		if (uAgente.indexOf("MSIE") != -1 || uAgente.indexOf("TRIDENT/") != -1) {
			this.tipo = tipo_navegador_IE;
		} else if (uAgente.indexOf("GECKO") != -1) {
			this.tipo = tipo_navegador_MOZILLA;
		} else {
			this.tipo = tipo_navegador_OTRO;
		}
	}

	public int getTipo() {
		return tipo;
	}
}

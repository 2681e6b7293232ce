/*
 * Tests the static session registry in GestorSesiones. Sessions get a 40-hex-digit key and es-ES
 * locale, each get refreshes the last access time, and sessions expire on timeout or invalidate.
 * Changes to a session's objects and locale are copied to a remote distributor service.
 * Dispositivo and EstadoAplicacion round-trip through JsonUtil alone, in a JsonList and in a
 * JsonMap. Sessions are shared static state keyed by id, so each test uses its own ids.
 */
package org.sydaza.dgtic.movil.infra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.sydaza.dgtic.movil.infra.util.JsonList;
import org.sydaza.dgtic.movil.infra.util.JsonMap;
import org.sydaza.dgtic.movil.infra.util.JsonUtil;

import Telneno.Infra.SesionVirtualException;
import stubs.ServicioDistribuidor;

public class GestorSesionesTest {

	/**
	 * The lookup must fail with the session error message. movil-1 is checked twice so an expired
	 * session gives the same error on a later lookup.
	 */
	private static void caducada(String id) {
		try {
			GestorSesiones.get(id);
			fail("la sesión " + id + " no debía existir");
		} catch (SesionVirtualException e) {
			assertEquals(SesionVirtualDistribuible.txt_errorSesion, e.getMessage());
		}
	}

	@Test
	public void sesionesConClaveYCaducidad() throws Exception {
		SesionVirtualDistribuible sesion = GestorSesiones.crear("movil-1");
		assertTrue(sesion.getKey().matches("[0-9a-f]{40}"));
		assertEquals("es-ES", sesion.getLocale());
		// Last access is moved a minute back. The get below must refresh it to at least antes, the
		// time taken just before the call.
		sesion.setTimeUltimoAcceso(System.currentTimeMillis() - 60000);
		long antes = System.currentTimeMillis();
		assertSame(sesion, GestorSesiones.get("movil-1"));
		assertTrue(sesion.getTimeUltimoAcceso() >= antes);

		// With timeout 1 and last access 61 seconds ago, the session must count as expired.
		sesion.setTimeOut(1);
		sesion.setTimeUltimoAcceso(System.currentTimeMillis() - 61000);
		caducada("movil-1");
		caducada("movil-1");

		GestorSesiones.crear("movil-2");
		GestorSesiones.invalidate("movil-2");
		caducada("movil-2");
	}

	/**
	 * Reads back the copy the service keeps for this session id.
	 */
	private static String copia(ServicioDistribuidor servicio, String id) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + servicio.getPuerto() + "/distribuidor/" + id).openStream()) {
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		}
	}

	@Test
	public void copiaLaSesionEnElServicioRemoto() throws Exception {
		ServicioDistribuidor servicio = new ServicioDistribuidor(0);
		try {
			// The second argument points the session's distributor at the service on its chosen
			// port.
			SesionVirtualDistribuible sesion = GestorSesiones.crear("movil-3",
					"http://127.0.0.1:" + servicio.getPuerto() + "/");
			// This object is put before the distributor is activated, so it never reaches the
			// service.
			sesion.putObjeto("inactivo", "no se copia");
			sesion.getDistribuidor().setActivo(true);
			sesion.putObjeto("carrito", "3 artículos");
			sesion.putObjeto("cita", "dijo \"sí\"");
			sesion.putObjeto("temporal", "x");
			sesion.removeObjeto("temporal");
			sesion.setLocale("en-GB");
			// The expected JSON lists keys in order and escapes the quotes. It also omits
			// temporal, whose removal was sent after its put.
			assertEquals("{\"locale\":\"en-GB\",\"objetos\":{\"carrito\":\"3 artículos\",\"cita\":\"dijo \\\"sí\\\"\"}}",
					copia(servicio, "movil-3"));
			try {
				// The service answers an empty key with 400. The resulting RuntimeException
				// message starts with the distributor's error text, then the service's message.
				sesion.putObjeto("", "sin clave");
				fail("el servicio debía rechazarlo");
			} catch (RuntimeException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith(
						SesionVirtualDistribuidor.txt_errorDistribucionSesion + ": Objeto sin clave"));
			}
		} finally {
			// Stopping the server and invalidating in finally keeps the port and the static
			// session from leaking into other tests.
			servicio.parar();
			GestorSesiones.invalidate("movil-3");
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void jsonDeDispositivoYEstadoDeLaAplicacion() throws Exception {
		Dispositivo movil = new Dispositivo();
		movil.setUuid("u-1");
		movil.setPlataforma("Android");
		movil.setVersion("14");
		movil.setModelo("Pixel");
		movil.setAncho("1080");
		movil.setAlto("2400");
		String json = JsonUtil.toString(Dispositivo.class, movil);
		assertTrue(json, json.contains("\"plataforma\":\"Android\""));
		Dispositivo leido = (Dispositivo) JsonUtil.toObj(Dispositivo.class, json);
		assertEquals(Arrays.asList("u-1", "Android", "14", "Pixel", "1080", "2400"), Arrays.asList(leido.getUuid(),
				leido.getPlataforma(), leido.getVersion(), leido.getModelo(), leido.getAncho(), leido.getAlto()));

		EstadoAplicacion estado = new EstadoAplicacion();
		estado.setVersionActual("2.1");

		// Both the element class and the container class are passed, so the list comes back typed
		// as Dispositivo.
		String lista = JsonUtil.toString(Dispositivo.class, new JsonList<Dispositivo>(Arrays.asList(movil, movil)),
				JsonList.class);
		List<Dispositivo> dispositivos = (List<Dispositivo>) JsonUtil.toObj(Dispositivo.class, lista, JsonList.class);
		assertEquals(2, dispositivos.size());
		assertEquals("Pixel", dispositivos.get(1).getModelo());

		String mapa = JsonUtil.toString(EstadoAplicacion.class,
				new JsonMap<EstadoAplicacion>(Collections.singletonMap("principal", estado)), JsonMap.class);
		Map<String, EstadoAplicacion> estados = (Map<String, EstadoAplicacion>) JsonUtil.toObj(EstadoAplicacion.class,
				mapa, JsonMap.class);
		assertEquals("2.1", estados.get("principal").getVersionActual());
	}
}

/*
 * Checks that Configuracion loads properties from a file path, a class-path resource, an HTTP URL
 * and ServletContext settings. It also checks that GestorConfiguraciones serves files from its
 * path base, keeps them until its cache interval expires and fails with a fixed message for a
 * missing file. The last test defines GestorConfiguraciones again in its own class loader, so its
 * static settings are read again with ehcache enabled and results land in the shared GestorCaches.
 * The static cache interval is changed and put back in a finally block.
 */
package org.sydaza.agencia.recursos.configuraciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import org.sydaza.agencia.recursos.cache.GestorCaches;

import com.sun.net.httpserver.HttpServer;

import ayuda.Simulados;

public class ConfiguracionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Files.write replaces an existing file, which the manager test relies on to change the
	 * version between two reads.
	 */
	private File archivo(File carpeta, String nombre, String contenido) throws IOException {
		File f = new File(carpeta, nombre);
		Files.write(f.toPath(), contenido.getBytes(StandardCharsets.ISO_8859_1));
		return f;
	}

	@Test
	public void seLeeDeArchivoClassPathUrlYContexto() throws Exception {
		File f = archivo(tmp.getRoot(), "app.properties", "nombre=app\nclave=valor\n");
		Configuracion deArchivo = new Configuracion(f.getPath());
		assertEquals("app", deArchivo.getNombre());
		assertEquals("valor", deArchivo.getProperty("clave"));

		// The path is looked up through the given class loader. The missing resource below ends in
		// IOException with the fixed message.
		Configuracion deClassPath = new Configuracion("ayuda/cacheVida.properties", getClass().getClassLoader());
		assertEquals("1", deClassPath.getProperty("timeToLiveSeconds"));
		try {
			new Configuracion("ayuda/noExiste.properties", getClass().getClassLoader());
			fail("debía fallar");
		} catch (IOException e) {
			assertEquals("No se ha podido cargar el Archivo de Configuración", e.getMessage());
		}

		// Port 0 lets the system pick a free port, read back with getAddress. stop(0) in finally
		// frees it even when an assertion fails.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/remota.properties", intercambio -> {
			byte[] cuerpo = "nombre=remota\nurl=si\n".getBytes(StandardCharsets.ISO_8859_1);
			intercambio.sendResponseHeaders(200, cuerpo.length);
			try (OutputStream out = intercambio.getResponseBody()) {
				out.write(cuerpo);
			}
		});
		http.start();
		try {
			Configuracion deUrl = new Configuracion(new java.net.URL("http://127.0.0.1:"
					+ http.getAddress().getPort() + "/remota.properties"));
			assertEquals("remota", deUrl.getNombre());
			assertEquals("si", deUrl.getProperty("url"));
		} finally {
			http.stop(0);
		}

		// With configuracion.properties alone, the value is used as a file path. Adding
		// configuracion.conclassloader=true makes the same key a class-path resource, as the
		// statistics property shows.
		ServletContext contexto = Simulados.de(ServletContext.class,
				Collections.singletonMap("configuracion.properties", f.getPath()));
		assertEquals("valor", new Configuracion(contexto).getProperty("clave"));
		Map<String, Object> conCargador = new HashMap<String, Object>();
		conCargador.put("configuracion.properties", "ayuda/cacheVida.properties");
		conCargador.put("configuracion.conclassloader", "true");
		assertEquals("true", new Configuracion(Simulados.de(ServletContext.class, conCargador))
				.getProperty("statistics"));
	}

	@Test
	public void elGestorBuscaEnSuRutaYRecargaAlCaducar() throws Exception {
		// The file must sit in the manager's path base, created here if missing, because
		// getConfiguracion with a null loader is expected to find it there.
		File ruta = new File(GestorConfiguraciones.getPathBase());
		ruta.mkdirs();
		archivo(ruta, "gestor.properties", "version=1\n");
		Configuracion primera = GestorConfiguraciones.getConfiguracion("gestor.properties", null);
		assertEquals("1", primera.getProperty("version"));

		archivo(ruta, "gestor.properties", "version=2\n");
		// While the 60-second interval has not expired, the rewritten file is ignored and the same
		// cached object comes back.
		assertSame(primera, GestorConfiguraciones.getConfiguracion("gestor.properties", null));
		assertEquals(60, GestorConfiguraciones.getIntervaloCache());
		// With interval 0 and a 5 ms sleep, the cached entry is stale, so the next call reloads
		// and sees version 2. The interval is static, hence the reset in finally.
		GestorConfiguraciones.setIntervaloCache(0);
		try {
			Thread.sleep(5);
			assertEquals("2", GestorConfiguraciones.getConfiguracion("gestor.properties", null).getProperty("version"));
		} finally {
			GestorConfiguraciones.setIntervaloCache(60);
		}
		try {
			GestorConfiguraciones.getConfiguracion("noExiste.properties", null);
			fail("debía fallar");
		} catch (IOException e) {
			assertEquals("No se ha podido cargar el Archivo de Configuración", e.getMessage());
		}
	}

	@Test
	public void conEhcacheLasConfiguracionesSeGuardanEnSuCache() throws Exception {
		// This turns the class name into a resource path. It is used both for main's .properties
		// settings and for the compiled .class in target/classes.
		final String gestor = GestorConfiguraciones.class.getName().replace('.', '/');
		String ajustes = new String(Files.readAllBytes(new File("src/main/resources/" + gestor + ".properties").toPath()),
				StandardCharsets.ISO_8859_1);
		final File conEhcache = archivo(tmp.getRoot(), "gestor.properties",
				ajustes.replace("configuraciones.ehcache=false", "configuraciones.ehcache=true"));
		// carga GestorConfiguraciones de nuevo, leyendo sus ajustes de main con configuraciones.ehcache=true
		ClassLoader cargador = new ClassLoader(getClass().getClassLoader()) {
			@Override
			protected Class<?> loadClass(String nombre, boolean resolver) throws ClassNotFoundException {
				// Only GestorConfiguraciones is defined afresh, so its static setup runs again.
				// Every other class, GestorCaches included, comes from the parent loader and stays
				// shared with this test.
				if (!nombre.equals(GestorConfiguraciones.class.getName()))
					return super.loadClass(nombre, resolver);
				try {
					byte[] clase = Files.readAllBytes(new File("target/classes/" + gestor + ".class").toPath());
					return defineClass(nombre, clase, 0, clase.length);
				} catch (IOException e) {
					throw new ClassNotFoundException(nombre, e);
				}
			}

			@Override
			public URL getResource(String nombre) {
				try {
					// A request for the manager's settings file gets the temporary copy with
					// configuraciones.ehcache=true. Other resources resolve normally.
					return nombre.equals(gestor + ".properties") ? conEhcache.toURI().toURL() : super.getResource(nombre);
				} catch (MalformedURLException e) {
					throw new IllegalStateException(e);
				}
			}
		};
		Class<?> clase = cargador.loadClass(GestorConfiguraciones.class.getName());
		// Reflection is needed because the redefined class is a different Class from the
		// GestorConfiguraciones this test was compiled against.
		Method getConfiguracion = clase.getMethod("getConfiguracion", String.class, ClassLoader.class);
		Object configuracion = getConfiguracion.invoke(null, "ayuda/cacheVida.properties", getClass().getClassLoader());
		// The shared cache holds the same object under the path, with the class name as cache
		// name. A second call with a null loader returns that cached object.
		assertSame(configuracion, GestorCaches.get("ayuda/cacheVida.properties", GestorConfiguraciones.class.getName()));
		assertSame(configuracion, getConfiguracion.invoke(null, "ayuda/cacheVida.properties", null));
		assertEquals(60, clase.getMethod("getIntervaloCache").invoke(null));
	}
}

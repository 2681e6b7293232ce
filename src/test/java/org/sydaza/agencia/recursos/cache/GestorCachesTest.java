/*
 * Checks the static GestorCaches calls on named caches: storing, reading and removing entries, and
 * listing caches as manager and name pairs. It also covers a cache configured from its own
 * properties file whose entries expire, and hit, miss and write statistics that can be reset. Each
 * test uses its own cache name, so their entries do not mix.
 */
package org.sydaza.agencia.recursos.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class GestorCachesTest {

	private static final String MANAGER = "dftEhCacheManager";

	@Test
	public void guardaLeeYBorraEnUnaCacheConNombre() {
		GestorCaches.addCache("usuarios");
		GestorCaches.put("ana", "Ana García", "usuarios");
		GestorCaches.put("luis", "Luis Pérez", "usuarios");
		assertEquals("Ana García", GestorCaches.get("ana", "usuarios"));
		GestorCaches.remove("ana", "usuarios");
		assertNull(GestorCaches.get("ana", "usuarios"));
		assertEquals("Luis Pérez", GestorCaches.get("luis", "usuarios"));
		GestorCaches.removeAll("usuarios");
		assertNull(GestorCaches.get("luis", "usuarios"));
		// getCacheList gives a manager and cache name pair per cache, which deepToString prints as
		// [manager, name]. The default cache dftEhCache is expected as well.
		assertTrue(Arrays.deepToString(GestorCaches.getCacheList()).contains("[" + MANAGER + ", usuarios]"));
		assertTrue(Arrays.deepToString(GestorCaches.getCacheList()).contains("[" + MANAGER + ", dftEhCache]"));
	}

	@Test
	public void cacheConSuPropioArchivoCaducaSusElementos() throws Exception {
		// The properties file is found through the test class loader and sets a one-second time to
		// live, so after 2.1 s of sleep the entry has expired.
		GestorCaches.addCache("vida", "ayuda/cacheVida.properties", getClass().getClassLoader());
		assertEquals(1, GestorCaches.getConfiguracion("vida").getTimeToLiveSeconds());
		GestorCaches.put("clave", "valor", "vida");
		assertEquals("valor", GestorCaches.get("clave", "vida"));
		Thread.sleep(2100);
		assertNull(GestorCaches.get("clave", "vida"));
	}

	@Test
	public void estadisticasDeAciertosYFaltas() {
		GestorCaches.addCache("contada");
		GestorCaches.habilitarEstadisticas("contada", MANAGER, true);
		GestorCaches.put("a", "1", "contada");
		GestorCaches.get("a", "contada");
		GestorCaches.get("a", "contada");
		// The two reads of a count as hits and the read of b as a miss. The single put is one
		// write and one stored object.
		GestorCaches.get("b", "contada");
		CacheEstadisticas estadisticas = GestorCaches.getEstadisticas("contada", MANAGER);
		assertTrue(estadisticas.isEnabled());
		assertEquals(2, estadisticas.getNumeroAciertos());
		assertEquals(1, estadisticas.getNumeroFaltas());
		assertEquals(1, estadisticas.getNumeroObjetos());
		assertEquals(1, estadisticas.getNumeroEscrituras());
		assertTrue(estadisticas.getSizeMemoria() > 0);

		GestorCaches.limpiarEstadisticas("contada", MANAGER);
		estadisticas = GestorCaches.getEstadisticas("contada", MANAGER);
		assertEquals(0, estadisticas.getNumeroAciertos());
		assertEquals(0, estadisticas.getNumeroFaltas());
	}
}

/*
 * Configures log4j through LoggerFactory from a Configuracion built in code. It then checks that a
 * debug message reaches the file appender, that each logger reports its file and level, and that a
 * level can be set and reset to inherited. The first assert expects the root level INFO before
 * configuring, so nothing earlier in the same JVM may have set the root level otherwise.
 */
package org.sydaza.agencia.recursos.logging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.sydaza.agencia.recursos.configuraciones.Configuracion;

public class LoggerFactoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void configuraElFicheroYLosNiveles() throws Exception {
		assertEquals(LoggerFactory.NIVEL_INFO, LoggerFactory.getNivelRoot());
		File log = new File(tmp.getRoot(), "prueba.log");
		Configuracion config = new Configuracion();
		// Root is set to WARN with appender fichero. prueba gets DEBUG and keeps additivity, so
		// its children write to root's file. aparte gets INFO, has no appender and has additivity
		// off.
		config.put("log4j.rootLogger", "WARN, fichero");
		config.put("log4j.logger.prueba", "DEBUG");
		config.put("log4j.logger.aparte", "INFO");
		config.put("log4j.additivity.aparte", "false");
		config.put("log4j.appender.fichero", "org.apache.log4j.FileAppender");
		config.put("log4j.appender.fichero.File", log.getPath());
		config.put("log4j.appender.fichero.layout", "org.apache.log4j.PatternLayout");
		config.put("log4j.appender.fichero.layout.ConversionPattern", "%p %c %m%n");
		LoggerFactory.configura(config);

		// prueba.hijo has no level of its own and inherits DEBUG from prueba. Its message passes
		// to the root appender, formatted by "%p %c %m%n".
		LoggerFactory.getLogger("prueba.hijo").debug("hola");
		assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8)
				.contains("DEBUG prueba.hijo hola"));
		assertEquals(log.getPath(), LoggerFactory.getFicheroLogger("prueba.hijo"));
		assertEquals(log.getPath(), LoggerFactory.getFicheroRoot());
		assertArrayEquals(new String[] { log.getPath() }, LoggerFactory.getFicherosRotadosRoot());
		// aparte neither has an appender nor passes messages to root, so it reports no files.
		assertArrayEquals(new String[0], LoggerFactory.getFicherosRotadosLogger("aparte"));

		assertEquals(LoggerFactory.NIVEL_DEBUG, LoggerFactory.getNivelLogger("prueba.hijo"));
		LoggerFactory.setNivelLogger("prueba.hijo", LoggerFactory.NIVEL_ERROR);
		assertEquals(LoggerFactory.NIVEL_ERROR, LoggerFactory.getNivelLogger("prueba.hijo"));
		String niveles = Arrays.deepToString(LoggerFactory.getNivelLoggers(false));
		// Each row lists name, level and a third value, which is 0 for both loggers here.
		assertTrue(niveles, niveles.contains("[prueba, " + LoggerFactory.NIVEL_DEBUG + ", 0]"));
		assertTrue(niveles, niveles.contains("[prueba.hijo, " + LoggerFactory.NIVEL_ERROR + ", 0]"));
		// NIVEL_HEREDADO drops the logger's own level, so it falls back to DEBUG from prueba.
		LoggerFactory.setNivelLogger("prueba.hijo", LoggerFactory.NIVEL_HEREDADO);
		assertEquals(LoggerFactory.NIVEL_DEBUG, LoggerFactory.getNivelLogger("prueba.hijo"));

		LoggerFactory.getLogger("org.apache.prueba");
		// With false, a logger under org.apache is left out of the list. With true, it is
		// included.
		assertTrue(!Arrays.deepToString(LoggerFactory.getNivelLoggers(false)).contains("org.apache.prueba"));
		assertTrue(Arrays.deepToString(LoggerFactory.getNivelLoggers(true)).contains("org.apache.prueba"));
	}
}

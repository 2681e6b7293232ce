/*
 * Exercises ProgramadorTareas against RegistradorTareasProgramadas with real timing. It covers a
 * task rerun at each interval, a task that stops itself by returning a program marked to finish, a
 * task that throws, and the delays computed by ProgramaIntervalo and ProgramaDiario. Waits are
 * bounded polling loops where possible.
 */
package es.telneno.tareas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ProgramadorTareasTest {

	@Test
	public void ejecutaCadaIntervaloHastaTerminar() throws Exception {
		final AtomicInteger ejecuciones = new AtomicInteger();
		ProgramadorTareas programador = new ProgramadorTareas("prueba", () -> {
			ejecuciones.incrementAndGet();
			return null;
		}, new ProgramaIntervalo(50L));
		while (ejecuciones.get() < 3) {
			Thread.sleep(10);
		}
		assertTrue(RegistradorTareasProgramadas.getProgramadoresActivos().contains(programador));
		assertEquals(programador, RegistradorTareasProgramadas.getProgramador(programador.getId()));

		while (programador.getActivo()) {
			Thread.sleep(1);
		}
		programador.terminar();
		// Up to 100 polls of 10 ms give deregistration about one second. After that, 200 ms, four
		// 50 ms intervals, must bring no further run.
		for (int i = 0; i < 100 && RegistradorTareasProgramadas.getProgramadoresActivos().contains(programador); i++) {
			Thread.sleep(10);
		}
		assertFalse(RegistradorTareasProgramadas.getProgramadoresActivos().contains(programador));
		int hechas = ejecuciones.get();
		Thread.sleep(200);
		assertEquals(hechas, ejecuciones.get());
	}

	@Test
	public void laTareaTerminaConElProgramaQueDevuelve() throws Exception {
		final AtomicInteger ejecuciones = new AtomicInteger();
		final ProgramaIntervalo ultimo = new ProgramaIntervalo(20L);
		ultimo.setTerminar(true);
		// The first call returns null and the second returns ultimo with terminar set. 300 ms
		// would allow many more 20 ms runs, so exactly 2 shows the returned program ended the
		// schedule.
		new ProgramadorTareas(() -> ejecuciones.incrementAndGet() < 2 ? null : ultimo, new ProgramaIntervalo(20L));
		Thread.sleep(300);
		assertEquals(2, ejecuciones.get());
	}

	@Test
	public void laTareaQueFallaDaDeBajaAlProgramador() throws Exception {
		final AtomicInteger ejecuciones = new AtomicInteger();
		ProgramadorTareas programador = new ProgramadorTareas("falla", () -> {
			ejecuciones.incrementAndGet();
			throw new IllegalStateException("fallo de la tarea");
		}, new ProgramaIntervalo(10L));
		while (ejecuciones.get() == 0) {
			Thread.sleep(5);
		}
		for (int i = 0; i < 100 && RegistradorTareasProgramadas.getProgramadoresActivos().contains(programador); i++) {
			Thread.sleep(10);
		}
		assertFalse(RegistradorTareasProgramadas.getProgramadoresActivos().contains(programador));
		assertFalse(programador.getActivo());
	}

	@Test
	public void retardosDeLosProgramas() {
		// 600 h is 2,160,000,000 ms, beyond int range, hence the long factor. 1 h 2 min 3 s is
		// 3,723 s.
		assertEquals(600L * 3600 * 1000, new ProgramaIntervalo(600, 0, 0).getRetardo());
		assertEquals(3723000L, new ProgramaIntervalo(1, 2, 3).getRetardo());

		Calendar dentroDeUnaHora = Calendar.getInstance();
		dentroDeUnaHora.add(Calendar.HOUR_OF_DAY, 1);
		long retardo = new ProgramaDiario(dentroDeUnaHora.get(Calendar.HOUR_OF_DAY),
				dentroDeUnaHora.get(Calendar.MINUTE), dentroDeUnaHora.get(Calendar.SECOND)).getRetardo();
		// The target is truncated to whole seconds, so the delay is at most one hour. The 10 s
		// slack covers time passing before getRetardo runs.
		assertTrue("" + retardo, retardo > 3590000 && retardo <= 3600000);

		Calendar haceUnaHora = Calendar.getInstance();
		haceUnaHora.add(Calendar.HOUR_OF_DAY, -1);
		// The text form takes unpadded fields such as 9:5:7. A time one hour past is next due
		// tomorrow, about 23 hours away.
		retardo = new ProgramaDiario(haceUnaHora.get(Calendar.HOUR_OF_DAY) + ":" + haceUnaHora.get(Calendar.MINUTE)
				+ ":" + haceUnaHora.get(Calendar.SECOND)).getRetardo();
		assertTrue("" + retardo, retardo > 23 * 3600000L - 10000 && retardo <= 23 * 3600000L);
	}
}

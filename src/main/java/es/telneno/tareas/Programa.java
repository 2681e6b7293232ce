package es.telneno.tareas;

import java.io.Serializable;

/*
 * Posibles implementaciones:
 * 		Programa de ejecución periódica, ya sea sumando un retardo fijo o a un horario fijo
 */
public interface Programa
	extends Serializable {
	/**
	 * True once the scheduler should stop looping after the current run.
	 */
	public boolean terminar();
	/**
	 * Delay in milliseconds until the next run, read again before every sleep.
	 */
	public long getRetardo();
}

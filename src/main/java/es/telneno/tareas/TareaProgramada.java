/*
 * Runs a task once and may return the schedule to use next.
 */
package es.telneno.tareas;

import java.io.Serializable;

public interface TareaProgramada
	extends Serializable {

	public Programa ejecuta();

}

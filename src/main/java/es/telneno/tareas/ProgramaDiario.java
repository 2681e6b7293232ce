/*
 * Gives the delay in milliseconds until the next occurrence of a fixed time of day. It keeps a
 * calendar set to today at that time and moves it forward one day whenever that moment has been
 * reached. The terminar flag changes only through setTerminar.
 */
package es.telneno.tareas;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

/**
 * Un programa de tareas que se ejecuta cada día a una hora determinada. 
 * 
 * Las horas están en formato de reloj de 24 horas
 *
 */
public class ProgramaDiario
	implements Programa {
	
	private static final long serialVersionUID = -448554029504764926L;
	
	private Calendar horaProgramada;
	private boolean terminar = false;
	
	/**
	 * Crea un nuevo objeto de tipo ProgramaDiario
	 */
	public ProgramaDiario(int hora, int minutos, int segundos) {
		super();
		establecer(hora, minutos, segundos);
	}
	
	public ProgramaDiario(String hora) {
		super();
		// Parts may be separated by ':', '.', ';' or an apostrophe, and any missing part becomes
		// 0, so "7" means 07:00:00. A non-numeric part throws NumberFormatException.
		StringTokenizer st = new StringTokenizer(hora, ":.;'");
		int h = st.hasMoreTokens() ? Integer.parseInt(st.nextToken()) : 0;
		int m = st.hasMoreTokens() ? Integer.parseInt(st.nextToken()) : 0;
		int s = st.hasMoreTokens() ? Integer.parseInt(st.nextToken()) : 0;
		establecer(h, m, s);
	}
	
	public long getRetardo() {
		return calcular();
	}
	public boolean terminar() {
		return terminar;
	}
	public void setTerminar(boolean terminar) {
		this.terminar = terminar;
	}
	
	private void establecer(int hora, int minutos, int segundos) {
		this.horaProgramada = new GregorianCalendar();
		this.horaProgramada.set(Calendar.HOUR_OF_DAY,hora);
		this.horaProgramada.set(Calendar.MINUTE,minutos);
		this.horaProgramada.set(Calendar.SECOND,segundos);
	}
	private long calcular() {
		long retardo;
		long ahora = System.currentTimeMillis();
		long programada = this.horaProgramada.getTime().getTime();
		if(ahora < programada)
			retardo = programada - ahora;
		else {
			// This changes the stored date, so later calls start from it, and the recursion
			// repeats until the time lies in the future.
			this.horaProgramada.add(Calendar.DATE, 1);
			retardo = calcular();
		}
		return retardo;
	}

}

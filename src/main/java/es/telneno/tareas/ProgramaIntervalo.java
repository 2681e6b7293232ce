/*
 * Returns the same fixed delay in milliseconds on every call, given directly or built from hours,
 * minutes and seconds; terminar changes only through setTerminar.
 */
package es.telneno.tareas;

public class ProgramaIntervalo
	implements Programa {
	
	private static final long serialVersionUID = -8473658298544288395L;
	
	private boolean terminar = false;
	private long intervalo;
	
	public ProgramaIntervalo(int horas, int minutos, int segundos) {
		super();
		// For example, 1, 30, 0 gives ((60+30)*60+0)*1000 = 5400000 ms; 60L keeps the arithmetic
		// in long.
		this.intervalo = (((horas*60L)+minutos)*60+segundos)*1000;
	}
	
	public ProgramaIntervalo(long intervalo) {
		super();
		this.intervalo = intervalo; 
	}
	
	public long getRetardo() {
		return this.intervalo;
	}
	public boolean terminar() {
		return terminar;
	}
	public void setTerminar(boolean terminar) {
		this.terminar = terminar;
	}

}

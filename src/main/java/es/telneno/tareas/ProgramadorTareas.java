package es.telneno.tareas;

/**
 * Sencillo programador de tareas, extensible a cualquier implementación 
 * de los interfaces 'Programa' y 'TareaProgramada'.
 *
 */
public class ProgramadorTareas
	implements Runnable {
	
	private Programa programa;
	private TareaProgramada tarea;
	
	private Thread hilo;
	private volatile boolean activo = false;
	private long proximaEjecucion;
	private volatile boolean terminar = false;
	
	/**
	 * Crea un nuevo objeto de tipo ProgramadorTareas
	 */
	public ProgramadorTareas(TareaProgramada tarea, Programa programa) {
		this(tarea.getClass().getName(), tarea, programa);
	}
	public ProgramadorTareas(String titulo, TareaProgramada tarea, Programa programa) {
		super();
		this.tarea = tarea;
		this.programa = programa;
		// The thread starts inside the constructor, so run() may execute before the caller gets
		// the object back.
		arrancar(titulo);
	}
	
	/**
	 * Crea un nuevo objeto de tipo ProgramadorTareas
	 */
	public ProgramadorTareas(TareaProgramada tarea) {
		this(tarea.getClass().getName(), tarea);
	}
	public ProgramadorTareas(String titulo, TareaProgramada tarea) {
		super();
		this.tarea = tarea;
		// One-shot program with a 1 ms delay. terminar is already true, so the task runs once and
		// the loop ends.
		ProgramaIntervalo oPro = new ProgramaIntervalo(1L);
		oPro.setTerminar(true);
		this.programa = oPro;
		arrancar(titulo);
	}
	
	private void arrancar(String titulo) {

		// Set before the thread starts, so getProximaEjecucion has a value immediately.
		proximaEjecucion = System.currentTimeMillis()+programa.getRetardo();
		hilo = new Thread(this, titulo);
		hilo.start();
		
	}
	
	public long getId() {
		return hilo.getId();
	}
	public String getNombre() {
		return hilo.getName();
	}
	public StackTraceElement[] getStackTrace() {
		return hilo.getStackTrace();
	}
	
	/*
	 * Devuelve si la tarea está ejecutándose en este momento
	 */
	public boolean getActivo() {
		return this.activo;
	}
	/*
	 * Devuelve la hora de la próxima ejecución
	 */
	public long getProximaEjecucion() {
		return proximaEjecucion;
	}
	/*
	 * Reprograma la tarea, sólo tiene efecto si la tarea está en pausa
	 */
	public void reprogramar(Programa programa) {
		
		// Only takes effect while the task is not running. The interrupt cuts the current sleep
		// short so the new programa's delay is read.
		if(!this.activo) {
			this.programa = programa;
			proximaEjecucion = System.currentTimeMillis()+programa.getRetardo();
			hilo.interrupt();
		}
		
	}
	
	public void terminar() {
		
		if(!this.activo) {
			this.terminar = true;
			this.hilo.interrupt();
		}
		
	}

	public void run() {
		
		// Registered from the worker thread and keyed by this thread's id.
		RegistradorTareasProgramadas.registra(this);
		
		// Si la tarea falla, el programador termina y se da de baja
		try {
			while(!terminar) {
				proximaEjecucion = System.currentTimeMillis()+programa.getRetardo();
				// An interrupt during the sleep skips this run. The loop then rereads terminar and
				// the current programa.
				try {
					Thread.sleep(programa.getRetardo());
					activo = true;
					Programa oPro = tarea.ejecuta();
					if(oPro != null)
						programa = oPro;
					// A task may return a new Programa. Either way, that program's terminar()
					// decides whether the loop ends.
					terminar = programa.terminar();
					activo = false;
					
				} catch (InterruptedException e) {
					
				}
				
			}
		} finally {
			// Also runs when the task throws, so a finished scheduler never stays registered.
			activo = false;
			RegistradorTareasProgramadas.desregistra(this);
		}
	}
	
}

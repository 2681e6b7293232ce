package es.telneno.tareas;

import java.io.Serializable;

/**
 * A long task that TareaLargaServlet runs on its own thread and keeps as a session attribute
 * between requests. isFin and isError are polled from request threads while run() is still
 * executing, so their values must become visible to those threads. getRetardo also sets, in
 * seconds, the refresh interval of the waiting page and how long the first request waits. Once
 * either flag is true, the servlet removes the task from the session.
 */
public interface TareaLarga
	extends Runnable,Serializable {
	
	/*
	 * Número de segundos a esperar antes de considerar que la tarea
	 * puede tardar mucho tiempo.
	 * Devolver '0' ó menos si se desea que el servlet utilice su tiempo de retardo por defecto.
	 */
	public int getRetardo();
	
	/*
	 * Título a mostrar como título de la ventana mientras se ejecuta la tarea.
	 * Devolver 'null' ó cadena en blanco, para que el servlet utilice su título por defecto.
	 */
	public String getTituloVentana();
	
	/*
	 * El nombre completo de la hoja de estilos a utilizar.
	 * Devolver nulo ó cadena en blanco, para que el servlet utilice estilos por defecto
	 */
	public String getCss();
	
	/*
	 * Path relativo web de una imagen para ser colocada junto a la etiqueta de cargando.
	 * Devolver nulo ó cadena en blanco para que el servlet utilice su imagen por defecto.
	 */
	public String getImagen();
	
	/*
	 * Solución alternativa para mantener al usuario ocupado durante la tarea utilizando la imagen que sea y
	 * los colores que se deseen, pero en ningún caso utilizando javascript como método dinámico.
	 * Puede utilizarse, por ejemplo, para presentar publicidad sobre la empresa, promociones de descarga de la
	 * aplicación, etc.
	 * NOTA: La página debe permitir refrescar la ventana cada retardo especificado en 'getRetardo' utilizando
	 * 		DIV o FRAME como método estático que haga salto a si misma.
	 * Devolver nulo para que el servlet presente una imagen sencilla, o una cadena en blanco para no mostrar nada. 
	 */
	public String getHtmlCargando();

	/*
	 * Texto a mostrar cuando se esté cargando la aplicación, preparando la sesión, etc.
	 * Utilizado si 'getHtmlCargando' devuelve nulo
	 * Devolver nulo para que el servlet utilice su literal por defecto
	 */
	public String getLiteralCargando();

	/*
	 * Texto a mostrar como subtítulo del literal de cargando.
	 * Utilizado si 'getHtmlCargando' devuelve nulo
	 * Devolver nulo para que el servlet utilice su literal por defecto
	 */
	public String getLiteralCargandoSub();

	/*
	 * Html alternativo a mostrar cuando el thread dé error.
	 * Devolver nulo para que el servlet muestre el literal de error.
	 */
	public String getHtmlError();

	/*
	 * Texto a mostrar cuando el thread dé error.
	 * Utilizado si 'getHtmlError' devuelve nulo
	 * Devolver nulo para que el servlet utilice su literal por defecto
	 */
	public String getLiteralError();

	/*
	 * Si se devuelve true, el servlet genera una página HTML con título, estilos y contenido.
	 * Si se devuelve false, la página generada sólo contiene la cabecera de refresco.
	 */
	public boolean isVisual();
	
	/*
	 * Indicador de fin de la tarea, debe marcarse como verdadero cuando ha concluído la tarea y como falso 
	 * al iniciar la tarea
	 */
	public boolean isFin();
	
	/*
	 * Indicador de error de la tarea, debe marcarse como verdadero cuando ha habido un error en la tarea y como falso
	 * al iniciar la tarea
	 */
	public boolean isError();
	
}

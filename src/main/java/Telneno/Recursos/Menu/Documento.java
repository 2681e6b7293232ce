package Telneno.Recursos.Menu;

/**
 * Clase de almacenamiento de un documento
 */

public class Documento {
	
	protected int destino;
	protected boolean local;
	protected String descripcion;
	protected String altDesc;
	protected String hReference; 
	protected String ventana;
	protected String datosVentana;
	protected int icon;
	protected String iconAltDesc;

	/**
	* Creacion de un documento
	* @param destino Indice al recurso html
	* @param ventana Ventana donde se cargará (self, this, _top)
	* @param datosVentana Datos de la ventana
	* @param descripcion Descripcion del nodo
	* @param altDesc Texto que aparecerá al poner el ratón encima
	* @param icon indice al icono
	* @param iconAltDesc Texto que aparecerá al poner el ratón encima del icono
	* @param oUrl Servlet que implementa la funcionalidad
	*/
	public Documento(int destino, String ventana, String datosVentana,
		boolean local, String descripcion, String altDesc,
		int icon, String iconAltDesc, String oUrl) {

		// Arguments are stored unchecked. The constructor takes ventana and datosVentana before
		// local, unlike the field order, so check positions when calling it.
		this.destino = destino; 
		this.ventana = ventana; 
		this.datosVentana = datosVentana; 
		this.local = local;
		this.descripcion = descripcion; 
		this.altDesc = altDesc; 
		this.icon = icon; 
		this.iconAltDesc = iconAltDesc;
		// The oUrl argument is kept as hReference.
		this.hReference = oUrl;
    }
}

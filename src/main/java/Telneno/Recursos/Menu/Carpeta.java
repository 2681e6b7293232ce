package Telneno.Recursos.Menu;

/**
 * Clase de almacenamiento de una carpeta
 */

public class Carpeta {
	
	/**
	 * Protected with no getters, so only subclasses and classes in this package can read these
	 * fields.
	 */
	protected String nombre;
	protected String descripcion;
	protected String altDesc;
	protected String hReference;

	protected int iconAbierto;
	protected int iconCerrado;
	protected String iconAltDesc;

	/**
	* Creacion de una carpeta
	* @param nombre Nombre de la carpeta
	* @param descripcion Descripcion de la carpeta
	* @param altDesc Texto que aparecerá al poner el ratón encima
	* @param iconAbierto indice al icono de tipo abrir
	* @param iconCerrado indice al icono de tipo cerar
	* @param iconAltDesc Texto que aparecerá al poner el ratón encima del icono
	* @param oUrl Url del nodo
	*/
	public Carpeta(String nombre, String descripcion, String altDesc,
		int iconAbierto, int iconCerrado, String iconAltDesc, String oUrl) {

		this.nombre = nombre; 
		this.descripcion = descripcion; 
		this.altDesc = altDesc; 
		this.iconAbierto = iconAbierto; 
		this.iconCerrado = iconCerrado; 
		this.iconAltDesc = iconAltDesc;
		// The oUrl argument is kept as hReference; no argument is checked, so nulls are stored as
		// given.
		this.hReference = oUrl;
    }
}

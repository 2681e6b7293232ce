/*
 * Builds a collapsible tree menu and writes it as a full HTML page to a servlet response. Callers
 * first call inicializarMenu with a root folder, then make folders and documents with creaCarpeta
 * and creaDocumento and attach them with insertar. The tree is a Vector whose element 0 is a
 * Carpeta and whose later elements are Documento objects or nested Vectors of the same shape. Each
 * icon path is stored once per kind in three lists, and folders and documents keep indexes into
 * them. generarMenu writes three things: script calls that rebuild the tree in the browser, a
 * plain nested-list copy for readers without scripts, and the calls that expand and open the item
 * chosen with click.
 */
package Telneno.Recursos.Menu;

import Telneno.Infra.Contexto;
import Telneno.Infra.Navegador;
import Telneno.Infra.SesionVirtual;
import es.telneno.util.Cadenas;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MenuArbol {
	
	/**
	 * Prefix for the default stylesheet, the script files and every default image path; the
	 * one-argument constructor replaces it.
	 */
	private String rutaBase = "../telneno/recursos/menu/";
	/**
	 * Subfolder under rutaBase that holds the default images.
	 */
	private static String imagenes = "imagenes/";
	/**
	 * Accessible HTML list built up across the recursive generarHtml calls and written into the
	 * page body; it is reset at the start of each page.
	 */
	private String cMenuAccesible = "";
	
	/**
	 * Values of Documento.destino. The page maps -1 to the menu's own frame, 0 to the frame named
	 * contenido, 1 to the parent, 2 to a new or named window and 3 to the top window.
	 */
	public static int DESTINO_MENU      = -1;
	public static int DESTINO_CONTENIDO = 0;
	public static int DESTINO_PARENT  = 1;
	public static int DESTINO_VENTANA = 2;
	public static int DESTINO_TOP     = 3;
	
	/**
	 * Browser kinds set through ponNavegador. IE loads menuArbolEx.js, MZ loads menuArbolMo.js,
	 * and any other value, including the unknown default, loads menuArbol.js.
	 */
	public static int TIPO_NAVEGADOR_IE = 1;
	public static int TIPO_NAVEGADOR_MZ = 3;
	public static int TIPO_NAVEGADOR_OTRO = 0;
	public static int TIPO_NAVEGADOR_DESCONOCIDO = -1;
	
	/**
	 * Has two uses. While building, it is the suffix of the next generated folder name. While
	 * rendering, it is the preorder number of the current node. generarHtml saves the first value
	 * and restores it after the second use.
	 */
	private int nContador;
	/**
	 * Distinct open-folder, closed-folder and document icon paths. Carpeta and Documento objects
	 * hold indexes into these lists, which are written out as the abierto, cerrado and documento
	 * script arrays. During rendering, documento holds node numbers instead.
	 */
	private Vector abierto;		
	private Vector cerrado;		
	private Vector documento;	
	/**
	 * The tree: element 0 is the root Carpeta, and later elements are Documento objects or nested
	 * Vectors of the same shape.
	 */
	private Vector arbol;
	private String htmlCabecera;
	private boolean usarTextoComoEnlace;
	private boolean usarCarpetaComoNodo;
	private boolean desplegarEntero;
	private boolean buscar;
	private boolean cerrar;
	private String hojaEstilos;
	private String js;
	/**
	 * Item given to click: a Carpeta, a Documento from the tree, or a link-only Documento when
	 * oClickElementoArbol is false. Rendering clears it once the path to it is found.
	 */
	private Object oClick;
	private boolean oClickElementoArbol;
	/**
	 * When true, the page expands the path to the clicked item but does not load its link.
	 */
	private boolean oClickSoloDesplegar = false;
	private int navegador = TIPO_NAVEGADOR_DESCONOCIDO;
	
	private String altCajaBuscar;
	private String altImagenBuscar;
	private String altImagenExpandir;
	private String altImagenContraer;
	private String textoBusquedaNoEncontrada;
	private String textoFinBusqueda;
	private String textoBusquedaVacia;
	
	private String imagenContraer, imagenExpandir;
	/**
	 * Sizes of the collapse and expand images; -1 means unset, and nothing is written for an unset
	 * size.
	 */
	private int anchoImagenCerrar = -1;
	private int altoImagenCerrar = -1;
	
	private String textoCajaBuscar;
	/**
	 * Written to the script only when positive.
	 */
	private int sizeCajaTextoBuscar = -1;
	private String imagenBuscar;
	private int anchoImagenBuscar = -1;
	private int altoImagenBuscar = -1;
	private boolean buscarFlotante = true;
	private boolean buscarSiempreVisible = false;
	
	private boolean soloAccesible = false;
  	
  	/**
  	 * Starts with empty icon lists and an empty tree; inicializarMenu must add the root before
  	 * insertar or generarMenu is used.
  	 */
  	public MenuArbol () {
	
  		super ();
		nContador = 0;
		abierto	= new	Vector ();		
		cerrado = new Vector ();		
		documento = new Vector ();	
		arbol = new Vector ();
  	}

	public MenuArbol (String _rutaBase) {
		
		this ();			
		rutaBase = _rutaBase;
	}

	/**
	 * Stores the page options and adds carpetaRaiz as element 0 of the tree, which both
	 * buscaCarpeta and rendering read. A null stylesheet falls back to menuArbol.css under
	 * rutaBase.
	 */
	public void inicializarMenu (Carpeta carpetaRaiz, String hojaEstilos, 
								String js, boolean desplegarEntero, boolean usarTextoComoEnlace, 
								boolean usarCarpetaComoNodo, boolean buscar, boolean cerrar) {
		
		if (hojaEstilos == null)
			this.hojaEstilos = rutaBase + "menuArbol.css";
		else
			this.hojaEstilos = hojaEstilos;
		this.js = js;
		this.desplegarEntero = desplegarEntero;
		this.usarTextoComoEnlace = usarTextoComoEnlace;
		this.usarCarpetaComoNodo = usarCarpetaComoNodo;
		this.buscar = buscar;
		this.cerrar = cerrar;
		arbol.addElement (carpetaRaiz);
	}
	
	/**
	 * Defaults: buscar false, cerrar true.
	 */
	public void inicializarMenu (Carpeta carpetaRaiz, String hojaEstilos, 
								String js, boolean desplegarEntero, boolean usarTextoComoEnlace, 
								boolean usarCarpetaComoNodo) {
		inicializarMenu (carpetaRaiz, hojaEstilos, js, desplegarEntero, usarTextoComoEnlace, 
						 usarCarpetaComoNodo, false, true);
	}

	/**
	 * Defaults: usarTextoComoEnlace true, usarCarpetaComoNodo false.
	 */
	public void inicializarMenu (Carpeta carpetaRaiz, String hojaEstilos, 
								 String js, boolean desplegarEntero) {
		inicializarMenu (carpetaRaiz, hojaEstilos, js, desplegarEntero, true, false);
	}

	/**
	 * Defaults desplegarEntero to false.
	 */
	public void inicializarMenu (Carpeta carpetaRaiz, String hojaEstilos, String js) {
		inicializarMenu (carpetaRaiz, hojaEstilos, js, false);
	}

	public void inicializarMenu (Carpeta carpetaRaiz, String hojaEstilos) {
		// No extra script file.
		inicializarMenu (carpetaRaiz, hojaEstilos, null);
	}
	
	public void inicializarMenu (Carpeta carpetaRaiz) {
		// Uses the default stylesheet.
		inicializarMenu (carpetaRaiz, null);
	}
	
	public void setSoloAccesible (boolean soloAccesible) {
		this.soloAccesible = soloAccesible;
	}
	
	/**
	 * Search settings with no custom image; the -1 sizes leave the image size unset.
	 */
	public void configurarBuscar (String textoCajaBuscar, int sizeCajaTextoBuscar,
								  boolean buscarFlotante, boolean buscarSiempreVisible) {
		configurarBuscar (textoCajaBuscar, sizeCajaTextoBuscar, buscarFlotante, 
						  buscarSiempreVisible, null, -1, -1);
	}
	
	/**
	 * A null imagenBuscar makes the page use the iconBuscar argument of generarMenu, or buscar.gif
	 * by default.
	 */
	public void configurarBuscar (String textoCajaBuscar, int sizeCajaTextoBuscar,
								  boolean buscarFlotante, boolean buscarSiempreVisible, 
								  String imagenBuscar, int anchoImagenBuscar, int altoImagenBuscar) {
		
		this.textoCajaBuscar = textoCajaBuscar;
		this.sizeCajaTextoBuscar = sizeCajaTextoBuscar;
		this.imagenBuscar = imagenBuscar;
		this.anchoImagenBuscar = anchoImagenBuscar;
		this.altoImagenBuscar = altoImagenBuscar;
		this.buscarFlotante = buscarFlotante;
		this.buscarSiempreVisible = buscarSiempreVisible;
	}
	
	/**
	 * Non-null images here take priority over the iconContraer and iconExpandir passed to
	 * generarMenu.
	 */
	public void configurarCerrar (String imagenContraer, String imagenExpandir, 
								  int anchoImagenCerrar, int altoImagenCerrar) {
		
		this.imagenContraer = imagenContraer;
		this.imagenExpandir = imagenExpandir;
		this.anchoImagenCerrar = anchoImagenCerrar;
		this.altoImagenCerrar = altoImagenCerrar;
	}
	
	/**
	 * Alt texts and search messages; any one left null is not written to the script.
	 */
	public void traducir (String altCajaBuscar,
						  String altImagenBuscar,
						  String altImagenExpandir,
						  String altImagenContraer,
						  String textoBusquedaNoEncontrada, 
						  String textoFinBusqueda,
						  String textoBusquedaVacia) {
		
		this.altCajaBuscar = altCajaBuscar;
		this.altImagenBuscar = altImagenBuscar;
		this.altImagenExpandir = altImagenExpandir;
		this.altImagenContraer = altImagenContraer;
		this.textoBusquedaNoEncontrada = textoBusquedaNoEncontrada;
		this.textoFinBusqueda = textoFinBusqueda;
		this.textoBusquedaVacia = textoBusquedaVacia;
	}
	
	/**
	 * Passed to initializeDocument and placed before the accessible list.
	 */
	public void ponCabecera (String htmlCabecera) {
		this.htmlCabecera = htmlCabecera;
	}
	
	/**
	 * Compared against the TIPO_NAVEGADOR_* values when choosing the script file.
	 */
	public void ponNavegador (int navegador) {
		this.navegador = navegador;
	}
	
	/**
	 * These overloads reduce a request, session or context to Navegador.getTipo. A null at any
	 * step leaves the previous browser kind unchanged.
	 */
	public void ponNavegador (Navegador navegador) {
		if (navegador != null)
			ponNavegador (navegador.getTipo ());
	}
	
	public void ponNavegador (Contexto contexto) {
		if (contexto != null)
			ponNavegador (contexto.getNavegador ());
	}
	
	public void ponNavegador (SesionVirtual sesion) {
		if (sesion != null)
			ponNavegador (sesion.getContexto ());
	}
	
	public void ponNavegador (HttpServletRequest request) {
		if (request != null) {
			Navegador n = new Navegador (request);
			ponNavegador (n);
		}
	}
	
  	public void click (Carpeta carpeta) {
  		click (carpeta, false);	
	}
	
  	/**
  	 * Marks a tree folder as the clicked item; soloDesplegar true only expands the path and does
  	 * not load its link.
  	 */
  	public void click (Carpeta carpeta, boolean soloDesplegar) {
    		
  		oClick = carpeta;
  		oClickElementoArbol = true;
  		oClickSoloDesplegar = soloDesplegar;
  	}
  	
  	public void click (Documento documento) {
		click (documento, false);	
  	}
  	
  	public void click (Documento documento, boolean soloDesplegar) {
		
  		oClick = documento;
  		oClickElementoArbol = true;
  		oClickSoloDesplegar = soloDesplegar;
  	}

  	/**
  	 * Builds a link-only Documento that is not in the tree, so the page navigates to it but
  	 * expands nothing; soloDesplegar is forced off.
  	 */
  	public void click (int destino, boolean local, String ventana, String datosVentana, String hReference) {
  		
  		oClick = new Documento (destino, ventana, datosVentana, local, "", "", 0, "", hReference);
  		oClickElementoArbol = false;
		oClickSoloDesplegar = false;
  	}
  	
  	public void click (int destino, boolean local, String ventana, String hReference) {
  		click (destino, local, ventana, null, hReference);
  	}
  	
  	public void click (int destino, boolean local, String hReference) {		
  		click (destino, local, null, null, hReference);
  	}
  	
  	public void click (String hReference) {
  		// Shortest form: a local link loaded in the contenido frame.
  		click (DESTINO_CONTENIDO, true, null, null, hReference);
  	}

  	/**
  	 * Replaces each null icon with its default under rutaBase plus imagenes, then renders the
  	 * page.
  	 */
  	public void generarMenu (HttpServletResponse response,
  							 String iconBlanco,
  							 String iconLineaVertical,
  							 String iconNodo,
  							 String iconNodoMas,
  							 String iconNodoMenos,
  							 String iconUltimoNodo,
  							 String iconUltimoNodoMas,
  							 String iconUltimoNodoMenos,
  							 String iconContraer,
  							 String iconExpandir,
  							 String iconBuscar) {
  		
		if (iconBlanco == null) 
  			iconBlanco = rutaBase + imagenes + "blanco.gif";
		
		if (iconLineaVertical == null) 
  			iconLineaVertical = rutaBase + imagenes + "lineaVertical.gif";
		
		if (iconNodo == null) 
  			iconNodo = rutaBase + imagenes + "nodo.gif";
		
		if (iconNodoMas == null) 
  			iconNodoMas = rutaBase + imagenes + "nodoMas.gif";  
		
		if (iconNodoMenos == null) 
  			iconNodoMenos = rutaBase + imagenes + "nodoMenos.gif";
		
		if (iconUltimoNodo == null) 
  			iconUltimoNodo = rutaBase + imagenes + "ultimoNodo.gif";
		
		if (iconUltimoNodoMas == null) 
  			iconUltimoNodoMas = rutaBase + imagenes + "ultimoNodoMas.gif";  
		
		if (iconUltimoNodoMenos == null) 
  			iconUltimoNodoMenos = rutaBase + imagenes + "ultimoNodoMenos.gif";
		
		if (iconContraer == null)
			iconContraer = rutaBase + imagenes + "flechaIzda.gif";
		
		if (iconExpandir == null) 
			iconExpandir = rutaBase + imagenes + "flechaDcha.gif";
		
		if (iconBuscar == null)
			iconBuscar = rutaBase + imagenes + "buscar.gif";
		
  		generarHtml (response, iconBlanco, iconLineaVertical, 
  				     iconNodo, iconNodoMas, iconNodoMenos, 
  				     iconUltimoNodo, iconUltimoNodoMas, iconUltimoNodoMenos, 
  				     iconContraer, iconExpandir, iconBuscar);
	}
  	
  	public void generarMenu (HttpServletResponse response,
  							 String iconBlanco,
  							 String iconLineaVertical,
  							 String iconNodo,
  							 String iconNodoMas,
  							 String iconNodoMenos,
  							 String iconUltimoNodo,
  							 String iconUltimoNodoMas,
  							 String iconUltimoNodoMenos) {
  		generarMenu (response, iconBlanco, iconLineaVertical,
  					 iconNodo, iconNodoMas, iconNodoMenos, iconUltimoNodo, iconUltimoNodoMas,
  					 iconUltimoNodoMenos, null, null, null);
  	}
  	
  	public void generarMenu (HttpServletResponse response) {
  		// With every icon null, all defaults are used.
  		generarMenu (response, null, null, null, null, null, null, null, null);
  	}

  	/**
  	 * enCarpeta must already be in the tree, either as the root or through an earlier insertar.
  	 * The new folder goes into a fresh Vector headed by it, so later inserts can find it.
  	 */
  	public void insertar (Carpeta enCarpeta, Carpeta carpeta) {
  		
  		Vector v;
  		
  		v = buscaCarpeta (arbol, enCarpeta);
		insertaObjeto (v, carpeta);
  	}
  	
  	/**
  	 * Documents are appended to the folder's vector after its earlier children, so insertion order
  	 * is display order.
  	 */
  	public void insertar (Carpeta enCarpeta, Documento documento) {

	  	Vector v; 	  	
	  	
	  	v = buscaCarpeta (arbol, enCarpeta);
		insertaObjeto (v, documento);
  	}
  	
  	/**
  	 * Fills defaults in order: altDesc from the description, then iconAltDesc from altDesc, then
  	 * the default folder images. Each call takes a new script name from dameNombre, even if the
  	 * folder is never inserted.
  	 */
  	public Carpeta creaCarpeta (String descripcion, 
  								String altDesc, 
  								String iconAbierto, 
  								String iconCerrado,
  								String iconAltDesc,
  								String hReference) {
  		
  		if (altDesc == null)
  			altDesc = dameAltDesc (descripcion);
  		if (iconAltDesc == null)
  			iconAltDesc = altDesc;
  		if (iconAbierto == null) 
  			iconAbierto = rutaBase + imagenes + "carpetaAbierta.gif";
		if (iconCerrado == null) 
  			iconCerrado = rutaBase + imagenes + "carpetaCerrada.gif";
  			
  		// Icon paths are replaced by their indexes in the open and closed lists.
  		return new Carpeta (dameNombre (), 
  						    descripcion, 
  						    altDesc, 
  						    cargaImagen (0, iconAbierto), 
  						    cargaImagen (1, iconCerrado), 
  						    iconAltDesc, 
  						    hReference);
  	}
  	
  	public Carpeta creaCarpeta (String descripcion, 
								String altDesc, 
								String iconAbierto, 
								String iconCerrado, 
								String hReference) {
		return creaCarpeta (descripcion, altDesc, iconAbierto, iconCerrado, null, hReference);
  		
  	}
	
  	public Carpeta creaCarpeta (String descripcion, String altDesc, String hReference) {
  		return creaCarpeta (descripcion, altDesc, null, null, hReference);
  	}
  	
  	public Carpeta creaCarpeta (String descripcion, String hReference) {
  		return creaCarpeta (descripcion, null, hReference);
  	}
  	
  	public Carpeta creaCarpeta (String descripcion) {
		return creaCarpeta (descripcion, null);
  	}
  	
  	/**
  	 * Uses the same defaulting as creaCarpeta. A null icon picks documentoLocal.gif or
  	 * documentoExterno.gif by the local flag, and the path is stored as its index in the document
  	 * icon list.
  	 */
  	public Documento creaDocumento (int destino,
  									String ventana,
  									String datosVentana,
  									boolean local,
  									String descripcion,
  									String altDesc,
  									String icon,
  									String iconAltDesc,
  									String hReference) {
  		
  		if (altDesc == null)
  			altDesc = dameAltDesc (descripcion);
  		if (iconAltDesc == null)
  			iconAltDesc = altDesc;
  		if (icon == null) {
  			if (local)
  	  			icon = rutaBase + imagenes + "documentoLocal.gif";
  			else
  	  			icon = rutaBase + imagenes + "documentoExterno.gif";
  		}
  			
  		return new Documento (destino, ventana, datosVentana, local, descripcion, altDesc, 
  							  cargaImagen (2, icon), iconAltDesc, hReference);
  	}

  	public Documento creaDocumento (int destino,
  									String ventana,
  									String datosVentana,
  									boolean local,
  									String descripcion,
  									String altDesc,
  									String icon,
  									String hReference) {
  		return creaDocumento (destino, ventana, datosVentana, local, 
  							  descripcion, altDesc, icon, null, hReference);
  	}
  	
  	public Documento creaDocumento (int destino,
  									String ventana,
  									boolean local,
  									String descripcion,
  									String altDesc,
  									String icon,
  									String hReference) {
  		return creaDocumento (destino, ventana, null, local, 
  							  descripcion, altDesc, icon, null, hReference);
  	}
  	
  	public Documento creaDocumento (int destino,
									String ventana,
				  					String datosVentana,
				  					boolean local,
				  					String descripcion,
				  					String altDesc,
				  					String hReference) {
  		return creaDocumento (destino, ventana, datosVentana, local, 
				  			  descripcion, altDesc, null, hReference);
  	}
  	
  	public Documento creaDocumento (int destino,
									String ventana,
									boolean local,
									String descripcion,
									String altDesc,
									String hReference) {
  		return creaDocumento (destino, ventana, local, 
				  			  descripcion, altDesc, null, hReference);
  	}
  	
  	public Documento creaDocumento (int destino,
									String ventana,
									String datosVentana,
									boolean local,
									String descripcion,
									String hReference) {
  		return creaDocumento (destino, ventana, datosVentana, local, 
				  			  descripcion, null, hReference);
  	}
  	
  	public Documento creaDocumento (int destino,
									String ventana,
									boolean local,
									String descripcion,
									String hReference) {
  		return creaDocumento (destino, ventana, local, descripcion, null, hReference);
  	}
  	
  	public Documento creaDocumento (int destino,
									boolean local,
									String descripcion,
									String hReference) {
  		return creaDocumento (destino, null, local, descripcion, null, hReference);
  	}
  	
  	public Documento creaDocumento (String descripcion,
  									String icon,
  									String hReference) {
  		// A local document shown in the contenido frame with the given icon.
  		return creaDocumento (DESTINO_CONTENIDO, null, true, descripcion, null, icon, hReference);
  	}
  	
  	public Documento creaDocumento (String descripcion, String hReference) {
  		// A local document in the contenido frame with the default local icon.
  		return creaDocumento (DESTINO_CONTENIDO, true, descripcion, hReference);
  	}
  	 

  	/**
  	 * Example: with nContador at 3 this returns Carpeta_3 and leaves 4. The name becomes the
  	 * folder's script variable, so each folder in one menu gets its own.
  	 */
  	private String dameNombre () {
  		
  		String nombre;
  		
  		nombre = "Carpeta_";
  		nombre = nombre + nContador;
  		nContador++;
  		return nombre;
  	}
  	
  	// Extracts the text between the first '>' and the last '</' when the description is HTML
  	private String dameAltDesc (String descripcion) {
  		
  		int nPosI, nPosF;
  		String altDesc;
  		
  		// Example: for "<b>Inicio</b>", '>' is at 2 and "</" is at 9, which gives "Inicio". A '>'
  		// at index 0, or tags with no text between them such as "<b></b>", fall through to the
  		// whole description; a null description throws NullPointerException.
  		if ((nPosI = descripcion.indexOf (">")) > 0 &&
  			(nPosF = descripcion.lastIndexOf ("</")) > nPosI + 1)
  			altDesc = descripcion.substring (nPosI+1, nPosF);
  		else
  			altDesc = descripcion;
  		return altDesc;
  	}
  	
  	// Returns the index of the icon in its list, adding it if it is not there yet
  	private int cargaImagen (int tipo, String icono) {
  		
  		String cadena;
  		// On a miss the loop ends with nI equal to the old size, which is the index of the new
  		// entry after addElement. For example, with abierto holding one path, a new path is added
  		// and 1 is returned. Paths are compared with equals, so the same text maps to one index.
  		// Any tipo other than 0, 1 or 2 adds nothing and returns 0.
  		int nI = 0;
  				
  		switch (tipo)
	  	{
	  		case 0: 
	  			for (nI = 0; nI < abierto.size (); nI++) {
	  				cadena = (String) abierto.elementAt (nI);
	  				if (cadena.equals (icono)) 
	  					return nI;
	  			}
	  			abierto.addElement (icono);
	  			break;
	  		case 1:
	  			for (nI = 0; nI < cerrado.size (); nI++) {
	  				cadena = (String) cerrado.elementAt (nI);
	  				if (cadena.equals (icono)) 
	  					return nI;
	  			}
	  			cerrado.addElement (icono);
	  			break;
	  		case 2:
	  			for (nI = 0; nI < documento.size (); nI++) {
	  				cadena = (String) documento.elementAt (nI);
	  				if (cadena.equals (icono)) 
	  					return nI;
	  			}
	  			documento.addElement (icono);
	  			break;
	  	}
	  	return nI;
  	}
  		
  	/**
  	 * Depth-first search that compares the given folder by identity with element 0 of each vector.
  	 * It returns the vector headed by that folder, or null if no vector has it.
  	 */
  	private Vector buscaCarpeta (Vector enVector, Carpeta carpetaBuscada) {
  		
  		Vector v;
  		Class clase;
  		
  		if (enVector.elementAt (0) == carpetaBuscada)
  			return enVector;
  		for (int nI=1; nI < enVector.size (); nI++) {
  			clase = enVector.elementAt (nI).getClass ();
  			// True when enVector belongs to the element's class, which picks nested Vectors and
  			// skips Documento entries.
  			if (clase.isInstance (enVector)) {
  				v = buscaCarpeta ((Vector) enVector.elementAt (nI), carpetaBuscada);
  				if (v != null) 
  					return v;
  			}
  		}
        return null;
  	}
  	
  	private void insertaObjeto (Vector donde, Carpeta carpeta) {
  	
  		// A folder always heads its own vector, so buscaCarpeta and rendering find it at element
  		// 0.
  		Vector v = new Vector ();
  		
  		v.addElement (carpeta);
  		donde.addElement (v);
  	}
  	
  	private void insertaObjeto (Vector donde, Documento documento) {
		donde.addElement (documento);
  	}
  	
	private void generarHtml (HttpServletResponse response,
							  String iconBlanco,
							  String iconLineaVertical,
							  String iconNodo,
							  String iconNodoMas,
							  String iconNodoMenos, 
							  String iconUltimoNodo,
							  String iconUltimoNodoMas,
							  String iconUltimoNodoMenos,
							  String iconContraer,
							  String iconExpandir,
							  String iconBuscar) {
		
		PrintWriter out;
		Documento documentoClick = null;
		Carpeta carpetaClick = null;
		int nI;
		String imagen;
		
		// The encoding is set before getWriter so the writer uses ISO-8859-15, which matches the
		// meta tag.
		response.setContentType ("text/html");
		response.setCharacterEncoding ("ISO-8859-15");

		try {
			
			out = response.getWriter ();
		
			out.println ("<html>");
			out.println ("<head>");
			out.println ("<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">");
			out.println ("<META HTTP-EQUIV=\"Content-Type\" content=\"text/html; charset=iso-8859-15\" />");
			out.println ("<link rel=\"stylesheet\" href=\"" + hojaEstilos + "\">");
			// In accessible-only mode no menu script is loaded and the script block gets no tree
			// calls, so only the plain list is shown.
			if (!soloAccesible) {
				if (navegador == TIPO_NAVEGADOR_IE)
					out.println ("<script type=\"text/javascript\" src=\"" + rutaBase + "menuArbolEx.js\"></script>");
				else if (navegador == TIPO_NAVEGADOR_MZ)
					out.println ("<script type=\"text/javascript\" src=\"" + rutaBase + "menuArbolMo.js\"></script>");
				else
					out.println ("<script type=\"text/javascript\" src=\"" + rutaBase + "menuArbol.js\"></script>");
			}
			if (js != null)
				out.println ("<script type=\"text/javascript\" src=\"" + js + "\"></script>");
			out.println ("<script type=\"text/javascript\">");
			
			if (!soloAccesible) {
				// Flags and texts are written only when set, so unset options add no line. Texts
				// go through Cadenas.literalJs before being placed inside single quotes.
				if (usarTextoComoEnlace) 
		 			out.println ("USETEXTLINKS = 1");
				if (usarCarpetaComoNodo)
		 			out.println ("USEFOLDERASNODE = 1");
				if (buscar)
					out.println ("BUSCAR = 1");
				if (cerrar)
					out.println ("CERRAR = 1");
				if (textoFinBusqueda != null)
					out.println ("textoFinBusqueda ='" + Cadenas.literalJs (textoFinBusqueda) + "'");
				if (textoBusquedaNoEncontrada != null)
					out.println ("textoBusquedaNoEncontrada ='" + Cadenas.literalJs (textoBusquedaNoEncontrada) + "'");
				if (textoBusquedaVacia != null)
					out.println ("textoBusquedaVacia ='" + Cadenas.literalJs (textoBusquedaVacia) + "'");
				if (altImagenContraer != null)
					out.println ("altImagenContraer ='" + Cadenas.literalJs (altImagenContraer) + "'");
				if (altImagenExpandir != null)
					out.println ("altImagenExpandir ='" + Cadenas.literalJs (altImagenExpandir) + "'");
				if (altImagenBuscar != null)
					out.println ("altImagenBuscar ='" + Cadenas.literalJs (altImagenBuscar) + "'");
				if (altCajaBuscar != null)
					out.println ("altCajaBuscar ='" + Cadenas.literalJs (altCajaBuscar) + "'");
				if (textoCajaBuscar != null)
					out.println ("textoCajaBuscar ='" + Cadenas.literalJs (textoCajaBuscar) + "'");
				if (sizeCajaTextoBuscar > 0)
					out.println ("sizeCajaTextoBuscar =" + sizeCajaTextoBuscar);
				// Example: setting only anchoImagenCerrar to 16 writes anchoImagenCerrar =16 and
				// creates both collapse images as new Image(16,-1).
				if (anchoImagenCerrar > 0 || altoImagenCerrar > 0) {
					if (anchoImagenCerrar > 0)
						out.println("anchoImagenCerrar =" + anchoImagenCerrar);
					if (altoImagenCerrar > 0)
						out.println("altoImagenCerrar =" + altoImagenCerrar);
					out.println ("servicios[0] = new Image(" + 
								 anchoImagenCerrar + "," + altoImagenCerrar + ")");
					out.println ("servicios[1] = new Image(" + 
								 anchoImagenCerrar + "," + altoImagenCerrar + ")");
				}
				if (anchoImagenBuscar > 0 || altoImagenBuscar > 0) {
					if (anchoImagenBuscar > 0)
						out.println("anchoImagenBuscar =" + anchoImagenBuscar);
					if (altoImagenBuscar > 0)
						out.println("altoImagenBuscar =" + altoImagenBuscar);
					out.println ("servicios[2] = new Image(" + 
								 anchoImagenBuscar + "," + altoImagenBuscar + ")");
				}
				if (buscarSiempreVisible)
					out.println ("buscarSiempreVisible = true");
				if (!buscarFlotante)
					out.println ("buscarFlotante = false");
		 		// Slots 0 to 7 of nodo take the connector icons in the order of generarMenu's
		 		// parameters.
		 		out.println ("nodo[0].src = \"" + iconBlanco + "\"");
		 		out.println ("nodo[1].src = \"" + iconLineaVertical + "\"");
		 		out.println ("nodo[2].src = \"" + iconNodo + "\"");
		 		out.println ("nodo[3].src = \"" + iconNodoMas + "\"");
				out.println ("nodo[4].src = \"" + iconNodoMenos + "\"");
				out.println ("nodo[5].src = \"" + iconUltimoNodo + "\"");
		 		out.println ("nodo[6].src = \"" + iconUltimoNodoMas + "\"");
				out.println ("nodo[7].src = \"" + iconUltimoNodoMenos + "\"");
				// Images set through configurarCerrar and configurarBuscar override the icon
				// arguments.
				imagen = imagenContraer != null ? imagenContraer : iconContraer;
				out.println ("servicios[0].src = \"" + imagen + "\"");	
				imagen = imagenExpandir != null ? imagenExpandir : iconExpandir;
				out.println ("servicios[1].src = \"" + imagen + "\"");
				imagen = imagenBuscar != null ? imagenBuscar : iconBuscar;
				out.println ("servicios[2].src = \"" + imagen + "\"");
	
				// Each array index matches the index stored in a Carpeta or Documento, so gFld and
				// gLnk can refer to abierto[i], cerrado[i] and documento[i].
				for (nI = 0; nI < cerrado.size (); nI++) {
					out.println ("cerrado[" + nI + "] = new Image(24,22)");
					out.println ("cerrado[" + nI + "].src = \"" + cerrado.elementAt (nI) + "\"");
				}
					
				for (nI = 0; nI < abierto.size (); nI++) {
					out.println ("abierto[" + nI + "] = new Image(24,22)");
					out.println ("abierto[" + nI + "].src = \"" + abierto.elementAt (nI) + "\"");
				}
				
				for (nI = 0; nI < documento.size (); nI++) {
					out.println ("documento[" + nI + "] = new Image(24,22)");
					out.println ("documento[" + nI + "].src = \"" + documento.elementAt (nI) + "\"");
				}
			}
					
			// From here on, documento holds the node indexes to expand instead of icons;
			// the icons and the folder count come back once the menu is written
			Vector iconosDocumento = (Vector) documento.clone ();
			// nContador restarts at 0, so the root is node 0 and every later folder or document
			// takes the next number in preorder; clickOnNode uses this numbering.
			int nCarpetas = nContador;
			nContador = 0;
			documento.clear ();
	
			if (oClick != null) {
				
				Class clase = oClick.getClass ();
				// The root is a Carpeta, so this separates a clicked folder from a clicked
				// document. A link-only document is cleared from oClick so the tree pass does not
				// look for a path to it, while documentoClick keeps it for navigation.
				if (clase.isInstance (arbol.firstElement ()))
					carpetaClick = (Carpeta) oClick;
				else {
					documentoClick = (Documento) oClick;
					if (!oClickElementoArbol)
						oClick = null;
				}
			}
			
			// The list sits inside noscript unless in accessible-only mode, so browsers that run
			// scripts show the script tree instead.
			this.cMenuAccesible = (soloAccesible ? "": "<noscript>\n") +
								  (htmlCabecera == null? "" : (htmlCabecera + '\n')) +
								  "<div class= 'menuAcc'>" + '\n' + "<ul class='lista'>" + '\n';

			// Writes the tree calls, fills cMenuAccesible and leaves the folder numbers to expand
			// in documento.
			generarHtml (arbol, null, out);
			
			this.cMenuAccesible += "</ul>\n</div>" + (soloAccesible ? "" : "\n</noscript>");
			
			if (!soloAccesible) {
				
				if (htmlCabecera == null)
					out.println ("initializeDocument(" + ((Carpeta) arbol.elementAt (0)).nombre + ")" );
				else 
					out.println ("initializeDocument(" + ((Carpeta) arbol.elementAt (0)).nombre + ",\"" 
								 + htmlCabecera + "\")" );
	
		  		// documento now holds folder numbers, root first. Index 0 is skipped and the
		  		// middle numbers are expanded. The last is expanded unless it is a clicked folder
		  		// and neither usarCarpetaComoNodo nor desplegarEntero is set. Example: clicking a
		  		// document inside subfolder number 2 leaves [0, 2], so only clickOnNode(2) is
		  		// written.
		  		if (documento.size () > 0) {
		  			for (nI = 1; nI < documento.size () - 1; nI++)
		  				out.println ("clickOnNode(" + documento.elementAt (nI) + ")" );
		  			if (documento.size () > 1) {
		  				if (carpetaClick == null || usarCarpetaComoNodo || desplegarEntero)
		  	  				out.println ("clickOnNode(" + documento.lastElement () + ")" );
		  			}
		  		}
			}
			// Restores the icon list and the name counter, so later creaCarpeta and creaDocumento
			// calls keep icon indexes and folder names consistent.
			documento = iconosDocumento;
			nContador = nCarpetas;
	 		if (!oClickSoloDesplegar) {
		  		String cI;
		  		if (documentoClick != null) {
		  	  		if (documentoClick.local)
		  	  			cI = documentoClick.hReference;
		  	  		else
		  	  			cI = "http://" + documentoClick.hReference;
		 			switch (documentoClick.destino) {
		 				case -1: out.println ("location.href=\"" + cI + "\"" ); break; 
		 				case 0: out.println ("parent.frames[\"contenido\"].location.href=\"" + cI + "\"" ); break;
		 				case 1: out.println ("parent.location.href=\"" + cI + "\"" ); break;
		 				case 2: 
		 					// A null or empty window name opens a new window; window features are
		 					// passed only when present.
		 					String nombreVentana = 
		 						documentoClick.ventana == null || documentoClick.ventana.equals("") ? 
		 								"_blank" : documentoClick.ventana;
		 					if  (documentoClick.datosVentana == null || documentoClick.datosVentana.equals("")) 
		 						out.println ("window.open(\"" + cI + "\", \"" + nombreVentana + "\")");
		 					else
		 						out.println ("window.open(\"" + cI + "\", \"" + nombreVentana + "\", \"" +
		 									 documentoClick.datosVentana + "\")");
		 					break;
		 				case 3: out.println ("top.location.href=\"" + cI + "\"" ); break;
		 			}
		  		}
		  		else if (carpetaClick != null && carpetaClick.hReference != null)
		   			out.println ("parent.frames[\"contenido\"].location.href=\"" + carpetaClick.hReference + "\"" );
	 		}
	 	
		 	out.println ("</script>");
		 	out.println ("</head>");
		 	// inicMenu runs on load only when the menu script was included.
		 	if (!soloAccesible)
		 		out.println ("<body topmargin=\"0\" marginheight=\"0\" onload=\"javascript:inicMenu()\">");
		 	else
		 		out.println ("<body topmargin=\"0\" marginheight=\"0\">");
		 	out.println (this.cMenuAccesible);
		 	out.println ("</body>");
			out.println ("</html>");
			
			out.close ();
		}
		catch (IOException e) {
			
			// When writing fails, the client gets a 500; a second failure while sending it is
			// ignored.
			try {
				response.sendError (HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			} catch (IOException e1) {}
		}
	}

	
  	/**
  	 * Renders one folder vector. It writes the folder's gFld call and, below the root, an insFld
  	 * into the parent named enCarpeta. It then appends the list item and handles the children in
  	 * order, recursing into nested vectors. It also keeps in documento the stack of folder numbers
  	 * leading to the clicked item, or every folder number when desplegarEntero is set.
  	 */
  	private void generarHtml (Vector vector, String enCarpeta, PrintWriter out) {
  		
  		String cReference;
  		Carpeta carpeta;
  		Documento doc;
  		Class clase;
  		int nI;
  		
  		// Pushes this folder's number. If the clicked item is this folder or one of its direct
  		// children, clearing oClick freezes the stack as the path.
  		if (oClick != null || desplegarEntero) {
  			documento.addElement (new Integer (nContador));
  			if (oClick != null && vector.contains (oClick))
  				oClick = null;
  		}
  		
	 	carpeta = (Carpeta) vector.elementAt (0);
	 	if (!soloAccesible) {
		  	if (carpeta.hReference == null)
		  		cReference = "";
		  	else
		  		cReference = ",\"" + carpeta.hReference + "\"";
		  	// The folder's script name is assigned the gFld result, with icons referenced by index
		  	// such as abierto[0].src; the link argument is added only when hReference is set.
		  	out.println (carpeta.nombre + "= gFld(\"" + carpeta.descripcion + "\",\"" + carpeta.altDesc +
		  	  			 "\",abierto[" + carpeta.iconAbierto + "].src," + 
		  	  			 "cerrado[" + carpeta.iconCerrado + "].src,\"" + carpeta.iconAltDesc + "\"" + cReference + ")");
		  	if (enCarpeta != null) 
		  		out.println ("insFld(" + enCarpeta + "," + carpeta.nombre + ")");
	 	}
	 	
	 	// The root gets class raizAcc and other folders carpetaAcc; a folder is a link only when
	 	// hReference is non-empty.
	 	this.cMenuAccesible += "<li class= '" + (enCarpeta == null ? "raizAcc": "carpetaAcc") + "'>"; 
	 	if (carpeta.hReference != null && !carpeta.hReference.equals(""))
	 		this.cMenuAccesible += "<a href='" + carpeta.hReference + "' target='contenido' title='" + carpeta.altDesc + "'>" +
	 							   carpeta.descripcion + "</a>";
	 	else
	 		this.cMenuAccesible += carpeta.descripcion;
	 	this.cMenuAccesible += "\n<ul>\n";

	 	for  (nI = 1; nI < vector.size(); nI++) {
	 		// Numbers each child in preorder before handling it; a nested folder pushes this same
	 		// value as its own number.
	 		nContador++;
			clase = vector.elementAt (nI).getClass ();
			if (clase.isInstance (vector)) 
				generarHtml ((Vector) vector.elementAt (nI), carpeta.nombre, out);
			else {
			 	doc = (Documento) vector.elementAt (nI);
			 	if (!soloAccesible) {
				 	if (doc.ventana == null)
				 		cReference = "\"\", ";
				 	else
				 		cReference = "\"" + doc.ventana + "\", ";
				 	if (doc.datosVentana == null)
				 		cReference += "\"\"";
				 	else
				 		cReference += "\"" + doc.datosVentana + "\"";
					// Each document is added to its folder with gLnk. The call passes destino, 1
					// or 0 for local, the texts, the icon by index, the link, and the window name
					// and features, with empty strings for nulls.
					out.println ("insDoc(" + carpeta.nombre + ", gLnk(" + doc.destino + "," + 
							     (doc.local ? "1" : "0") + ",\"" + doc.descripcion +"\",\"" + 
							     doc.altDesc + "\",documento[" + doc.icon + "].src, \""
							     + doc.iconAltDesc + "\", \"" + doc.hReference + "\", " + cReference + "))");
			 	}
				this.cMenuAccesible += "<li class= 'terminalAcc'>";
				this.cMenuAccesible += "<a href='" + (doc.local ? "" : "http://") + doc.hReference + "' title='" + doc.altDesc + "'";
				if (doc.destino == DESTINO_MENU)
					this.cMenuAccesible += " target='_self'>";
				else if (doc.destino == DESTINO_CONTENIDO)
					this.cMenuAccesible += " target='contenido'>";
				else if (doc.destino == DESTINO_PARENT)
					this.cMenuAccesible += " target='_parent'>";
				else if (doc.destino == DESTINO_TOP)
					this.cMenuAccesible += " target='_top'>";
				else if (doc.destino == DESTINO_VENTANA)
					this.cMenuAccesible += " target='" + (doc.ventana == null ? "_blank" : doc.ventana) + "'>";
				this.cMenuAccesible += doc.descripcion + "</a>";
				this.cMenuAccesible += "</li>\n";
		 	}
	 	}
	 	this.cMenuAccesible += "</ul>\n</li>\n";
	 	// Pops this folder's number when the clicked item was not found under it. With
	 	// desplegarEntero every number stays, so all folders are expanded.
	 	if (oClick != null && !desplegarEntero)
	 		 documento.removeElementAt  (documento.size() - 1);
  	}
}

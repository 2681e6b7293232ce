package Telneno.Recursos.Imagen;

import com.adobe.xmp.XMPException;
import com.adobe.xmp.XMPIterator;
import com.adobe.xmp.XMPMeta;
import com.adobe.xmp.properties.XMPPropertyInfo;
import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.lang.GeoLocation;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;
import com.drew.metadata.exif.GpsDirectory;
import com.drew.metadata.xmp.XmpDirectory;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.stream.ImageInputStream;

public class ConversorImagen {

	// Constantes //
	
	public static final String TIPO_DESTINO_JPG = "jpg";
	public static final String TIPO_DESTINO_GIF = "gif";
	public static final String TIPO_DESTINO_TIF = "tif";
	public static final String TIPO_DESTINO_BMP = "bmp";
	public static final String TIPO_DESTINO_PNG = "png";
	public static final String TIPO_DESTINO_RAW = "raw";
	
	public static final char   TIPO_TAMAÑO_ORIGINAL      = 'O';
	public static final char   TIPO_TAMAÑO_ALTO          = 'H';
	public static final char   TIPO_TAMAÑO_ANCHO         = 'W';
	public static final char   TIPO_TAMAÑO_PORCENTAJE    = 'P';
	
	/**
	 * Interpolation letters are matched case-sensitively, unlike the size letters, which are
	 * upper-cased before use.
	 */
	public static final char   TIPO_INTERPOLACION_RAPIDA    = 'R';
	public static final char   TIPO_INTERPOLACION_BILINEAL  = 'L';
	public static final char   TIPO_INTERPOLACION_BICUBICA  = 'C';
	public static final char   TIPO_INTERPOLACION_MULTIPLE  = 'M';
	public static final char   TIPO_INTERPOLACION_AREA      = 'A';
	public static final char   TIPO_INTERPOLACION_POR_DEFECTO  = 'D';
	public static final char   TIPO_INTERPOLACION_NINGUNA  = 'N';
	
	
	
	
	/**
	 * Lista los formatos de imagen que soporta como _entrada_ y como _salida_.
	 * Estos formatos son de tipo String.
	 * Esto formatos son del tipo:
	 *    jpg·gif·tif·bmp|jpg·gif·
	 * donde la primera parte indica los formatos soportados de entrada, y
	 * la segunda los de salida.
	 * De forma individual, los formatos se separan con el caracter "·".
	 * Cada uno de estos formatos se utilizarán como parametro en las funciones
	 * convertir().
	 * @return Cadena con formas de tipo String
	 */
	public static String listarFormatos() {
		// Each name is followed by "·", so both halves end with it. The reader list comes before
		// the "|" and the writer list after it.
		String formatos = "";
		String readers[] = ImageIO.getReaderFormatNames();
		for (int nI=0; nI<readers.length; nI++) formatos+= readers[nI] + "·";
		formatos+= "|";
		String writers[] = ImageIO.getWriterFormatNames();
		for (int nI=0; nI<writers.length; nI++) formatos+= writers[nI] + "·";
		return formatos;
	}
	
	
	/**
	 * Convierte una imagen a un tipo determinado, y redimensiona a una imagen con el tamaño
	 * solicitado.
	 * Las imágenes se deben guardar en una fichero.
	 * Si el tamaño es ALTO o ANCHO, la imagen de salida mantiene la proporción original.
	 *   Por ejemplo, si solicitamos la imagen con ancho=128, y la imagen original
	 *     tiene un ancho=100 y un alto=200, al convertir
	 *     se obtendra una imagen de ancho=128 y alto=256.
	 * @param String _origen Ruta completa con la imagen original
	 * @param String _destino  Ruta de la imagen destino.
	 * @param String _tipoDestino Tipo de imagen de destino.
	 *               Los tipos posibles son listados en listarFormatos().
	 *               También pueden utilizarse las constantes TIPO_DESTINO
	 * @param char _tipoTamaño Constante identificativa del tipo de tamaño:
	 *                  Los tipos son...
	 *                   TIPO_TAMAÑO_ORIGINAL El tamaño coincidirá con el 
	 *                                        de la imagen de origen.
	 *                   TIPO_TAMAÑO_ALTO     La imagen de salida tiene alto=_tamaño 
	 *                   TIPO_TAMAÑO_ANCHO    La imagen de salida tiene ancho=_tamaño
	 *                   TIPO_TAMAÑO_PORCENTAJE    La imagen de salida tiene su ancho y alto
	 *                                             al _tamaño % 
	 * @param int _tamaño el tamaño barajado según el valor de _tipoTamaño
	 * @throws IOException Si ha habido algún error en el acceso o conversión 
	 */
	public static void convertir(
			           String _origen, String _destino,
			           String _tipoDestino, char _tipoTamaño, int _tamaño) throws IOException {
		// Defaults to bilinear stepwise scaling through TIPO_INTERPOLACION_POR_DEFECTO.
		convertir(_origen, _destino, _tipoDestino, _tipoTamaño, _tamaño, TIPO_INTERPOLACION_POR_DEFECTO );

	}
	
	/**
	 * Convierte una imagen a un tipo determinado, y redimensiona a una imagen con el tamaño
	 * solicitado, aplicando un algoritmo de interplación determinable
	 * Las imágenes se deben guardar en una fichero.
	 * Si el tamaño es ALTO o ANCHO, la imagen de salida mantiene la proporción original.
	 *   Por ejemplo, si solicitamos la imagen con ancho=128, y la imagen original
	 *     tiene un ancho=100 y un alto=200, al convertir
	 *     se obtendra una imagen de ancho=128 y alto=256.
	 * @param String _origen Ruta completa con la imagen original
	 * @param String _destino  Ruta de la imagen destino.
	 * @param String _tipoDestino Tipo de imagen de destino.
	 *               Los tipos posibles son listados en listarFormatos().
	 *               También pueden utilizarse las constantes TIPO_DESTINO
	 * @param char _tipoTamaño Constante identificativa del tipo de tamaño:
	 *                  Los tipos son...
	 *                   TIPO_TAMAÑO_ORIGINAL El tamaño coincidirá con el 
	 *                                        de la imagen de origen.
	 *                   TIPO_TAMAÑO_ALTO     La imagen de salida tiene alto=_tamaño 
	 *                   TIPO_TAMAÑO_ANCHO    La imagen de salida tiene ancho=_tamaño
	 *                   TIPO_TAMAÑO_PORCENTAJE    La imagen de salida tiene su ancho y alto
	 *                                             al _tamaño % 
	 * @param int _tamaño el tamaño barajado según el valor de _tipoTamaño
	 * @param char _tipoInterpolacion Tipo de interpolación. Constante que identifica el tipo de interpolación a aplicar
	 *                 Los tipos pueden ser... TIPO_INTERPOLACION_RAPIDA
	 *                                         TIPO_INTERPOLACION_BILINEAL
	 *                                         TIPO_INTERPOLACION_BICUBICA
	 *                                         TIPO_INTERPOLACION_MULTIPLE
	 *                                         TIPO_INTERPOLACION_AREA
	 *                                         TIPO_INTERPOLACION_POR_DEFECTO
	 *                                         TIPO_INTERPOLACION_NINGUNA
	 * @throws IOException Si ha habido algún error en el acceso o conversión 
	 */
	public static void convertir(
	           String _origen, String _destino,
	           String _tipoDestino, char _tipoTamaño, int _tamaño, char _tipoInterpolacion) throws IOException {

		// The destination file is created or truncated before any decoding, so after a failed
		// conversion it remains, empty or partial. The input is opened first and is closed in the
		// finally even if the destination cannot be opened.
		InputStream oIn = new FileInputStream(_origen);
		OutputStream oOut = null;
		try {
			oOut = new FileOutputStream(_destino);
			convertir(oIn, oOut, _tipoDestino, _tipoTamaño, _tamaño, _tipoInterpolacion);
		} finally {oIn.close(); if (oOut!=null) oOut.close();}
	}

	
	/**
	 * Convierte una imagen a un tipo determinado, y redimensiona a una imagen con el tamaño
	 * solicitado.
	 * En este caso, la imagen de salida se escribe en un OutputStream
	 * Si el tamaño es ALTO o ANCHO, la imagen de salida mantiene la proporción original.
	 *   Por ejemplo, si solicitamos la imagen con ancho=128, y la imagen original
	 *     tiene un ancho=100 y un alto=200, al convertir
	 *     se obtendra una imagen de ancho=128 y alto=256.
	 * @param InputStream _origen  InputStream con la imagen original
	 * @param OutputStream _destino OutputStream con la imagen destino
	 * @param String _tipoDestino Tipo de imagen de destino.
	 *               Los tipos posibles son listados en listarFormatos().
	 *               También pueden utilizarse las constantes TIPO_DESTINO
	 * @param char _tipoTamaño Constante identificativa del tipo de tamaño:
	 *                  Los tipos son...
	 *                   TIPO_TAMAÑO_ORIGINAL El tamaño coincidirá con el 
	 *                                        de la imagen de origen.
	 *                   TIPO_TAMAÑO_ALTO     La imagen de salida tiene alto=_tamaño 
	 *                   TIPO_TAMAÑO_ANCHO    La imagen de salida tiene ancho=_tamaño
	 *                   TIPO_TAMAÑO_PORCENTAJE    La imagen de salida tiene su ancho y alto
	 *                                             al _tamaño % 
	 * @param int _tamaño el tamaño barajado según el valor de _tipoTamaño
	 * @throws IOException Si ha habido algún error en el acceso o conversión 
	 */
	public static void convertir(
			           InputStream _origen, OutputStream _destino,
			           String _tipoDestino, char _tipoTamaño, int _tamaño) throws IOException {
		

		convertir(_origen, _destino, _tipoDestino, _tipoTamaño, _tamaño, TIPO_INTERPOLACION_POR_DEFECTO);
	
	}
	
	/**
	 * Convierte una imagen a un tipo determinado, y redimensiona a una imagen con el tamaño
	 * solicitado, aplicando un algoritmo de interplación determinable
	 * En este caso, la imagen de salida se escribe en un OutputStream
	 * Si el tamaño es ALTO o ANCHO, la imagen de salida mantiene la proporción original.
	 *   Por ejemplo, si solicitamos la imagen con ancho=128, y la imagen original
	 *     tiene un ancho=100 y un alto=200, al convertir
	 *     se obtendra una imagen de ancho=128 y alto=256.
	 * @param InputStream _origen  InputStream con la imagen original
	 * @param OutputStream _destino OutputStream con la imagen destino
	 * @param String _tipoDestino Tipo de imagen de destino.
	 *               Los tipos posibles son listados en listarFormatos().
	 *               También pueden utilizarse las constantes TIPO_DESTINO
	 * @param char _tipoTamaño Constante identificativa del tipo de tamaño:
	 *                  Los tipos son...
	 *                   TIPO_TAMAÑO_ORIGINAL El tamaño coincidirá con el 
	 *                                        de la imagen de origen.
	 *                   TIPO_TAMAÑO_ALTO     La imagen de salida tiene alto=_tamaño 
	 *                   TIPO_TAMAÑO_ANCHO    La imagen de salida tiene ancho=_tamaño
	 *                   TIPO_TAMAÑO_PORCENTAJE    La imagen de salida tiene su ancho y alto
	 *                                             al _tamaño % 
	 * @param int _tamaño el tamaño barajado según el valor de _tipoTamaño
	 * @throws IOException Si ha habido algún error en el acceso o conversión 
	 */
	public static void convertir(
	           InputStream _origen, OutputStream _destino,
	           String _tipoDestino, char _tipoTamaño, int _tamaño, char _tipoInterpolacion) throws IOException {
		
		BufferedImage origen = null;
		double origenW, origenH;           // Tamaño de la imagen original
		int    destinoW, destinoH;         // Tamaño de la imagen destino
		BufferedImage ret;
		// Upper-casing lets the lowercase letters 'o', 'h', 'w' and 'p' select the same size
		// types.
		_tipoTamaño = String.valueOf(_tipoTamaño).toUpperCase().charAt(0);
		
		// Cargar imagen convirtiendo el espacio de color
		ImageInputStream stream = ImageIO.createImageInputStream(_origen);
		ImageReader reader = lector(stream);
		try {
			// Only the first matching reader and only image index 0 are used. For files holding
			// several images, only the first is converted.
			reader.setInput(stream);
			ImageReadParam param = reader.getDefaultReadParam();
		
			// Detectar el espacio de color de salida
			ImageTypeSpecifier typeToUse = null;
			// The last sRGB type offered by the reader wins, not the first. With no sRGB type, the
			// reader's own default destination type stays in effect.
			for (Iterator<ImageTypeSpecifier> i = reader.getImageTypes(0); i.hasNext(); ) {
			    ImageTypeSpecifier type = i.next();
			    if (type.getColorModel().getColorSpace().isCS_sRGB()) typeToUse = type;
			}
			if (typeToUse != null) param.setDestinationType(typeToUse);
		
			// Leer la imagen con el tipo de espacio de color específico, y en caso de fallo
			// con el tipo por defecto
			try {origen = reader.read(0, param);}
			catch(IllegalArgumentException e) {
				try {
						// If the reader rejects the sRGB destination, the image is read again with
						// the reader's default type.
						param.setDestinationType(null);
						origen = reader.read(0, param);
						}
				catch(Throwable e2) {origen = ImageIO.read(_origen);
				                     if (origen == null) throw new IOException(e2.getMessage());
				                     }
			}
		
			origenW = origen.getWidth(); // Tamaño de la imagen original
			origenH = origen.getHeight();
				
			// An unknown size type keeps the original size, like TIPO_TAMAÑO_ORIGINAL. Zero or
			// negative results make the BufferedImage constructor throw IllegalArgumentException.
			// With a percentage this can come from rounding: 1% of a 40-pixel side rounds to 0.
			switch (_tipoTamaño) {
				case TIPO_TAMAÑO_ORIGINAL:
					destinoW = (int) origenW;
					destinoH = (int) origenH;
					break;
				// Height is fixed and width follows the aspect ratio. A 100x200 source with
				// alto=128 gives round(128 * 0.5) = 64 wide.
				case TIPO_TAMAÑO_ALTO:
					double ratio = origenW / origenH;
					destinoH = _tamaño;
					destinoW = (int) Math.round(_tamaño * ratio);
					break;
				case TIPO_TAMAÑO_ANCHO:
					ratio = origenH / origenW;				
					destinoW = _tamaño;
					destinoH = (int) Math.round(_tamaño * ratio);
					break;
				case TIPO_TAMAÑO_PORCENTAJE:
					// Redimensionar la imagen según el % indicado
					ratio = _tamaño / 100.0;
					destinoW = (int) Math.round(origenW * ratio);
					destinoH = (int) Math.round(origenH * ratio);
					break;
				default:
					destinoW = (int) origenW;
					destinoH = (int) origenH;
			}

			// MULTIPLE and POR_DEFECTO both map to bilinear with stepwise halving. Any other
			// letter, NINGUNA included, draws once without an interpolation hint, so Graphics2D
			// uses its default.
			if (_tipoInterpolacion == TIPO_INTERPOLACION_RAPIDA) 
				   ret = getScaledInstance(origen, destinoW, destinoH, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR, false);
			else if (_tipoInterpolacion == TIPO_INTERPOLACION_BILINEAL)
				ret = getScaledInstance(origen, destinoW, destinoH, RenderingHints.VALUE_INTERPOLATION_BILINEAR, false);   
				else if (_tipoInterpolacion == TIPO_INTERPOLACION_BICUBICA)
						ret = getScaledInstance(origen, destinoW, destinoH, RenderingHints.VALUE_INTERPOLATION_BICUBIC, false);   
				     else if (_tipoInterpolacion == TIPO_INTERPOLACION_MULTIPLE)
				    	  ret = getScaledInstance(origen, destinoW, destinoH, RenderingHints.VALUE_INTERPOLATION_BILINEAR, true);
	                  else if (_tipoInterpolacion == TIPO_INTERPOLACION_AREA)
	                	 ret = getScaledInstance(origen, destinoW, destinoH);   
	                  else if (_tipoInterpolacion == TIPO_INTERPOLACION_POR_DEFECTO)
	                	  ret = getScaledInstance(origen, destinoW, destinoH, RenderingHints.VALUE_INTERPOLATION_BILINEAR, true);
	                  else ret = getScaledInstance(origen, destinoW, destinoH, null, false);
		
			// ImageIO.write returns false when no registered writer accepts this image for the
			// format. The image is then redrawn opaque and written once more. A second false
			// raises IOException, and so does a format name no writer knows.
			if (!ImageIO.write(ret, _tipoDestino, _destino)) {
				// El formato no admite la transparencia (JPEG, BMP): se dibuja sobre una imagen opaca
				BufferedImage opaca = new BufferedImage(ret.getWidth(), ret.getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics2D g = opaca.createGraphics();
				// Transparent pixels are composited onto white, since TYPE_INT_RGB has no alpha
				// channel.
				g.drawImage(ret, 0, 0, Color.WHITE, null);
				g.dispose();
				if (!ImageIO.write(opaca, _tipoDestino, _destino))
					throw new IOException("No se puede escribir la imagen en formato " + _tipoDestino);
			}
			// Releases the scaled image's cached resources. The reader and the stream are released
			// in the finally below.
			ret.flush();
		} finally {reader.dispose();	stream.close();}
	}

	
	/** Convertir Buffered Image
	 */
	private static BufferedImage getScaledInstance(
		               BufferedImage origen, int destinoW, int destinoH, Object renderingHint,
		               boolean altaCalidad) {
	
		// Opaque sources are scaled into RGB and everything else into ARGB, so the alpha channel
		// survives scaling.
		int tipoImagen = (origen.getTransparency() == Transparency.OPAQUE) ?
		                    BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
		BufferedImage ret = origen;
		int w, h;
		// Starting from the larger of source and target on each axis keeps enlarging to a single
		// step on that axis. For an axis grown from 100 to 400, w starts at 400. Halving gives
		// 200, which is below 400, so it stays at 400.
		if (altaCalidad) {
			w = destinoW > origen.getWidth()  ? destinoW : origen.getWidth();
			h = destinoH > origen.getHeight() ? destinoH : origen.getHeight();
		} else {
			w = destinoW;
			h = destinoH;
		}
		
		// The loop always runs at least once, so the result is a new image of tipoImagen even when
		// the size is unchanged. Without altaCalidad it makes exactly one pass straight to the
		// target size.
		do {
			if (altaCalidad) {
				// Each pass halves the size but never goes below the target, so the last pass
				// lands exactly on it. Example: 1000 wide scaled to 300 goes from 1000 to 500.
				// Then 250 would undershoot, so the next pass uses 300: two passes.
				w = w / 2 < destinoW ? destinoW : w / 2;
				h = h / 2 < destinoH ? destinoH : h / 2;
			}
	
			BufferedImage scal = new BufferedImage(w, h, tipoImagen);
			Graphics2D g2 = scal.createGraphics();
			if (renderingHint != null) g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, renderingHint);
			// Each pass draws the previous pass's output, not the source.
			g2.drawImage(ret, 0, 0, w, h, null);
			g2.dispose();
			ret = scal;
		} while (w != destinoW || h != destinoH);
	
		return ret;
	}


	private static BufferedImage getScaledInstance(
        BufferedImage origen, int destinoW, int destinoH) {
	
		int tipoImagen = (origen.getTransparency() == Transparency.OPAQUE) ?
		                    BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
		// Area averaging produces an Image rather than a BufferedImage, so it is drawn into a
		// BufferedImage of the same transparency type before returning.
		Image scal = origen.getScaledInstance(destinoW, destinoH, Image.SCALE_AREA_AVERAGING);	
		BufferedImage ret = new BufferedImage(destinoW, destinoH, tipoImagen);
		Graphics2D g2 = ret.createGraphics();
		g2.drawImage(scal, 0, 0, destinoW, destinoH, null);
		g2.dispose();
	
		return ret;
	}

	
	
	/**
	 * Obtener las dimensiones de una imagen.
	 * @param _imagen String con la ruta completa de la imagen a la que obtener el tamaño
	 * @return int[] El [0]=ancho / [1]=altura de la imagen
	 * @throws IOException Si ha habido algún error en el acceso o conversión 
	 */
	public static int[] getDimension(String _imagen) throws IOException {
		
		InputStream oIn = new FileInputStream(_imagen);
		try {
			return getDimension(oIn);
		} finally {oIn.close();}

	}
	
	/**
	 * Obtener las dimensiones de una imagen.
	 * @param _imagen IStream con la imagen a la que obtener el tamaño
	 * @return int[] El [0]=ancho / [1]=altura de la imagen
	 * @throws IOException Si ha habido algún error en el acceso o conversión 
	 */
	public static int[] getDimension(InputStream _imagen) throws IOException {
		
		int width = 0, height = 0;
		
		// Leer las dimensiones sin decodificar la imagen
		ImageInputStream stream = ImageIO.createImageInputStream(_imagen);
		ImageReader reader = lector(stream);
		try {
			reader.setInput(stream);

	        // Only the header of image 0 is read here; pixels are not decoded. Any failure
	        // propagates, so the zero initial values are never returned.
	        width = reader.getWidth(0);
	        height = reader.getHeight(0);

		} finally {reader.dispose();	stream.close();}
		return new int[] {width, height};
	}

	
	/**
	 * Obtener **TODOS** los metadatos de la imagen.
	 * @param _imagen  Ruta de la imagen a la que obtener los metadatos.
	 * @param incluirXMP Indica si se desean obtener sólo los metadatos comunes o también los XMP
	 * @return Hashtable con los metadatos. La clave del Hastable es la etiqueta
	 *         del grupo de metadatos: el valor, es el valor de los metadatos.
	 */
	public static Hashtable<String, String> getMetadatos(String _imagen, boolean incluirXMP) throws IOException {
		Hashtable<String, String> oMeta = null; 
		InputStream oIs=null;
		InputStream oIs2 = null;
		
		try {
			// Datos no XMP
			oIs = new FileInputStream(_imagen);
			oMeta = getMetadatos(oIs);		
			
			// Insertar la caracteristicas XMP
			if (incluirXMP) {
				// Repetir el stream por que no soporta realizar varios accesos para obtener  
				// metadatos distintos (con to XMP y sin ellos)
				oIs2 = new FileInputStream(_imagen);
				// ImageMetadataReader consumes the stream, hence the second FileInputStream.
				// putAll lets an XMP entry replace a common entry that has the same key.
				oMeta.putAll(getMetadatosXMP(oIs2));
			}
			
		  } finally {if (oIs!=null) oIs.close(); if (oIs2!=null) oIs2.close();}
		return oMeta;
	}
	
	/**
	 * Obtener **TODOS** los metadatos de la imagen.
	 * @param _imagen  IPutStream con la iamgen a la que obtener los metadatos.
	 * @return Hashtable con los metadatos. La clave del Hastable es la etiqueta
	 *         del grupo de metadatos: el valor, es el valor de los metadatos.
	 */
	public static Hashtable<String, String> getMetadatos(InputStream _imagen) throws IOException {
	
		Hashtable<String, String> oMeta = null;
		try {
			// Only the message of ImageProcessingException is carried into the IOException; the
			// cause is dropped.
			oMeta = parseMetadatos(ImageMetadataReader.readMetadata(_imagen));
		} catch (ImageProcessingException e) {throw new IOException(e.getMessage()); }
		return oMeta;
	}
	
	/**
	 * Obtener **TODOS** los metadatos XMP de la imagen.
	 * @param _imagen  Ruta de la imagen a la que obtener los metadatos.
	 * @return Hashtable con los metadatos. La clave del Hastable es la etiqueta
	 *         del grupo de metadatos: el valor, es el valor de los metadatos.
	 */
	public static Hashtable<String, String> getMetadatosXMP(String _imagen) throws IOException {
		Hashtable<String, String> oMeta = null; 
		InputStream oIs=null;
		
		try {
			oIs = new FileInputStream(_imagen);
			oMeta = getMetadatosXMP(oIs);		
		} finally {if (oIs!=null) oIs.close();}
		
		return oMeta;
	}
	
	/**
	 * Obtener **TODOS** los metadatos XMP de la imagen.
	 * @param _imagen  InputStream de la imagen a la que obtener los metadatos.
	 * @return Hashtable con los metadatos. La clave del Hastable es la etiqueta
	 *         del grupo de metadatos: el valor, es el valor de los metadatos.
	 */
	public static Hashtable<String, String> getMetadatosXMP(InputStream _imagen) throws IOException {
	
		try {
			return parseMetadatosXMP(ImageMetadataReader.readMetadata(_imagen));
		} catch (ImageProcessingException e) {throw new IOException(e.getMessage()); }
		  catch (XMPException e) {throw new IOException(e.getMessage());}
	} 

	
	/**
	 * Obtener las coordenadas GPS (Sistema GEO) donde se tomo la imagen.
	 * La responsabilidad de su correcta localización es del fabricante de la camara y
	 *    su firmware, ya que el sistema no valida las coordenadas
	 * @param _imagen  Ruta de la imagen a la que obtener los datos GPS.
	 * @return double[2] con las coordenadas GPS: 
	 *                      [0] = Latitud
	 *                      [1] = Longitud
	 *                   Si las coordenadas son (0,0), significará que
	 *                   no hay ninguna información válida en la imagen
	 */
	public static double[] getCoordenadasGPS(String _imagen) throws IOException {
	
		double oMeta[] = null;
		
		// The File overload lets the library open and close the file itself.
		try {oMeta = getCoordenadasGPS(ImageMetadataReader.readMetadata(new File(_imagen)));
		} catch (ImageProcessingException e) {throw new IOException(e.getMessage()); }
		return oMeta;
	}

	/**
	 * Obtener las coordenadas GPS (Sistema GEO) donde se tomo la imagen.
	 * La responsabilidad de su correcta localización es del fabricante de la camara y
	 *    su firmware, ya que el sistema no valida las coordenadas
	 * @param _imagen  InputStream de la imagen a la que obtener los datos GPS.
	 * @return double[2] con las coordenadas GPS: 
	 *                      [0] = Latitud
	 *                      [1] = Longitud
	 *                   Si las coordenadas son (0,0), significará que
	 *                   no hay ninguna información válida en la imagen
	 */
	public static double[] getCoordenadasGPS(InputStream _imagen) throws IOException {
	
		double oMeta[] = null;
		try {oMeta = getCoordenadasGPS(ImageMetadataReader.readMetadata(_imagen)); 
		} catch (ImageProcessingException e) {throw new IOException(e.getMessage()); }
		return oMeta;
	}
	

	
	
	//|||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||
	//|||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||
	//---- Metodos privados

	/** El lector del formato de la imagen, o IOException (cerrando el stream) si ninguno la reconoce */
	private static ImageReader lector(ImageInputStream stream) throws IOException {
		Iterator<ImageReader> lectores = ImageIO.getImageReaders(stream);
		if (!lectores.hasNext()) {
			stream.close();
			throw new IOException("Formato de imagen no reconocido");
		}
		return lectores.next();
	}
	
	private static Hashtable<String, String> parseMetadatos(Metadata _metadatos) {
		Hashtable<String, String> oMeta = new Hashtable<String, String>();
		for (Directory directory : _metadatos.getDirectories()) {
		    final String directoryName = directory.getName();
		    for (Tag tag : directory.getTags()) {
		      String tagName = tag.getTagName();
		      String valor = tag.getDescription();
		      // Cargar los metadatos en la tabla tabla... (formato [DIR][TAG])
		      String key = "[" + directoryName + "][" + tagName + "]";
		      // Tags without a description are skipped. Two directories with the same name and tag
		      // produce the same key, and the later one overwrites the earlier.
		      if (valor != null) oMeta.put(key, valor);
		    }
		}
		return oMeta;
	}

	private static Hashtable<String, String> parseMetadatosXMP(Metadata _metadatos)
	              throws XMPException {

		Hashtable<String, String> oMeta = new Hashtable<String, String>();
		Collection<XmpDirectory> directoriosXmp = _metadatos.getDirectoriesOfType(XmpDirectory.class);
		if (directoriosXmp != null) {
				for (XmpDirectory directory : directoriosXmp) {
					String directoryName = directory.getName();
					XMPMeta xmpMeta = directory.getXMPMeta();
					XMPIterator itr = xmpMeta.iterator();
					while (itr.hasNext()) {
					    XMPPropertyInfo property = (XMPPropertyInfo) itr.next();
					    String tagName = property.getPath();
					    String valor    = property.getValue();
					    // Entries lacking either a path or a value are skipped.
					    if (tagName!=null && valor!=null) {
							    // Cargar los metadatos en la tabla tabla... (formato [DIR][TAG])
							    String key = "[" + directoryName + "][" + tagName + "]";
							    oMeta.put(key, valor);
					    }
					}
				}				
		}
		return oMeta;
	}

	private static double[] getCoordenadasGPS(Metadata _metadatos) {
		// (0,0) doubles as the "no data" result. A GPS directory whose location is zero is skipped
		// like a missing one, and the first non-zero location found wins.
		double oMeta[] = new double[]{0.0 ,0.0};
		Collection<GpsDirectory> directoriosGps = _metadatos.getDirectoriesOfType(GpsDirectory.class);
		if (directoriosGps != null) {
			// Se toman las primeras coordenadas válidas
			for (GpsDirectory directory : directoriosGps) {
				  GeoLocation coordenadas = directory.getGeoLocation();
				  if (coordenadas != null && !coordenadas.isZero()) {
					  	oMeta[0] = coordenadas.getLatitude();
				        oMeta[1] = coordenadas.getLongitude();
				        break;
				  }
			}
		}
		return oMeta;
	}

	
}

/*
 * Serializable holder for one file entry's name, size, timestamp and directory flag, read and
 * written only through its getters and setters.
 */
package Telneno.Recursos.Transferencias;

import java.io.Serializable;

public class Fichero implements Serializable{
	private static final long serialVersionUID = -2705266286868188900L;

	private String nombre;
	private long size;
	private long timeStamp;
	/**
	 * Package-private, unlike the other fields, so classes in this package can read it directly.
	 */
	boolean directorio;
	
	public String getNombre() { return nombre; } 
	public void setNombre(String _nombre) { nombre = _nombre; }
	
	public long getSize() { return size; }
	public void setSize(long _size) { size = _size; }
	
	public long getTimeStamp() { return timeStamp; }
	public void setTimeStamp(long _timeStamp) { timeStamp = _timeStamp; }
	
	public boolean isDirectorio() { return directorio; }
	public void setDirectorio(boolean _directorio) { directorio = _directorio; }
}

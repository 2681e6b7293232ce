package es.telneno.tareas;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Permite al administrador de la aplicación controlar y/o eliminar
 * por programación todos los programas dados de alta. 
 * 
 * Los programas dados de alta son aquellos que se están ejecutando en
 * este momento.
 * 
 */
public class RegistradorTareasProgramadas
	implements Serializable {
	
	private static final long serialVersionUID = -5410400357636723998L;
	
	/**
	 * Keyed by Long thread id, and only accessed through the synchronized maneja.
	 */
	private static volatile Hashtable programadores = new Hashtable();
	
	public static void registra(ProgramadorTareas _programador) {
		maneja(0, true, _programador);
	}

	public static void desregistra(ProgramadorTareas _programador) {
		maneja(0, false, _programador);
	}

	public static ProgramadorTareas getProgramador(long _id) {
		ArrayList oList = (ArrayList)maneja(_id, false, null);
		// Null when no scheduler is registered under that id.
		return (ProgramadorTareas)oList.get(0);
	}
	
	/*
	 * Devuelve la tabla de programadores activos.
	 * Un programador se considera activo en cuanto es dado de alta en RegistradorTareasProgramadas, 
	 * y sólo es eliminado cuando es dado de baja por RegistradorTareasProgramadas, es decir, cuando
	 * el programa ha terminado definitivamente.
	 */
	public static Collection getProgramadoresActivos() {
		return maneja(0, false, null);
	}

	
	/**
	 * Single synchronized entry point. Without a programador, id 0 returns a copy of every entry
	 * and any other id returns a one-element list, whose element is null if the id is unknown.
	 * With a programador, the entry is added or removed by thread id and null is returned.
	 */
	private static synchronized Collection maneja(long _id, boolean _registra, ProgramadorTareas _programador) {
		
		ArrayList oList = null;
		
		if(_programador==null) {
			
			oList = new ArrayList();
			if(_id==0) {
				
				Enumeration oEnum = programadores.elements();
				while(oEnum.hasMoreElements()) {
					oList.add(oEnum.nextElement());
				}
				
				return oList;
				
			} else {
				
				oList.add(programadores.get(new Long(_id)));
				
				return oList;
				
			}
			
		} else if(_registra) {
			
			programadores.put(new Long(_programador.getId()),_programador);
			
		} else {
			
			programadores.remove(new Long(_programador.getId()));
			
		}
		
		return oList;
		
	}
	
}

/*
 * Wraps a list in a JAXB root element so a collection can be marshalled as one object, each item
 * mapped by its own registered type.
 */
package org.sydaza.dgtic.movil.infra.util;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class JsonList <T>{
	@XmlAnyElement(lax=true)
	protected List<T> list = new ArrayList<T>();
	
	public JsonList() {
	}
	
	public JsonList(List<T> list) {
		this();
		// Keeps the caller's list itself, not a copy, so later add calls also change that list.
		this.list = list;
	}
	
	public List<T> getList() {
		return list;
	}
	
	public void add(T elemento){
		this.list.add(elemento);
	}
}

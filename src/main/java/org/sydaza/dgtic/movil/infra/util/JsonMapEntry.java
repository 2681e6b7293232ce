/*
 * Holds one map entry: the key as a JsonMapKey element named key, and the value as a lax
 * any-element, so the value is written under its registered type's element.
 */
package org.sydaza.dgtic.movil.infra.util;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="Elementos")
public class JsonMapEntry<K, V>{
    @XmlElement(name="key")
    protected JsonMapKey key = null;
    @XmlAnyElement(lax=true)
    protected V value = null;

    public JsonMapEntry() {
    }

    public JsonMapEntry(JsonMapKey key, V value) {
        this.key = key;
        this.value = value;
    }

    public JsonMapKey getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}

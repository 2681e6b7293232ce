/*
 * Holds a string-keyed map as a list of key/value entries, marshalled under an element named
 * HashMap. The map constructor turns each map entry into a JsonMapEntry through add. getMap later
 * rebuilds a HashMap from those entries.
 */
package org.sydaza.dgtic.movil.infra.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class JsonMap <V>{
    @XmlElement(name="HashMap")
    protected JsonList<JsonMapEntry<JsonMapKey, V>> list = new JsonList<JsonMapEntry<JsonMapKey, V>>();

    public JsonMap() {
    }

    public JsonMap(Map<String, V> oMap) {
        this();
        for(Map.Entry<String, V> oElem:oMap.entrySet()){
            this.add(oElem.getKey(), oElem.getValue());
        }
    }

    public Map<String, V> getMap() {
        Map<String, V> oResultado = null;
        List<JsonMapEntry<JsonMapKey, V>> oLista = this.list.getList();
        Iterator<JsonMapEntry<JsonMapKey, V>> oIter = oLista.iterator();
        // Sized to the entry count. If the list holds duplicate keys, put keeps the value of the
        // last one read.
        oResultado = new HashMap<String, V>(oLista.size());
        while (oIter.hasNext()) {
            JsonMapEntry<JsonMapKey, V> oElem = oIter.next();
            oResultado.put(oElem.getKey().getKey(), oElem.getValue());
        }
        return oResultado;
    }

    public void add(String key, V value) {
        this.list.add(new JsonMapEntry<JsonMapKey, V>(new JsonMapKey(key), value));
    }
}

/*
 * Wraps a map key string, marshalled as element valor. The empty constructor lets JAXB build it
 * when unmarshalling.
 */
package org.sydaza.dgtic.movil.infra.util;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class JsonMapKey{
    @XmlElement(name="valor")
    protected String key = null;

    public JsonMapKey() {
    }

    public JsonMapKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}

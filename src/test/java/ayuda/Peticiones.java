package ayuda;

import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/** Peticiones HTTP de prueba para las clases que solo leen cabeceras y datos de la URL. */
public final class Peticiones {

	private Peticiones() {
	}

	/**
	 * Una petición cuyos métodos devuelven el valor del mapa con su nombre (getHeader con el
	 * nombre de la cabecera, getScheme, getServerPort...), o null.
	 */
	public static HttpServletRequest con(final Map<String, Object> valores) {
		return (HttpServletRequest) Proxy.newProxyInstance(Peticiones.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, metodo, args) -> {
					String clave = metodo.getName().equals("getHeader") ? (String) args[0] : metodo.getName();
					Object valor = valores.get(clave);
					if (valor == null && metodo.getReturnType() == int.class) {
						return 0;
					}
					if (valor == null && metodo.getReturnType() == boolean.class) {
						return false;
					}
					return valor;
				});
	}
}

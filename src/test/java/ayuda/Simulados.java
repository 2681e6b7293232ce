package ayuda;

import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * Objetos de prueba de interfaces de servlets (peticiones, contextos) que solo se consultan: cada
 * método devuelve el valor del mapa con la clave de su único argumento de texto (getHeader,
 * getInitParameter...) o, si no lo tiene, con su nombre (getScheme, getServerPort...); si no hay
 * valor, null, 0 o false.
 */
public final class Simulados {

	private Simulados() {
	}

	public static <T> T de(Class<T> tipo, final Map<String, ?> valores) {
		return tipo.cast(Proxy.newProxyInstance(Simulados.class.getClassLoader(), new Class<?>[] { tipo },
				(proxy, metodo, args) -> {
					// Only a call with a single String argument is keyed by that argument; every
					// other call, including no-argument getters, is keyed by the method name.
					boolean porArgumento = args != null && args.length == 1 && args[0] instanceof String;
					Object valor = valores.get(porArgumento ? (String) args[0] : metodo.getName());
					// A proxy cannot return null for a primitive int or boolean without a
					// NullPointerException on unboxing, hence the 0 and false defaults.
					if (valor == null && metodo.getReturnType() == int.class) {
						return 0;
					}
					if (valor == null && metodo.getReturnType() == boolean.class) {
						return false;
					}
					return valor;
				}));
	}
}

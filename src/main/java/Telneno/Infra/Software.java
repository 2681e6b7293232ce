package Telneno.Infra;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Clase que representa un programa Software a partir de su descripción y sus
 * versiones (versión, release y build).
 */
public class Software implements Serializable {

	private static final long serialVersionUID = -1388164922657133607L;

	/** Aquí se almacenará el nombre del software. */
	protected String descripcion;

	/** Aquí se almacenará la versión del software. */
	protected Integer version;

	/** Aquí se almacenará el release del software. */
	protected Integer release;

	/** Aquí se almacenará el build del software. */
	protected Integer build;

	/** Mensaje genérico para un software no inicializado o inválido. */
	protected static final String INVALIDO = "No inicializado o inválido";

	/**
	 * Neither init nor toString uses agentInfo; it only changes through setAgentInfo.
	 */
	private String agentInfo;

	/**
	 * <p>
	 * Constructor por defecto que no hace nada.
	 */
	public Software() {
	}

	/**
	 * Constructor a partir de su descripción y versiones.
	 *
	 * @param softSpec
	 *            Descripción y versiones del software.
	 */
	public Software(String softSpec) {
		init(softSpec);
	}

	/**
	 * Realiza la inicialización del software a partir de su descripción. Este
	 * método se invoca desde {@link #Software(String)} para realizar la
	 * inicialización. Separa la descripción de la versión completa por el último
	 * espacio y divide la versión en las partes correspondientes (versión,
	 * release y build).
	 *
	 * @param softSpec
	 *            Descripción y versiones conocidas del software.
	 */
	protected void init(String softSpec) {

		// With null or empty input every field stays null, and toString returns INVALIDO.
		if (softSpec == null || softSpec.length() < 1) {
			return;
		}

		// Splitting on the last space lets the description contain spaces. "Mi Programa 2.1.30"
		// gives "Mi Programa", 2, 1 and 30. With a trailing space the version part is empty and
		// all versions stay null.
		int sep = softSpec.lastIndexOf(' ');

		if (sep < 0) {
			descripcion = softSpec;
		} else {

			try {
				descripcion = softSpec.substring(0, sep);
				extraeVersiones(softSpec.substring(sep + 1));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Extrae las diferentes partes de la versión del software.
	 *
	 * @param versionSpec
	 *            Cadena a paritir en versiones (versión, release y build).
	 */
	private void extraeVersiones(String versionSpec) {

		try {

			// Any of . , : ; / separates parts, and empty tokens are skipped. "1..2" gives version
			// 1 and release 2, and tokens after the third are ignored.
			StringTokenizer sToken = new StringTokenizer(versionSpec, ".,:;/");

			if (sToken.hasMoreTokens()) {

				version = extraeInteger(sToken.nextToken());

				if (sToken.hasMoreTokens()) {

					release = extraeInteger(sToken.nextToken());

					if (sToken.hasMoreTokens()) {

						build = extraeInteger(sToken.nextToken());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Integer getBuild() {
		return build;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public Integer getRelease() {
		return release;
	}

	public Integer getVersion() {
		return version;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {

		// Output stops at the first null part, so a null release hides any build.
		if (getDescripcion() == null || getDescripcion().length() < 1) {
			return INVALIDO;
		}

		StringBuffer resultado = new StringBuffer(64);

		resultado.append(getDescripcion());

		if (getVersion() == null) {
			return resultado.toString();
		}

		resultado.append(' ');
		resultado.append(getVersion());

		if (getRelease() == null) {
			return resultado.toString();
		}

		resultado.append('.');
		resultado.append(getRelease());

		if (getBuild() == null) {
			return resultado.toString();
		}

		resultado.append('.');
		resultado.append(getBuild());

		return resultado.toString();
	}

	/**
	 * Extrae un entero con los dígitos contenidos en la cadena.
	 * @param _str Cadena de la que se extraen los dígitos.
	 * @return El entero formado por los dígitos, -1 si no hay ninguno o nulo si la cadena es nula o vacía.
	 */
	protected Integer extraeInteger(String _str) {
		
		Integer oResul = null;

		// The check guarantees at least one char, which the do-while below relies on.
		if (_str == null || _str.length() <= 0) {
			return oResul;
		}

		StringBuffer buffer = new StringBuffer();
		char c;
		int i = 0;
		int j = _str.length();

		do {
			c = _str.charAt(i++);

			// Digits are gathered from the whole token, not only a leading run. "1rc2" gives 12.
			if (c >= '0' && c <= '9') {
				buffer.append(c);
			}

		} while (i < j);

		// -1 marks a token with no digits, for example "beta".
		if (buffer.length() == 0) {
			buffer.append("-1");
		}

		// Throws NumberFormatException above int range, for example "9999999999". extraeVersiones
		// catches it, so that part and any later ones stay null.
		oResul = new Integer(buffer.toString());

		return oResul;
	}

	public String getAgentInfo() {
		return agentInfo;
	}

	public void setAgentInfo(String _agentInfo) {
		this.agentInfo = _agentInfo;
	}
}

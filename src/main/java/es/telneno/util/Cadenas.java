package es.telneno.util;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * Utilidades para manejar cadenas de caracteres
 */
public class Cadenas {
	/**
	 * Devuelve los "n" caracteres de más a la derecha de una cadena
	 * 
	 * @param cCadena
	 *            Cadena dada
	 * @param nCuantos
	 *            Número de caracteres a extraer
	 * @return Cadena resultante
	 */
	static public String derecha(String cCadena, int nCuantos) {
		int nCar = 0;
		int nPos = 0;

		nCar = nCuantos;
		// The count is clamped to 0..length, so derecha("abcdef", 9) gives the whole string and a
		// negative count gives "".
		if (nCar <= 0)
			nCar = 0;
		if (nCar > cCadena.length())
			nCar = cCadena.length();

		nPos = cCadena.length() - nCar;
		return cCadena.substring(nPos);
	} // derecha

	/**
	 * Devuelve los "n" caracteres de más a la izquierda de una cadena
	 * 
	 * @param cCadena
	 *            Cadena dada
	 * @param nCuantos
	 *            Número de caracteres a extraer
	 * @return Cadena resultante
	 */
	static public String izquierda(String cCadena, int nCuantos) {
		int nCar = 0;

		nCar = nCuantos;
		if (nCar < 0)
			nCar = 0;
		if (nCar > cCadena.length())
			nCar = cCadena.length();

		return cCadena.substring(0, nCar);
	} // izquierda

	/**
	 * Rellena de caracteres un cadena por la derecha
	 * 
	 * @param cCadena
	 *            Cadena dada
	 * @param nLongitud
	 *            La longitud final deseada
	 * @param cRellenar
	 *            El carácter(es) de rellenar
	 * @return Cadena resultante
	 */
	static public String rellenaDer(String cCadena, int nLongitud,
			String cRellenar) {
		return rellenar('D', cCadena, nLongitud, cRellenar);
	} // rellenaDer

	/**
	 * Rellena de caracteres un cadena por la izquierda
	 * 
	 * @param cCadena
	 *            Cadena dada
	 * @param nLongitud
	 *            La longitud final deseada
	 * @param cRellenar
	 *            El carácter(es) de rellenar
	 * @return Cadena resultante
	 */
	static public String rellenaIzq(String cCadena, int nLongitud,
			String cRellenar) {
		return rellenar('I', cCadena, nLongitud, cRellenar);
	} // rellenaIzq

	/**
	 * Rellena de caracteres un cadena por la izquierda y la derecha de manera
	 * simetrica
	 * 
	 * @param cCadena
	 *            Cadena dada
	 * @param nLongitud
	 *            La longitud final deseada
	 * @param cRellenar
	 *            El carácter(es) de rellenar
	 * @return Cadena resultante
	 */
	static public String rellenaIzqDer(String cCadena, int nLongitud,
			String cRellenar) {
		String cResul = cCadena;
		int nLonCadena = 0;
		int nLonRelleno = 0;

		nLonCadena = cCadena.length();
		nLonRelleno = nLongitud - nLonCadena;
		if (nLonCadena < nLongitud) {
			// The right side gets half the padding rounded down and the left side gets the rest:
			// "ab" to 7 with "*" gives "***ab**".
			cResul = rellenar('D', cCadena, (nLonCadena + (nLonRelleno / 2)),
					cRellenar);
			cResul = rellenar('I', cResul, nLongitud, cRellenar);
		}

		return cResul;
	} // rellenarIzqDer

	/**
	 * Rellena de caracteres una cadena
	 * 
	 * @param cLado
	 *            El sentido en el que se debe de completar: 'I' -> Izquierda
	 *            'D' -> Derecha
	 * @param cCadena
	 *            Cadena dada
	 * @param nLongitud
	 *            La longitud final deseada
	 * @param cRellenar
	 *            El carácter(es) de rellenar
	 * @return Cadena resultante
	 */
	static private String rellenar(char cLado, String cCadena, int nLongitud,
			String cRellenar) {
		StringBuffer cRelleno = new StringBuffer(cRellenar);
		StringBuffer cCadenaRellena = new StringBuffer(cCadena);
		int nLonRelleno = 0;

		// With empty fill text, or a string already at or past the target length, the string is
		// returned unchanged and never truncated.
		if ((cRellenar.length() > 0) & (cCadena.length() < nLongitud)) {
			// Primero preparo la cadena de relleno
			nLonRelleno = nLongitud - cCadena.length();
			while (cRelleno.length() < nLonRelleno) {
				cRelleno.append(cRellenar);
			}
			// The fill text is repeated and then cut to the exact gap, so "ab" filling 5
			// characters gives "ababa".
			cRelleno = new StringBuffer(izquierda(cRelleno.toString(),
					nLonRelleno));

			// Ya tengo el relleno => aplico
			if (cLado == 'I')
				cCadenaRellena = new StringBuffer((cRelleno + cCadena));
			else
				// D
				cCadenaRellena.append(cRelleno);
		}

		return cCadenaRellena.toString();
	} // rellenar

	/**
	 * Devuelve N veces replicado una dada cadena
	 * 
	 * @param cCadena
	 *            Cadena dada
	 * @param nVeces
	 *            Número de veces que se debe de replicar
	 * @return Cadena resultante
	 */
	static public String replicar(String cCadena, int nVeces) {
		StringBuffer cReplicado = new StringBuffer();
		// A zero or negative count gives an empty string.
		for (int nI = 0; nI < nVeces; nI++)
			cReplicado.append(cCadena);

		return cReplicado.toString();
	} // replicar

	/**
	 * Sustituye un texto por otro dentro de una cadena
	 * 
	 * @param cCadena
	 *            Cadena en la cual se buscarán y sustituirán las ocurrencias
	 * @param cSusti
	 *            Cadena a sustituir
	 * @param cPor
	 *            Cadena por la que se debe te sustituir
	 * @return Cadena resultante
	 */
	static public String sustiTexto(String cCadena, String cSusti, String cPor) {
		int nLonSusti = cSusti.length();
		int nLonPor = cPor.length();
		StringBuffer cResul = new StringBuffer(cCadena);
		int nPos = 0;

		while (true) {
			// An empty search text would match at every position, so the input is returned
			// unchanged.
			if (cSusti.length() == 0)
				break;
			// Busco la ocurrencia de la cadena a sustituir
			nPos = cResul.toString().indexOf(cSusti, nPos);
			if (nPos > -1) {
				// Encontrada la cadena a sustituir => la sustituyo por la
				// nueva cadena
				cResul.replace(nPos, nPos + nLonSusti, cPor);
				// Skipping past the inserted text keeps a replacement that contains the searched
				// text from being matched again, so the loop ends. For example, replacing "a" with
				// "aa" in "aa" gives "aaaa".
				nPos += nLonPor;
			}

			if (nPos <= -1)
				break;
		}
		return cResul.toString();
	} // sustiTexto

	/**
	 * Devuelve el token que ocupa la posición indicada (empezando en 1)
	 * 
	 * @param cCadena
	 *            Cadena dada
	 * @param cSepara
	 *            Separador de tokens
	 * @param nToken
	 *            Posición del token
	 * @return El token, o null si no hay tantos tokens
	 */
	static public String dameToken(String cCadena, String cSepara, int nToken) {
		String cToken = null;
		List oLista = (List) cadena2Lista(cCadena, cSepara);
		// Positions start at 1. A position beyond the number of tokens gives null.
		if (nToken <= oLista.size())
			// Hay esa posicion => devuelvo el Token
			cToken = (String) oLista.get(nToken - 1);

		return cToken;
	} // dameToken

	/**
	 * Divide una cadena en tokens según un separador
	 * 
	 * @param cCadena
	 *            Cadena dada
	 * @param cSepara
	 *            Separador de tokens
	 * @return Colección con los tokens
	 */
	static public Collection cadena2Lista(String cCadena, String cSepara) {
		int nPosIni = 0;
		int nPosFin = 0;
		String cAux = "";
		Collection oVector = null;

		oVector = new Vector();

		while (true) {
			// Busca el separador para hacer el token
			nPosFin = cCadena.indexOf(cSepara, nPosIni);

			// With an empty separator the whole input is one token. An empty input always gives
			// one empty token.
			if (cSepara.length() == 0)
				nPosFin = -1;

			if (nPosFin == -1) {
				// Si no hay separador es el fin de la cadena
				nPosFin = cCadena.length();
				if (nPosFin < 0)
					nPosFin = 0;
				// A trailing separator yields a final empty token: "a,,b," split on "," gives "a",
				// "", "b", "".
				if (nPosIni <= nPosFin) {
					// Extraigo la cadena hasta ese nPosFin
					cAux = cCadena.substring(nPosIni, nPosFin);
					oVector.add(cAux);
				}
				break;
			}

			// Hay separador y por tanto hay token
			cAux = cCadena.substring(nPosIni, nPosFin);
			oVector.add(cAux);

			// Apunto al comienzo del token
			nPosIni = nPosFin + cSepara.length();
		}

		return oVector;
	}// cadena2Lista

	/**
	 * Sustituye cada carácter de cDe por el carácter de cPor que ocupa su misma
	 * posición
	 * 
	 * @param cCadena
	 *            Cadena dada
	 * @param cDe
	 *            Caracteres a sustituir
	 * @param cPor
	 *            Caracteres por los que se sustituyen
	 * @return Cadena resultante
	 */
	static public String sustiCaracteres(String cCadena, String cDe, String cPor) {
		StringBuffer cResul = new StringBuffer(cCadena);
		for (int i = 0; i < cResul.length(); i++) {
			// The first match in cDe wins. Characters of cDe with no counterpart in cPor are left
			// as they are, so the length never changes.
			int nPos = cDe.indexOf(cResul.charAt(i));
			if (nPos > -1 && nPos < cPor.length())
				cResul.setCharAt(i, cPor.charAt(nPos));
		}
		return cResul.toString();
	} // sustiCaracteres

	/**
	 * Prepara una cadena para escribirla dentro de un literal JavaScript entre
	 * comillas simples: escapa la barra invertida, la comilla simple y los
	 * saltos de línea
	 * 
	 * @param cCadena
	 *            Cadena dada
	 * @return Cadena resultante
	 */
	static public String literalJs(String cCadena) {
		// The backslash is escaped first. Done later, it would double the backslashes just added
		// before quotes and line breaks.
		return cCadena.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
	} // literalJs
} // Cadenas

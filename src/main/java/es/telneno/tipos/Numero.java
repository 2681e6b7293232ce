package es.telneno.tipos;

import java.io.Serializable;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class Numero implements Serializable {

	private static final long	serialVersionUID = -3087602637496896776L;

	// constantes
	public static final int		trataNulo_CERO = 1;
	public static final int		trataNulo_NULL = 2;
	public static final int		trataNulo_EXCEPCION = 3;

	/**
	 * Modes for trataNum; any other value leaves the number unchanged.
	 */
	public static final int		trataNum_NADA = 0;
	public static final int		trataNum_EXCEPCION = 1;
	public static final int		trataNum_REDONDEAR = 2;
	public static final int		trataNum_TRUNCAR = 3;

	public static final int		validaNum_NADA = 0;
	public static final int		validaNum_DISTINTO_CERO = 1;
	public static final int		validaNum_CERO_MENOR = 2;
	public static final int		validaNum_CERO_MAYOR = 3;
	public static final int		validaNum_MENOR = 4;
	public static final int		validaNum_MAYOR = 5;
	
	/**
	 * num2LetraCalculo only tests for "M"; any other value gives feminine forms.
	 */
	public static final String sexo_MASCULINO = "M";
	public static final String sexo_FEMENINO = "F";

	/**
	 * null means no value; toString and toLetra then return "".
	 */
	protected Number oNumero = null;
	// opciones de formato en toString()
	protected int	nEnterosFormato = -1;
	/**
	 * -1 means unset. tratarNumero sets nDecimalesFormato when rounding or truncating; then
	 * toString shows that many decimals and toLetra pads the decimal digits to that length.
	 */
	protected int	nDecimalesFormato = -1;

	//constructores
	public Numero(){
	}
	
	public Numero(long nNum){
		oNumero = new Long(nNum);
	}

	public Numero(int nNum){
		oNumero = new Integer(nNum);
	}

	public Numero(short nNum){
		oNumero = new Short(nNum);
	}

	public Numero(byte nNum){
		oNumero = new Byte(nNum);
	}

	public Numero(double nNum){
		oNumero = new Double(nNum);
	}

	public Numero(float nNum){
		oNumero = new Float(nNum);
	}

	public Numero(Number nNum){
		// The reference is stored as given; null makes an empty Numero.
		oNumero = nNum;
	}

	public Numero(String cNumero) throws Exception{
		// A null or empty string leaves the value null.
		if (! ((cNumero == null)  || (cNumero.equals("")) )  ){
			if (!cumpleFormato(cNumero)){
				throw new Exception("El formato es incorrecto");
			}
		}
	}

	/**
	 * Accepts Spanish notation: '.' groups thousands and is dropped, ',' is the decimal mark, and
	 * one '-' may lead or trail. On success it also sets oNumero as a Double.
	 */
	private boolean cumpleFormato(String cNumero){
		boolean lCumple = false;
		String cDecimal = ",";
		String cMil = ".";
		String cNegativo = "-";
		String cCadena = cNumero;
		cCadena = cCadena.trim();
		//quitamos de la cadena los puntos de millar
		cCadena = sustiTexto(cCadena, cMil, "");
		//buscamos si hay más de un caracter decimal
		if ( (cCadena.indexOf(cDecimal) == cCadena.lastIndexOf(cDecimal) ) ){
			int nPos1 = cCadena.indexOf(cNegativo);
			int nPos2 = cCadena.lastIndexOf(cNegativo);
			//Verificamos si hay más de un signo negativo y
			//si el signo negativo no está al principio o final
			if ( (nPos1 == nPos2) && (nPos1 <= -1 || nPos1 == 0 || nPos2 == cCadena.length()-1)){
				String cPatron = "0123456789" + cDecimal + cNegativo;
				boolean lCorrecto = true;
				char chCar;
				for (int i=0; i<cCadena.length(); i++){
					chCar = cCadena.charAt(i);
					if (cPatron.indexOf(chCar) == -1){
						lCorrecto = false;
						break;
					}
				}
				if (lCorrecto){
					//sustituimos la coma por el punto decimal, y el signo negativo final pasa al principio
					cCadena = cCadena.replace(',', '.');
					// Positions were taken before the comma was replaced, which keeps the length,
					// so they still apply. A trailing sign moves to the front: "1.234,5-" becomes
					// "1234.5-" and then "-1234.5".
					if (nPos1 > 0) cCadena = cNegativo + cCadena.substring(0, nPos1);
					//creamos el objeto numérico
					oNumero = new Double(cCadena);
					lCumple = true;
				}
			}
		}
		return lCumple;
	}
	
	public void verificayTransforma(int trataNulo) throws Exception{
		tratarNulo(trataNulo);
	}

	public void verificayTransforma(int trataNulo, int nEnteros, int nDecimales, int trataNum) throws Exception{
		tratarNulo(trataNulo);
		if (oNumero != null){
			tratarNumero(nEnteros, nDecimales, trataNum);
		}
	}

	/**
	 * Validation runs after rounding or truncation, so it sees the adjusted value: 0.004 rounded
	 * to 2 decimals becomes 0 and fails validaNum_DISTINTO_CERO. With trataNulo_NULL a null value
	 * skips both steps.
	 */
	public void verificayTransforma(int trataNulo, int nEnteros, int nDecimales, int trataNum, int validaNum) throws Exception{
		tratarNulo(trataNulo);
		if (oNumero != null){
			tratarNumero(nEnteros, nDecimales, trataNum);
			validaNumero(validaNum);
		}
	}

	/**
	 * An unknown trataNulo value leaves a null value as it is.
	 */
	private void tratarNulo(int trataNulo) throws Exception {
		if (oNumero == null){
			switch (trataNulo){
				case trataNulo_CERO:
					oNumero = new Long(0);
					break;
				case trataNulo_NULL:
					break;
				case trataNulo_EXCEPCION:
					throw new Exception("El n\u00famero es nulo");
			}
		}
	}

	private void tratarNumero(int nEnteros, int nDecimales, int trataNum) throws Exception {
		// nEnteros of 0 or less and nDecimales below 0 mean no limit. An unknown trataNum leaves
		// the value as is.
		switch (trataNum){
			case trataNum_NADA:
				break;
			case trataNum_EXCEPCION:
				if (nEnteros > 0){
					if (getCuantosEnteros() > nEnteros){
						throw new Exception("La parte entera del n\u00famero es mayor que la requerida");
					}
				}
				if (nDecimales >= 0){
					if (getCuantosDecimales() > nDecimales){
						throw new Exception("El n\u00famero tiene m\u00e1s decimales de los requeridos");
					}
				}
				break;
			case trataNum_REDONDEAR:
				if (nDecimales >= 0){
					nDecimalesFormato = nDecimales;
					StringBuffer cFormato = new StringBuffer("#");
					if (nDecimales > 0){
						cFormato.append("." + replicar("#", nDecimales));
					}
					DecimalFormat oDF = dameFormato(cFormato.toString());
					oDF.setRoundingMode(RoundingMode.HALF_UP);
					String cFormateado = oDF.format( oNumero.doubleValue() );
					cFormateado = sustiTexto(cFormateado, ",", ".");
					// The es_ES output uses ',' as decimal mark, which Double does not parse,
					// hence the swap; the "#" pattern has no grouping, so no '.' appears. 3.14159
					// with 2 decimals gives "3,14" and then 3.14.
					oNumero = new Double(cFormateado);
				}
				// tras redondear se ajusta también como al truncar
			case trataNum_TRUNCAR:
				String cParteEntera = getParteEntera();
				String cParteDecimal = getParteDecimal();
				if (nEnteros > 0){
					nEnterosFormato = nEnteros;
					int nSigno = cParteEntera.startsWith("-") ? 1 : 0;
					int nPos = cParteEntera.length() - nSigno;
					if (nEnteros < nPos){
						nPos = nPos - nEnteros;
						// Keeps only the last nEnteros integer digits plus the sign. -12345.678
						// with 3 integers and 2 decimals gives "-345" and "67", so -345.67.
						cParteEntera = cParteEntera.substring(0, nSigno) + cParteEntera.substring(nSigno + nPos);
					}
				}
				if (nDecimales >= 0){
					nDecimalesFormato = nDecimales;
					int nPos = cParteDecimal.length();
					if (nDecimales < nPos){
						cParteDecimal = cParteDecimal.substring(0, nDecimales);
					}
				}
				// An empty decimal part leaves a trailing '.', which Double still parses: "12."
				// gives 12.0.
				oNumero = new Double(cParteEntera + "." + cParteDecimal);
		}
	}

	/**
	 * An unknown validaNum value checks nothing; all comparisons use doubleValue.
	 */
	private void validaNumero(int validaNum) throws Exception {
		double nCero = 0;
		switch (validaNum){
			case validaNum_NADA:
				break;
			case validaNum_DISTINTO_CERO:
				if (oNumero.doubleValue() == nCero){
					throw new Exception("El n\u00famero debe ser distinto de cero");
				}
				break;
			case validaNum_CERO_MENOR:
				if (oNumero.doubleValue() > nCero){
					throw new Exception("El n\u00famero debe cero o menor");
				}
				break;
			case validaNum_CERO_MAYOR:
				if (oNumero.doubleValue() < nCero){
					throw new Exception("El n\u00famero debe cero o mayor");
				}
				break;
			case validaNum_MENOR:
				if (oNumero.doubleValue() >= nCero){
					throw new Exception("El n\u00famero debe ser menor que cero");
				}
				break;
			case validaNum_MAYOR:
				if (oNumero.doubleValue() <= nCero){
					throw new Exception("El n\u00famero debe ser mayor que cero");
				}
				break;
		}
	}

	// **********************************************************************
	// métodos para obtener datos de un objeto de la clase Numero
	// **********************************************************************

	// * Convierte el valor a cadena.
	//  Si el objeto es nulo devuelve una cadena vacía
	public String toString(){
		String cCadena = "";
		if (oNumero != null){
			StringBuffer cFormato = new StringBuffer("#,##0");
			// Decimals are fixed to nDecimalesFormato once set; otherwise the value's own count is
			// used. Grouping follows es_ES: 1234.5 prints as "1.234,5".
			int nDecimales = (nDecimalesFormato >= 0 ? nDecimalesFormato : getCuantosDecimales());
			// A value whose integer part is 0, shown with no decimals, prints as plain "0", so
			// -0.4 gives "0".
			if ( (nDecimales == 0) && (oNumero.longValue() == 0) ){
				cCadena = "0";
			}else{
				if (nDecimales >= 0){
					if (nDecimales > 0){
						cFormato.append("." + replicar("0", nDecimales));
					}
					DecimalFormat oDF = dameFormato(cFormato.toString());
					cCadena = oDF.format( oNumero.doubleValue() );
				}
			}
		}
		return cCadena;
	}

	// * Formatea el número con el patrón indicado
	public String toString(String _formato){
		String cCadena = "";
		if (oNumero != null){
			DecimalFormat oDF = dameFormato(_formato);
			cCadena = oDF.format( oNumero.doubleValue() );
		}
		return cCadena;
	}

	public Number toNumber(){
		return oNumero;
	}

	public long longValor() throws Exception{
		if (oNumero == null){
			throw new Exception("Objeto nulo");
		}
		// Decimals are not checked here: longValue truncates toward zero, so 2.9 gives 2.
		return oNumero.longValue();
	}

	public int intValor() throws Exception{
		if (oNumero == null){
			throw new Exception("Objeto nulo");
		}
		if (! esInt()){
			throw new Exception("El numero est\u00e1 fuera de los l\u00edmites del tipo 'int'");
		}
		return oNumero.intValue();
	}

	public short shortValor() throws Exception{
		if (oNumero == null){
			throw new Exception("Objeto nulo");
		}
		if (! esShort()){
			throw new Exception("El numero est\u00e1 fuera de los l\u00edmites del tipo 'short'");
		}
		return oNumero.shortValue();
	}

	public byte byteValor() throws Exception{
		if (oNumero == null){
			throw new Exception("Objeto nulo");
		}
		if (! esByte()){
			throw new Exception("El numero est\u00e1 fuera de los l\u00edmites del tipo 'byte'");
		}
		return oNumero.byteValue();
	}

	public double doubleValor() throws Exception{
		return oNumero.doubleValue();
	}

	public float floatValor() throws Exception{
		if (oNumero == null){
			throw new Exception("Objeto nulo");
		}
		if (! esFloat()){
			throw new Exception("El numero est\u00e1 fuera de los l\u00edmites del tipo 'float'");
		}
		return oNumero.floatValue();
	}

	public boolean esNulo(){
		return (oNumero == null);
	}

	public boolean esByte(){
		// The range check uses longValue, which truncates, so the decimal count must also be 0;
		// the same holds for esInt and esShort.
		if ( (getCuantosDecimales() == 0) && (esLimiteByte()) ) {
			return true;
		}else{
			return false;
		}
	}

	private boolean esLimiteByte(){
		if (oNumero != null){
			if ( (oNumero.longValue() >= Byte.MIN_VALUE) && (oNumero.longValue() <= Byte.MAX_VALUE) ){
				return true;
			}
		}
		return false;
	}

	public boolean esInt(){
		if ( (getCuantosDecimales() == 0) && (esLimiteInt()) ) {
			return true;
		}else{
			return false;
		}
	}

	private boolean esLimiteInt(){
		if (oNumero != null){
			if ( (oNumero.longValue() >= Integer.MIN_VALUE) && (oNumero.longValue() <= Integer.MAX_VALUE) ){
				return true;
			}
		}
		return false;
	}

	public boolean esShort(){
		if ( (getCuantosDecimales() == 0) && (esLimiteShort()) ) {
			return true;
		}else{
			return false;
		}
	}

	private boolean esLimiteShort(){
		if (oNumero != null){
			if ( (oNumero.longValue() >= Short.MIN_VALUE) && (oNumero.longValue() <= Short.MAX_VALUE) ){
				return true;
			}
		}
		return false;
	}
	
	//solo se puede determinar si no es demasiado grande o demasiado pequeño
	public boolean esFloat(){
		return esLimiteFloat();
	}
	
	private boolean esLimiteFloat(){
		if (oNumero != null){
			// NaN fails both tests. Float.MIN_VALUE is the smallest positive float, so non-zero
			// magnitudes below it are rejected. Only the range is checked, not precision.
			if ( (oNumero.doubleValue() == 0) 	// el cero siempre es representable
			|| ( (Math.abs(oNumero.doubleValue()) >= Float.MIN_VALUE) && (Math.abs(oNumero.doubleValue()) <= Float.MAX_VALUE) )
			){
				return true;
			}
		}
		return false;
	}

	public int getCuantosEnteros(){
		String cNumero = "";
		// The sign is removed so it does not count as a digit.
		cNumero = toString("0.####################").replace("-", "");
		int nPos = cNumero.indexOf(',');
		return (nPos>-1 ? nPos : cNumero.length());
	}

	public int getCuantosDecimales(){
		String cNumero = "";
		// The pattern gives up to 20 decimals with no grouping, and es_ES uses ',' as decimal
		// mark, hence the search for ','. 12.5 gives "12,5": 2 integers and 1 decimal. A null
		// value formats as "", giving 0.
		cNumero = toString("0.####################");
		int nPos = cNumero.indexOf(',');
		return (nPos>-1 ? cNumero.length() - ++nPos : 0);
	}

	public String getParteEntera(){
		// longValue truncates toward zero, so -0.5 gives "0"; the sign is put back as "-0" so
		// truncation and toLetra keep it.
		String cParte = new Long(oNumero.longValue()).toString();
		if (cParte.equals("0") && (oNumero.doubleValue() < 0)){
			cParte = "-" + cParte;
		}
		return cParte;
	}

	public String getParteDecimal(){
		String cParteDecimal = "";
		String cNumero = "";
		cNumero = toString("0.####################");
		int nPos = cNumero.indexOf(',');
		// The ',' is never first because the pattern keeps one integer digit; the digits after it
		// carry no sign.
		if (nPos > 0){
			cParteDecimal = cNumero.substring(++nPos);
		}
		return cParteDecimal;
	}

	public String toLetra(){
		return toLetra(sexo_MASCULINO);
	}

	public String toLetra(String _sexo){
		return toNumeroEnLetra(_sexo, "", "s", "con", _sexo, "", "s", true);
	}

	public String toLetra(String _sexo, String _udEntera, String _udDecimal){
		return toNumeroEnLetra(_sexo, _udEntera, "s", "con", _sexo, _udDecimal, "s", true);
	}

	public String toLetra(String _sexo, String _udEntera, String _pluralEntera, String _conector, String _sexoDecimal, String _udDecimal, String _pluralDecimal){
		return toNumeroEnLetra(_sexo, _udEntera, _pluralEntera, _conector, _sexoDecimal, _udDecimal, _pluralDecimal, true);
	}

	// *********************************************************************************
	/* *
	 *  Convierte un valor numérico en una cadena con su equivalente en letra.
	 *  @param  cSexo Sexo de la cadena que acompaña al valor numérico. Si vale nulo se utiliza sexo_MASCULINO como valor por defecto.
	 *  @param  cUdEntera Literal correspondiente a las unidades de la parte entera del número.
	 *  @param  cPluralEntera Caracter de concordancia numérica del termino correspondiente a las unidades de la parte entera del número.
	 *  @param  cConector Nexo de tipo 'y' o 'con'. Se utiliza cuando concurre la parte decimal en el número. Valor por defecto 'con'.
	 *  @param  cSexoDecimal Sexo de la cadena que acompaña a los decimales del valor numérico. Si vale nulo se utiliza el sexo seleccionado en el primer parámetro.
	 *  @param  cUdDecimal Literal correspondiente a las unidades de la parte decimal del número.
	 *  @param  cPluralDecimal Caracter de concordancia numérica del termino correspondiente a las unidades de la parte decimal del número.
	 *  @param  lPonerCeros Determina si se debe agregar al número su equivalente en letra el número de ceros correspondiente, en caso de que los tenga a la izquierda.
	 *  @return Devuelve una cadena con su equivalente en letra.
	 */

	protected String toNumeroEnLetra(String cSexo, String cUdEntera, String cPluralEntera, String cConector, String cSexoDecimal, String cUdDecimal, String cPluralDecimal, boolean lPonerCeros){

		String cLetra = "";

		String cSigno = "";
		String cLetraEntera = "";
		String cLetraDecimal = "";

		String cParteEntera = "";
		long nParteEntera = 0;
		String cParteDecimal = "";
		long nParteDecimal = 0;

		// Any exception inside, such as on a null value, makes the method return the empty string.
		try {
		
			//validaciones                            
			if (cSexo == null || cSexo.equals("")){
				cSexo = sexo_MASCULINO;
			}
			if (cUdEntera == null){
				cUdEntera = "";
			}
			if (cPluralEntera == null || cPluralEntera.equals("")){
				cPluralEntera = "s";
			}
			if (cConector == null || cConector.equals("")){
				cConector = "con";
			}
			if (cSexoDecimal == null || cSexoDecimal.equals("")){
				cSexoDecimal = cSexo;
			}
			if (cUdDecimal == null){
				cUdDecimal = "";
			}
			if (cPluralDecimal == null || cPluralDecimal.equals("")){
				cPluralDecimal = "s";
			}

			Numero oNum = new Numero(oNumero);	
			cParteEntera = getParteEntera();
			// parseLong("-0") is 0, so the sign is taken from the string, not the number: -0.5
			// reads "menos cero con cinco ".
			nParteEntera = Long.parseLong(cParteEntera);
			if (cParteEntera.startsWith("-")){
				cSigno = "menos ";
				//convertimos el signo
				nParteEntera = -1 * nParteEntera;
				cParteEntera = Long.toString(nParteEntera);
			}
			cLetraEntera = num2LetraCalculo(cParteEntera, cSexo, 1);

			//determinamos si hay que poner la terminación
			if ( ! cUdEntera.equals("") ){
				//determinamos si necesitamos ponerle el plural a la cadena por concordancia
				String cPlural = (nParteEntera != 1 ? cPluralEntera : "");
				// Before a unit name "uno" shortens to "un": 21 with "euro" reads "veintiun euros
				// ".
				if (cLetraEntera.endsWith("uno ")){
					cLetraEntera = cambiaTerminacion(cLetraEntera, "uno ", "un ");
				}
				//tras millón o millones sin nada detrás va "de" (un millón de euros)
				if (cLetraEntera.endsWith("\u00f3n ") || cLetraEntera.endsWith("ones ")){
					cLetraEntera += "de ";
				}
				cLetraEntera += cUdEntera + cPlural + " ";
			}

			//recuperamos la parte decimal del número
			cParteDecimal = oNum.getParteDecimal();
			if ( ! cParteDecimal.equals("") ){
				nParteDecimal = Long.parseLong(cParteDecimal);
			}
			
			// Decimal digits are read as one whole number; a zero decimal part adds no text.
			if (nParteDecimal > 0){
				
				//si hay un número de decimales de formato, rellenamos con ceros a la derecha
				//hasta esa longitud (p.ej. 1,5 con 2 decimales se lee como cincuenta y no como cinco)
				if (nDecimalesFormato > 0){
					cParteDecimal += replicar("0", nDecimalesFormato);
					cParteDecimal = cParteDecimal.substring(0, nDecimalesFormato);
					nParteDecimal = Long.parseLong(cParteDecimal);
				}
				// parseLong drops leading zeros, so they are spoken one by one: 1.05 reads "uno
				// con cero cinco ".
				String cNum2Ceros = (lPonerCeros ? num2Ceros(cParteDecimal) : "");
				cLetraDecimal = cNum2Ceros + num2LetraCalculo(cParteDecimal, cSexoDecimal, 1);

				//determinamos si necesitamos ponerle un plural a la cadena por concordancia
				String cPlural = "";
				if ( ! cUdDecimal.equals("") ){
					cPlural = (nParteDecimal != 1 ? cPluralDecimal : "");	
					if (cLetraDecimal.endsWith("uno ")){
						cLetraDecimal = cambiaTerminacion(cLetraDecimal, "uno ", "un ");
					}
				}
				
				//cadena formada
				cLetraDecimal = cConector + " " + cLetraDecimal + cUdDecimal + cPlural + " ";
			}
			cLetra = cSigno + cLetraEntera + cLetraDecimal;
		} catch (Exception e) {
		}

		return cLetra;

	}

	protected String num2Ceros(String cNumero){

		String cLetra = "";
		char cDigito = ' ';

		// Writes "cero " for each leading zero and stops at the first other digit: "007" gives
		// "cero cero ".
		for (int i=0; i<cNumero.length(); i++){
			//obtenemos el dígito que estamos procesando
			cDigito = cNumero.charAt(i);
			if ( cDigito != '0'){
				break;
			}
			cLetra += "cero ";
		}
		return cLetra;
	}

	private String cambiaTerminacion(String cCadena, String cCambiar, String cPor){
		String cResul = cCadena;
		//buscamos la última aparición de la terminación a cambiar
		int nPos = cCadena.lastIndexOf(cCambiar);
		if (nPos != -1){
			cResul = cCadena.substring(0, nPos) + cPor;
		}
		return cResul;
	}

	// *********************************************************************************
	/* *
	 *  Método recursivo que lee y convierte grupos de 3 dígitos.
	 *  @param  cNumero Número a convertir.
	 *  @param  cSexo Sexo de la cadena que acompaña al valor numérico.
	 *  @param  nRango Nivel de recursividad.
	 *  @return Devuelve el número en letra.
	 */

	protected String num2LetraCalculo(String cNumero, String cSexo, int nRango) {

		String cLetra = "";
		String cUnidades = "";	//primera posición
		Integer nUnidades = new Integer(0);
		String cDecenas = "";	//segunda posición
		Integer nDecenas = new Integer(0);
		String cCentenas = "";	//tercera posición
		Long nCentenas = new Long(0);

		String cBillones = "";
		String cMillones = "";

		String cAux = "";

		// Zero or an empty string reads as "cero ". Every word appended here ends in a space, so
		// results always end with one.
		if (! (cNumero.equals("0") || cNumero.equals(""))) {

			//anexamos ceros para tener 3 digitos como mínimo
			cNumero = "000" + cNumero;

			// obtenemos los dos ultimos digitos y los convertimos en entero
			cUnidades = cNumero.substring(cNumero.length() - 1);
			nUnidades = Integer.valueOf(cUnidades);
			cDecenas = cNumero.substring(cNumero.length() - 2, cNumero.length() - 1);
			nDecenas = Integer.valueOf(cDecenas);

			// obtenemos las centenas y las convertimos en entero
			cCentenas = cNumero.substring(0, cNumero.length() - 2);
			// cCentenas holds every digit above the tens, so it counts hundreds: its last digit is
			// the hundreds digit, four more digits reach millions and ten more reach billions
			// (10^12). For 1234567 the units are 7, the tens 6 and cCentenas becomes 12345.
			nCentenas = Long.valueOf(cCentenas);
			// tenemos eliminado los ceros a la izquierda y lo volvemos a
			// convertir en cadena.
			cCentenas = nCentenas.toString();

			if (cCentenas.length() > 10) {
				// Digits beyond the last ten of cCentenas are the billions; they are read at rango
				// 3 and always masculine, so 1 gives "un billón".
				cBillones = num2LetraCalculo(cCentenas.substring(0, cCentenas.length() - 10), "M", 3);
				// si es uno se utiliza billón y si no billones
				cAux = (cBillones.equals("un ") ? "\u00f3n " : "ones ");

				cLetra = cLetra + cBillones + "bill" + cAux;
				nCentenas = Long.valueOf(cCentenas.substring(cCentenas.length() - 10));
				// lo pasamos a cadena
				cCentenas = nCentenas.toString();
			}

			if (cCentenas.length() > 4) {
				// Digits beyond the last four are the millions, read the same way as billions. For
				// 12345 this reads "1" as "un " and leaves 2345.
				cMillones = num2LetraCalculo(cCentenas.substring(0,	cCentenas.length() - 4), "M", 3);

				// si es uno se utiliza millón y si no millones
				cAux = (cMillones.equals("un ") ? "\u00f3n " : "ones ");

				cLetra = cLetra + cMillones + "mill" + cAux;
				// obtenemos los 4 ultimos digitos y de nuevo la inicializamos
				// para ser evaluada
				nCentenas = Long.valueOf(cCentenas.substring(cCentenas.length() - 4));
				cCentenas = nCentenas.toString();
			}

			if (cCentenas.length() > 1) {
				// para evaluar grupos mayores a tres digitos,
				// recursivamente se hace evaluación de 3 o menos digitos (al
				// colocarlo en el mismo nivel)
				cLetra = cLetra	+ num2LetraCalculo(cCentenas.substring(0, cCentenas.length() - 1), cSexo, 2) + "mil ";

				nCentenas = Long.valueOf(cCentenas.substring(cCentenas.length() - 1));
				cCentenas = nCentenas.toString();
			}

			if (cCentenas.length() > 0) {
				// dependiendo del sexo se utiliza
				// novecientos o novecientas
				cAux = (cSexo.equals("M") ? "os " : "as ");
				switch (nCentenas.intValue()) {
					case 1:
						// si le siguen decenas o unidades se utiliza
						// ciento y si no cien
						cAux = (nDecenas.intValue() + nUnidades.intValue() > 0 ? "to " : " ");
						cLetra = cLetra + "cien" + cAux;
						break;
					case 2:
						cLetra = cLetra + "doscient" + cAux;
						break;
					case 3:
						cLetra = cLetra + "trescient" + cAux;
						break;
					case 4:
						cLetra = cLetra + "cuatrocient" + cAux;
						break;
					case 5:
						cLetra = cLetra + "quinient" + cAux;
						break;
					case 6:
						cLetra = cLetra + "seiscient" + cAux;
						break;
					case 7:
						cLetra = cLetra + "setecient" + cAux;
						break;
					case 8:
						cLetra = cLetra + "ochocient" + cAux;
						break;
					case 9:
						cLetra = cLetra + "novecient" + cAux;
						break;
				}
			}
			// se evalúan las decenas; del 10 al 15 se escriben
			// junto con la unidad.
			if (nDecenas.intValue() > 0) {
				cAux = (nUnidades.intValue() > 0 ? " y " : " ");
				switch (nDecenas) {
					case 1:
						switch (nUnidades) {
							case 0:
								cLetra = cLetra + "diez ";
								break;
							case 1:
								cLetra = cLetra + "once ";
								break;
							case 2:
								cLetra = cLetra + "doce ";
								break;
							case 3:
								cLetra = cLetra + "trece ";
								break;
							case 4:
								cLetra = cLetra + "catorce ";
								break;
							case 5:
								cLetra = cLetra + "quince ";
								break;
							default:
								// 16 to 19 are "dieci" plus the unit word added below; units 1 to
								// 5 are skipped there because 11 to 15 were already written whole.
								cLetra = cLetra + "dieci";
								break;
						}
						break;
					case 2:
						// 20 alone is "veinte "; with units it becomes "veinti" joined directly to
						// the unit word.
						cAux = (nUnidades.intValue() > 0 ? "i" : "e ");
						cLetra = cLetra + "veint" + cAux;
						break;
					case 3:
						cLetra = cLetra + "treinta" + cAux;
						break;
					case 4:
						cLetra = cLetra + "cuarenta" + cAux;
						break;
					case 5:
						cLetra = cLetra + "cincuenta" + cAux;
						break;
					case 6:
						cLetra = cLetra + "sesenta" + cAux;
						break;
					case 7:
						cLetra = cLetra + "setenta" + cAux;
						break;
					case 8:
						cLetra = cLetra + "ochenta" + cAux;
						break;
					case 9:
						cLetra = cLetra + "noventa" + cAux;
						break;
				}
			}
			if (nUnidades.intValue() > 0) {
				switch (nUnidades) {
					case 1:
						if (!(nDecenas.intValue() == 1)) {
							// dependiendo del rango y sexo se escribe diferente
							// (uno, un, una)
							switch (nRango) {
								case 1:
									cAux = (cSexo.equals("M") ? "o " : "a ");
									cLetra = cLetra	+ "un" + cAux;
									break;
								case 2:
									// At rango 2 a lone 1 writes nothing, so 1000 reads "mil";
									// after tens or hundreds it gives "un" or "una", as in
									// "veintiun mil".
									if (nDecenas.intValue() != 0	|| nCentenas.intValue() != 0) {
										// delante de mil se escribe un o una
										cAux = (cSexo.equals("M") ? " " : "a ");
										cLetra = cLetra + "un" + cAux;
									}
									break;
								case 3:
									// aquí no importa el sexo de la
									// cantidad
									cLetra = cLetra + "un ";
									break;
							}
						}
						break;
					case 2:
						if (!(nDecenas.intValue() == 1)) {
							// si la cantidad está en el rango de 10 a 20 no
							// se escribe porque ya se ha escrito junto con
							// la decena.
							cLetra = cLetra + "dos ";
						}
						break;
					case 3:
						if (!(nDecenas.intValue() == 1)) {
							// si la cantidad está en el rango de 10 a 20 no
							// se escribe porque ya se ha escrito junto con
							// la decena.
							cLetra = cLetra + "tres ";
						}
						break;
					case 4:
						if (!(nDecenas.intValue() == 1)) {
							// si la cantidad está en el rango de 10 a 20 no
							// se escribe porque ya se ha escrito junto con
							// la decena.
							cLetra = cLetra + "cuatro ";
						}
						break;
					case 5:
						if (!(nDecenas.intValue() == 1)) {
							// si la cantidad está en el rango de 10 a 20 no
							// se escribe porque ya se ha escrito junto con
							// la decena.
							cLetra = cLetra + "cinco ";
						}
						break;
					case 6:
						cLetra = cLetra + "seis ";
						break;
					case 7:
						cLetra = cLetra + "siete ";
						break;
					case 8:
						cLetra = cLetra + "ocho ";
						break;
					case 9:
						cLetra = cLetra + "nueve ";
						break;
				}
			}
		} else {
			cLetra = "cero ";
		}

		return cLetra;

	}

	// *********************************************************************************
	/* *
	*  Obtiene un DecimalFormat con el patrón indicado.
	*  @param  cFormato Contiene el formato
	*  @return Devuelve el DecimalFormat, o null si el patrón no es válido.
	*/
	
	private DecimalFormat dameFormato(String cFormato){
		
		  DecimalFormat oDF = null;

		  try{
			  // The es_ES symbols (',' decimal, '.' grouping) are what the rest of the class
			  // parses, so the locale must stay as is.
			  oDF = (DecimalFormat)DecimalFormat.getInstance(new java.util.Locale("es", "ES"));
			  oDF.applyPattern(cFormato);
		  }catch (Exception e) {
			  oDF = null;
		  }
		  return oDF;
		  
	}

	// *********************************************************************************
	/* *
	*  Replica una cadena n veces una detrás de otra
	*  @param  cCadena cadena a replicar.
	*  @param  nVeces Número de replicas.
	*  @return Devuelve la cadena replicada.
	*/

	private String replicar(String cCadena, int nVeces){
		StringBuffer cReplicado = new StringBuffer(cCadena);
		// At least one copy is returned: nVeces of 0 or less still yields cCadena once.
		for (int nI=1; nI<nVeces; nI++){
			cReplicado.append(cCadena);
		}
		return cReplicado.toString();
	}

	// *********************************************************************************
	/* *
	 *  Sustituye todas las apariciones de una subcadena por otra
	 *  @param    cCadena cadena a tratar
	 *  @param    cSusti subcadena a sustituir
	 *  @param    cPor subcadena por la que se sustituye
	 *  @return   Devuelve la cadena con las sustituciones
	 */
		
	private String sustiTexto(String cCadena, String cSusti, String cPor){
		int nLonSusti = cSusti.length();
		int nLonPor = cPor.length();
		StringBuffer cResul = new StringBuffer(cCadena);
		int nPos = 0;
		// An empty cSusti skips the loop and returns the text unchanged. The search resumes after
		// the inserted text, so a replacement containing cSusti is not replaced again. "1.234.567"
		// with "." to "" gives "1234567".
		while (cSusti.length() != 0){
			nPos = cResul.toString().indexOf(cSusti, nPos);
			if (nPos > -1){
				cResul.replace(nPos, nPos+nLonSusti, cPor);
				nPos = nPos + nLonPor;
			}
			if (nPos <= - 1){
				break;
			}
		}
		return cResul.toString();
	}	

} // fin de Numero

/*
 * Currency amount built on Numero: every constructor passes its value to Numero and then sets
 * nEnterosFormato to -1 and nDecimalesFormato to 2. toLetra spells the amount in words through
 * Numero.toNumeroEnLetra, with euro and céntimo as the default unit names, and toString appends
 * the unit name to Numero's own text.
 */
package es.telneno.tipos;

import java.io.Serializable;

public class Moneda extends Numero implements Serializable {
	
	/**
	 * Default unit words; the toLetra overloads that take unit names use those instead, and
	 * toString always uses cMonedaEntera.
	 */
	String cMonedaEntera 	= "euro";
	String cMonedaFraccion	= "céntimo";
	
	public Moneda()
	{
		super();
		nEnterosFormato		= -1;
		nDecimalesFormato	= 2;
	}
	
	public Moneda( long nNum )
	{
		super( nNum );
		
		nEnterosFormato		= -1;
		nDecimalesFormato	= 2;
	}
	
	public Moneda( int nNum )
	{
		super( nNum );
		nEnterosFormato		= -1;
		nDecimalesFormato	= 2;
	}
	
	public Moneda( short nNum )
	{
		super( nNum );
		nEnterosFormato		= -1;
		nDecimalesFormato	= 2;
	}
	
	public Moneda( byte nNum )
	{
		super( nNum );
		nEnterosFormato		= -1;
		nDecimalesFormato	= 2;
	}

	public Moneda( double nNum )
	{
		super( nNum );
		nEnterosFormato		= -1;
		nDecimalesFormato	= 2;
	}
	
	public Moneda( float nNum )
	{
		super( nNum );
		nEnterosFormato		= -1;
		nDecimalesFormato	= 2;
	}
	
	public Moneda( Number oNum )
	{
		super( oNum );
		nEnterosFormato		= -1;
		nDecimalesFormato	= 2;
	}
	
	public Moneda( String cNumero ) throws Exception
	{
		super( cNumero );
		nEnterosFormato		= -1;
		nDecimalesFormato	= 2;
	}
	
	public String toLetra()
	{		
		// Defaults are sexo M for both parts, plural suffix s and connector con.
		return toMonedaEnLetra( "M", cMonedaEntera, "s", "con", "M", cMonedaFraccion, "s" );
	}
	
	public String toLetra( String _sexo )
	{		
		return toMonedaEnLetra( _sexo, cMonedaEntera, "s", "con", _sexo, cMonedaFraccion, "s" );
	}
	
	public String toLetra( String _sexo, String _monedaEntera, String _monedaFraccion )
	{
		return toMonedaEnLetra( _sexo, _monedaEntera, "s", "con", _sexo, _monedaFraccion, "s" );
	}

	public String toLetra( String _sexo, String _monedaEntera, String _pluralEntera, 
													String _conector, String _sexoDecimal, 
													String _monedaFraccion, String _pluralDecimal )
	{
		return toMonedaEnLetra( _sexo, _monedaEntera, _pluralEntera, _conector, _sexoDecimal, 
				_monedaFraccion, _pluralDecimal );
	}
	
	private String toMonedaEnLetra( 	String _sexo, String _monedaEntera, String _pluralEntera, 
																String _conector, String _sexoDecimal, 
																String _monedaFraccion, String _pluralDecimal )
	{
		// Works on a separate Numero built from oNumero, calling verificayTransforma with
		// trataNulo_CERO, -1, 2 and trataNum_REDONDEAR before spelling; any exception yields an
		// empty string.
		Numero oNum = new Numero( oNumero );
		String cLetra 	= "";
		try
		{
			oNum.verificayTransforma( trataNulo_CERO, -1, 2, trataNum_REDONDEAR );			
			cLetra = oNum.toNumeroEnLetra( _sexo, _monedaEntera, _pluralEntera, _conector, _sexoDecimal, 
	   		_monedaFraccion, _pluralDecimal, false );
		}
		catch( Exception e )
		{}		
		return cLetra;
	}
	
	public String toString()
	{
		String cCadena = "";
		// Plural unless the value is exactly 1 as a double: 1 gives euro, while 2.5 or 0 gives
		// euros.
		String cPlural = oNumero.doubleValue() != 1 ? "s" : "" ;  
		 
		cCadena = super.toString() + " " + cMonedaEntera + cPlural;
		
		return cCadena;
	}
}

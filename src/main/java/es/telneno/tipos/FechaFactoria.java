/*
 * Creates a Fecha implementation for a database type code, with the Oracle one as the default; an
 * unknown code returns null.
 */
package es.telneno.tipos;

import java.io.Serializable;

public class FechaFactoria implements Serializable {

	private static final long serialVersionUID = -8640715490316448949L;
	
	public static final int BD_TIPO_ORACLE		= 1;
	public static final int BD_TIPO_AS400		= 2;
	
	public FechaFactoria(){}

	public static Fecha getInstance()
	{
		return getInstance( BD_TIPO_ORACLE );
	}
	
	public static Fecha getInstance( int nTipoBD )
	{
		Fecha oClase = null;
		// The subclass constructors are protected, so outside the package this factory is how
		// instances get created.
		switch( nTipoBD )
		{
			case BD_TIPO_ORACLE:
				oClase = new FechaOracle();
				break;
			case BD_TIPO_AS400:
				oClase = new FechaDB2400();
				break;
		}
		return oClase;
		
	}

}

/*
 * Declares a serializable date-and-time value that is set from calendars, epoch milliseconds,
 * java.util and java.sql dates, component numbers or parsed strings, and read back as those types,
 * as single fields or as formatted text. The field codes here are Calendar field numbers, so they
 * can be passed straight to suma and resta as campo, and ANYO, MES and DIA also select the unit in
 * the edadEn methods. The weekday constants match the numbering getDiaSemana returns, with Monday
 * as 1.
 */
package es.telneno.tipos;

import java.io.Serializable;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public interface Fecha extends Serializable {

	/**
	 * Same day-first pattern with a four-digit year as the default parse and print format in
	 * FechaAbstracta.
	 */
	public static final String formato_FECHA			= "dd-MM-yyyy";
	public static final String formato_FECHA_HORA		= "dd-MM-yyyy HH:mm:ss";

	/**
	 * Style codes go straight to DateFormat.getDateInstance through the setValue and toString
	 * overloads that take an estilo and a Locale.
	 */
	public static final int estilo_CORTO			= DateFormat.SHORT;
	public static final int estilo_MEDIO     	= DateFormat.MEDIUM;
	public static final int estilo_LARGO      	= DateFormat.LONG;
	public static final int estilo_COMPLETO  		= DateFormat.FULL;
		
	/**
	 * These are Calendar field numbers, not positions; MES is the Calendar month field even though
	 * getMes and setMes use months 1 to 12.
	 */
	public static final int ANYO					= Calendar.YEAR;
	public static final int MES					= Calendar.MONTH;
	public static final int DIA					= Calendar.DAY_OF_MONTH;
	public static final int HORA					= Calendar.HOUR_OF_DAY;
	public static final int MINUTO				= Calendar.MINUTE;
	public static final int SEGUNDO				= Calendar.SECOND;
	public static final int MILISEGUNDO			= Calendar.MILLISECOND;
	
	// Días de la semana empezando en lunes, como devuelve getDiaSemana()
	public static final int LUNES					= 1;
	public static final int MARTES				= 2;
	public static final int MIERCOLES				= 3;
	public static final int JUEVES				= 4;
	public static final int VIERNES				= 5;
	public static final int SABADO				= 6;
	public static final int DOMINGO				= 7;
	
	public void			setValue();
	public void			setValue( Calendar dCal );
	public void			setValue( long nMillis );
	public void			setValue( Date dDate );
	public void			setValue( Timestamp dFecha ); 
	public void			setValue( int nAnyo, int nMes, int nDia );
	public void			setValue( int nAnyo, int nMes, int nDia, 
			int nHora, int nMin, int nSeg );
	public void			setValue( String cFecha );
	public void			setValue( String cFecha, String cFormato );
	public void			setValue( String cFecha, DateFormat oFormato );
	public void			setValue( String cFecha, Locale oLoc );
	public void			setValue( String cFecha, int estilo, Locale oLoc );
	public Calendar	getCalendar();					
	public Date			getUtilDate();					
	public java.sql.Date 		getSqlDate();	
	public Timestamp	getTimestamp();
	public Time 		getTime();
	public int			getDia();						
	public void			setDia( int nDia );			
	public int			getMes();						
	public void			setMes( int nMes );			
	public int			getAnyo();						
	public void			setAnyo( int nAnyo );		
	public int			getHora();						
	public void			setHora( int nHora );		
	public int			getMinuto();					
	public void			setMinuto( int nMinuto );	
	public int			getSegundo();					
	public void			setSegundo( int nSegundo );
	public int			getMilisegundo();					
	public void			setMilisegundo( int nMilisegundo );
	public int			getDiaSemana();				
	public String toString();							
	public String toString( String cFormato );	
	public String toString( DateFormat oFormato );
	public String toString( Locale oLocale );
	public String toString( int estilo, Locale oLocale );	
	public int			compareTo( Fecha oFecha );
	/**
	 * Returns a new Fecha moved by cuanto units of the Calendar field campo; in FechaAbstracta
	 * this value itself is left as it was.
	 */
	public Fecha 		suma( int campo, int cuanto );
	public Fecha 		resta( int campo, int cuanto );
	public long			edadEnAnyos( Fecha dFechaRef );
	public long 		edadEnMeses( Fecha dFechaRef );
	public long 		edadEnDias( Fecha dFechaRef );
	public boolean		esNula();
	public boolean		esValida();
	
}

/*
 * A JavaMail search term that accepts a message through case-insensitive substring tests on its
 * sender and subject, joined by AND or OR; a null pattern counts as a match for its part.
 */
package Telneno.Recursos.Correo;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.search.SearchTerm;

public class Filtro extends SearchTerm

{
  private static final long serialVersionUID = 5618233080965151755L;

  private String from;
  private String asunto;
  private boolean and;

  public Filtro (String _from, boolean _and, String _asunto)
  {
    from = _from;
    asunto = _asunto;
    and = _and;
  }

  /**
   * In AND mode the subject is tested only after the sender matched, and in OR mode only after it
   * failed, because otherwise the outcome is already fixed. A MessagingException is printed and
   * the flags reached so far decide, so a failure reading the sender gives false.
   */
  public boolean match (Message msg)
  {
    boolean resultadoFrom = false;
    boolean resultadoAsunto = false;

    try {
      if (from != null)
      {
        Address[] direcciones = msg.getFrom();
        for (Address dir : direcciones == null ? new Address[0] : direcciones)
        {
          String test = dir instanceof InternetAddress ?
                ((InternetAddress) dir).toUnicodeString() : dir.toString();
          if (match (test, from))
          {
            resultadoFrom = true;
            break;
          }
        }
      }
      else
        resultadoFrom = true;

      if (
          (!resultadoFrom && !and) ||
          ( resultadoFrom &&  and)
      )
        if (asunto != null)
          resultadoAsunto = match (msg.getSubject(), asunto);
        else
          resultadoAsunto = true;
    }
    catch (MessagingException e)
    { e.printStackTrace(); }

    return and ? resultadoFrom && resultadoAsunto : resultadoFrom || resultadoAsunto;
  }

  /**
   * Slides the pattern over each start position from 0 up to the length difference. For "Factura
   * Mayo" and "mayo" the difference is 8 and the region at 8 matches. A null text, or a pattern
   * longer than the text, gives false.
   */
  private boolean match (String cadena, String patron)
  {
    if (cadena != null)
    {
      int len = cadena.length() - patron.length();
      for (int i=0; i <= len; i++)
        if (cadena.regionMatches (true, i, patron, 0, patron.length()))
          return true;
      return false;
    }
    else
      return false;
  }
}

/*
 * Supplies the user name and password given at construction whenever a JavaMail session asks for
 * credentials.
 */
package Telneno.Recursos.Correo;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class Autentificador extends Authenticator

{
  private String usuario;
  private String pwd;

  public Autentificador (String usuario, String pwd)
  {
    this.usuario = usuario;
    this.pwd = pwd;
  }

  public PasswordAuthentication getPasswordAuthentication()
  {
    return new PasswordAuthentication (usuario, pwd);
  }
}

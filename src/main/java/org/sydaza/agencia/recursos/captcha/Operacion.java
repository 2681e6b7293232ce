package org.sydaza.agencia.recursos.captcha;

import java.io.Serializable;

/** TIpo de dato enumerado para un tipo de operación
 * Implementa los operadores
 */

public enum Operacion implements Serializable
{
    /**
     * getOperacionFromOperador matches these symbols, so they must stay distinct.
     */
    SUMA("+", "más"),
    RESTA("-", "menos"),
    MULTIPLICACION("*", "por"),
    DIVISION("/", "entre");
    
    /** Símbolo que aparece en la cadena literal de pregunta */
    private String operador;
    /** Explicación textual, para enunciar las operaciones en letra */
    private String texto;
    
    Operacion (String _operador, String _texto)
    {
        operador = _operador;
        texto = _texto;
    }
    
    /**
     * Obtiene el elemento operador
     */
    public String getOperador ()
    {
        return operador;
    }
    
    /**
     * Obtiene el elemento literal
     */
    public String getTexto()
    {
        return texto;
    }

    /**
     * 
     * Prepara el valor de salida de la operación combinada
     * 
     * @param _operando1 primer operando
     * @param _operador operación a aplicar
     * @param _operando2 segundo operando
     */
    public static int opera (int _operando1, Operacion _operador, int _operando2)
    {
        switch (_operador)
        {
            case SUMA:
                return (_operando1 + _operando2);
            case RESTA:
                return (_operando1 - _operando2);
            case MULTIPLICACION:
                return (_operando1 * _operando2);
            case DIVISION:
                // Integer division truncates toward zero; a zero divisor throws
                // ArithmeticException.
                return (_operando1 / _operando2);
        }
        // Needed by the compiler: every constant returns above, and a null operation throws
        // NullPointerException at the switch.
        return 0;
    }
    
    /**
     * 
     * Prepara el valor de salida de la operación combinada
     * 
     * @param _operando1 primer operando
     * @param _operador símbolo de la operación a aplicar
     * @param _operando2 segundo operando
     */
    public static int opera (int _operando1, String _operador, int _operando2)
    {
        return opera(_operando1,
                getOperacionFromOperador(_operador),
                _operando2);
    }
    
    /** Obtiene la operación correspondiente a un símbolo
     * @param _operador símbolo de la operación
     */
    public static Operacion getOperacionFromOperador(String _operador)
    {
        // Surrounding spaces are ignored; a null symbol throws NullPointerException.
        _operador = _operador.trim();
        Operacion oTipo = null;
        for (Operacion o : Operacion.values())
        {
            if (o.getOperador().equalsIgnoreCase(_operador))
            {
                oTipo = o;
                break;
            }
        }
        // Null for an unknown symbol, which makes opera(int, String, int) throw
        // NullPointerException at its switch.
        return oTipo;
    }
}

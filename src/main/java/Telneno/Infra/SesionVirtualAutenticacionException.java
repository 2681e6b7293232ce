package Telneno.Infra;

/**
 * Thrown when authentication data is rejected, as validar declares.
 */
public class SesionVirtualAutenticacionException extends Exception {
    private static final long serialVersionUID = -625685923655580734L;

    public SesionVirtualAutenticacionException(String message) {
        super(message);
    }

    public SesionVirtualAutenticacionException(String message, Throwable cause) {
        super(message, cause);
    }
}

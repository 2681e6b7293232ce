package Telneno.Infra;

/**
 * General failure while validating or initializing a virtual session.
 */
public class SesionVirtualException extends Exception {
    private static final long serialVersionUID = -7096551962922873882L;

    public SesionVirtualException(String message) {
        super(message);
    }

    public SesionVirtualException(String message, Throwable cause) {
        super(message, cause);
    }
}

package net.util;

/**
 * SicasException: error de la aplicacion con su codigo.
 */
public class SicasException extends Exception {

    public SicasException(String codigo) {
        super(codigo);
    }
}

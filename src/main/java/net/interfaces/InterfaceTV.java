package net.interfaces;

/**
 * InterfaceTV: tipo del usuario que acompa\u00f1a a los objetos de proceso.
 */
public interface InterfaceTV {
}

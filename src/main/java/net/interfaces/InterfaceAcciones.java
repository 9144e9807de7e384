package net.interfaces;

/**
 * InterfaceAcciones: tipo con el que se marcan las clases del servidor.
 */
public interface InterfaceAcciones {
}

package net.interfaces;

/**
 * InterfaceInicioSesion: tipo con el que se marcan las clases del servidor.
 */
public interface InterfaceInicioSesion {
}

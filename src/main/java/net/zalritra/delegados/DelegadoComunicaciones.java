package net.zalritra.delegados;

/**
 * DelegadoComunicaciones: registros de comunicaciones de administraci\u00f3n.
 */
public class DelegadoComunicaciones extends DelegadoRegistros {
}

package net.zalritra.delegados;

/**
 * DelegadoOferta: registros de ofertas.
 */
public class DelegadoOferta extends DelegadoRegistros {
}

package net.zalritra.delegados;

/**
 * DelegadoAgenda: registros de la agenda.
 */
public class DelegadoAgenda extends DelegadoRegistros {
}

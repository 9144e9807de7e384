package net.zalritra.delegados;

/**
 * DelegadoEmpleador: registros de empleadores.
 */
public class DelegadoEmpleador extends DelegadoRegistros {
}

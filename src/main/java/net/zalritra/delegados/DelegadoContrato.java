package net.zalritra.delegados;

/**
 * DelegadoContrato: registros de contratos.
 */
public class DelegadoContrato extends DelegadoRegistros {
}

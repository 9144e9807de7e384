package net.zalritra.delegados;

/**
 * DelegadoEmpresario: registros de empresarios.
 */
public class DelegadoEmpresario extends DelegadoRegistros {
}

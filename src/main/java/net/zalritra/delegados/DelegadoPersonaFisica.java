package net.zalritra.delegados;

/**
 * DelegadoPersonaFisica: registros de personas f\u00edsicas.
 */
public class DelegadoPersonaFisica extends DelegadoRegistros {
}

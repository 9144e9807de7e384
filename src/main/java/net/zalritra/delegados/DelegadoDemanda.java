package net.zalritra.delegados;

/**
 * DelegadoDemanda: registros de demandas.
 */
public class DelegadoDemanda extends DelegadoRegistros {
}

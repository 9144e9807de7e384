package net.zalritra.delegados;

/**
 * DelegadoGestorCom: registros de las comunicaciones establecidas.
 */
public class DelegadoGestorCom extends DelegadoRegistros {
}

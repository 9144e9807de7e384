package net.zalritra.delegados;

/**
 * DelegadoReap: registros del modulo REA, una sola instancia.
 */
public class DelegadoReap extends DelegadoRegistros {

    private static final DelegadoReap instancia = new DelegadoReap();

    public static DelegadoReap getInstance() {
        return instancia;
    }
}

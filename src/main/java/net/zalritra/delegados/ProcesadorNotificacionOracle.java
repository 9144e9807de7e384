package net.zalritra.delegados;

import java.util.Map;

import local.util.Debug;

/**
 * ProcesadorNotificacionOracle: procesa una notificacion de la base de datos en su propio hilo.
 */
public class ProcesadorNotificacionOracle implements Runnable {

    private final Map notificacion;

    public ProcesadorNotificacionOracle(Map notificacion) {
        this.notificacion = notificacion;
    }

    public void run() {
        try {
            new DelegadoOracle().procesa(notificacion, true);
        } catch (Exception e) {
            Debug.error(this, e);
        }
    }
}

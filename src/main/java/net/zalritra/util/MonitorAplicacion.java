package net.zalritra.util;

import java.sql.SQLException;

import local.util.FactoriaEstados;
import local.util.T3Bbdd;

/**
 * MonitorAplicacion: prepara la base de datos y los estados al arrancar y cierra la base de datos al parar.
 */
public class MonitorAplicacion {

    public void postStart() {
        try {
            T3Bbdd.actualiza("RUNSCRIPT FROM 'classpath:/sicas.sql'");
            FactoriaEstados.sincronizarServidor();
        } catch (SQLException e) {
            throw new IllegalStateException("No se puede preparar la base de datos", e);
        }
    }

    public void preStop() {
        try {
            T3Bbdd.actualiza("SHUTDOWN");
        } catch (SQLException e) {
            throw new IllegalStateException("No se puede cerrar la base de datos", e);
        }
    }
}

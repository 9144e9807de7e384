/*
 * Sends debug, warning and error messages to log4j and names each logger after the class of the
 * object passed as origen, so messages appear under the caller's category. The error variant
 * without an origin, and isMensajeEnabled, use the logger of Debug itself.
 */
package local.util;

import org.apache.log4j.Logger;

/**
 * Debug: mensajes de depuracion, avisos y errores en el log de la aplicacion.
 */
public class Debug {

    private static Logger logger(Object origen) {
        return Logger.getLogger(origen.getClass());
    }

    public static boolean isMensajeEnabled() {
        return Logger.getLogger(Debug.class).isDebugEnabled();
    }

    public static void mensaje(Object origen, String texto) {
        logger(origen).debug(texto);
    }

    public static void mensaje(Object origen, String texto, Object objeto) {
        logger(origen).debug(texto + objeto);
    }

    public static void warning(Object origen, String texto) {
        logger(origen).warn(texto);
    }

    public static void error(Object origen, Throwable error) {
        logger(origen).error(error.toString(), error);
    }

    public static void error(Throwable error) {
        Logger.getLogger(Debug.class).error(error.toString(), error);
    }
}

/*
 * Sustituto del registro de WebLogic (weblogic.logging.NonCatalogLogger): WebLogic, el servidor para el que se
 * escribio la aplicacion, no esta disponible y Jetty lo sustituye. Pasa los mensajes a log4j.
 */
package weblogic.logging;

import org.apache.log4j.Logger;

public class NonCatalogLogger {

    private final Logger logger;

    public NonCatalogLogger(String nombre) {
        logger = Logger.getLogger(nombre);
    }

    public void info(String mensaje) {
        logger.info(mensaje);
    }

    public void error(String mensaje) {
        logger.error(mensaje);
    }
}

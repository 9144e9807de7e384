package net.zalritra.listeners;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import weblogic.logging.NonCatalogLogger;

/**
 * SicasAplicacionEventos Se encarga de capturar los eventos sobre contextos de aplicación. Tanto en la inicialización
 * como en la destrucción del contexto se asegura de que exista el logger.
 */
public class SicasAplicacionEventos14 implements ServletContextListener {

    NonCatalogLogger loger = null;

    public void contextInitialized(ServletContextEvent evento) {
        if (loger == null) {
            creaLoger();
        }

    }

    public void contextDestroyed(ServletContextEvent evento) {
        if (loger == null) {
            creaLoger();
        }
    }

    public void creaLoger() {
        loger = new NonCatalogLogger("Sicas");
    }
}

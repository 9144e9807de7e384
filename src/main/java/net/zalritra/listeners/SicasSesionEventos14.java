/*
 * Reacts to HTTP session lifecycle events by logging through a WebLogic NonCatalogLogger named
 * "Sicas". When a session is destroyed, it looks up the user object stored under
 * "SC_SesionUsuario", logs that user out and then logs a running count of destroyed sessions.
 */
package net.zalritra.listeners;

import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import local.seguridad.InterfaceSesionUsuario;

import weblogic.logging.NonCatalogLogger;

public final class SicasSesionEventos14 implements HttpSessionListener {


    NonCatalogLogger loger = new NonCatalogLogger("Sicas");


    static int nscreadas = 1;

    /**
     * The counter is static, so every instance of this listener shares it; it starts at 1.
     */
    static AtomicInteger nseliminadas = new AtomicInteger(1);

    public SicasSesionEventos14() {
        super();
    }

    public void sessionCreated(HttpSessionEvent hse) {

        // Replaces the instance logger on every session creation; each new logger is still named
        // "Sicas".
        loger = new NonCatalogLogger("Sicas");
    }

    public void sessionDestroyed(HttpSessionEvent evento) {

        HttpSession sesion = evento.getSession();

        InterfaceSesionUsuario usuario =
            (InterfaceSesionUsuario)sesion.getAttribute("SC_SesionUsuario");

        if (usuario != null) {
            try {
                loger.info("Time-out de sesion de usuario");
                // Logout failures are caught and logged so that the count message below is still
                // written.
                usuario.logout(false);
            } catch (Exception e) {
                loger.error(e.toString());
            }
        }

        // getAndIncrement returns the value before adding one, so the first destroyed session logs
        // 1 and the second logs 2.
        loger.info("Sesion de usuario eliminada :" + nseliminadas.getAndIncrement());

    }

    public void attributeAdded(HttpSessionBindingEvent evento) {
    }

    public void attributeRemoved(HttpSessionBindingEvent evento) {
    }

    public void attributeReplaced(HttpSessionBindingEvent evento) {
    }
}

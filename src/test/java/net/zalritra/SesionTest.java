/*
 * Tests session handling: password login, login through the GICAR-ID header, the RefreshSession
 * status, the client start data from InicioClientes, and what happens when a session times out or
 * is destroyed. RefreshSession serves as the probe throughout: it answers USUARIO_CONECTADO only
 * while the cookie store holds a live session.
 */
package net.zalritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import local.seguridad.SesionUsuario;

import net.obj.InfoConexion;
import net.obj.InfoInit;
import net.obj.InfoProceso;
import net.zalritra.listeners.SicasSesionEventos14;

import org.junit.Test;

public class SesionTest extends ServidorPruebas {

    /**
     * Sends an empty InfoConexion, so the answer depends only on the session cookie.
     */
    private static InfoProceso refresca() throws Exception {
        return (InfoProceso) envia("RefreshSession", new InfoConexion("", "", "", "", null));
    }

    @Test
    public void inicioSesion() throws Exception {
        // A wrong password returns an error code in clave and creates no session, as the refresh
        // that follows shows.
        assertEquals("ERADM0292", login("12345678Z", "mala").getClave());
        assertEquals("USUARIO_NO_VALIDO", refresca().getAccion());
        InfoConexion ic = login("12345678Z", "sicas");
        assertEquals("USUARIO_CONECTADO", ic.getAccion());
        assertEquals("Usuario de pruebas", ((Map) ic.getDatos().get(0)).get("NOMBRE"));
    }

    @Test
    public void inicioSesionGicar() throws Exception {
        String json = "{\"MODULO\":\"ADM\",\"PROCESO\":\"LOGIN\",\"ACCION\":\"ENTRAR\",\"CLAVE\":\"\"}";
        // An identifier that matches no user gives an error code in the JSON clave field.
        assertTrue(enviaJson("InicioSesionGicar", json, "GICAR-ID", "00000000T").contains("\"clave\":\"ERADM0287\""));
        assertEquals("USUARIO_NO_VALIDO", refresca().getAccion());
        assertTrue(enviaJson("InicioSesionGicar", json, "GICAR-ID", "12345678Z").contains("\"accion\":\"USUARIO_CONECTADO\""));
        assertEquals("USUARIO_CONECTADO", refresca().getAccion());
    }

    @Test
    public void refrescaSesion() throws Exception {
        assertEquals("USUARIO_NO_VALIDO", refresca().getAccion());
        login();
        InfoProceso ip = refresca();
        assertEquals("USUARIO_CONECTADO", ip.getAccion());
        assertEquals("12345678Z", ((Map) ip.getDatos().get(0)).get("NIF"));
    }

    /**
     * InicioClientes reads user and proceso from the info map, and its answer carries an estado
     * and an info map.
     */
    private static InfoInit inicia(String proceso) throws Exception {
        InfoInit ii = new InfoInit();
        ii.getInfo().put("user", "12345678Z");
        ii.getInfo().put("proceso", proceso);
        return (InfoInit) envia("InicioClientes", ii);
    }

    @Test
    public void inicioClientes() throws Exception {
        // Without a session, a process other than INICIAR_APPLET gives USUARIO_NO_VALIDO.
        assertEquals("USUARIO_NO_VALIDO", inicia("OTRO").getEstado());
        Map info = inicia("INICIAR_APPLET").getInfo();
        // INICIAR_APPLET returns the instance name, the states and the value table names even
        // without login.
        assertEquals("pruebas", info.get("INSTANCIA"));
        assertEquals("S", ((Map) ((Map) info.get("ESTADOS")).get("ON_LINE")).get("DISPONIBLE"));
        assertEquals(Arrays.asList("OCUPACION", "PROVINCIA"), info.get("TABLAS"));
        login();
        // Once logged in, the info gains the user's NIF and name.
        info = inicia("OTRO").getInfo();
        assertEquals("12345678Z", info.get("NIF"));
        assertEquals("Usuario de pruebas", info.get("NOMBRE"));
    }

    @Test
    public void finDeSesion() throws Exception {
        // The session created by login gets a one-second time-out. Restoring 1800 right after
        // keeps later sessions unaffected, and the 2.5-second sleep lets this one expire.
        contexto.getSessionHandler().setMaxInactiveInterval(1);
        login();
        contexto.getSessionHandler().setMaxInactiveInterval(1800);
        int inicio = leeLog().length();
        Thread.sleep(2500);
        // The refresh finds the session gone, and the added log text must show both the time-out
        // and the user's logout.
        assertEquals("USUARIO_NO_VALIDO", refresca().getAccion());
        String log = leeLog().substring(inicio);
        assertTrue(log.contains("Time-out de sesion de usuario"));
        assertTrue(log.contains("Logout del usuario 12345678Z"));
        // una sesion cuyo inicio el oyente no vio, como las recuperadas tras un rearranque
        SesionUsuario usuario = new SesionUsuario("87654321X", new HashMap());
        // The proxy answers every HttpSession call with the SesionUsuario, so any attribute the
        // listener reads returns that user.
        HttpSession sesion = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                                                                  new Class[] {HttpSession.class}, (p, m, a) -> usuario);
        // The listener is called directly and must still log the logout of the user held in the
        // session.
        new SicasSesionEventos14().sessionDestroyed(new HttpSessionEvent(sesion));
        assertTrue(leeLog().substring(inicio).contains("Logout del usuario 87654321X"));
    }
}

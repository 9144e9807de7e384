/*
 * Checks the application's lifecycle and its diagnostic servlets on the embedded server. Stopping
 * and starting must write the expected log lines, and stopping must leave the in-memory database
 * empty. The application listener must be registered. The Info and LogTail servlets must return
 * the sections and lines requested.
 */
package net.zalritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;

import net.zalritra.listeners.SicasAplicacionEventos14;

import org.junit.Test;

public class ArranqueTest extends ServidorPruebas {

    @Test
    public void arranqueYParada() throws Exception {
        // The server is already running from the class setup, so it is stopped first. The log
        // length taken next then marks where this start's output begins.
        servidor.stop();
        int inicio = leeLog().length();
        servidor.start();
        assertTrue(leeLog().substring(inicio).contains("Aplicacion SICAS disponible en pruebas"));
        servidor.stop();
        assertTrue(leeLog().substring(inicio).contains("Aplicacion SICAS detenida en pruebas"));
        // preStop ha cerrado la base de datos en memoria: una conexion nueva la encuentra vacia
        try (Connection con = DriverManager.getConnection(System.getProperty("sicas.bd.url"));
             ResultSet rs = con.createStatement().executeQuery(
                 "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'REGISTRO'")) {
            // COUNT(*) always yields exactly one row, so next() needs no check.
            rs.next();
            assertEquals(0, rs.getInt(1));
        }
        // Restarts the server so later tests in this class find it up, because the class teardown
        // stops it only once.
        servidor.start();
    }

    @Test
    public void oyenteDeAplicacion() {
        assertNull(contexto.getUnavailableException());
        assertTrue(Arrays.stream(contexto.getEventListeners()).anyMatch(o -> o instanceof SicasAplicacionEventos14));
    }

    @Test
    public void info() throws Exception {
        // Info takes its section switches as bare query parameters. The empty body still makes
        // this a POST.
        HttpURLConnection con = conexion("Info?threads&extended&ulimit&lsof", null, new byte[0]);
        assertTrue(con.getContentType().startsWith("text/plain"));
        String texto = new String(leeTodo(con.getInputStream()), StandardCharsets.UTF_8);
        // Each section appears as its name followed by a colon and a newline.
        assertTrue(texto.contains("threads:\n") && texto.contains("\"main\" waiting for lock"));
        assertTrue(texto.contains("     net.zalritra.servlets.Info.getThreads(Info.java:"));
        assertTrue(texto.contains("ulimit:\n") && texto.contains("open files"));
        assertTrue(texto.contains("lsof:\n"));
    }

    @Test
    public void logTail() throws Exception {
        String linea = "[pruebas] [0] [] [] [] INFO  net.zalritra.servlets.ServletListener - Aplicacion SICAS disponible";
        // GET: las ultimas lineas, sin el '#' y la fecha del principio
        String html = lee("LogTail?lines=50");
        assertTrue(html.contains(linea));
        // (?s) lets .* cross newlines, so the whole page is checked at once.
        assertFalse(html.matches("(?s).*#\\d{4}-.*"));
        // POST del formulario: desde la ultima linea con la palabra buscada
        HttpURLConnection con = conexion("LogTail", "application/x-www-form-urlencoded",
                                         "lines=100&refresh=0&search=disponible".getBytes(StandardCharsets.UTF_8));
        html = new String(leeTodo(con.getInputStream()), StandardCharsets.UTF_8);
        // Element 1 of the split is the text after the form. Once its leading <br> is removed, the
        // first line shown must be the matching log line.
        assertTrue(html.split("</FORM></TD></TR><TR><TD>\r\n")[1].replaceFirst("^<br>", "").startsWith(linea));
        // mas lineas de las que tiene el log: se muestra entero
        assertTrue(lee("LogTail?lines=30000000").contains(linea));
    }
}

/*
 * Base class for the tests. It starts the web application from src/main/webapp in an embedded
 * Jetty server once per test class, on a free port, and stops it after the class. Each test begins
 * with a fresh cookie store, so the session cookie set by login lasts only within that test.
 * Requests go through conexion, which POSTs a body: envia sends one Java-serialized object and
 * reads one back, enviaJson sends JSON text, and procesa and login build the protocol objects the
 * servlets expect.
 */
package net.zalritra;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import net.obj.InfoConexion;
import net.obj.InfoProceso;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Arranca la aplicacion real (src/main/webapp y su web.xml) en un Jetty embebido, con la base de datos en
 * memoria, y le habla por HTTP como un cliente.
 */
public abstract class ServidorPruebas {

    /**
     * Shared by all tests of one class. A test may stop and restart it but must leave it running.
     */
    protected static Server servidor;
    protected static WebAppContext contexto;
    protected static String base;

    @BeforeClass
    public static void arranca() throws Exception {
        // Port 0 lets the system pick a free port; the actual port is read after start.
        servidor = new Server(0);
        contexto = new WebAppContext("src/main/webapp", "/");
        // Classes are looked up in the test classpath first, so the webapp and the tests share
        // classes such as InfoProceso. That lets casts of the answers and the listener instanceof
        // check succeed.
        contexto.setParentLoaderPriority(true);
        servidor.setHandler(contexto);
        servidor.start();
        // base ends with a slash so servlet names and paths can be appended directly.
        base = "http://localhost:" + ((ServerConnector) servidor.getConnectors()[0]).getLocalPort() + "/";
    }

    @AfterClass
    public static void para() throws Exception {
        servidor.stop();
    }

    /** Cada prueba empieza sin sesion */
    @Before
    public void sinSesion() {
        // A new CookieManager drops the cookies of earlier requests, so the next request has no
        // session. The default handler serves every HttpURLConnection in this JVM.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    protected static HttpURLConnection conexion(String servlet, String tipo, byte[] cuerpo, String... cabeceras)
        throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(base + servlet).openConnection();
        // Output enabled and a body written make every request a POST, even with an empty body.
        con.setDoOutput(true);
        if (tipo != null) {
            con.setRequestProperty("Content-Type", tipo);
        }
        // cabeceras holds name, value pairs in turn; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < cabeceras.length; i += 2) {
            con.setRequestProperty(cabeceras[i], cabeceras[i + 1]);
        }
        // The body is written and the stream closed before the caller reads the response.
        try (OutputStream os = con.getOutputStream()) {
            os.write(cuerpo);
        }
        return con;
    }

    protected static Object envia(String servlet, Object objeto) throws Exception {
        return envia(servlet, "application/octet-stream", objeto);
    }

    protected static Object envia(String servlet, String tipo, Object objeto) throws Exception {
        // The whole response is read as one serialized object, which the caller casts to the type
        // it expects.
        try (ObjectInputStream ois = new ObjectInputStream(conexion(servlet, tipo, serializa(objeto)).getInputStream())) {
            return ois.readObject();
        }
    }

    protected static byte[] serializa(Object objeto) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(bytes)) {
            oos.writeObject(objeto);
        }
        return bytes.toByteArray();
    }

    /**
     * Returns the raw response text. cabeceras are extra header pairs, as in conexion.
     */
    protected static String enviaJson(String servlet, String json, String... cabeceras) throws Exception {
        HttpURLConnection con = conexion(servlet, "application/json", json.getBytes(StandardCharsets.UTF_8), cabeceras);
        try (InputStream is = con.getInputStream()) {
            return new String(leeTodo(is), StandardCharsets.UTF_8);
        }
    }

    protected static String leeLog() throws Exception {
        // Reads the whole file named by sicas.log.filename. Tests take its length before an action
        // and inspect only the text added after it.
        return new String(Files.readAllBytes(Paths.get(System.getProperty("sicas.log.filename"))), StandardCharsets.UTF_8);
    }

    /**
     * Plain GET of a path relative to base, including its query string.
     */
    protected static String lee(String ruta) throws Exception {
        try (InputStream is = new URL(base + ruta).openStream()) {
            return new String(leeTodo(is), StandardCharsets.UTF_8);
        }
    }

    protected static byte[] leeTodo(InputStream is) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] trozo = new byte[8192];
        // Stops when read returns -1 at end of stream, and also on a read of zero bytes.
        for (int n; (n = is.read(trozo)) > 0; ) {
            bytes.write(trozo, 0, n);
        }
        return bytes.toByteArray();
    }

    /**
     * Takes keys and values in turn, so mapa("A", 1, "B", "x") gives {A=1, B=x}. Keys must be
     * strings.
     */
    protected static Map<String, Object> mapa(Object... pares) {
        Map<String, Object> m = new HashMap<String, Object>();
        for (int i = 0; i < pares.length; i += 2) {
            m.put((String) pares[i], pares[i + 1]);
        }
        return m;
    }

    protected static InfoConexion login(String nif, String clave) throws Exception {
        // The login request carries the NIF and password in its data map. The answer's accion
        // tells whether the user is connected.
        InfoConexion ic = new InfoConexion("ADM", "LOGIN", "ENTRAR", "", null);
        ic.addDatos(mapa("CAM_SEG_USR_NIF", nif, "CAM_SEG_USR_PWD", clave));
        return (InfoConexion) envia("InicioSesion", ic);
    }

    /** Entra con el usuario inicial */
    protected static void login() throws Exception {
        login("12345678Z", "sicas");
    }

    protected static InfoProceso procesa(String servlet, String modulo, String proceso, String accion, String clave,
                                         Map<String, Object> datos) throws Exception {
        // When datos is null, the request goes out with no data row.
        InfoProceso ip = new InfoProceso(modulo, proceso, accion, clave, null);
        if (datos != null) {
            ip.addDatos(datos);
        }
        return (InfoProceso) envia(servlet, ip);
    }
}

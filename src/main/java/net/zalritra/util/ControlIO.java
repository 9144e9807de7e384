/*
 * Servlet-side helpers that find the session user, read and write Java-serialized objects and JSON
 * text, and convert Gson output. deserialize is what T3Bbdd uses to turn stored JSON into maps
 * whose whole numbers are Long.
 */
package net.zalritra.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import local.util.Debug;

/**
 * ControlIO: sesion del usuario y lectura y escritura de los objetos y JSON que se cruzan con el cliente.
 */
public class ControlIO {

    /** El usuario de la sesion existente, o null */
    public static Object recuperaSesionUsuario(HttpServletRequest req) {
        // getSession(false) does not create a session, so a request without one gets null instead
        // of a new empty session.
        HttpSession sesion = req.getSession(false);
        return sesion == null ? null : sesion.getAttribute("SC_SesionUsuario");
    }

    public static Object leerInputStreamCliente(HttpServletRequest req, Object usuario) throws Exception {
        // Reads exactly one serialized object, and the usuario argument is not used.
        return new ObjectInputStream(req.getInputStream()).readObject();
    }

    /** Envia el objeto serializado, comprimido con gzip si comprimir es 1 */
    public static void escribirObject2Cliente(HttpServletResponse resp, Object objeto, Object usuario, int comprimir) {
        resp.setContentType("application/octet-stream");
        if (comprimir == 1) {
            // The header has to be set before the body is written, because writing can commit the
            // response.
            resp.setHeader("Content-Encoding", "gzip");
        }
        try (OutputStream os = comprimir == 1 ? new GZIPOutputStream(resp.getOutputStream()) : resp.getOutputStream();
             ObjectOutputStream oos = new ObjectOutputStream(os)) {
            // Closing the streams writes the gzip trailer. An IOException is only logged, so the
            // caller is not told that the write failed.
            oos.writeObject(objeto);
        } catch (IOException e) {
            Debug.error(e);
        }
    }

    public static String leerJsonInputStream(HttpServletRequest req) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(req.getInputStream(), StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        String linea;
        while ((linea = br.readLine()) != null) {
            // Line breaks are normalized to a newline, and one is added after the last line even
            // when the body did not end with one.
            sb.append(linea).append('\n');
        }
        return sb.toString();
    }

    public static void escribirJSon2Cliente(HttpServletResponse resp, String json) throws IOException {
        // The charset is set before getWriter so the writer encodes in UTF-8.
        resp.setContentType("application/json; charset=UTF-8");
        resp.getWriter().print(json);
    }

    /** Copia lo leido por Gson devolviendo los numeros enteros (que Gson lee como Double) a enteros */
    public static Object deserialize(Object objeto) {
        if (objeto instanceof Map) {
            Map<Object, Object> mapa = new LinkedHashMap<Object, Object>();
            for (Map.Entry e : ((Map<?, ?>) objeto).entrySet()) {
                mapa.put(e.getKey(), deserialize(e.getValue()));
            }
            return mapa;
        }
        if (objeto instanceof List) {
            List<Object> lista = new ArrayList<Object>();
            for (Object e : (List) objeto) {
                lista.add(deserialize(e));
            }
            return lista;
        }
        // Only whole values become Long: 30.0 gives 30L while 2.5 stays a Double. Maps are copied
        // into insertion-ordered maps and lists into new lists.
        if (objeto instanceof Double && (Double) objeto == Math.rint((Double) objeto)) {
            return Long.valueOf(((Double) objeto).longValue());
        }
        return objeto;
    }
}

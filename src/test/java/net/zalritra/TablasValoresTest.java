package net.zalritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import net.obj.InfoProceso;

import org.junit.Test;

/**
 * Tests the value tables servlet. It answers a serialized map holding, for each requested table, a
 * map from code to text. It also serves the same data as JSON through Reap.
 */
public class TablasValoresTest extends ServidorPruebas {

    @Test
    public void tablasValores() throws Exception {
        Map<String, Object> peticion = mapa("TABLAS", "PROVINCIA,OCUPACION");
        // Without a session, the answer is an InfoProceso rather than a map.
        assertEquals("USUARIO_NO_VALIDO", ((InfoProceso) envia("TablasValores", peticion)).getAccion());
        login();
        Map tablas = (Map) envia("TablasValores", peticion);
        assertEquals("Barcelona", ((Map) tablas.get("PROVINCIA")).get("08"));
        assertEquals(3, ((Map) tablas.get("OCUPACION")).size());
        // An unknown table name gives an empty map.
        assertEquals(new HashMap(), ((Map) envia("TablasValores", mapa("TABLAS", "NINGUNA"))).get("NINGUNA"));

        // COMPRES set to S gzip-compresses the answer, which is marked by the Content-Encoding
        // header.
        peticion.put("COMPRES", "S");
        HttpURLConnection con = conexion("TablasValores", "application/octet-stream", serializa(peticion));
        assertEquals("gzip", con.getContentEncoding());
        try (ObjectInputStream ois = new ObjectInputStream(new GZIPInputStream(con.getInputStream()))) {
            assertEquals(tablas.get("PROVINCIA"), ((Map) ois.readObject()).get("PROVINCIA"));
        }
    }

    @Test
    public void reapTablasValores() throws Exception {
        login();
        // The JSON text is compared whole, so key order matters.
        assertEquals("{\"PROVINCIA\":{\"08\":\"Barcelona\",\"17\":\"Girona\",\"25\":\"Lleida\",\"43\":\"Tarragona\"}}",
                     enviaJson("Reap", "{\"MODULO\":\"TABLAS_VALORES\",\"DATOS\":[{\"TABLAS\":\"PROVINCIA\"}]}"));
    }
}

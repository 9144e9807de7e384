/*
 * Drives the record servlets through the serialized InfoProceso protocol. Each request names a
 * module, a process, an action and a key, and the answer carries data rows or error codes. Tests
 * cover the ALTA, CONSULTA, MODIFICACION, LISTA and BAJA cycle for each Intermediacion module,
 * session and ON_LINE checks, user administration, notices and counts, agenda, communications, the
 * JSON Reap entry point, reports and the T3 transaction table. The static helpers estado and
 * primero are also used by EmparejamientoTest.
 */
package net.zalritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.obj.InfoProceso;

import org.junit.Test;

public class RegistrosTest extends ServidorPruebas {

    /**
     * Returns the answer's error codes; an empty list means the action succeeded.
     */
    static List errores(InfoProceso ip) {
        return ip.getMapaMsgErrores().getErrores();
    }

    /**
     * Returns the first data row as a map, and throws an index error if the answer has no rows.
     */
    static Map primero(InfoProceso ip) {
        return (Map) ip.getDatos().get(0);
    }

    @Test
    public void intermediacion() throws Exception {
        login();
        // Each pair is a module code and its process. The expected not-found code is built from
        // the module code, so DEM gives ERDEM0001.
        String[][] modulos = {{"DEM", "DEMANDA"}, {"OFE", "OFERTA"}, {"PFS", "PERSONA"}, {"EPL", "EMPLEADOR"},
            {"EPR", "EMPRESARIO"}, {"CTO", "CONTRATO"}};
        for (String[] m : modulos) {
            procesa("Intermediacion", m[0], m[1], "ALTA", "A1", mapa("NOMBRE", "Ana", "PROVINCIA", "08"));
            procesa("Intermediacion", m[0], m[1], "ALTA", "B2", mapa("NOMBRE", "Blas", "PROVINCIA", "17"));
            assertEquals("Ana", primero(procesa("Intermediacion", m[0], m[1], "CONSULTA", "A1", null)).get("NOMBRE"));
            // MODIFICACION sends only NOMBRE, and the answer still holds PROVINCIA 08, so fields
            // not sent keep their values.
            InfoProceso ip = procesa("Intermediacion", m[0], m[1], "MODIFICACION", "A1", mapa("NOMBRE", "Ana Maria"));
            assertEquals(mapa("NOMBRE", "Ana Maria", "PROVINCIA", "08"), primero(ip));
            // LISTA filters by the given fields: PROVINCIA 17 matches only B2.
            ip = procesa("Intermediacion", m[0], m[1], "LISTA", null, mapa("PROVINCIA", "17"));
            assertEquals(Collections.singletonList(mapa("NOMBRE", "Blas", "PROVINCIA", "17")), ip.getDatos());
            // After BAJA, a CONSULTA of the same key reports not found.
            assertTrue(errores(procesa("Intermediacion", m[0], m[1], "BAJA", "A1", null)).isEmpty());
            ip = procesa("Intermediacion", m[0], m[1], "CONSULTA", "A1", null);
            assertEquals(Arrays.asList("ER" + m[0] + "0001"), errores(ip));
        }
    }

    @Test
    public void reglasDeLosRegistros() throws Exception {
        // Before login, the answer's accion is USUARIO_NO_VALIDO.
        assertEquals("USUARIO_NO_VALIDO", procesa("Intermediacion", "DEM", "DEMANDA", "LISTA", null, null).getAccion());
        login();
        // COPIA yields an error code instead of data.
        assertEquals(Arrays.asList("ERDEM0002"), errores(procesa("Intermediacion", "DEM", "DEMANDA", "COPIA", "A1", null)));
        // ALTA sin clave: se le da una nueva
        String clave = procesa("Intermediacion", "DEM", "DEMANDA", "ALTA", null, mapa("NOMBRE", "Eva")).getClave();
        // The key generated by ALTA comes back in getClave and finds the new record.
        assertEquals("Eva", primero(procesa("Intermediacion", "DEM", "DEMANDA", "CONSULTA", clave, null)).get("NOMBRE"));
    }

    /**
     * Sets the DISPONIBLE flag of a named state, such as ON_LINE or BATCH, through the
     * Administracion servlet. It needs a logged-in session.
     */
    static void estado(String estado, String disponible) throws Exception {
        procesa("Administracion", "ADM", "ESTADO", "MODIFICACION", estado, mapa("DISPONIBLE", disponible));
    }

    @Test
    public void estadoOnLine() throws Exception {
        login();
        // With ON_LINE off, the Intermediacion, GestorCom and Emparejamiento servlets all answer
        // with the same error code. Switching it back restores normal answers for the rest of the
        // class.
        estado("ON_LINE", "N");
        List esperado = Arrays.asList("ERADM0100");
        assertEquals(esperado, errores(procesa("Intermediacion", "DEM", "DEMANDA", "LISTA", null, null)));
        assertEquals(esperado, errores(procesa("GestorCom", "GES", "COMUNICACION", "LISTA", null, null)));
        assertEquals(esperado, errores(procesa("Emparejamiento", "CAN", "O1", "LISTA", null, null)));
        estado("ON_LINE", "S");
        assertTrue(errores(procesa("Intermediacion", "DEM", "DEMANDA", "LISTA", null, null)).isEmpty());
    }

    @Test
    public void administracionUsuarios() throws Exception {
        login();
        // After the session cookies are dropped, the new user logs in with the password given at
        // ALTA.
        procesa("Administracion", "ADM", "USUARIO", "ALTA", "11111111H", mapa("NOMBRE", "Nuevo", "PASSWORD", "clave"));
        sinSesion();
        assertEquals("USUARIO_CONECTADO", login("11111111H", "clave").getAccion());
    }

    @Test
    public void comunicacionesYEstadisticas() throws Exception {
        login();
        procesa("Administracion", "COM", "AVISO", "ALTA", "1", mapa("TEXTO", "Hola"));
        assertEquals("Hola", primero(procesa("Administracion", "COM", "AVISO", "CONSULTA", "1", null)).get("TEXTO"));
        List cuentas = procesa("Administracion", "EST", "CUENTAS", "LISTA", null, null).getDatos();
        // CUENTAS counts records per module and process. TOTAL values are Long, so 1L and 4L are
        // needed for the maps to be equal. TV PROVINCIA holds four rows, one for each province in
        // the value table.
        assertTrue(cuentas.contains(mapa("MODULO", "COM", "PROCESO", "AVISO", "TOTAL", 1L)));
        assertTrue(cuentas.contains(mapa("MODULO", "TV", "PROCESO", "PROVINCIA", "TOTAL", 4L)));
    }

    @Test
    public void agenda() throws Exception {
        login();
        procesa("Agenda", "AGE", "CITA", "ALTA", "C1", mapa("DIA", "2027-01-10"));
        assertEquals("2027-01-10", primero(procesa("Agenda", "AGE", "CITA", "CONSULTA", "C1", null)).get("DIA"));
    }

    @Test
    public void gestorCom() throws Exception {
        login();
        procesa("GestorCom", "GES", "COMUNICACION", "ALTA", "M1", mapa("ASUNTO", "Cita"));
        assertEquals("Cita", primero(procesa("GestorCom", "GES", "COMUNICACION", "CONSULTA", "M1", null)).get("ASUNTO"));
    }

    @Test
    public void reap() throws Exception {
        // DATOS is a list of row objects, and PLANTILLA is a JSON number that comes back as a
        // number.
        String alta = "{\"MODULO\":\"EPL\",\"PROCESO\":\"EMPLEADOR\",\"ACCION\":\"ALTA\",\"CLAVE\":\"B1\","
            + "\"DATOS\":[{\"NOMBRE\":\"Empresa\",\"PLANTILLA\":12}]}";
        // Without a session, Reap answers with accion USUARIO_NO_VALIDO in lower-case JSON field
        // names.
        assertTrue(enviaJson("Reap", alta).contains("\"accion\":\"USUARIO_NO_VALIDO\""));
        // Logging in through the GICAR-ID header creates the session used by the remaining Reap
        // calls.
        enviaJson("InicioSesionGicar", "{\"MODULO\":\"ADM\"}", "GICAR-ID", "12345678Z");
        enviaJson("Reap", alta);
        // The CONSULTA carries a different NOMBRE, but the stored row with Empresa comes back, so
        // DATOS does not change the record on a CONSULTA.
        assertTrue(enviaJson("Reap", alta.replace("ALTA", "CONSULTA").replace("Empresa", "Otra"))
                   .contains("\"datos\":[{\"NOMBRE\":\"Empresa\",\"PLANTILLA\":12}]"));
        // The same body under module REA is stored and can be read back as well.
        enviaJson("Reap", alta.replace("EPL", "REA"));
        assertTrue(enviaJson("Reap", alta.replace("EPL", "REA").replace("ALTA", "CONSULTA")).contains("\"NOMBRE\":\"Empresa\""));
        // An unknown module code gives the same error code as the unknown action in
        // reglasDeLosRegistros.
        assertTrue(enviaJson("Reap", alta.replace("EPL", "XXX")).contains("\"errores\":[\"ERDEM0002\"]"));
    }

    @Test
    public void informes() throws Exception {
        login();
        procesa("Intermediacion", "OFE", "OFERTA", "ALTA", "O1", mapa("OCUPACION", "01", "PROVINCIA", "08"));
        procesa("Intermediacion", "OFE", "OFERTA", "ALTA", "O2", mapa("OCUPACION", "02", "PROVINCIA", "08"));
        // INFORME filters OFE records by the given fields, and only O2 has occupation 02.
        assertEquals(Collections.singletonList(mapa("OCUPACION", "02", "PROVINCIA", "08")),
                     procesa("Informes", "OFE", "OFERTA", "INFORME", null, mapa("OCUPACION", "02")).getDatos());
    }

    @Test
    public void verT3() throws Exception {
        login();
        procesa("Intermediacion", "CTO", "CONTRATO", "ALTA", "K1", mapa("TIPO", "Indefinido"));
        String id;
        // The highest ID in T3 is taken as the row written by the ALTA just made.
        try (Connection con = DriverManager.getConnection(System.getProperty("sicas.bd.url"));
             ResultSet rs = con.createStatement().executeQuery("SELECT MAX(ID) FROM T3")) {
            rs.next();
            id = rs.getString(1);
        }
        Map t3 = primero(procesa("VerT3", "T3", "TRANSACCION", "CONSULTA", id, null));
        // The T3 row records the user, module, process, action and key, plus the data as a JSON
        // string.
        assertEquals(Arrays.asList("12345678Z", "CTO", "CONTRATO", "ALTA", "K1", "{\"TIPO\":\"Indefinido\"}"),
                     Arrays.asList(t3.get("USUARIO"), t3.get("MODULO"), t3.get("PROCESO"), t3.get("ACCION"),
                                   t3.get("CLAVE"), t3.get("DATOS")));
        // An ID with no row gives the T3 not-found code.
        assertEquals(Arrays.asList("ERT30001"), errores(procesa("VerT3", "T3", "TRANSACCION", "CONSULTA", "0", null)));
    }
}

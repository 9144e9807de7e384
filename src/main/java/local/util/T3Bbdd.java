/*
 * Runs SQL against the database named by the sicas.bd.url system property and stores records keyed
 * by module, process and key, each keeping its fields as JSON text in DATOS. consulta and
 * actualiza open a new connection on every call and bind parameters through prepara. The record
 * readers parse DATOS back into maps through ControlIO.deserialize. grabaRegistro writes or
 * deletes the record, appends a row to table T3 and logs it with MDC context.
 */
package local.util;

import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.zalritra.util.ControlIO;

import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.ste.sicas.config.SicasConfigurador;

/**
 * T3Bbdd: acceso a la base de datos (sicas.bd.url, una H2 embebida en lugar de Oracle). Los registros
 * (MODULO, PROCESO, CLAVE) guardan sus datos en JSON; cada escritura es una transaccion T3, que queda en la
 * tabla T3 y en el log.
 */
public class T3Bbdd {

    static Logger logger = Logger.getLogger(T3Bbdd.class);
    static Gson gson = new Gson();

    /**
     * Each row becomes a LinkedHashMap from column label to value that keeps the select order, and
     * a query with no rows gives an empty list.
     */
    public static List<Map<String, Object>> consulta(String sql, Object... parametros) throws SQLException {
        try (Connection con = DriverManager.getConnection(System.getProperty("sicas.bd.url"));
             PreparedStatement ps = prepara(con, sql, parametros);
             ResultSet rs = ps.executeQuery()) {
            List<Map<String, Object>> filas = new ArrayList<Map<String, Object>>();
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> fila = new LinkedHashMap<String, Object>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    fila.put(md.getColumnLabel(i), rs.getObject(i));
                }
                filas.add(fila);
            }
            return filas;
        }
    }

    public static int actualiza(String sql, Object... parametros) throws SQLException {
        try (Connection con = DriverManager.getConnection(System.getProperty("sicas.bd.url"));
             PreparedStatement ps = prepara(con, sql, parametros)) {
            return ps.executeUpdate();
        }
    }

    private static PreparedStatement prepara(Connection con, String sql, Object... parametros) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        for (int i = 0; i < parametros.length; i++) {
            // JDBC parameters start at 1, so parametros[0] binds to the first placeholder.
            ps.setObject(i + 1, parametros[i]);
        }
        return ps;
    }

    public static Map leeRegistro(String modulo, String proceso, String clave) throws SQLException {
        List<Map<String, Object>> filas = consulta(
            "SELECT DATOS FROM REGISTRO WHERE MODULO = ? AND PROCESO = ? AND CLAVE = ?", modulo, proceso, clave);
        // Null when no record matches all three keys.
        return filas.isEmpty() ? null : datos(filas.get(0));
    }

    /** Los registros de un modulo y proceso, por clave */
    public static Map<String, Map> leeRegistros(String modulo, String proceso) throws SQLException {
        Map<String, Map> registros = new LinkedHashMap<String, Map>();
        for (Map<String, Object> fila : consulta(
                "SELECT CLAVE, DATOS FROM REGISTRO WHERE MODULO = ? AND PROCESO = ? ORDER BY CLAVE", modulo, proceso)) {
            // Keys come out in CLAVE order because of the ORDER BY and the LinkedHashMap.
            registros.put((String) fila.get("CLAVE"), datos(fila));
        }
        return registros;
    }

    private static Map datos(Map<String, Object> fila) {
        // Gson reads every JSON number as Double, and deserialize turns whole ones back into Long,
        // so a stored 30 comes back as 30L, not 30.0.
        return (Map) ControlIO.deserialize(gson.fromJson((String) fila.get("DATOS"), Map.class));
    }

    /**
     * Graba (o borra en la BAJA) un registro y deja la transaccion T3.
     */
    public static void grabaRegistro(InterfaceSesionUsuario usuario, String modulo, String proceso, String accion,
                                     String clave, Map datos) throws SQLException {
        // The JSON is built before the branch so the same text goes to REGISTRO, to T3 and to the
        // log. For a BAJA it is the data of the deleted record as passed in.
        String json = gson.toJson(datos);
        if ("BAJA".equals(accion)) {
            actualiza("DELETE FROM REGISTRO WHERE MODULO = ? AND PROCESO = ? AND CLAVE = ?", modulo, proceso, clave);
        } else {
            // MERGE with KEY updates the row that has the same three keys or inserts it, so ALTA
            // and MODIFICACION both insert or replace.
            actualiza("MERGE INTO REGISTRO (MODULO, PROCESO, CLAVE, DATOS) KEY (MODULO, PROCESO, CLAVE) VALUES (?, ?, ?, ?)",
                      modulo, proceso, clave, json);
        }
        // Calls without a user, such as notifications handled by DelegadoOracle, are recorded
        // under NIF "0".
        String nif = usuario == null ? "0" : usuario.getNif();
        // FINAL TABLE returns the inserted T3 row, so the generated ID is read in the same
        // statement.
        Object id = consulta("SELECT ID FROM FINAL TABLE (INSERT INTO T3 (FECHA, USUARIO, MODULO, PROCESO, ACCION, CLAVE, DATOS)"
                             + " VALUES (CURRENT_TIMESTAMP, ?, ?, ?, ?, ?, ?))", nif, modulo, proceso, accion, clave, json)
            .get(0).get("ID");

        String[][] campos = {{"Server", SicasConfigurador.getInstancia().getNombreInstancia()}, {"UserId", nif},
            {"Modulo", modulo}, {"Proceso", proceso}, {"Clave", clave}};
        for (String[] campo : campos) {
            // The MDC values are attached only around this log call and are removed afterwards, so
            // they do not stay on later log lines of the same thread.
            MDC.put(campo[0], campo[1]);
        }
        logger.info("T3 " + id + " " + accion + " " + json);
        for (String[] campo : campos) {
            MDC.remove(campo[0]);
        }
    }
}

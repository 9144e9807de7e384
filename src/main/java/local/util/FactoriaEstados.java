package local.util;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * FactoriaEstados: estados del sistema (registros ADM/ESTADO), guardados en memoria.
 */
public class FactoriaEstados {

    public static boolean enCluster = "S".equalsIgnoreCase(System.getProperty("sicas.cluster"));

    private static Map<String, Map> estados = new HashMap<String, Map>();

    /** Vuelve a leer los estados de la base de datos */
    public static void sincronizarServidor() throws SQLException {
        estados = T3Bbdd.leeRegistros("ADM", "ESTADO");
    }

    public static boolean estadoDisponible(String estado, boolean refrescar) throws SQLException {
        if (refrescar) {
            sincronizarServidor();
        }
        Map e = estados.get(estado);
        return e != null && "S".equals(e.get("DISPONIBLE"));
    }

    public static String getCodigoError(String estado) {
        Map e = estados.get(estado);
        return e == null ? null : (String) e.get("CODIGO_ERROR");
    }
}

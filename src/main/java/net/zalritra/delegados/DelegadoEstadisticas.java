/*
 * Answers with one row per module and process, with the number of stored records in TOTAL, and
 * replaces any datos that were sent. The request's module, key and user are not used.
 */
package net.zalritra.delegados;

import local.seguridad.InterfaceSesionUsuario;
import local.util.T3Bbdd;

import net.interfaces.InterfaceInfoProceso;

/**
 * DelegadoEstadisticas: numero de registros por modulo y proceso.
 */
public class DelegadoEstadisticas implements InterfaceDelegado {

    public Object procesa(InterfaceInfoProceso ip, InterfaceSesionUsuario usuario) throws Exception {
        ip.getDatos().clear();
        ip.getDatos().addAll(T3Bbdd.consulta(
            "SELECT MODULO, PROCESO, COUNT(*) AS TOTAL FROM REGISTRO GROUP BY MODULO, PROCESO ORDER BY MODULO, PROCESO"));
        return ip;
    }
}

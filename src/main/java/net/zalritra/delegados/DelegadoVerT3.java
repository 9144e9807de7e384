/*
 * Returns the T3 audit row whose ID equals the request key, with all its columns, in place of
 * datos, and adds ER + module + 0001 when there is no such row. A key that is not a number makes
 * Long.valueOf throw NumberFormatException.
 */
package net.zalritra.delegados;

import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;
import local.util.T3Bbdd;

import net.interfaces.InterfaceInfoProceso;

/**
 * DelegadoVerT3: la transaccion T3 cuyo ID es la clave.
 */
public class DelegadoVerT3 implements InterfaceDelegado {

    public Object procesa(InterfaceInfoProceso ip, InterfaceSesionUsuario usuario) throws Exception {
        List<Map<String, Object>> t3 = T3Bbdd.consulta("SELECT * FROM T3 WHERE ID = ?", Long.valueOf(ip.getClave()));
        ip.getDatos().clear();
        ip.getDatos().addAll(t3);
        if (t3.isEmpty()) {
            ip.getMapaMsgErrores().addError("ER" + ip.getModulo() + "0001");
        }
        return ip;
    }
}

/*
 * Handles the generic record actions: LISTA filters records, ALTA stores datos[0] under the
 * request key, and CONSULTA, MODIFICACION and BAJA first read the existing record. Writes go
 * through T3Bbdd.grabaRegistro, and errors are added as codes built from the module rather than
 * thrown.
 */
package net.zalritra.delegados;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import local.seguridad.InterfaceSesionUsuario;
import local.util.T3Bbdd;

import net.interfaces.InterfaceInfoProceso;
import net.obj.InfoProceso;

/**
 * DelegadoRegistros: base de los delegados. Hace ALTA, CONSULTA, MODIFICACION, BAJA y LISTA sobre los
 * registros del modulo y proceso de la peticion, y responde la misma peticion con los registros en datos.
 */
public class DelegadoRegistros implements InterfaceDelegado {

    private static final List<String> ACCIONES_REGISTRO = Arrays.asList("CONSULTA", "MODIFICACION", "BAJA");

    public Object procesa(InterfaceInfoProceso ip, InterfaceSesionUsuario usuario) throws Exception {
        String accion = ip.getAccion();
        List datos = ip.getDatos();
        Map entrada = primero(datos);
        if ("LISTA".equals(accion)) {
            lista(ip);
        } else if ("ALTA".equals(accion)) {
            // A missing or empty key gets a random UUID, written back into the request so the
            // client receives it. The cast requires ip to be an InfoProceso.
            if (ip.getClave() == null || ip.getClave().length() == 0) {
                ((InfoProceso) ip).setClave(UUID.randomUUID().toString());
            }
            T3Bbdd.grabaRegistro(usuario, ip.getModulo(), ip.getProceso(), accion, ip.getClave(), entrada);
        } else if (!ACCIONES_REGISTRO.contains(accion)) {
            // Any other action adds ER + module + 0002, for example EROFE0002 for module OFE.
            ip.getMapaMsgErrores().addError("ER" + ip.getModulo() + "0002");
        } else {
            Map registro = T3Bbdd.leeRegistro(ip.getModulo(), ip.getProceso(), ip.getClave());
            if (registro == null) {
                ip.getMapaMsgErrores().addError("ER" + ip.getModulo() + "0001");
                return ip;
            }
            if ("MODIFICACION".equals(accion)) {
                // Fields in datos[0] overwrite the same fields of the stored record, and fields it
                // lacks are kept.
                registro.putAll(entrada);
            }
            if (!"CONSULTA".equals(accion)) {
                T3Bbdd.grabaRegistro(usuario, ip.getModulo(), ip.getProceso(), accion, ip.getClave(), registro);
            }
            // The answer carries the record as read, as merged, or for BAJA as it was deleted.
            datos.clear();
            datos.add(registro);
        }
        return ip;
    }

    /** datos[0], o un Map vacio si no hay datos */
    private static Map primero(List datos) {
        return datos.isEmpty() ? new HashMap() : (Map) datos.get(0);
    }

    /** Deja en datos los registros que tienen los valores del filtro de datos[0] */
    protected void lista(InterfaceInfoProceso ip) throws Exception {
        List datos = ip.getDatos();
        Map filtro = primero(datos);
        datos.clear();
        datos.addAll(filtra(T3Bbdd.leeRegistros(ip.getModulo(), ip.getProceso()), filtro).values());
    }

    protected static Map<String, Map> filtra(Map<String, Map> registros, Map<?, ?> filtro) {
        // Removes from the given map itself each record where some filter value differs as text.
        // For example, the filter PROVINCIA=28 keeps a record whose PROVINCIA is 28L or "28" and
        // drops one without that field, which compares as "null". An empty filter keeps every
        // record.
        registros.values().removeIf(registro -> {
            for (Map.Entry e : filtro.entrySet()) {
                if (!String.valueOf(e.getValue()).equals(String.valueOf(registro.get(e.getKey())))) {
                    return true;
                }
            }
            return false;
        });
        return registros;
    }
}

package net.zalritra.delegados;

import java.util.HashMap;
import java.util.Map;

import local.util.Debug;

import net.obj.InfoProceso;
import net.zalritra.util.UtilsServidor;

/**
 * DelegadoOracle: procesa una notificacion de la base de datos (MODULO, PROCESO, ACCION, CLAVE y DATOS en
 * "CAMPO=valor,...") con el delegado del modulo, sin usuario.
 */
public class DelegadoOracle {

    public Map procesa(Map notificacion, boolean enHilo) throws Exception {
        String modulo = (String) notificacion.get("MODULO");
        InfoProceso ip = new InfoProceso(modulo, (String) notificacion.get("PROCESO"), (String) notificacion.get("ACCION"),
                                         (String) notificacion.get("CLAVE"), null);
        ip.addDatos(UtilsServidor.csv2map((String) notificacion.get("DATOS")));
        InterfaceDelegado delegado = "CAN".equals(modulo) ? new DelegadoCandidato()
            : "ADM".equals(modulo) ? new DelegadoAdministracion() : new DelegadoRegistros();
        delegado.procesa(ip, null);

        Map retorno = new HashMap();
        retorno.put("DATOS", ip.getDatos());
        retorno.put("ERRORES", ip.getMapaMsgErrores().getErrores());
        if (enHilo) {
            Debug.warning(this, "Notificacion procesada: " + retorno);
        }
        return retorno;
    }
}

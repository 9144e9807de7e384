package net.zalritra.ini;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;
import local.util.T3Bbdd;

/**
 * CompDatos: las tablas de valores (registros TV/TABLA/CODIGO con su DESCRIPCION).
 */
public class CompDatos {

    public CompDatos(InterfaceSesionUsuario usuario) {
    }

    /** "TABLAS" = "PROVINCIA,OCUPACION" da cada tabla como codigo -> descripcion; "COMPRES" se copia */
    public Map realizaAccion(Map peticion) throws Exception {
        Map<String, Object> retorno = new HashMap<String, Object>();
        for (String tabla : ((String) peticion.get("TABLAS")).split(",")) {
            Map<String, Object> valores = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, Map> e : T3Bbdd.leeRegistros("TV", tabla).entrySet()) {
                valores.put(e.getKey(), e.getValue().get("DESCRIPCION"));
            }
            retorno.put(tabla, valores);
        }
        if (peticion.containsKey("COMPRES")) {
            retorno.put("COMPRES", peticion.get("COMPRES"));
        }
        return retorno;
    }
}

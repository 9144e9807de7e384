/*
 * Fills the client start-up info with the server instance name, every ADM/ESTADO record by key,
 * and the sorted names of the value tables. The value tables are the distinct processes stored
 * under module TV and can be requested from CompDatos. The constructors ignore their arguments,
 * and the same InfoInit is returned.
 */
package net.zalritra.ini;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;
import local.util.T3Bbdd;

import net.obj.InfoInit;

import org.ste.sicas.config.SicasConfigurador;

/**
 * CompInit: la informacion con la que arranca el cliente: instancia, estados y nombres de las tablas de valores.
 */
public class CompInit {

    public CompInit(String idioma) {
    }

    public CompInit(InterfaceSesionUsuario usuario, String idioma) {
    }

    public InfoInit realizaAccion(InfoInit ii) throws Exception {
        Map info = ii.getInfo();
        info.put("INSTANCIA", SicasConfigurador.getInstancia().getNombreInstancia());
        info.put("ESTADOS", T3Bbdd.leeRegistros("ADM", "ESTADO"));
        List<Object> tablas = new ArrayList<Object>();
        for (Map<String, Object> fila : T3Bbdd.consulta(
                "SELECT DISTINCT PROCESO FROM REGISTRO WHERE MODULO = ? ORDER BY PROCESO", "TV")) {
            tablas.add(fila.get("PROCESO"));
        }
        info.put("TABLAS", tablas);
        return ii;
    }
}

package net.zalritra.util;

import local.seguridad.InterfaceSesionUsuario;

import net.obj.InfoInit;
import net.zalritra.ini.CompInicioSesion;

import org.apache.log4j.Logger;

/**
 * ControlSesion: tiempo de una peticion y datos del usuario para el cliente.
 */
public class ControlSesion {

    static Logger logger = Logger.getLogger(ControlSesion.class);

    private final long inicio = System.currentTimeMillis();

    public void tiempoSalida(String modulo, String proceso, String accion, String clave) {
        logger.info("Tiempo " + modulo + " " + proceso + " " + accion + " " + clave + ": "
                    + (System.currentTimeMillis() - inicio) + " ms");
    }

    /** Anade al InfoInit el NIF y el nombre del usuario, si lo hay */
    public void completaInfoInit(InfoInit ii, InterfaceSesionUsuario usuario) {
        if (usuario != null) {
            ii.getInfo().putAll(CompInicioSesion.informacionEntradaSistema(usuario));
        }
    }
}

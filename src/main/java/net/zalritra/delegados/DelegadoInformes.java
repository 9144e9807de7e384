package net.zalritra.delegados;

import local.seguridad.InterfaceSesionUsuario;

import net.interfaces.InterfaceInfoProceso;

/**
 * DelegadoInformes: los registros del modulo y proceso que cumplen el filtro de datos[0].
 */
public class DelegadoInformes extends DelegadoRegistros {

    public Object procesa(InterfaceInfoProceso ip, InterfaceSesionUsuario usuario) throws Exception {
        lista(ip);
        return ip;
    }
}

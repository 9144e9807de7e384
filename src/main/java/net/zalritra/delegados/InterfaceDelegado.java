package net.zalritra.delegados;

import local.seguridad.InterfaceSesionUsuario;

import net.interfaces.InterfaceInfoProceso;

/**
 * InterfaceDelegado: procesa la peticion de un modulo.
 */
public interface InterfaceDelegado {

    Object procesa(InterfaceInfoProceso ip, InterfaceSesionUsuario usuario) throws Exception;
}

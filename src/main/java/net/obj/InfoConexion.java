package net.obj;

import net.interfaces.InterfaceTV;

/**
 * InfoConexion: peticion y respuesta del inicio de sesion.
 */
public class InfoConexion extends InfoProceso {

    public InfoConexion(String modulo, String proceso, String accion, String clave, InterfaceTV interfaceTV) {
        super(modulo, proceso, accion, clave, interfaceTV);
    }
}

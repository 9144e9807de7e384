package local.seguridad;

import net.interfaces.InterfaceTV;

/**
 * InterfaceSesionUsuario: el usuario conectado que se guarda en la sesion.
 */
public interface InterfaceSesionUsuario extends InterfaceTV {

    String getNif();

    String getNombre();

    void logout(boolean voluntario);
}

/*
 * Holds the logged-in user's NIF and the ADM/USUARIO record read at login, and CompInicioSesion
 * stores it in the HTTP session. The name comes from the record's NOMBRE field, and logout only
 * writes a log line.
 */
package local.seguridad;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * SesionUsuario: el usuario conectado (su NIF y su registro ADM/USUARIO).
 */
public class SesionUsuario implements InterfaceSesionUsuario {

    static Logger logger = Logger.getLogger(SesionUsuario.class);

    private final String nif;
    private final Map registro;

    public SesionUsuario(String nif, Map registro) {
        this.nif = nif;
        this.registro = registro;
    }

    public String getNif() {
        return nif;
    }

    public String getNombre() {
        return (String) registro.get("NOMBRE");
    }

    public void logout(boolean voluntario) {
        logger.info("Logout del usuario " + nif);
    }
}

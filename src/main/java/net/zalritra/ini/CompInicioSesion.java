/*
 * Checks a login request against the ADM/USUARIO record for the given NIF, replaces any user
 * already in the HTTP session and answers with the user's NIF and name. The same values are also
 * copied as session attributes. The constructors ignore their arguments.
 */
package net.zalritra.ini;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import local.seguridad.InterfaceSesionUsuario;
import local.seguridad.SesionUsuario;
import local.util.T3Bbdd;

import net.obj.InfoConexion;
import net.util.SicasException;

/**
 * CompInicioSesion: comprueba el usuario (registro ADM/USUARIO) y abre su sesion.
 */
public class CompInicioSesion {

    public CompInicioSesion(String modulo) {
    }

    public CompInicioSesion(InterfaceSesionUsuario usuario, String modulo) {
    }

    /**
     * El NIF (CAM_SEG_USR_NIF) debe ser de un usuario y la clave (CAM_SEG_USR_PWD) la suya, salvo en la entrada
     * por GICAR (ORIGEN_LOGIN 04), cuya cabecera responde del usuario.
     */
    public InfoConexion realizaAccion(InfoConexion ic, HttpServletRequest req) throws Exception {
        Map datos = new HashMap();
        // All maps in datos are merged, so a later map overrides a field set by an earlier one.
        for (Object mapa : ic.getDatos()) {
            datos.putAll((Map) mapa);
        }
        String nif = (String) datos.get("CAM_SEG_USR_NIF");
        Map registro = T3Bbdd.leeRegistro("ADM", "USUARIO", nif);
        // Fails when no user has this NIF or, unless ORIGEN_LOGIN is 04, when the stored PASSWORD
        // text differs from the one sent. A record without PASSWORD compares as "null".
        if (registro == null || !("04".equals(datos.get("ORIGEN_LOGIN"))
                                  || String.valueOf(registro.get("PASSWORD")).equals(datos.get("CAM_SEG_USR_PWD")))) {
            throw new SicasException("ERADM0292");
        }
        HttpSession sesion = req.getSession();
        InterfaceSesionUsuario anterior = (InterfaceSesionUsuario) sesion.getAttribute("SC_SesionUsuario");
        if (anterior != null) {
            // The previous user is logged out as not voluntary and then replaced under the
            // attribute name that ControlIO.recuperaSesionUsuario reads.
            anterior.logout(false);
        }
        SesionUsuario usuario = new SesionUsuario(nif, registro);
        sesion.setAttribute("SC_SesionUsuario", usuario);

        // The answer is a new object with action USUARIO_CONECTADO, so the data sent in the
        // request is not echoed back.
        InfoConexion retorno = new InfoConexion(ic.getModulo(), ic.getProceso(), "USUARIO_CONECTADO", ic.getClave(), usuario);
        Map<String, Object> info = informacionEntradaSistema(usuario);
        setSessionInfo(info, sesion);
        retorno.addDatos(info);
        return retorno;
    }

    public static Map<String, Object> informacionEntradaSistema(InterfaceSesionUsuario usuario) {
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("NIF", usuario.getNif());
        info.put("NOMBRE", usuario.getNombre());
        return info;
    }

    public static void setSessionInfo(Map<String, Object> info, HttpSession sesion) {
        for (Map.Entry<String, Object> e : info.entrySet()) {
            sesion.setAttribute(e.getKey(), e.getValue());
        }
    }
}

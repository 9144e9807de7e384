package net.zalritra.delegados;

import local.seguridad.InterfaceSesionUsuario;
import local.util.FactoriaEstados;

import net.interfaces.InterfaceInfoProceso;

/**
 * DelegadoAdministracion: registros de administracion (usuarios, estados). Tras tocar un ESTADO vuelve a
 * leer los estados.
 */
public class DelegadoAdministracion extends DelegadoRegistros {

    public Object procesa(InterfaceInfoProceso ip, InterfaceSesionUsuario usuario) throws Exception {
        Object retorno = super.procesa(ip, usuario);
        if ("ESTADO".equals(ip.getProceso())) {
            FactoriaEstados.sincronizarServidor();
        }
        return retorno;
    }
}

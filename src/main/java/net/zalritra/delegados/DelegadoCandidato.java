package net.zalritra.delegados;

import java.util.HashMap;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;
import local.util.T3Bbdd;

import net.interfaces.InterfaceInfoProceso;

/**
 * DelegadoCandidato: EMPAREJAR una oferta (clave) con las demandas de su OCUPACION y PROVINCIA, que se
 * guardan como candidatos CAN/oferta/demanda. El resto de acciones son las de los registros.
 */
public class DelegadoCandidato extends DelegadoRegistros {

    public Object procesa(InterfaceInfoProceso ip, InterfaceSesionUsuario usuario) throws Exception {
        if (!"EMPAREJAR".equals(ip.getAccion())) {
            return super.procesa(ip, usuario);
        }
        Map oferta = T3Bbdd.leeRegistro("OFE", "OFERTA", ip.getClave());
        if (oferta == null) {
            ip.getMapaMsgErrores().addError("ER" + ip.getModulo() + "0001");
            return ip;
        }
        Map filtro = new HashMap();
        for (String campo : new String[] {"OCUPACION", "PROVINCIA"}) {
            if (oferta.get(campo) != null) {
                filtro.put(campo, oferta.get(campo));
            }
        }
        ip.getDatos().clear();
        for (Map.Entry<String, Map> demanda : filtra(T3Bbdd.leeRegistros("DEM", "DEMANDA"), filtro).entrySet()) {
            T3Bbdd.grabaRegistro(usuario, "CAN", ip.getClave(), "ALTA", demanda.getKey(), demanda.getValue());
            ip.getDatos().add(demanda.getValue());
        }
        return ip;
    }
}

/*
 * Serializable holder for client start-up: CompInit fills the info map, and estado holds a status
 * text that setErrorProceso sets to ERROR_PROCESO.
 */
package net.obj;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * InfoInit: peticion y respuesta de la inicializacion del cliente.
 */
public class InfoInit implements Serializable {

    private Map info = new HashMap();
    private String estado;

    public Map getInfo() {
        return info;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public void setErrorProceso() {
        estado = "ERROR_PROCESO";
    }
}

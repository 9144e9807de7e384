/*
 * Request and response object passed between client and server: it carries module, process, action
 * and key, a list of data maps and an InfoError with error codes. Delegates read it and then
 * replace the contents of the live datos list in place to build the response. The user reference
 * is transient, so it is not kept when the object is serialized to or from the client.
 */
package net.obj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.interfaces.InterfaceInfoProceso;
import net.interfaces.InterfaceTV;

/**
 * InfoProceso: peticion y respuesta entre el cliente y el servidor. El usuario no viaja (transient).
 */
public class InfoProceso implements InterfaceInfoProceso, Serializable {

    private String modulo;
    private String proceso;
    private String accion;
    private String clave;
    /**
     * Starts empty so delegates can read datos[0], or clear and refill the list, without a null
     * check.
     */
    private List datos = new ArrayList();
    private InfoError mapaMsgErrores;
    private transient InterfaceTV interfaceTV;

    public InfoProceso(String modulo, String proceso, String accion, String clave, InterfaceTV interfaceTV) {
        this.modulo = modulo;
        this.proceso = proceso;
        this.accion = accion;
        this.clave = clave;
        this.interfaceTV = interfaceTV;
        this.mapaMsgErrores = new InfoError(interfaceTV);
    }

    /**
     * Leaves module, process, action and key null.
     */
    public InfoProceso(InterfaceTV interfaceTV) {
        this(null, null, null, null, interfaceTV);
    }

    public String getModulo() {
        return modulo;
    }

    public String getProceso() {
        return proceso;
    }

    public String getAccion() {
        return accion;
    }

    public void setAccion(String accion) {
        this.accion = accion;
    }

    public String getClave() {
        return clave;
    }

    public void setClave(String clave) {
        this.clave = clave;
    }

    public List getDatos() {
        return datos;
    }

    public void addDatos(Map mapa) {
        datos.add(mapa);
    }

    public InfoError getMapaMsgErrores() {
        return mapaMsgErrores;
    }

    public void setMapaMsgErrores(InfoError mapaMsgErrores) {
        this.mapaMsgErrores = mapaMsgErrores;
    }

    public void setInterfaceTV(InterfaceTV interfaceTV) {
        this.interfaceTV = interfaceTV;
    }
}

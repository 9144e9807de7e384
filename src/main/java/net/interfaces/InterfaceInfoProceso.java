package net.interfaces;

import java.util.List;

import net.obj.InfoError;

/**
 * InterfaceInfoProceso: lo que los delegados leen de una peticion.
 */
public interface InterfaceInfoProceso {

    String getModulo();

    String getProceso();

    String getAccion();

    String getClave();

    List getDatos();

    InfoError getMapaMsgErrores();
}

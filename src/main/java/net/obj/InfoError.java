package net.obj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.interfaces.InterfaceTV;

/**
 * InfoError: codigos de error de un proceso. El usuario no se guarda: no viaja al cliente.
 */
public class InfoError implements Serializable {

    private List<String> errores = new ArrayList<String>();

    public InfoError(InterfaceTV interfaceTV) {
    }

    public void addError(String codigo) {
        errores.add(codigo);
    }

    public List<String> getErrores() {
        return errores;
    }
}

/*
 * Servlet that takes a serialized request object from the client and routes it to a module
 * delegate. doGet and doPost both go to doAction, which accepts only application/octet-stream
 * bodies and passes them on to doActionObject. That method recovers the user session, reads an
 * InfoProceso from the body, chooses a delegate by the module code (ADM, COM or EST) and writes
 * the delegate's result back. A missing session or a failure is answered with an InfoProceso that
 * carries an action code rather than an exception.
 */
package net.zalritra.servlets;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;

import net.interfaces.InterfaceAcciones;
import net.obj.InfoProceso;
import net.zalritra.delegados.DelegadoAdministracion;
import net.zalritra.delegados.DelegadoComunicaciones;
import net.zalritra.delegados.DelegadoEstadisticas;
import net.zalritra.util.ControlIO;

/**
 * Administracion Se encarga de atender las peticiones por parte del
 * cliente TV de adminsitración, configuración y mantenimiento.
 */
public class Administracion
    extends HttpServlet
    implements InterfaceAcciones, SingleThreadModel {

    /**
     * The session object o is read first because leerInputStreamCliente needs it to read the body
     * and escribirObject2Cliente needs it to write the reply.
     */
    private void doActionObject(HttpServletRequest req,
                                HttpServletResponse resp) {
        Object retorno = null;
        Object o = ControlIO.recuperaSesionUsuario(req);
        try {
            if (o != null) {
                Object objEntrada = ControlIO.leerInputStreamCliente(req, o);
                // Any body that is not an InfoProceso, including null, is turned into the
                // ERROR_COMUNICACION reply by the catch below.
                if (!(objEntrada instanceof InfoProceso)) {
                    throw new Exception();
                }

                String modulo = ( (InfoProceso)objEntrada).getModulo();
                // An unknown module code matches no branch, so retorno stays null and null is
                // written back. A null module code throws here and ends in ERROR_COMUNICACION.
                if (modulo.equals("ADM")) {
                    DelegadoAdministracion dn = new DelegadoAdministracion();
                    retorno = dn.procesa( (InfoProceso)objEntrada,
                                         (InterfaceSesionUsuario) o);
                }
                else if (modulo.equals("COM")) {
                    DelegadoComunicaciones dn = new DelegadoComunicaciones();
                    retorno = dn.procesa( (InfoProceso)objEntrada,
                                         (InterfaceSesionUsuario) o);
                }
                else if (modulo.equals("EST")) {
                    DelegadoEstadisticas de = new DelegadoEstadisticas();
                    retorno = de.procesa( (InfoProceso)objEntrada,
                                         (InterfaceSesionUsuario)o);
                }
            }
            else {
                // Without a session the body is never read, and the client gets only the
                // USUARIO_NO_VALIDO action.
                retorno = new InfoProceso("", "", "USUARIO_NO_VALIDO",
                                          "", null);
            }
        }

        catch (Exception e) {
            // Every exception from reading or from a delegate collapses into the same
            // ERROR_COMUNICACION reply, and the detail goes only to the debug log.
            Debug.error(this, e);
            retorno = new InfoProceso("", "", "ERROR_COMUNICACION",
                                      "", null);
        }
        // This runs on every path, whether success, invalid user or error, so each octet-stream
        // request gets exactly one reply object.
        ControlIO.escribirObject2Cliente(resp, retorno, o, 0);
    }

    public void doAction(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        String tipoContenido = request.getContentType();
        // The constant comes first, so a request with no content type (null) does not throw. Such
        // requests get no body written, only a debug message when messages are enabled.
        if ("application/octet-stream".equals(tipoContenido)) {
            doActionObject(request, response);
        }
        else if (Debug.isMensajeEnabled()) {
            Debug.mensaje(this, "La petición no es correcta");
        }
    }

    /**
     * doGet
     *
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @throws ServletException
     * @throws IOException
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doAction(request, response);
    }

    /**
     * doPost
     *
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @throws ServletException
     * @throws IOException
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doAction(request, response);
    }

}

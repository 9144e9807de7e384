/*
 * Servlet that passes communication-management requests to DelegadoGestorCom. doGet and doPost
 * both go to doAction, which accepts only application/octet-stream bodies. doActionObject first
 * requires the ON_LINE state, then a user session and an InfoProceso body, and finally writes back
 * whatever the delegate returns. The state error, the missing session and other failures each
 * produce their own InfoProceso reply.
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
import local.util.FactoriaEstados;

import net.interfaces.InterfaceAcciones;
import net.interfaces.InterfaceTV;
import net.obj.InfoProceso;
import net.zalritra.delegados.DelegadoGestorCom;
import net.zalritra.util.ControlIO;
import net.util.SicasException;

/**
 *
 * GestorCom: Server para gestionar las comunicaciones establecidas.
 *
 */

public class GestorCom
    extends HttpServlet
    implements InterfaceAcciones, SingleThreadModel {

	/**
	 * Se reciben un objeto
	 *
	 * @param req
	 *            HttpServletRequest
	 * @param resp
	 *            HttpServletResponse
	 */

    private void doActionObject(HttpServletRequest req,
                                HttpServletResponse resp) {
        Object retorno = null;
        Object o = ControlIO.recuperaSesionUsuario(req);
        try {
            // The state is tested before the session and the body. When ON_LINE is unavailable,
            // the body is never read, and even a request with no session gets the ON_LINE error
            // instead of USUARIO_NO_VALIDO.
            if (!FactoriaEstados.estadoDisponible("ON_LINE", false)) {
                throw new SicasException("Estado no disponible:ON_LINE");
            }
            if (o != null) {
            	Object objEntrada = ControlIO.leerInputStreamCliente(req, o);
            	// A body of any other type, or null, falls to the generic catch and gets
            	// ERROR_COMUNICACION.
            	if (!(objEntrada instanceof InfoProceso)) {
            		throw new Exception();
            	}

            	DelegadoGestorCom dn = new DelegadoGestorCom();
    			retorno = dn.procesa((InfoProceso)objEntrada,(InterfaceSesionUsuario)o);
            } else {
                // Here the invalid-user reply is built with the single-argument constructor and a
                // null argument, and the action is set afterwards.
                retorno = new InfoProceso(null);
                ( (InfoProceso)retorno).setAccion("USUARIO_NO_VALIDO");
            }
        }
        catch (SicasException se) {
            Debug.error(this, se);
            // The session object is passed as an InterfaceTV, so the error reply carries the
            // session. When o is null, the reply holds null.
            InfoProceso ip = new InfoProceso("", "", "", "",
                                             (InterfaceTV) o);
            ip.getMapaMsgErrores().addError(FactoriaEstados.getCodigoError(
                "ON_LINE"));
            retorno = ip;
        }
        catch (Exception e) {
            // Failures other than SicasException, such as a wrong body type or a delegate error,
            // get ERROR_COMUNICACION with no session.
            Debug.error(this, e);
            retorno = new InfoProceso("", "",
                                      "ERROR_COMUNICACION", "", null);
        }

        // Every branch ends here, so each accepted request is answered with exactly one object.
        ControlIO.escribirObject2Cliente(resp, retorno, o, 0);
    }

    /**
     * doAction
     *
     * @param request
     *            HttpServletRequest
     * @param response
     *            HttpServletResponse
     * @throws ServletException
     * @throws IOException
     */
    public void doAction(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        String tipoContenido = request.getContentType();
        // Constant-first equals tolerates a missing content type. Rejected requests write nothing
        // and log only when debug messages are enabled.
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
     * @param request
     *            HttpServletRequest
     * @param response
     *            HttpServletResponse
     * @throws ServletException
     * @throws IOException
     */
    public void doGet(HttpServletRequest request,
                      HttpServletResponse response) throws ServletException,
        IOException {
        doAction(request, response);
    }

    /**
     * doPost
     *
     * @param request
     *            HttpServletRequest
     * @param response
     *            HttpServletResponse
     * @throws ServletException
     * @throws IOException
     */
    public void doPost(HttpServletRequest request,
                       HttpServletResponse response) throws ServletException,
        IOException {
        doAction(request, response);
    }
}

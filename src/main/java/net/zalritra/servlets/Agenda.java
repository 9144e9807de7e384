/*
 * Servlet that passes agenda requests to the agenda delegate. Both doGet and doPost go to
 * doAction, which accepts only application/octet-stream bodies. doActionObject then recovers the
 * user session, reads an InfoProceso from the body, hands it to DelegadoAgenda with the session,
 * and writes the result back. Missing sessions and failures are answered with InfoProceso objects
 * built here.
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
import net.interfaces.InterfaceInfoProceso;
import net.interfaces.InterfaceInicioSesion;
import net.obj.InfoProceso;
import net.zalritra.delegados.DelegadoAgenda;
import net.zalritra.util.ControlIO;
import net.util.SicasException;

/**
 *
 * Agenda:
 * Servlet para enviar la información relativa a la agenda a los clientes
 *
 */
public class Agenda
    extends HttpServlet
    implements InterfaceInicioSesion, InterfaceAcciones, SingleThreadModel {

    public void doAction(HttpServletRequest request,
                         HttpServletResponse response) throws ServletException,
        IOException {
        String tipoContenido = request.getContentType();
        // Any other content type, including none, is only logged, and nothing is written to the
        // response.
        if ("application/octet-stream".equals(tipoContenido)) {
            doActionObject(request, response);
        }
        else {

            Debug.mensaje(this, "Tipo de conexión no permitida");
        }
    }

    /**
     * doActionObject Se reciben un objeto
     *
     * @param req HttpServletRequest
     * @param resp HttpServletResponse
     */

    public void doActionObject(HttpServletRequest req,
                               HttpServletResponse resp) throws
        ServletException, IOException {

        Object retorno = null;

        // Null means no valid user session. In that case the body is not read and
        // USUARIO_NO_VALIDO is returned.
        Object iiu = ControlIO.recuperaSesionUsuario(req);

        try {

        	if (iiu != null) {
	            Object objEntrada = ControlIO.leerInputStreamCliente(req, iiu);
	            // A body that is not an InfoProceso falls through with retorno still null, and
	            // null is what gets written back.
	            if (objEntrada instanceof InfoProceso){
	        		DelegadoAgenda dA = new DelegadoAgenda();
					retorno = dA.procesa((InterfaceInfoProceso)objEntrada,(InterfaceSesionUsuario)iiu);
	            }
			} else {
			    retorno = new InfoProceso("", "",
			                              "USUARIO_NO_VALIDO", "",
			                              null);
			}

        }catch (SicasException e){
			Debug.error(this,e);
			InfoProceso ip = new InfoProceso("","","","",null);
			// A SicasException is answered with an empty InfoProceso whose error map holds the
			// code that FactoriaEstados gives for the ON_LINE state.
			ip.getMapaMsgErrores().addError(FactoriaEstados.getCodigoError(
		            "ON_LINE"));
			retorno = ip;
        } catch (Exception e) {
            Debug.error(this, e);
            // Any other failure returns an empty InfoProceso with no action code and no added
            // error entry.
            retorno = new InfoProceso("","","","",null);
        }

        // This is reached on every path, so the client always gets a reply object, possibly null.
        ControlIO.escribirObject2Cliente(resp, retorno, iiu, 0);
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

/*
 * Servlet that serves report requests. A serialized InfoProceso read from an
 * application/octet-stream body is handed to DelegadoInformes with the user session, and the
 * result is written back to the client. Errors inside reading or processing become an InfoProceso
 * whose error map holds either the exception message, when that is an ER-prefixed code, or the
 * generic code ERINF0011. A ControlSesion call tagged INFORME runs before every reply is written.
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
import local.util.T3Util;

import net.interfaces.InterfaceAcciones;
import net.interfaces.InterfaceInfoProceso;
import net.obj.InfoError;
import net.obj.InfoProceso;
import net.zalritra.delegados.DelegadoInformes;
import net.zalritra.util.ControlIO;
import net.zalritra.util.ControlSesion;

/**
 * clase: Informes
 *
 * Servlet para solicitar informes al servidor. Recibirá un objeto InfoProceso
 * con el proceso, módulo y acción correspondiente al informe solicitado. En el
 * campo info del objeto de entrada se reciben el resto de parámetros necesarios
 * para realizar el informe.
 * En lo que se refiere a la comprobación del estado se asume que en este servlet
 * no necesitamos saber el estado del sistema.
 */
public class Informes
    extends HttpServlet
    implements InterfaceAcciones, SingleThreadModel {

    public void doAction(HttpServletRequest request,
                         HttpServletResponse response) throws ServletException,
        IOException {

        String tipoContenido = request.getContentType();
        // Any other content type, including none, is logged and gets no response body.
        if ("application/octet-stream".equals(tipoContenido)) {
            doActionObject(request, response);
        }
        else {
            Debug.mensaje(this, "Tipo de conexión no permitida.");
        }
    }

    /**
     * Se reciben un objeto
     *
     * @param req
     * @param resp
     */
    private void doActionObject(HttpServletRequest req,
                                HttpServletResponse resp) {
        Object retorno = null;
        Object iiu = ControlIO.recuperaSesionUsuario(req);
        // Created before the try so that the tiempoSalida call after it runs on every path.
        ControlSesion cs = new ControlSesion();

        try {
            if (iiu != null) {
                Debug.mensaje(this, "Petición de informe");

                // The inner try catches read and delegate failures and builds a reply tied to the
                // user's session. The outer catch sees only what escapes this block.
                try {
                    Object objEntrada = ControlIO.leerInputStreamCliente(req,
                        iiu);
                    if (objEntrada instanceof InfoProceso) {
                        DelegadoInformes delInf = new DelegadoInformes();
                        retorno = delInf.procesa( (InterfaceInfoProceso)objEntrada,
                                                 (InterfaceSesionUsuario) iiu);
                    }
                    else {
                        if (Debug.isMensajeEnabled()) {
                            Debug.mensaje(this, "El objeto de entrada no es válido.");
                        }
                        // A body that is read but is not an InfoProceso gets ERROR_COMUNICACION
                        // rather than a null reply.
                        retorno = new InfoProceso("", "", "ERROR_COMUNICACION", "", null);
                    }
                }
                catch (Exception e) {
                    retorno = new InfoProceso( (InterfaceSesionUsuario) iiu);
                    // For example, a message "ERINF0003" is kept as given, "Connection reset"
                    // becomes ERINF0011, and a null message leaves the reply's error map as
                    // constructed.
                    generaError( (InfoProceso)retorno, e.getMessage(),
                                (InterfaceSesionUsuario) iiu);
                }
            }
            else {
                if (Debug.isMensajeEnabled()) {
                    Debug.mensaje(this,
                                  "No existe usuario o ha caducado la sesión.");
                }
                // A missing or expired session is answered with ERROR_COMUNICACION here, not
                // USUARIO_NO_VALIDO.
                retorno = new InfoProceso("", "",
                                          "ERROR_COMUNICACION",
                                          "",
                                          null);
            }
        }
        catch (Exception se) {
            Debug.error(this, se);
            InfoProceso ip = new InfoProceso("", "", "", "", null);
            // Whatever escapes the inner block is reported with the error code that
            // FactoriaEstados gives for the ON_LINE state.
            ip.getMapaMsgErrores().addError(FactoriaEstados.getCodigoError(
                "ON_LINE"));
            retorno = ip;
        }
        // This runs after the reply has been chosen and before it is written, for success and
        // error alike.
        cs.tiempoSalida("INFORME", "", "", "");
        ControlIO.escribirObject2Cliente(resp, retorno, iiu, 0);
    }



    /**
     * controlSize
     *
     * @param ob Object
     */
    private void controlSize(Object ob) {

        try {
            if (ob != null) {
                T3Util.guardaFichero("usuarios",
                                     "Inf" + System.currentTimeMillis() +
                                     ".ser", ob, true);

            }
        }
        catch (Exception e) {
            Debug.error(this, e);
        }
    }

    /**
     * generaError
     *
     * @param ip
     *            InfoProceso
     * @param error
     */
    private void generaError(InfoProceso ip, String error, InterfaceSesionUsuario isu) {

        // A null message adds no error, and ip keeps the error map it already had.
        if (error == null) {
            return;
        }

        try {
            Debug.mensaje(this, "Generando error...");
            InfoError infoE = new InfoError(isu);
            // The prefix test is case-sensitive, so "ER0001" is kept but "er0001" is replaced by
            // ERINF0011.
            if (error.startsWith("ER")) {
                infoE.addError(error);
            }
            else {
                infoE.addError("ERINF0011");
            }
            // This replaces ip's whole error map with the one built here, so it holds exactly one
            // error.
            ip.setMapaMsgErrores(infoE);
        } catch (NullPointerException ne){

        }
    }

    /**
     * doGet
     *
     * @param req
     *            HttpServletRequest
     * @param resp
     *            HttpServletResponse
     * @throws ServletException
     * @throws IOException
     */
    public void doGet(HttpServletRequest req,
                      HttpServletResponse resp) throws ServletException,
        IOException {
        doAction(req, resp);
    }

    /**
     * doPost
     *
     * @param req
     *            HttpServletRequest
     * @param resp
     *            HttpServletResponse
     * @throws ServletException
     * @throws IOException
     */
    public void doPost(HttpServletRequest req,
                       HttpServletResponse resp) throws ServletException,
        IOException {
        doAction(req, resp);
    }

    /**
     * Returns a fixed revision-control identifier string and has no other effect.
     */
    public static String getRevision() {
        return "$Id: Informes.java,v 1.7 2011/01/04 08:41:04 usuario_dev Exp $";
    }

}

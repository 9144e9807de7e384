/*
 * Servlet that runs client initialisation. It reads an InfoInit from an application/octet-stream
 * body, performs the requested action through CompInit, and lets ControlSesion complete the result
 * before sending it back. A request without a user session is allowed only when its "proceso"
 * entry is INICIAR_APPLET. When the server runs in a cluster, state is synchronised before the
 * body is read. Any exception is answered with an InfoInit marked by setErrorProceso.
 */
package net.zalritra.servlets;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;
import local.util.FactoriaEstados;

import net.interfaces.InterfaceAcciones;
import net.obj.InfoInit;
import net.zalritra.ini.CompInit;
import net.zalritra.util.ControlIO;
import net.zalritra.util.ControlSesion;

/**
 * InicioClientes
 *
 * Servlet que recibe un InfoInit del cliente y devuelve el InfoInit
 * resultante de la inicialización.
 *
 */


public class InicioClientes
        extends HttpServlet
	implements InterfaceAcciones, SingleThreadModel {

	  /**
	   * doAction
	   *
	   * @param request HttpServletRequest
	   * @param response HttpServletResponse
	   * @throws ServletException
	   * @throws IOException
	   */
	  public void doAction(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

	    String tipoContenido = request.getContentType();
	    if ( "application/octet-stream".equals(tipoContenido) ){
            doActionObject(request, response);
		} else {
			Debug.mensaje(this, "La petición no es correcta");
	    }
	  }

	  /**
	   * doActionObject.
	   * Acción sobre objeto de entrada
	   *
	   * @param req
	   * @param resp
	   */
	  public void doActionObject(HttpServletRequest req, HttpServletResponse resp) {
	      InfoInit retorno = null;
	      Object o = ControlIO.recuperaSesionUsuario(req);

	      try {
	          ControlSesion cs = new ControlSesion();

	          // Synchronisation happens on every request in cluster mode, before the body is read
	          // and whether or not there is a session.
	          if (FactoriaEstados.enCluster){
	        	  FactoriaEstados.sincronizarServidor();
	          }
	          // El objeto recibido debe ser de tipo InfoInit
	          Object objEntrada =  ControlIO.leerInputStreamCliente( req, o);
              // The cast comes before the instanceof test below. A body of another type throws
              // ClassCastException here, and a null body throws when getInfo is called, so both
              // end in the error reply.
              InfoInit ii = (InfoInit) objEntrada;
              Map info = ii.getInfo();
              String user_name = (String)info.get("user");
              // Both values come from the client's info map and may be null. user_name is used
              // only in the debug message.
              String proceso = (String)info.get("proceso");
	          // With no session, "INICIAR_APPLET" continues while any other value returns
	          // USUARIO_NO_VALIDO. A null proceso throws here and gets the error reply. With a
	          // session, proceso is not examined.
	          if (o == null && !proceso.equals("INICIAR_APPLET")) {
	              retorno = new InfoInit();
	              retorno.setEstado("USUARIO_NO_VALIDO");
              }
              else {
	              if (!(objEntrada instanceof InfoInit) ){
	                  throw new Exception();
                  }

	              // The client address comes from Proxy-Client-IP, falling back to
	              // WL-Proxy-Client-IP. It may stay null and is used only for logging.
	              String ipCliente = req.getHeader("Proxy-Client-IP");
	              if (ipCliente == null){
	            	  ipCliente = req.getHeader("WL-Proxy-Client-IP");
	              }

                  if (Debug.isMensajeEnabled()){
                      Debug.mensaje(this, "Usuario: "+user_name+" desde: "+ipCliente);
                  }

                  CompInit ci;

                  // Without a session, CompInit is built from the empty string alone. With one, it
                  // also receives the session.
                  if (o == null)
                      ci = new CompInit("");
                  else
	                  ci = new CompInit((InterfaceSesionUsuario)o,"");

                  retorno = ci.realizaAccion(ii);
                  // On the INICIAR_APPLET path without a session, completaInfoInit receives a null
                  // session.
                  cs.completaInfoInit(retorno,(InterfaceSesionUsuario)o);
	      	  }
	      } catch (Exception e) {
	          Debug.error(this,e);
	          retorno = new InfoInit();
	          // The original exception goes only to the debug log, and the client sees just the
	          // process-error marker.
	          retorno.setErrorProceso();
          }
	      // This is reached on every path, so each accepted request gets exactly one InfoInit
	      // reply.
	      ControlIO.escribirObject2Cliente(resp, retorno,o,0) ;
	  }


	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doAction(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doAction(request, response);
	}
	
}

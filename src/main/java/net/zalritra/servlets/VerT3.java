/*
 * Shows a T3Bbdd transaction to a logged-in user: doAction accepts only application/octet-stream
 * bodies, and doActionObject reads the posted object through ControlIO, hands an InfoProceso to a
 * new DelegadoVerT3 and writes the result back with flag 0.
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
import net.zalritra.delegados.DelegadoVerT3;
import net.zalritra.util.ControlIO;

/**
 * Servlet que se utiliza para realizar la visualizacion de una transaccion
 * T3Bbdd.
 */
public class VerT3 extends HttpServlet implements InterfaceAcciones, SingleThreadModel{
  /**
   * Each call writes exactly one response: the delegate result, USUARIO_NO_VALIDO when there is no
   * session, or ERROR_COMUNICACION on any exception.
   */
  private void doActionObject(HttpServletRequest req, HttpServletResponse resp) {
  	Object retorno = null;
  	Object o = ControlIO.recuperaSesionUsuario(req);	            
  	try {		
  		if (o != null) {	
  			Object objEntrada = ControlIO.leerInputStreamCliente(req, o);						
  			if (objEntrada instanceof InfoProceso) {
  			  DelegadoVerT3 dn = new DelegadoVerT3();
  				retorno = dn.procesa((InfoProceso)objEntrada, (InterfaceSesionUsuario)o );						

  			} else {
  				// Input that is not an InfoProceso goes to the catch below, so it is answered as
  				// ERROR_COMUNICACION instead of with a null result.
  				throw new Exception();
  			}			
  		} else {
  			retorno = new InfoProceso ("","","USUARIO_NO_VALIDO","",null);
  		}
  	} catch (Exception e) {
  		Debug.error(this, e);
  		retorno= new InfoProceso ("","","ERROR_COMUNICACION","",null);
  	}	
		
  	ControlIO.escribirObject2Cliente(resp, retorno, o, 0);
  }

	public void doAction(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	  String tipoContenido = request.getContentType();
    // Other content types, including a missing one, get no response body; a debug message is
    // logged only when enabled.
    if ("application/octet-stream".equals(tipoContenido)){
      doActionObject(request, response);
    }else{
      if(Debug.isMensajeEnabled()){Debug.mensaje(this, "La petici\u00f3n no es correcta");}
    }
	}	

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doAction(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doAction(request, response);
	}

}

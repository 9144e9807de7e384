/*
 * Dispatches a serialized InfoProceso sent by a logged-in client to the delegate matching its
 * module code, and writes the delegate's result back as a serialized object. Only requests with
 * content type application/octet-stream are processed; any other request is just logged and gets
 * no body. The user session recovered from the request gates everything. Without a session the
 * client gets an InfoProceso marked USUARIO_NO_VALIDO, and the body is not read. With a session,
 * it is passed both when reading the request and when writing the reply.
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
import net.obj.InfoProceso;
import net.zalritra.delegados.DelegadoContrato;
import net.zalritra.delegados.DelegadoDemanda;
import net.zalritra.delegados.DelegadoEmpleador;
import net.zalritra.delegados.DelegadoEmpresario;
import net.zalritra.delegados.DelegadoOferta;
import net.zalritra.delegados.DelegadoPersonaFisica;
import net.zalritra.util.ControlIO;
import net.util.SicasException;

/**
 * Reparte las peticiones del cliente al delegado del modulo indicado
 */

public class Intermediacion extends HttpServlet implements InterfaceAcciones, SingleThreadModel {

	private void doActionObject(HttpServletRequest req, HttpServletResponse resp) {
		Object retorno=null;
		
		Object o=ControlIO.recuperaSesionUsuario(req);
		Object objEntrada=null;
		try {
			if (o!=null) {
				objEntrada=ControlIO.leerInputStreamCliente(req, o);
				if (!(objEntrada instanceof InfoProceso)) throw new Exception();	
				// Requires the ON_LINE state. When it is not available, the SicasException handler
				// below returns the client's own InfoProceso with the ON_LINE error code added.
				if (!FactoriaEstados.estadoDisponible("ON_LINE", false)) throw new SicasException("Estado no disponible:ON_LINE");				
					String modulo=((InfoProceso)objEntrada).getModulo();
					// Module codes are compared exactly. A code matching none of the branches
					// leaves retorno null, and null is what gets written back.
					if (modulo.equals("DEM")) {
						DelegadoDemanda dd=new DelegadoDemanda();
						retorno=dd.procesa((InfoProceso)objEntrada, (InterfaceSesionUsuario)o);
					} else if (modulo.equals("OFE")) {
						DelegadoOferta dof=new DelegadoOferta();
						retorno=dof.procesa((InfoProceso)objEntrada, (InterfaceSesionUsuario)o);
					} else if (modulo.equals("PFS")) {
						DelegadoPersonaFisica dp=new DelegadoPersonaFisica();
						retorno=dp.procesa((InfoProceso)objEntrada, (InterfaceSesionUsuario)o);
					} else if (modulo.equals("EPL")) {
						DelegadoEmpleador de=new DelegadoEmpleador();
						retorno=de.procesa((InfoProceso)objEntrada, (InterfaceSesionUsuario)o);
					} else if (modulo.equals("EPR")) {
						DelegadoEmpresario de=new DelegadoEmpresario();
						retorno=de.procesa((InfoProceso)objEntrada, (InterfaceSesionUsuario)o);
					} else if (modulo.equals("CTO")) {
					DelegadoContrato de=new DelegadoContrato();
					retorno=de.procesa((InfoProceso)objEntrada, (InterfaceSesionUsuario)o);
				}
			} else {
				retorno=new InfoProceso("","","USUARIO_NO_VALIDO","",null);
			}
		} catch (SicasException se) {
			Debug.error(this,se);
			// objEntrada is the request already read and type-checked above. It is returned with
			// the session set and the ON_LINE error code added to its error map.
			InfoProceso ip=(InfoProceso)objEntrada;
			ip.setInterfaceTV((InterfaceSesionUsuario)o);
			ip.getMapaMsgErrores().addError(FactoriaEstados.getCodigoError("ON_LINE"));
			retorno=ip;			
		} catch (Exception e) {
			Debug.error(this,e);
			// Any other failure, including a body that is not an InfoProceso, is reported as
			// ERROR_COMUNICACION.
			retorno=new InfoProceso("","","ERROR_COMUNICACION","",null);
		}
		ControlIO.escribirObject2Cliente(resp, retorno, o,0);
		
	}
	
	public void doAction(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		String tipoContenido=request.getContentType();
		if ("application/octet-stream".equals(tipoContenido)) {		
			doActionObject(request, response);
		} else {
			if (Debug.isMensajeEnabled()) Debug.mensaje(this,"La petición no es correcta");
		}
	}
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {		
			doAction(request, response);
	}
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {	
		doAction(request, response);		
	}

}

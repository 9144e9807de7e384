package net.zalritra.servlets;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;

import net.interfaces.InterfaceAcciones;
import net.interfaces.InterfaceInicioSesion;
import net.obj.InfoConexion;
import net.zalritra.ini.CompInicioSesion;
import net.zalritra.util.ControlIO;
import net.util.SicasException;

import org.apache.log4j.Logger;

/**
 *
 * Servlet de inicio de sesion.
 *
 */
public class InicioSesion extends HttpServlet implements InterfaceInicioSesion, InterfaceAcciones, SingleThreadModel {

	Logger myLog=Logger.getLogger(this.getClass());
	/**
	 * 
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException	 
	 * Realizara la entrada al sistema del usuario. Si la verificacion del usuario es satisfactoria
	 * se realiza la entrada y se inicializa el lado cliente
	 */
	
	public void doAction(HttpServletRequest request, HttpServletResponse response) throws 	ServletException, IOException {
		String tipoContenido=request.getContentType();
		
		if (myLog.isInfoEnabled())	myLog.info("tipoContenido:"+tipoContenido);
		
		if ("application/octet-stream".equals(tipoContenido)) {
			doActionObject(request, response);
			
		} else {			
			if (Debug.isMensajeEnabled()) Debug.mensaje(this,"La petición no es correcta");
		}
	}
	
	/**
	 * Lee la peticion de inicio de sesion del cliente y le devuelve el resultado
	 * @param req
	 * @param resp
	 * @throws ServletException
	 * @throws IOException
	 */
	public void doActionObject(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		Object retorno=null;
		Object o=ControlIO.recuperaSesionUsuario(req);
		try {
			Object objEntrada=ControlIO.leerInputStreamCliente(req, o);
				if (!(objEntrada instanceof InfoConexion)) throw new Exception();

				InfoConexion ic=(InfoConexion)objEntrada;
				
				HashMap<String, String> hmEnvio=new HashMap<String, String>();
				hmEnvio.put("ORIGEN_LOGIN", "01");
				if (myLog.isDebugEnabled()) myLog.debug("Origen login :01");
				ic.addDatos(hmEnvio);
				
				
				if (Debug.isMensajeEnabled()) Debug.mensaje(this,"InicioSesion Procesando :",ic);
				CompInicioSesion cg=null;
				if (o!=null) {
					cg=new CompInicioSesion((InterfaceSesionUsuario)o, ic.getModulo());
				} else {
					cg=new CompInicioSesion(ic.getModulo());
				}
				retorno=cg.realizaAccion(ic, req);
				
				
		} catch (SicasException se) {
			Debug.error(this,se);
			retorno=new InfoConexion("", "", "", "ERADM0292", null);
		} catch (Exception e) {
			Debug.error(this,e);
			retorno=new InfoConexion("", "", "", "ERADM0287", null);
		}

		ControlIO.escribirObject2Cliente(resp, retorno, o,0);
		
	}
	
	/**
	 * Realiza la entrada al sistema, el tratamiento de peticiones es igual que en el doPost
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	
	
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doAction(request,response);

	}
	/**
	 * 
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 * 
	 * Realizara la entrada al sistema del usuario. Si la verificacion del usuario es satisfactoria
	 * se realiza la entrada y se inicializa el lado cliente
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doAction(request,response);
	}
}

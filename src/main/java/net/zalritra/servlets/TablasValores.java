package net.zalritra.servlets;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;

import net.interfaces.InterfaceAcciones;
import net.obj.InfoProceso;
import net.zalritra.ini.CompDatos;
import net.zalritra.util.ControlIO;

/**
 * Servlet que realiza el cacheo de TV
 * 
 */
public class TablasValores extends HttpServlet implements SingleThreadModel, InterfaceAcciones {

	/**
	 * Estable el tipo de formato del contenido o la accion especifica de TV para utilizar.
	 * 
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void doAction(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String tipoContenido = request.getContentType();
	    if ("application/octet-stream".equals(tipoContenido)){
	      doActionObject(request, response);
	    }else{
	      Debug.mensaje(this, "La petici\u00f3n no es correcta");
	    }
	}
	
	/**
	 * Realiza la acci\u00f3n especifica de TV leyendo el objeto de entrada. Se comprueba la sesi\u00f3n antes de realizar esta acci\u00f3n.
	 * 
	 * @param req
	 * @param resp
	 * @throws ServletException
	 * @throws IOException
	 */
	public void doActionObject(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		Object retorno = null;
		Object o = ControlIO.recuperaSesionUsuario(req);
		try {
			if (o == null) {
				if (Debug.isMensajeEnabled()){ Debug.mensaje(this, "No existe una sesion de usuario con login."); }
				retorno = new InfoProceso("", "", "USUARIO_NO_VALIDO", "", null);
			} else {
				try{
					Object objEntrada = ControlIO.leerInputStreamCliente(req, o);
					if (objEntrada instanceof HashMap) {
						HashMap hm = (HashMap) objEntrada;
						CompDatos cd  = new CompDatos((InterfaceSesionUsuario) o);
						retorno = cd.realizaAccion(hm);
					}
				}catch(Exception e){
					Debug.error(this, e);
					retorno = new HashMap();
				}
			}
		}catch(Exception se){
			Debug.error(this, se);
			retorno = new HashMap();
		}	
		int valor_compress = 0;
		if(retorno instanceof Map){
			Map temp = (Map)retorno;
			if(temp.containsKey("COMPRES")){
				valor_compress = 1;
			}
		}

		ControlIO.escribirObject2Cliente(resp, retorno, o, valor_compress);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doAction(request, response);
	}

	/**
	 * @param request
	 * @param response
	 * 
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doAction(request, response);
	}

}

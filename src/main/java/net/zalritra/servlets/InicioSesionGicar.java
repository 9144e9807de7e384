/*
 * Handles a login whose parameters arrive as a JSON body and whose user identifier arrives in an
 * HTTP header, for both GET and POST. doActionHeader reads the body into a map and builds an
 * InfoConexion from its MODULO, PROCESO, ACCION and CLAVE entries plus any session already bound
 * to the request. It then attaches the header value and the login-origin markers and hands the
 * result to CompInicioSesion. That result, or an error InfoConexion on failure, is serialized with
 * the shared Gson instance and always written back as JSON.
 */
package net.zalritra.servlets;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.Enumeration;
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
import net.interfaces.InterfaceInicioSesion;
import net.obj.InfoConexion;
import net.zalritra.ini.CompInicioSesion;
import net.zalritra.util.ControlIO;

import org.apache.log4j.Logger;

public class InicioSesionGicar extends HttpServlet implements InterfaceInicioSesion, InterfaceAcciones, SingleThreadModel {

	private static final long serialVersionUID = 1L;

	Logger myLog=Logger.getLogger(this.getClass());
	
	/**
	 * Shared by all requests. serializeNulls keeps null fields as explicit JSON nulls in the
	 * reply, and disableHtmlEscaping leaves characters such as < and & as they are instead of
	 * turning them into unicode escapes.
	 */
	static Gson gson=new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doAction(request,response);
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doAction(request,response);
	}	
	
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
			doActionHeader(request, response);
	}
	
	/**
	 * Lee los parametros del cuerpo JSON y el identificador del usuario de la cabecera
	 * 
	 * @param req
	 * @param resp
	 * @throws ServletException
	 * @throws IOException
	 */
	public void doActionHeader(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		Object retorno=null;

		if (myLog.isDebugEnabled()) {
			myLog.debug("Headers:");
			Enumeration<String> headers = req.getHeaderNames();
			while (headers.hasMoreElements()) {
				String key = headers.nextElement();
				myLog.debug("\tHeader: -" + key + "- Value: -" + req.getHeader(key) + "-");
			}
		}
		
		InfoConexion ic=null;
		Object o=ControlIO.recuperaSesionUsuario(req);

		try {
			// A body that does not parse, or a non-string value under the four keys read below,
			// ends in the catch and gets the ERADM0287 reply.
			Map entrada=(Map)ControlIO.deserialize(gson.fromJson(ControlIO.leerJsonInputStream(req), new TypeToken<Map<String, Object>>() {}.getType()));
			
			ic=new InfoConexion((String) entrada.get("MODULO"), (String) entrada.get("PROCESO"), (String) entrada.get("ACCION"), (String) entrada.get("CLAVE"), (InterfaceSesionUsuario)o);
			
			HashMap<String, String> hmEnvio=new HashMap<String, String>();
			// The header name can be set through the sicas.gicar_id_header system property and
			// defaults to GICAR-ID. If the request lacks that header, CAM_SEG_USR_NIF is stored as
			// null.
			String gicarIdProp = System.getProperty("sicas.gicar_id_header");
			if (gicarIdProp==null)	gicarIdProp = "GICAR-ID";
			hmEnvio.put("CAM_SEG_USR_NIF", req.getHeader(gicarIdProp)); // cogerlo de la cabecera
			ic.addDatos(hmEnvio);
			
			hmEnvio=new HashMap<String, String>();
			hmEnvio.put("ORIGEN_LOGIN", "04");
			hmEnvio.put("TIPUS_LOGIN", "pas");
			ic.addDatos(hmEnvio);
			if (myLog.isDebugEnabled()) myLog.debug("Origen login :04");
			ic.addDatos(hmEnvio);
			
			retorno = new CompInicioSesion(ic.getModulo()).realizaAccion(ic, req);			
		} catch (Exception e) {
			Debug.error(this,e);
			retorno=new InfoConexion("", "", "", "ERADM0287", null);
		}

		ControlIO.escribirJSon2Cliente(resp, gson.toJson(retorno));
	}
	
}

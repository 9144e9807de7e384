/*
 * Reports whether the caller still has a logged-in session and, if so, refreshes its entry data:
 * it reads the SC_SesionUsuario attribute, gets the information map from CompInicioSesion, hands
 * it to setSessionInfo and returns it inside an InfoConexion.
 */
package net.zalritra.servlets;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import local.seguridad.SesionUsuario;

import net.interfaces.InterfaceAcciones;
import net.obj.InfoConexion;
import net.obj.InfoProceso;
import net.zalritra.ini.CompInicioSesion;
import net.zalritra.util.ControlIO;

import org.apache.log4j.Logger;

public class RefreshSession extends HttpServlet implements InterfaceAcciones, SingleThreadModel {
	static Logger logger = Logger.getLogger(RefreshSession.class.getName());
	static Gson gson = new Gson();
	public RefreshSession() {
		super();
	}
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doAction(request, response);
	}
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doAction(request, response);
	}
	public void doAction(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		SesionUsuario iiu = null;
		// Passing false means no session is created for a caller without one, so that caller gets
		// USUARIO_NO_VALIDO instead of a new, empty session.
		HttpSession session = request.getSession(false);
		InfoProceso retorno = null;
		if (session != null && session.getAttribute("SC_SesionUsuario") != null) {
			iiu = (SesionUsuario) session.getAttribute("SC_SesionUsuario");
			retorno = new InfoConexion("", "", "USUARIO_CONECTADO", "", iiu);
			Map<String, Object> ret = CompInicioSesion.informacionEntradaSistema(iiu);
			CompInicioSesion.setSessionInfo(ret, session);
			retorno.addDatos(ret);
		} else {
			retorno = new InfoConexion("", "", "USUARIO_NO_VALIDO", "", iiu);
		}
		// On the invalid path iiu is still null; the last argument 0 matches the value
		// TablasValores sends when no COMPRES key is present.
		ControlIO.escribirObject2Cliente(response, retorno, iiu, 0);
	}
}

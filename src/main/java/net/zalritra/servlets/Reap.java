/*
 * Serves JSON requests from logged-in users: doAction reads the session, parses the body into a
 * map, builds an InfoProceso from its MODULO, PROCESO, ACCION, CLAVE and DATOS entries, and passes
 * it to CompDatos for TABLAS_VALORES or otherwise to the delegate chosen by getDelegado. Each path
 * ends in a single JSON write to the client carrying the result, a status InfoProceso, or the
 * process with its error messages.
 */
package net.zalritra.servlets;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;
import java.util.Map;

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
import net.obj.InfoProceso;
import net.zalritra.delegados.DelegadoAdministracion;
import net.zalritra.delegados.DelegadoEmpleador;
import net.zalritra.delegados.DelegadoEmpresario;
import net.zalritra.delegados.DelegadoReap;
import net.zalritra.delegados.InterfaceDelegado;
import net.zalritra.ini.CompDatos;
import net.zalritra.util.ControlIO;
import net.util.SicasException;

import org.apache.log4j.Logger;

public class Reap extends HttpServlet implements InterfaceAcciones,SingleThreadModel {
	private static final long serialVersionUID = 1L;
	Logger myLog = Logger.getLogger(this.getClass());
	/**
	 * Shared by all requests; serializeNulls keeps null fields in the output and
	 * disableHtmlEscaping leaves characters such as < and = unescaped.
	 */
	static Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doAction(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doAction(request, response);
	}
	public void doAction(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Object retorno = new Object();
		InfoProceso ip = new InfoProceso(null);
		Object o = ControlIO.recuperaSesionUsuario(request);
		try {
			if (o != null) {
				InterfaceSesionUsuario isu=(InterfaceSesionUsuario)o;
				Map entrada=(Map)ControlIO.deserialize(gson.fromJson(ControlIO.leerJsonInputStream(request),new TypeToken<Map<String, Object>>(){}.getType()));
				ip = new InfoProceso((String)entrada.get("MODULO"),(String)entrada.get("PROCESO"),(String)entrada.get("ACCION"),(String)entrada.get("CLAVE"),isu);
				ip.getDatos().addAll((List<Object>)entrada.get("DATOS"));
				// This check runs after parsing, so when ON_LINE is unavailable the client gets
				// its own parsed process back with that state's error code.
				if(!FactoriaEstados.estadoDisponible("ON_LINE",false)){
					throw new SicasException(FactoriaEstados.getCodigoError("ON_LINE"));
				}
				String modulo = ip.getModulo();
				if (modulo.equals("TABLAS_VALORES")) {
					CompDatos cd  = new CompDatos(isu);
					// Table-value requests skip the delegates and receive only the first DATOS
					// element, which must be a map.
					retorno = cd.realizaAccion((Map<String, Object>) ((List<Object>)entrada.get("DATOS")).get(0));
				} else {
					retorno = getDelegado(modulo).procesa(ip, isu);
				}
				// A failure while writing the debug file is only logged and never replaces the
				// result already computed.
				try {
					if(Debug.isMensajeEnabled()){
						T3Util.escribeFichero("modulos", "reap/" + parteNombreFichero(entrada.get("MODULO")) + "-" + parteNombreFichero(entrada.get("PROCESO")) + "-" + parteNombreFichero(entrada.get("ACCION"))+"-"+parteNombreFichero(entrada.get("CLAVE")) + "-" + System.currentTimeMillis() + ".log", ""+entrada.get("DATOS")
						   +"\n"+gson.toJson(retorno));
	                }
				} catch (Exception e) {
					Debug.error(e);
				}

			} else {
				retorno = new InfoProceso("", "", "USUARIO_NO_VALIDO", "", null);
			}
		} catch (SicasException se) {
			// Business errors return the process itself with the message added, so the reply keeps
			// its module, process and action.
			Debug.error(this, se);
			ip.setInterfaceTV((InterfaceSesionUsuario) o);
			ip.getMapaMsgErrores().addError(se.getMessage());
			retorno = ip;
		} catch (Exception e) {
			Debug.error(this, e);
			// Any other failure, such as malformed JSON or a wrong cast, becomes a bare
			// ERROR_COMUNICACION status.
			retorno = new InfoProceso("", "", "ERROR_COMUNICACION", "", null);
		}
		ControlIO.escribirJSon2Cliente(response, gson.toJson(retorno));
	}
	/**
	 * Both slash kinds become underscores so a field value cannot add directories to the log path,
	 * e.g. a/b\c gives a_b_c; null gives the text null.
	 */
	private static String parteNombreFichero(Object valor) {
		return String.valueOf(valor).replace('/', '_').replace('\\', '_');
	}
	/**
	 * Only REA reuses a shared instance, while the other known codes get a new delegate on each
	 * call; an unknown code throws ERDEM0002, which doAction returns as an error message.
	 */
	private InterfaceDelegado getDelegado(String modulo) throws SicasException {
		if (modulo.equals("EPL")) {
			return new DelegadoEmpleador();
		} else if (modulo.equals("EPR")) {
			return new DelegadoEmpresario();
		} else if (modulo.equals("ADM")) {
			return new DelegadoAdministracion();
		} else if (modulo.equals("REA")) {
			return DelegadoReap.getInstance();
		}
		throw new SicasException("ERDEM0002");
	}

}

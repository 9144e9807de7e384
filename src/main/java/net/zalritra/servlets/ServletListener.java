package net.zalritra.servlets;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.zalritra.util.MonitorAplicacion;

import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.ste.sicas.config.SicasConfigurador;

/**
 * Servlet que se arranca una vez para realizar la inicializacion de la
 * aplicacion
 */
public class ServletListener extends HttpServlet {
	static MonitorAplicacion ma;
	Logger myLog = null;

	
	/**
	 * @see javax.servlet.GenericServlet#init()
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		myLog = Logger.getLogger(this.getClass());
		SicasConfigurador sicasConfig=SicasConfigurador.getInstancia();
		String server_name = System.getProperty("weblogic.Name");
		if(server_name==null){
			server_name=System.getProperty("sicas.instancia.nombre");
		}			
		//asignamos el nombre de la instancia y realizamos la carga de ficheros de configuracion
		sicasConfig.setNombreInstancia(server_name);
		sicasConfig.cargaFicherosConfiguracion();			

		// Informacion general para el log de T3
		MDC.put("Server", server_name);
		MDC.put("UserId", "0");
		MDC.put("UserLog", "init");
		MDC.put("Modulo", "");
		MDC.put("Proceso", "");
		MDC.put("Clave", "");

		ma = new MonitorAplicacion();
		ma.postStart();
		myLog.info("Aplicacion SICAS disponible en " + server_name);
	}
	/**
	 * @see javax.servlet.GenericServlet#destroy()
	 */
	public void destroy() {
		SicasConfigurador sc = SicasConfigurador.getInstancia();
		String server_name = sc.getNombreInstancia();

		ma.preStop();
		ma = null;
		myLog.fatal("Aplicacion SICAS detenida en " + server_name);

		// Informacion general para el log de T3
		MDC.remove("Server");
		MDC.remove("UserId");
		MDC.remove("UserLog");
		MDC.remove("Modulo");
		MDC.remove("Proceso");
		MDC.remove("Clave");
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {

	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
	}

}

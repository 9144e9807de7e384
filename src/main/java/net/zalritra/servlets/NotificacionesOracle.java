/*
 * Receives serialized Map notifications, accepted only from remote addresses listed in the
 * sicas.ip.oracle system property, and processes them either inline or on a new thread. doAction
 * accepts a missing content type or application/x-java-serialized-object. doActionObject validates
 * the caller's IP, reads the map, checks the BATCH state for module CAN, and uses the SINCRONO
 * flag in the CSV DATOS field to choose the path. The reply is a serialized Map: the delegate's
 * result, an empty map for background runs, or an ERROR entry on failure.
 */
package net.zalritra.servlets;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import local.util.Debug;
import local.util.FactoriaEstados;

import net.interfaces.InterfaceAcciones;
import net.zalritra.delegados.DelegadoOracle;
import net.zalritra.delegados.ProcesadorNotificacionOracle;
import net.zalritra.util.ControlIO;
import net.zalritra.util.UtilsServidor;
import net.util.SicasException;

/**
 * Recibe notificaciones de Oracle y las procesa de forma sincrona
 * o en un hilo aparte
 * 
 */
public class NotificacionesOracle extends HttpServlet implements SingleThreadModel,InterfaceAcciones {

	/**
	 * Loaded on the first validarIp call and shared by all instances of the servlet. Later changes
	 * to the property are not picked up.
	 */
	static List ipsvalidas=null;

	@SuppressWarnings("rawtypes")
	private void doActionObject(HttpServletRequest req, HttpServletResponse resp) {
		// NO VALIDAMOS NI ENCRIPTAMOS
		Map retorno=null;

		Debug.warning(this, "Peticion de oracle recibida!!");
		
		try {
			
			validarIp(req);
			
			Object objEntrada=ControlIO.leerInputStreamCliente(req, null);
			if (!(objEntrada instanceof Map)) throw new Exception();
			Map infoPro=(Map)objEntrada;			
			String modulo=(String)infoPro.get("MODULO");
			if (modulo.equals("CAN")) {
				if (!FactoriaEstados.estadoDisponible("BATCH", true))	throw new SicasException("Estado no disponible:BATCH");
			}

			Map datos = UtilsServidor.csv2map((String)infoPro.get("DATOS"));
			
			boolean sincrono=false;
			// Only a SINCRONO value of S or s selects inline processing. Absent DATOS, or any
			// other value, starts a background thread and replies at once with an empty map.
			if (datos!=null && datos.containsKey("SINCRONO")) {
				if (datos.get("SINCRONO")!=null && "S".equalsIgnoreCase((String)datos.get("SINCRONO"))) {
					sincrono=true;
				}
			}
			ProcesadorNotificacionOracle pno=new ProcesadorNotificacionOracle(infoPro);
			if (!sincrono) {
				new Thread(pno).start();
			} else {
				DelegadoOracle delOra=new DelegadoOracle();
				retorno = delOra.procesa(infoPro, false);
			}

			if (retorno==null) retorno=new HashMap();
		} catch (Throwable e) {
			// Catching Throwable also covers a rejected IP and a missing MODULO, which fails on
			// the equals call. The ERROR text is the exception message when it has one.
			Debug.error(this, e);
			retorno=new HashMap();
			retorno.put("ERROR", "Peticion no procesada");
			if (e.getMessage()!=null) retorno.put("ERROR", e.getMessage());
		}

		ControlIO.escribirObject2Cliente(resp, retorno, null,0);
		
	}
	
	/**
	 * Registra las IPs de origen de la peticion y solo admite las de "sicas.ip.oracle"
	 * @throws SicasException
	 */
	public void validarIp(HttpServletRequest request) throws SicasException {
		String ipProxy=request.getHeader("Proxy-Client-IP");
		String ipProxyWL=request.getHeader("WL-Proxy-Client-IP");
		String ipRemota=request.getRemoteAddr();
		if (ipsvalidas==null) {
			recuperaIps();
		}
		Debug.warning(this, "Ip's :"+ipProxy+","+ipProxyWL+","+ipRemota);
		// Only the socket's remote address is checked; the two proxy headers are only logged.
		if (!ipsvalidas.contains(ipRemota)) throw new SicasException("Ip no valida:"+ipRemota);
	}
	
	public void recuperaIps() {
		// LAS IPs deben llegar a traves de una propiedad llamada: "sicas.ip.oracle"
		//  admitira una  a varias ips separadas por coma "," 
		ipsvalidas=new ArrayList();
		String listaIps=System.getProperty("sicas.ip.oracle");
		// With no property the list stays empty, so every caller is rejected. Entries are not
		// trimmed, so "a, b" stores " b" with a leading space.
		if (listaIps==null) return;
		if (listaIps!=null && listaIps.indexOf(",")<0) {
			ipsvalidas.add(listaIps);
			return;
		}
		StringTokenizer st=new StringTokenizer(listaIps,",");
		while (st.hasMoreTokens()) {
			ipsvalidas.add(st.nextToken());
		}
			
	}
	
	public void doAction(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String tipoContenido=request.getContentType();
		if (tipoContenido==null || tipoContenido.equals("application/x-java-serialized-object")) {	
			doActionObject(request, response);
		} else {
			if (Debug.isMensajeEnabled()) Debug.mensaje(this,"La peticion no es correcta, se esperaba un objeto");
		}
		
	}	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doAction(request,response);
	}
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {	
		doAction(request,response);
	}
	
	
}

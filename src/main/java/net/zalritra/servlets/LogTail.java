/*
 * Serves an HTML page showing the tail of the log file named by the sicas.log.filename system
 * property. A form lets the user choose the line count, the auto-refresh interval and a search
 * term. Each GET or POST parses the parameters into instance fields, then composeHTML writes the
 * page and calls insertFileContents to print the chosen lines. Those parameters live in fields
 * shared by every request, so doGet and doPost are synchronized.
 */
package net.zalritra.servlets;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 *
 * Muestra el contenido del log de sicas
 *
 */
public class LogTail extends HttpServlet {
	long lastnlines;
	static String thefilename;
	int ignora_chars;
	long refresh;
	/**
	 * Assumed bytes per line. The file window read is lastnlines × 100 bytes, and 100 is also the
	 * default line count.
	 */
	static final int approx_line_count=100;
	boolean posted;
	String search="";

	 /**
	  * Inicializa
	  * @param config
	  * @throws ServletException  */	 
	 public void init(ServletConfig config) throws ServletException {
	 	super.init(config);
		// thefilename is static, so this property applies to every instance. If it is unset, the
		// title shows no name and opening the file fails, printing the exception into the page.
		thefilename=System.getProperty("sicas.log.filename");
		ignora_chars=Integer.getInteger("sicas.log.ignorainicio", 0);
	 }

	 public synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		findParams(request);
		composeHTML(response);		
		posted=false;
	 }
		 
	 public synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		findParams(request);
		composeHTML(response);
		posted=true;
	 }

	 public void destroy() {
	 	super.destroy(); 
	 }

	 public String getServletInfo() {
		  return "Sicas LogTail";
	 }

	private void clearValues() {
	 	lastnlines=500;
		refresh=0;
		search="";
	}
  
	private String newURL() throws UnsupportedEncodingException {
		String theNewURL="LogTail?";
		theNewURL+="lines="+lastnlines+"&";
		theNewURL+="refresh="+refresh;
		if (!search.equals("")) theNewURL+="&search="+URLEncoder.encode(search, "UTF-8");
  		return(theNewURL);
  	}

	/* Escapa el texto para insertarlo en el HTML */
	private static String escapeHtml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

/* Extraemos los argumentos */
	private void findParams(HttpServletRequest request) {
		clearValues();
		String parm=request.getParameter("lines");
		// A missing lines or refresh parameter defaults to 100 or 0. A non-numeric value throws
		// NumberFormatException out of doGet or doPost.
		lastnlines=(parm!=null?Integer.parseInt(parm):approx_line_count);
		parm=request.getParameter("refresh");
		refresh=(parm!=null?Integer.parseInt(parm):0);
  		search=request.getParameter("search");
  		if (search!=null) {
  			// A search term of two or more characters forces lastnlines to 1000. A one-character
  			// term is kept for the form but never used for filtering.
  			if (search.length()>1) lastnlines=1000;
  		} else
  			search="";
  	}     
	
	/* Componemos el HTML */
	public void composeHTML(HttpServletResponse theResponse) throws IOException {
	    theResponse.setContentType("text/html");
		ServletOutputStream out=theResponse.getOutputStream();
		try {
			// Re-read on every page. If the property is missing or not a number, the previously
			// held value is kept.
			ignora_chars=Integer.parseInt(System.getProperty("sicas.log.ignorainicio"));
		} catch (Exception e ) {
			Logger l = Logger.getLogger(this.getClass().getName());
			if (l.isDebugEnabled())l.debug(LogTail.class.getName()+"| "+e.getMessage());
		}
	/* Comienzo la respuesta */
		
	out.println("<HTML>");
	out.println("<HEAD>");
	out.println("<TITLE>LogTail - "+(thefilename!=null?thefilename:"")+"</TITLE>");
		   
	/* Refresh? */
	if ((thefilename!=null) && (refresh>0)) out.println("  <META HTTP-EQUIV=\"REFRESH\" CONTENT=\""+(refresh+2)+";URL="+newURL()+"\">");
		   
	out.println("</HEAD>");
	out.println("<STYLE TYPE=\"text/css\"> ");
	out.println("<!-- TD { font-family: Verdana; font-size: 8pt; color: white; } -->");
	out.println("</STYLE>");
	out.println("<BODY>");
			   
	/* Menu */
	out.println("<TABLE BGCOLOR=\"black\" BORDER=\"1\" WIDTH=\"1024\"><TR><TD>");
	out.println("<FORM ACTION=\"LogTail\" METHOD=POST>");
	out.println("Mostrar las últimas :&nbsp;" + "<SELECT NAME=lines>");
	out.println("   <OPTION VALUE=25 "+((lastnlines==25)?" SELECTED ":"")+">25 lineas");
	out.println("   <OPTION VALUE=50 "+((lastnlines==50)?" SELECTED ":"")+">50 lineas");
	out.println("   <OPTION VALUE=100 "+((lastnlines==100)?" SELECTED ":"")+">100 lineas");
	out.println("   <OPTION VALUE=200 "+((lastnlines==200)?" SELECTED ":"")+">200 lineas");
	out.println("   <OPTION VALUE=500 "+((lastnlines==500)?" SELECTED ":"")+">500 lineas");
	out.println("   <OPTION VALUE=1000 "+((lastnlines==1000)?" SELECTED ":"")+">1000 lineas");
	out.println("</SELECT> lineas, Refrescar: <SELECT NAME=refresh>");
	out.println("   <OPTION VALUE=0 "+((refresh==0)?" SELECTED ":"")+">No refrescar");
	out.println("   <OPTION VALUE=1 "+((refresh==1)?" SELECTED ":"")+">1 segundo");
	out.println("   <OPTION VALUE=5 "+((refresh==5)?" SELECTED ":"")+">5 segundos");
	out.println("   <OPTION VALUE=10 "+((refresh==10)?" SELECTED ":"")+">10 segundos");
	out.println("   <OPTION VALUE=30 "+((refresh==30)?" SELECTED ":"")+">30 segundos");
	out.println("   <OPTION VALUE=60 "+((refresh==60)?" SELECTED ":"")+">60 segundos");
	out.println("</SELECT>");
	out.println("Buscar:&nbsp;<INPUT TYPE=text NAME=search VALUE=\"" + (search==null?"":escapeHtml(search)) + "\" SIZE=10>");
	out.println("<INPUT TYPE=submit VALUE=Mostrar>");
	out.println("</FORM></TD></TR><TR><TD>");
	/* Insertamos el contenido del fichero */
	insertFileContents(out);
			   
	out.println("</TD></TR></TABLE>");
 	out.println("</BODY>");
    out.println("</HTML>");
 		   
	out.close();
 	}

	
	/* insertFileContents: Inserción de las filas del fichero (limitando por bytes, el approx_line_count) */
	public void insertFileContents(ServletOutputStream out){
		char theBuffer[];
		int j,k,l,o,i;
		long m;
		String searchbuf="";
		boolean doneflag=false;
		RandomAccessFile theFile=null;

		try {
			theFile=new RandomAccessFile(thefilename, "r");
			/* Cargamos el buffer con los ultimos approx_line_count x lastnlines bytes */
			long n=theFile.length();
			// Window example: lastnlines=500 needs 50,000 bytes. For an 80,000-byte file this
			// seeks to 30,000; for a 20,000-byte file m stays 0 and the whole file is read.
			if (n>(lastnlines * approx_line_count)) {
				m=n-(lastnlines * approx_line_count);
				theFile.seek(m);
  			} else
  				m=0;
  			theBuffer=new char[(int)(n-m)+1];
  			for(i=0; i < n-m; i++) {
  				// Each byte becomes one char, so multi-byte characters are not decoded. The extra
  				// last slot stays '\0' and is where the backward scan starts.
  				theBuffer[i]=(char)theFile.read();
  			}
  			/* Buscamos los inicios y fines de las lineas a imprimir */
  			for(l=i, k=0, j=i; j>=0; j--) {
  				if (theBuffer[j]=='\n' || (j==0 && m==0)) {
  		   			if ((search!=null) && (search.length()>1)) {
  						searchbuf="";
  						for (o=j; o<l; o++) searchbuf=searchbuf+theBuffer[o];
  							if (searchbuf.indexOf(search)>-1) { l=j; j=0; k++; doneflag=true; }
  						}
  						if (!doneflag) {
  			   				l=j;
  			   				if (++k>=lastnlines) j=0;
  						}
  					}
  				}
  				// Prints from l to the end of the window. It escapes <, > and &, turns newlines
  				// into <br>, and prints ~ and | as literal < and >. Each # is dropped together
  				// with the ignora_chars characters after it.
  				for (; l<i; l++) {
  		   			switch(theBuffer[l]) {
  		   				case '\n':
  			   				out.print("<br>");
  			   				break;
  		   				case '#':
  			   				l+=ignora_chars;
  			   				break;
	  		   			case '<':
  			   				out.print("&lt;");
  			   				break;
  		   				case '~':
  			   				out.print("<");
  			   				break;
  		   				case '|':
  			   				out.print(">");
  			   				break;
  		   				case '>':
  			   				out.print("&gt;");
  			   				break;
  		   				case '&':
  			   				out.print("&amp;");
  			   				break;
  		   				default:
  			   				out.print(theBuffer[l]);
  		   			}
  	   			}
		} catch (Exception e) {
			try {
				out.println("Se ha producido una exception. " + e.toString());
			} catch (IOException ioe) { }
		} finally {
			try { if (theFile!=null) theFile.close(); 
			} catch (IOException e) {
				Logger ll = Logger.getLogger(this.getClass().getName());
				if (ll.isDebugEnabled())ll.debug(LogTail.class.getName()+"| "+e.getMessage());
			}
		}
	}

}

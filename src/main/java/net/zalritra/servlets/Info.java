/*
 * Diagnostics servlet that returns plain text about the running server process. The query
 * parameters lsof, threads and ulimit each add one section when present, with any value, in that
 * fixed order. The extra parameter extended adds stack frames to the thread section. The lsof and
 * ulimit sections come from child processes whose standard output is piped back and copied line by
 * line.
 */
package net.zalritra.servlets;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Info:
 * Servlet de información para mostrar lsof, threads y ulimit
 */
public class Info extends HttpServlet {
    static Logger logger = Logger.getLogger(Info.class.getName());
    static Gson gson = new Gson();


    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        this.doAction(request, response);
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        this.doAction(request, response);
    }

    public void doAction(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        // With none of the three parameters, the reply is an empty 200 response.
        response.setStatus(HttpServletResponse.SC_OK);
        PrintWriter out = response.getWriter();
        response.setContentType("text/plain");

        // Only the presence of a key matters, so "?lsof" and "?lsof=0" both add the section.
        if (request.getParameterMap().containsKey("lsof"))
            doLsof(out);

        if (request.getParameterMap().containsKey("threads"))
            getThreads(out, request.getParameterMap().containsKey("extended"));

        if (request.getParameterMap().containsKey("ulimit"))
            doUlimit(out);

        out.flush();
    }

    private void doLsof(PrintWriter out) {
        out.println("lsof:");
        ProcessBuilder builder = new ProcessBuilder("lsof");
        // inheritIO shares stdin and stderr with the server process, and then only stdout is
        // switched to a pipe so this code can read it.
        builder.inheritIO().redirectOutput(ProcessBuilder.Redirect.PIPE);

        final StringBuilder sb = new StringBuilder();
        try {
            // The loop reads until the child closes stdout, so the request waits until lsof
            // finishes. try-with-resources closes the stream afterwards.
            try (final BufferedReader reader = new BufferedReader(new InputStreamReader(builder.start().getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line is rebuilt with the platform line separator, so output on Linux
                    // ends each line with "\n".
                    sb.append(line).append(System.getProperty("line.separator"));
                }
            }
        } catch (IOException excepcion) {
            // If the start or the read fails, the section keeps only the lines collected so far,
            // possibly just the "lsof:" header.
            logger.error("doLsof", excepcion);
        }

        out.print(sb.toString());
        out.flush();
    }

    private void getThreads(PrintWriter out, boolean extended) {
        out.println("threads:");
        // getAllStackTraces takes a snapshot of the live threads, and the key set gives no defined
        // order.
        for(Thread t : Thread.getAllStackTraces().keySet()) {
            // Each thread prints as, for example, "main" waiting for lock class java.lang.Thread
            // RUNNABLE (1:true-false), which means id 1, alive, not interrupted. The "waiting for
            // lock" text appears whatever the state.
            out.printf("\"%s\" waiting for lock %s %s (%s:%s-%s) %n",
                    t.getName(), t.getClass().toString(),
                    t.getState().toString(), Long.toString(t.getId()),
                    Boolean.toString(t.isAlive()), Boolean.toString(t.isInterrupted())
            );
            if (extended) {
                // The frames come from a fresh getStackTrace call, not the earlier snapshot, so
                // they reflect the moment of printing. An empty array prints no frame lines.
                for (StackTraceElement e : t.getStackTrace()) {
                    out.printf("     %s.%s(%s:%s)%n",
                            e.getClassName(),
                            e.getMethodName(),
                            e.getFileName(),
                            Integer.toString(e.getLineNumber())
                    );
                }
            }
        }
    }

    private void doUlimit(PrintWriter out) {
        out.println("ulimit:");
        // ulimit is a shell builtin, so it is run through bash -c rather than as a program of its
        // own.
        ProcessBuilder builder = new ProcessBuilder("/bin/bash","-c","ulimit -a");
        builder.inheritIO().redirectOutput(ProcessBuilder.Redirect.PIPE);

        final StringBuilder sb = new StringBuilder();
        try {
            try (final BufferedReader reader = new BufferedReader(new InputStreamReader(builder.start().getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append(System.getProperty("line.separator"));
                }
            }
        } catch (IOException excepcion) {
            // As with lsof, a failure leaves only the header and any lines already read.
            logger.error("doUlimit", excepcion);
        }

        out.print(sb.toString());
        out.flush();
    }

}

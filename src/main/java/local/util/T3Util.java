/*
 * Writes trace files under the folder named by the sicas.t3.dir system property, inside the
 * subfolder carpeta, and creates any missing folders first. guardaFichero stores an object with
 * Java serialization, gzip-compressed if asked. escribeFichero stores text as UTF-8, and both
 * overwrite an existing file with the same name.
 */
package local.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * T3Util: ficheros de trazas bajo la carpeta sicas.t3.dir.
 */
public class T3Util {

    private static File fichero(String carpeta, String nombre) {
        File f = new File(new File(System.getProperty("sicas.t3.dir"), carpeta), nombre);
        f.getParentFile().mkdirs();
        return f;
    }

    public static void guardaFichero(String carpeta, String nombre, Object objeto, boolean comprimido) throws IOException {
        OutputStream os = new FileOutputStream(fichero(carpeta, nombre));
        // Closing the object stream also closes the gzip and file streams under it and writes the
        // gzip trailer.
        try (ObjectOutputStream oos = new ObjectOutputStream(comprimido ? new GZIPOutputStream(os) : os)) {
            oos.writeObject(objeto);
        }
    }

    public static void escribeFichero(String carpeta, String nombre, String texto) throws IOException {
        try (OutputStream os = new FileOutputStream(fichero(carpeta, nombre))) {
            os.write(texto.getBytes(StandardCharsets.UTF_8));
        }
    }
}

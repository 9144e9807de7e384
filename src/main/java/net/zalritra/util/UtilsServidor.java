/*
 * Parses comma-separated key=value pairs into a map.
 */
package net.zalritra.util;

import java.util.HashMap;
import java.util.Map;

/**
 * UtilsServidor: utilidades del servidor.
 */
public class UtilsServidor {

    /** "A=1,B=2" a un Map {A=1, B=2} */
    public static Map csv2map(String csv) {
        Map<String, String> mapa = new HashMap<String, String>();
        if (csv != null) {
            for (String par : csv.split(",")) {
                int igual = par.indexOf('=');
                // Skips pairs with no '=' or with an empty key, so "A=1,B,=3" gives {A=1}. Only
                // the first '=' splits a pair, so a value may contain more.
                if (igual > 0) {
                    mapa.put(par.substring(0, igual), par.substring(igual + 1));
                }
            }
        }
        return mapa;
    }
}

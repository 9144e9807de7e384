package org.ste.sicas.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

/**
 * SicasConfigurador: nombre de la instancia y carga de la configuracion (sicas.properties) y del log.
 */
public class SicasConfigurador {

    private static final SicasConfigurador instancia = new SicasConfigurador();

    private String nombreInstancia;

    public static SicasConfigurador getInstancia() {
        return instancia;
    }

    public String getNombreInstancia() {
        return nombreInstancia;
    }

    public void setNombreInstancia(String nombreInstancia) {
        this.nombreInstancia = nombreInstancia;
    }

    /**
     * Pasa a las propiedades del sistema las de sicas.properties que no esten ya definidas y configura log4j
     * con sicas-log4j.properties, que las usa.
     */
    public void cargaFicherosConfiguracion() {
        Properties propiedades = new Properties();
        try (InputStream is = getClass().getResourceAsStream("/sicas.properties")) {
            propiedades.load(is);
        } catch (IOException e) {
            throw new IllegalStateException("No se puede leer sicas.properties", e);
        }
        for (String nombre : propiedades.stringPropertyNames()) {
            if (System.getProperty(nombre) == null) {
                System.setProperty(nombre, propiedades.getProperty(nombre));
            }
        }
        PropertyConfigurator.configure(getClass().getResource("/sicas-log4j.properties"));
    }
}

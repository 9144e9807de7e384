/*
 * Tests matching demand records to an offer, both through the Emparejamiento servlet and through
 * serialized-map notifications sent to NotificacionesOracle. Before each test it logs in and
 * creates offer O1 and three demands; only Ana and Blas share O1's occupation and province, so
 * they are the expected candidates. The notification test also covers asynchronous matching, the
 * BATCH state switch and the client filter taken from sicas.ip.oracle.
 */
package net.zalritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obj.InfoProceso;
import net.zalritra.servlets.NotificacionesOracle;

import org.junit.Before;
import org.junit.Test;

public class EmparejamientoTest extends ServidorPruebas {

    /**
     * Kept as shared maps so the expected candidates compare equal, key by key, to the demands
     * created before each test.
     */
    static final Map<String, Object> ANA = mapa("NOMBRE", "Ana", "OCUPACION", "01", "PROVINCIA", "08");
    static final Map<String, Object> BLAS = mapa("NOMBRE", "Blas", "OCUPACION", "01", "PROVINCIA", "08");

    /** Una oferta y tres demandas, dos de su ocupacion y provincia */
    @Before
    public void ofertaYDemandas() throws Exception {
        login();
        procesa("Intermediacion", "OFE", "OFERTA", "ALTA", "O1", mapa("OCUPACION", "01", "PROVINCIA", "08"));
        procesa("Intermediacion", "DEM", "DEMANDA", "ALTA", "D1", ANA);
        procesa("Intermediacion", "DEM", "DEMANDA", "ALTA", "D2", BLAS);
        procesa("Intermediacion", "DEM", "DEMANDA", "ALTA", "D3", mapa("NOMBRE", "Eva", "OCUPACION", "02", "PROVINCIA", "08"));
    }

    @Test
    public void emparejamiento() throws Exception {
        List candidatos = Arrays.asList(ANA, BLAS);
        assertEquals(candidatos, procesa("Emparejamiento", "CAN", "CANDIDATO", "EMPAREJAR", "O1", null).getDatos());
        // LISTA, with the offer key passed as proceso, reads back the candidates stored by
        // EMPAREJAR.
        assertEquals(candidatos, procesa("Emparejamiento", "CAN", "O1", "LISTA", null, null).getDatos());
        // An unknown offer key gives one error code instead of data.
        assertEquals(Arrays.asList("ERCAN0001"),
                     procesa("Emparejamiento", "CAN", "CANDIDATO", "EMPAREJAR", "NO", null).getMapaMsgErrores().getErrores());
    }

    /**
     * DATOS is a csv string such as "SINCRONO=S". The reply is a map holding either DATOS or
     * ERROR.
     */
    private static Map notifica(String modulo, String accion, String clave, String datos) throws Exception {
        return (Map) envia("NotificacionesOracle", "application/x-java-serialized-object",
                           mapa("MODULO", modulo, "PROCESO", "DEMANDA", "ACCION", accion, "CLAVE", clave, "DATOS", datos));
    }

    @Test
    public void notificacionesOracle() throws Exception {
        assertEquals(Arrays.asList(ANA, BLAS), notifica("CAN", "EMPAREJAR", "O1", "SINCRONO=S").get("DATOS"));

        // en un hilo: la respuesta llega vacia y los candidatos se guardan despues
        procesa("Intermediacion", "OFE", "OFERTA", "ALTA", "O2", mapa("OCUPACION", "02"));
        // Without SINCRONO=S the reply is an empty map. The loop then polls LISTA every 100 ms, up
        // to 50 times (about five seconds), until candidates appear; only Eva has occupation 02.
        assertEquals(new HashMap(), notifica("CAN", "EMPAREJAR", "O2", null));
        List candidatos = null;
        for (int i = 0; i < 50 && (candidatos == null || candidatos.isEmpty()); i++) {
            Thread.sleep(100);
            candidatos = procesa("Emparejamiento", "CAN", "O2", "LISTA", null, null).getDatos();
        }
        assertEquals(Arrays.asList("Eva"), Arrays.asList(((Map) candidatos.get(0)).get("NOMBRE")));

        // With BATCH set to N the notification is refused with an ERROR key. BATCH is set back to
        // S so later requests are accepted.
        RegistrosTest.estado("BATCH", "N");
        assertTrue(notifica("CAN", "EMPAREJAR", "O1", "SINCRONO=S").containsKey("ERROR"));
        RegistrosTest.estado("BATCH", "S");

        // solo se aceptan las de las direcciones de sicas.ip.oracle
        String ips = System.getProperty("sicas.ip.oracle");
        // recuperaIps rereads the property, so a host that does not match the local client makes
        // requests be refused. Restoring the value and rereading it lets them through again.
        System.setProperty("sicas.ip.oracle", "maquina-oracle");
        new NotificacionesOracle().recuperaIps();
        assertTrue(notifica("CAN", "EMPAREJAR", "O1", "SINCRONO=S").containsKey("ERROR"));
        System.setProperty("sicas.ip.oracle", ips);
        new NotificacionesOracle().recuperaIps();

        // A DEM ALTA notification carries the record fields in its csv DATOS, and the record can
        // then be read through Intermediacion.
        notifica("DEM", "ALTA", "D4", "SINCRONO=S,OCUPACION=03,PROVINCIA=43");
        InfoProceso demanda = procesa("Intermediacion", "DEM", "DEMANDA", "CONSULTA", "D4", null);
        assertEquals("43", RegistrosTest.primero(demanda).get("PROVINCIA"));
    }
}

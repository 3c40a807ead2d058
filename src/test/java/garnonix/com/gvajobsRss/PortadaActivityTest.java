/*
 * Robolectric tests that drive PortadaActivity through its spinner, load button, dialogs, list and
 * menu, against feed files served over HTTP by FeedServer from a temporary folder. The server
 * starts once per class and stops after the last test, while the Valencia and Castelló files are
 * rewritten before every test, so a test that overwrites one leaves the next test unaffected.
 * Loading runs off the main thread: cargar picks a province, clicks the button and polls the
 * progress dialog until it closes, idling the main looper so posted results reach the views.
 * Assertions read titles back out of the list adapter's maps through DATA_TITLE.
 */
package garnonix.com.gvajobsRss;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class PortadaActivityTest {
    /**
     * Each item links to this prefix plus its position in the feed, so a test can tell which offer
     * was opened, e.g. the second item links to OFERTA + 1.
     */
    private static final String OFERTA = "http://www.ocupacio.gva.es/oferta?id=";
    private static Path feeds;
    private static HttpServer server;

    @BeforeClass
    public static void arrancarServidor() throws Exception {
        feeds = Files.createTempDirectory("feeds");
        server = FeedServer.start(feeds);
    }

    @AfterClass
    public static void pararServidor() {
        // A delay of zero stops the server without waiting for exchanges still in progress.
        server.stop(0);
    }

    @Before
    public void escribirFeeds() throws Exception {
        // Valencia gets two titles containing "Camarero" and one containing "Java" for the search
        // test; Castelló gets a single item.
        feed("ofemp_valencia.xml", "Camarero en Gandia", "Programador Java", "Camarero de piso");
        feed("ofemp_castellon.xml", "Soldador");
    }

    // un rss cuyos items enlazan a OFERTA + su posición; Alicante no tiene
    private static void feed(String fichero, String... titulos) throws Exception {
        StringBuilder xml = new StringBuilder("<rss><channel><title>GVA</title>");
        for (int i = 0; i < titulos.length; i++) {
            // Titles go into the XML unescaped, so they must not contain characters such as & or
            // <.
            xml.append("<item><title>" + titulos[i] + "</title><link>" + OFERTA + i + "</link></item>");
        }
        Files.write(feeds.resolve(fichero), (xml + "</channel></rss>").getBytes(UTF_8));
    }

    private static PortadaActivity arrancar() {
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(PortadaActivity.class).setup().get();
    }

    private static PortadaActivity cargar(int provincia) throws Exception {
        PortadaActivity portada = arrancar();
        ((Spinner) portada.findViewById(R.id.spinner)).setSelection(provincia);
        // Idling runs whatever the selection posted to the main looper before the button is
        // clicked.
        shadowOf(getMainLooper()).idle();
        portada.findViewById(R.id.button).performClick();
        esperarCarga();
        return portada;
    }

    private static void esperarCarga() throws Exception {
        // At most 100 polls of 50 ms, about five seconds, after which the test carries on and
        // fails on its own assertions; a dialog must already have been shown, since
        // getLatestDialog gives null otherwise.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(50);
            // Sleeping gives the background fetch time, and idling runs the callbacks it posted to
            // the main thread, which is where the dialog is dismissed.
            shadowOf(getMainLooper()).idle();
        }
    }

    private static ListView lista(PortadaActivity portada) {
        return portada.findViewById(R.id.listView);
    }

    private static List<String> titulos(PortadaActivity portada) {
        ListAdapter adapter = lista(portada).getAdapter();
        List<String> titulos = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every adapter item is assumed to be a Map holding the title under DATA_TITLE.
            titulos.add((String) ((Map<?, ?>) adapter.getItem(i)).get(PortadaActivity.DATA_TITLE));
        }
        return titulos;
    }

    @Test
    public void arrancaConProvinciasYMenu() {
        PortadaActivity portada = arrancar();
        assertEquals("GvaJobs", portada.getTitle().toString());
        Spinner spinner = portada.findViewById(R.id.spinner);
        // Three provinces: index 0 has the Valencia feed, index 1 Castelló, and index 2 has no
        // feed file.
        assertEquals(3, spinner.getCount());
        assertEquals("Castelló", spinner.getItemAtPosition(1).toString());
        Menu menu = new RoboMenu(portada);
        assertTrue(portada.onCreateOptionsMenu(menu));
        assertEquals("Buscar", menu.getItem(0).getTitle());
        assertEquals("Salir", menu.getItem(1).getTitle());
        assertEquals("Programas", menu.getItem(2).getTitle());
    }

    @Test
    public void cargaLasOfertasDeLaProvinciaElegida() throws Exception {
        PortadaActivity portada = cargar(0);
        assertEquals("Empleos de Valencia", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Camarero en Gandia", "Programador Java", "Camarero de piso"), titulos(portada));
        portada = cargar(1);
        // The toast text is compared exactly, including its trailing space.
        assertEquals("Empleos de Castelló ", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Soldador"), titulos(portada));
    }

    @Test
    public void preguntaAntesDeVolverACargar() throws Exception {
        PortadaActivity portada = cargar(0);
        // Rewriting the file after the first load makes a real reload visible: "Fontanero" can
        // appear only if the feed is fetched again.
        feed("ofemp_valencia.xml", "Fontanero");
        portada.findViewById(R.id.button).performClick();
        AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("volver a cargar datos?", shadowOf(pregunta).getMessage().toString());
        // Declining keeps the three entries already loaded, with no new fetch.
        pregunta.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(3, titulos(portada).size());

        portada.findViewById(R.id.button).performClick();
        // Accepting fetches again and replaces the list with the single rewritten item.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperarCarga();
        assertEquals(List.of("Fontanero"), titulos(portada));
    }

    @Test
    public void abreLaOfertaEnElNavegador() throws Exception {
        PortadaActivity portada = cargar(0);
        shadowOf(lista(portada)).performItemClick(1);
        Intent navegador = shadowOf(portada).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navegador.getAction());
        assertEquals(OFERTA + 1, navegador.getDataString());
    }

    @Test
    public void sinFeedSeCierraElDialogoYNoHayLista() throws Exception {
        // Index 2 has no file, so the server answers 404; the dialog must still close and no
        // adapter may be set.
        PortadaActivity portada = cargar(2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(lista(portada).getAdapter());
    }

    private static void buscar(PortadaActivity portada, String palabra) {
        shadowOf(portada).clickMenuItem(R.id.MnuOpc1);
        // Robolectric records the started activity without launching it, so the test builds
        // BuscarActivity itself from the recorded intent.
        Intent pedido = shadowOf(portada).getNextStartedActivityForResult().intent;
        assertEquals(BuscarActivity.class.getName(), pedido.getComponent().getClassName());
        BuscarActivity buscar = Robolectric.buildActivity(BuscarActivity.class, pedido).setup().get();
        Menu menu = new RoboMenu(buscar);
        buscar.onCreateOptionsMenu(menu);
        assertTrue(buscar.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
        ((EditText) buscar.findViewById(R.id.editText)).setText(palabra);
        buscar.findViewById(R.id.button).performClick();
        assertTrue(buscar.isFinishing());
        // Passes BuscarActivity's result code and data back into the waiting PortadaActivity, as
        // if it had just returned.
        shadowOf(portada).receiveResult(pedido, shadowOf(buscar).getResultCode(), shadowOf(buscar).getResultIntent());
    }

    @Test
    public void buscaEnLasOfertasCargadas() throws Exception {
        // datainicio is static, so data loaded by earlier tests would otherwise still be there for
        // this search.
        PortadaActivity.datainicio = null; // aún no se ha cargado ninguna provincia
        PortadaActivity vacia = arrancar();
        buscar(vacia, "Camarero");
        assertNull(lista(vacia).getAdapter());
        PortadaActivity portada = cargar(0);
        buscar(portada, "Camarero");
        assertEquals(List.of("Camarero en Gandia", "Camarero de piso"), titulos(portada));
        shadowOf(lista(portada)).performItemClick(1);
        // The click opens the stored link, not one built from the list position: "Camarero de
        // piso" is second in the filtered list but third in the feed, so its link ends in 2.
        assertEquals(OFERTA + 2, shadowOf(portada).getNextStartedActivity().getDataString());
        // "Java" matches nothing among the previous results, so this search must filter the full
        // loaded data rather than the last filtered list.
        buscar(portada, "Java");
        assertEquals(List.of("Programador Java"), titulos(portada));
    }

    @Test
    public void programasMuestraElEnlace() {
        PortadaActivity portada = arrancar();
        shadowOf(portada).clickMenuItem(R.id.MnuOpc3);
        Intent intent = shadowOf(portada).getNextStartedActivity();
        assertEquals(Programs_Activity.class.getName(), intent.getComponent().getClassName());
        Programs_Activity programas = Robolectric.buildActivity(Programs_Activity.class, intent).setup().get();
        // The layout's root view must be the TextView, and its text must carry a URL span for
        // getUrls to find.
        TextView texto = (TextView) ((ViewGroup) programas.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://www.ocupacio.gva.es", texto.getUrls()[0].getURL());
    }

    @Test
    public void salirTerminaConEstadoCero() {
        PortadaActivity portada = arrancar();
        SecurityManager anterior = System.getSecurityManager();
        // Allowing every permission keeps setting and restoring the manager possible, while
        // checkExit throws, so System.exit surfaces as an exception carrying the status instead of
        // ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permiso) {
            }

            @Override
            public void checkExit(int estado) {
                throw new SecurityException("exit " + estado);
            }
        });
        try {
            shadowOf(portada).clickMenuItem(R.id.MnuOpc2);
            // Reached only if choosing Salir returned without calling System.exit.
            fail();
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restoring the previous manager keeps later tests free to call System.exit.
            System.setSecurityManager(anterior);
        }
    }
}

/*
 * Main screen that downloads a job-offer RSS feed for the chosen province, lists the item titles
 * and opens an item's link in a browser when it is tapped. The load button calls loadData, which
 * picks a feed address from the spinner choice and runs Parser1 on a worker thread. The worker
 * hands the parsed list to progressHandler on the main thread, which stores it in the static lists
 * and fills the ListView. A menu entry starts BuscarActivity for a result, and the returned word
 * then filters the stored list by title in setDataBuscar. The static data list is kept equal to
 * whatever the ListView currently shows, because the item click listener looks entries up in it by
 * position.
 */
package garnonix.com.gvajobsRss;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PortadaActivity extends AppCompatActivity {
    static final String DATA_TITLE = "T";
    static final String DATA_LINK = "L";
    /**
     * Full feed last passed to setData. Each search starts from this list, so a new search filters
     * the whole feed rather than the previous search's result.
     */
    static LinkedList<HashMap<String, String>> datainicio;
    /**
     * Also holds the full feed; setDataBuscar resets data to it before filtering.
     */
    static LinkedList<HashMap<String, String>> dataVuelta;
    private EditText editText1;
    protected ListView lv;
    private ProgressDialog progressDialog;

    /**
     * List behind the current adapter, either the full feed or the filtered entries2.
     */
    static LinkedList<HashMap<String, String>> data;
    /**
     * Filtered results. The list is cleared at the start of every search and refilled by
     * rellenarDataFiltrado.
     */
    static LinkedList<HashMap<String, String>> entries2 = new LinkedList<HashMap<String, String>>();
    HashMap<String, String> entryAdapter;
    SimpleAdapter sAdapter2;
    private String feedUrl = "http://www.ocupacio.gva.es:7017/internet_comuns/intermed/iclient/rss/rss/ofemp_valencia.xml;";
    private String provincia;
    private int cont = 0;
    private String select;
    /**
     * Search word returned by BuscarActivity, matched against titles with case-sensitive
     * String.contains.
     */
    protected static String aBuscar;
    private String titul2;
    private String llav2;
    int request_code = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portada);
        setTitle("GvaJobs");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        editText1 = findViewById(R.id.editText);


        final Button btn = findViewById(R.id.button);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ListView lv = findViewById(R.id.listView);
                // A confirmation dialog appears only when a list is already shown; with no adapter
                // the feed loads straight away.
                if (lv.getAdapter() != null) {
                    new AlertDialog.Builder(PortadaActivity.this).setMessage(
                            "volver a cargar datos?").setCancelable(false)
                            .setPositiveButton("Si",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            loadData();
                                        }
                                    })
                            .setNegativeButton("No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            dialog.cancel();
                                        }
                                    }).create().show();
                }else {

                    loadData();
                }
            }
        });

        this.lv = findViewById(R.id.listView);
        lv.setOnItemClickListener(clickListener);
        final Spinner spinner = findViewById(R.id.spinner);
        ArrayAdapter<CharSequence> adapter=ArrayAdapter.createFromResource(
                this, R.array.spinner, android.R.layout.simple_spinner_item
        );
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // The spinner's item text is kept as provincia. loadData compares it
                        // against exact labels, and any other text leaves feedUrl unchanged.
                        select = adapterView.getItemAtPosition(i).toString();
                        provincia = select;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menú) {
        getMenuInflater().inflate(R.menu.portada,menú);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean state = false;
        // Only the search option returns true; the other options return false.
        switch (item.getItemId()){
            case R.id.MnuOpc1:
                lanzarActBuscar();
                cont++;
                state = true;
                break;
            case R.id.MnuOpc2:
                // Ends the whole process at once rather than just finishing this activity.
                System.exit(0);

                break;
            case R.id.MnuOpc3:
                lanzarLink();
                break;
        }
        return  state;

    }

    private void setData(LinkedList<HashMap<String, String>> data) {
        datainicio = data;
        // Only the title key is bound to text1, so the second line of each row stays empty.
        SimpleAdapter sAdapter = new SimpleAdapter(
                getApplicationContext(),
                data,
                android.R.layout.two_line_list_item,
                new String[] { PortadaActivity.DATA_TITLE, },
                new int[] { android.R.id.text1, });

        ListView lv = findViewById(R.id.listView);
        lv.setAdapter(sAdapter);
    }

    private void loadData() {
        // The progress dialog is indeterminate, and progressHandler dismisses it whether or not
        // parsing produced a list.
        this.progressDialog = ProgressDialog
                .show(PortadaActivity.this, "",
                        "Por favor espere mientras se cargan los datos...",
                        true);

        // cambia al rss de la provincia que se desee concreta o en su defecto
        // se cargará Valencia por defecto
        if (provincia.equals("Valencia")) {
            feedUrl = "http://www.ocupacio.gva.es:7017/internet_comuns/intermed/jclient/rss/rss/ofemp_valencia.xml;";
            Toast.makeText(this,
                    "Empleos de Valencia",
                    Toast.LENGTH_SHORT).show();
        } else if (provincia.equals("Castelló")) {
            feedUrl = "http://www.ocupacio.gva.es:7017/internet_comuns/intermed/jclient/rss/rss/ofemp_castellon.xml";
            Toast.makeText(this,
                    "Empleos de Castelló ",
                    Toast.LENGTH_SHORT).show();
        } else if (provincia.equals("Alicante")) {
            feedUrl = "http://www.ocupacio.gva.es:7017/internet_comuns/intermed/jclient/rss/rss/ofemp_alicante.xml";
            Toast.makeText(this,
                    "Empleos de Alicante",
                    Toast.LENGTH_SHORT).show();
        }

        // Parsing runs on a worker thread. The result goes back through progressHandler because
        // views may only be touched on the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Parser1 parser = new Parser1(feedUrl);

                Message msg = progressHandler.obtainMessage();
                // msg.obj may be null; the handler then only closes the dialog and keeps the
                // current list.
                msg.obj = parser.parse();

                progressHandler.sendMessage(msg);

            }
        }).start();
    }

    /**
     * A Handler built with no arguments is bound to the looper of the thread that creates it, here
     * the main thread, because the field is set when the activity is constructed.
     */
    private final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                data = (LinkedList<HashMap<String, String>>) msg.obj;

                setData(data);
                // data, datainicio and dataVuelta all end up pointing to the same parsed list.
                dataVuelta = data;
            }
            progressDialog.dismiss();
        }
    };

    private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> av, View v, int position,
                                long id) {
            // The tap position is used directly as an index into data, which works because data is
            // always the list given to the adapter now shown.
            HashMap<String, String> entry = data.get(position);
            Intent browserAction = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(entry.get(DATA_LINK)));
            startActivity(browserAction);
        }

    };

    private void lanzarLink() {
        Intent i = new Intent(this, Programs_Activity.class);
        startActivity(i);

    }


    private void setDataBuscar(LinkedList<HashMap<String, String>> dataSet) {
        // data is reset to the full feed here and then replaced by entries2 once the adapter is
        // rebuilt.
        data = dataVuelta;

        String titul=null, llav=null;
        List<TitleLink> datosFiltrados = new ArrayList<>();
        entries2.clear();

        Iterator<HashMap<String, String>> it = dataSet.iterator();
        while (it.hasNext()) {
            System.out.println(llav + "punto 1 ");
            HashMap<String, String> hm = it.next();
            Iterator<Map.Entry<String, String>> ithash = hm.entrySet().iterator();
            // count2 counts matching key visits within one map. For a map with a link and a
            // matching title, the first visit raises it to 1, and the second visit finds 1, adds
            // the pair, resets it and raises it again, so one pair is added per map.
            int count2 = 0;
            while (ithash.hasNext()) {
                System.out.println("punto 2 ");
                Map.Entry<String, String> e = ithash.next();
                // Keys are compared with == against the DATA_LINK and DATA_TITLE constants. titul
                // and llav carry over from the previous map until they are overwritten.
                if (e.getKey() == DATA_LINK) {
                    llav = e.getValue();
                    System.out.println("punto 3 ");
                }
                if (e.getKey() == DATA_TITLE) {
                    titul = e.getValue();
                    System.out.println("punto 4 ");
                }
                if (titul.contains(aBuscar)) {
                    System.out.println("T " + titul + " punto 5a");
                    System.out.println(llav + " punto 5b");
                    if (count2 == 1) {
                        TitleLink valores = new TitleLink(titul, llav);
                        datosFiltrados.add(valores);
                        rellenarDataFiltrado(titul, llav);
                        count2 = 0;
                    }
                    count2++;
                }
            }
            // This block sits inside the outer loop, so the adapter is rebuilt after every map.
            // The list ends up showing entries2 as it stands after the last map.
            this.lv.setAdapter(null);
            data = entries2;
            SimpleAdapter sAdapter = new SimpleAdapter(
                    getApplicationContext(),
                    entries2,
                    android.R.layout.two_line_list_item,
                    new String[]{PortadaActivity.DATA_TITLE,},
                    new int[]{android.R.id.text1,});

            ListView lv = findViewById(R.id.listView);
            lv.setAdapter(sAdapter);

        System.out.println("punto 6 ");
    }
    }

    /**
     * Each match becomes a new map under the same two keys, so the filtered list works with the
     * same adapter columns and click listener as the full feed.
     */
    private void rellenarDataFiltrado(String titul, String llav) {

        entryAdapter = new HashMap<>();
        entryAdapter.put(DATA_TITLE, titul);
        entryAdapter.put(DATA_LINK, llav);
        entries2.add(entryAdapter);
    }

    private void lanzarActBuscar() {

        Intent i = new Intent(this, BuscarActivity.class);
        // request_code ties the result that comes back to this launch in onActivityResult.
        startActivityForResult(i, request_code);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (requestCode == request_code && resultCode == RESULT_OK) {
            // The string BuscarActivity placed as the Intent data comes back unchanged here.
            aBuscar = data.getDataString();

            lanzarSetDataBuscar();
        }
    }

    private void lanzarSetDataBuscar() {
        // datainicio is null until a feed has loaded; the search then does nothing.
        data = datainicio;
        if (data != null) {
            setDataBuscar(data);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Actividad visible
    }

    @Override
    public void onStop() {
        super.onStop();
        // Actividad no visible
    }

}

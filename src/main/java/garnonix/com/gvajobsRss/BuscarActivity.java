/*
 * Screen that asks for a search word and hands it back to the activity that started it. The button
 * handler reads the text field, puts the text as the data URI of a result Intent, sets RESULT_OK
 * and closes the screen. The caller reads the word back with getDataString. The options menu only
 * inflates its items and consumes the settings entry without acting on it.
 */
package garnonix.com.gvajobsRss;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class BuscarActivity extends Activity {
    private Button btn1;
    protected EditText editText;
    public String palabra;
    protected PortadaActivity portAct;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buscar);
        final Button btn = findViewById(R.id.button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ejecutar();
            }
        });
        editText = findViewById(R.id.editText);


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menú) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.buscar, menú);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void ejecutar() {

        palabra = editText.getText().toString();

        // empaquetamos la información en un Intent de resultado
        Intent data =  new Intent();
        // Uri.parse is used here only to carry the typed text, so the receiving side gets the same
        // string back from getDataString, including an empty one.
        data.setData(Uri.parse(palabra));
        setResult(RESULT_OK, data);
        finish();

    }


}

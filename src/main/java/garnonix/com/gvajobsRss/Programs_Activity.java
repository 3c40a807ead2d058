/*
 * Only inflates the activity_programs layout; it keeps no state and handles no input.
 */
package garnonix.com.gvajobsRss;

import android.app.Activity;
import android.os.Bundle;

public class Programs_Activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programs);
    }
}

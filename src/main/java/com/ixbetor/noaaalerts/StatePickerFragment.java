/*
 * Shows the same state picker layout as StatePicker inside a fragment, but its click handler only
 * logs. Three buttons get a named log line, every other id logs "Using default", and no state is
 * kept or returned.
 */
package com.ixbetor.noaaalerts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

public class StatePickerFragment extends Fragment {

	private static final String TAG = "StatePickerFragment";
	
	@Override
    public View onCreateView(
        LayoutInflater inflater, 
        ViewGroup parent, 
        Bundle savedInstanceState) {
		
        // attachToRoot is false so that the fragment manager, not the inflater, adds the view to
        // parent.
        View v = inflater.inflate(R.layout.state_picker_fragment, parent, false);
        return v;
    }
	
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        
        // Check which radio button was clicked
        switch(view.getId()) {
            // As in StatePicker, the log runs only when the button is checked, while the break
            // below runs either way.
            case R.id.state_nj:
                if (checked)
                    Log.d(TAG, "Check button nj selected");
                    break;
            case R.id.state_al:
            	if (checked)
            	Log.d(TAG, "Check button al selected");
            	break;
            case R.id.state_ak:
            	if (checked)
            	Log.d(TAG, "Check button ak selected");
            	break;
    		default:
    			Log.d(TAG, "Using default");
    		    break;
        }
    }

}

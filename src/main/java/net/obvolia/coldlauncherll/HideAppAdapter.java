/*
 * ArrayAdapter fills each row's text with the app's label through toString; this code then sets
 * the row's icon and a checkbox tied to that app's hidden flag.
 */
package net.obvolia.coldlauncherll;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ArrayAdapter;

import java.util.List;

/** Rows of apps, checked when hidden; toggling a row hides or shows that app at once. */
public class HideAppAdapter extends ArrayAdapter<AppInfo> {

    public HideAppAdapter(Context context, int resource, List<AppInfo> apps) {
        // The label goes into the app_name view inside the given row layout.
        super(context, resource, R.id.app_name, apps);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        final AppInfo app = getItem(position);
        ((ImageView) v.findViewById(R.id.app_icon)).setImageDrawable(app.icon);
        CheckBox hidden = v.findViewById(R.id.app_hidden);
        // A recycled row still carries the listener for its previous app; clearing it first stops
        // setChecked from hiding or showing that other app.
        hidden.setOnCheckedChangeListener(null);
        hidden.setChecked(app.hidden);
        hidden.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HiddenAppList.setHidden(app, isChecked);
            }
        });
        return v;
    }
}

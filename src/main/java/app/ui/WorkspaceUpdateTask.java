/*
 * Applies a fresh workspace list. It copies the list into the activity and the application, finds
 * the previously selected workspace by id, and moves the spinner to it or, when it is gone, to the
 * default from Workspace.findDefault.
 */
package app.ui;

import android.util.Log;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;

import nu.bi.binuvpn.BinuVpnApplication;
import nu.bi.binuvpn.MainActivity;

public final class WorkspaceUpdateTask implements Runnable {

    public final AppCompatSpinner spinner;
    public final int position;
    public final MainActivity activity;
    public final ArrayList<Workspace> list;
    public final Workspace selected;

    public WorkspaceUpdateTask(MainActivity activity,ArrayList<Workspace> list, Workspace selected, int position, AppCompatSpinner spinner) {
        this.activity = activity;
        this.list=list;
        this.selected=selected;
        this.position=position;
        this.spinner=spinner;
    }

    @Override
    public void run() {
        // The activity keeps its own list object and only its contents are replaced, while the
        // application receives this list object itself.
        activity.workspaces.clear();
        activity.workspaces.addAll(list);
        Workspace w = null;
        BinuVpnApplication.instance.workspaces = list;
        int selPos = list.indexOf(selected);
        if (selPos != -1) w =list.get(selPos);
        // list must not be empty, because findDefault throws on an empty collection.
        Workspace defaultWorkspace = Workspace.findDefault(list);
        int defPos = list.indexOf(defaultWorkspace);
        Log.d("MainActivity", "onHttpSuccess: workspace default " + " pos=" + defPos + " id=" + defaultWorkspace.id);
        Log.d("MainActivity", "onHttpSuccess: workspace current " + " pos=" + selPos + " id=" + ((w != null) ? Integer.valueOf(w.id) : null));
        // If the selected id is now at index 2 and position is 0, index 2 is selected; at index 0
        // nothing changes; if it is missing, defPos is selected.
        if (selPos!=-1 && selPos != position) {
            Log.d("MainActivity", "onHttpSuccess: reset selected to pos="+selPos);
            spinner.setSelection(selPos);

        } else if (selPos==-1) {
            Log.d("MainActivity", "onHttpSuccess: current unavailable, set to default pos="+defPos);
            spinner.setSelection(defPos);
        }
    }
}

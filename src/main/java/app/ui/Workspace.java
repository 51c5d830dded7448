/*
 * Selectable workspace with a display name, icon and selection flag, identified by id.
 */
package app.ui;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public final class Workspace {

    public String name;
    public Drawable icon;
    public final int id;
    public boolean selected;

    public Workspace(int id,String name,Drawable icon,boolean selected){
        this.id=id;
        this.name=name;
        this.icon=icon;
        this.selected=selected;
    }

    /**
     * Returns the first entry flagged as selected, or the first entry if none is; an empty list
     * throws IllegalArgumentException.
     */
    public static Workspace findDefault(ArrayList<Workspace> collection){
        if(collection.size()<1)
            throw new IllegalArgumentException("Workspace list cannot be empty");
        for(Workspace w:collection)
            if(w.selected) return w;
        return collection.get(0);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        Workspace w=null;
        if(obj instanceof Workspace) w=(Workspace) obj;
        return (w!=null && w.id==id);
    }
}

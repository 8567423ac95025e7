/*
 * Turns a list of registration attributes into rows with a title and a description, reading each
 * current value from the shared profile when the row is drawn. Rows keep no state of their own, so
 * calling notifyDataSetChanged after the profile changes is enough to show new values.
 */
package com.obreno.apps.pregnancy.view.registration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obreno.apps.pregnancy.model.UserProfile;
import com.obreno.apps.pregnancy.view.ViewCache;
import com.parkwayhealth.Maternity.R;

import java.io.Serializable;
import java.util.List;

public class RegistrationListAdapter extends BaseAdapter implements Serializable {

    /**
     * transient keeps the context out of serialization.
     */
    private final transient Context context;
    private List<RegistrationAttribute> items;
    private UserProfile profile;

    @Override
    public long getItemId(int position) {
        // Row ids are the positions. hasStableIds reports them as stable because this adapter
        // never changes its item list.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_registration,
                    parent, false);
        }

        RegistrationAttribute attribute = items.get(position);
        TextView title = ViewCache.findViewCached(convertView, R.id.title_text_view);
        Integer key = attribute.getTitleResId();
        title.setText(context.getText(key));

        TextView desc = ViewCache.findViewCached(convertView, R.id.desc_text_view);
        String value = profile.getDisplayValue(attribute);
        // A null display value means the field has no value yet, so the attribute's hint text is
        // shown in its place.
        if (value == null) {
            key = attribute.getHintResId();
            desc.setText(context.getText(key));
        } else {
            desc.setText(value);
        }

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    RegistrationListAdapter(Context context,
                            List<RegistrationAttribute> items,
                            UserProfile profile) {
        this.context = context;
        this.items = items;
        this.profile = profile;
    }
}

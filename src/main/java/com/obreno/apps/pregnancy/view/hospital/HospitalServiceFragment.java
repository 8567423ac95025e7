/*
 * Shows a list of hospital services read from a raw resource that the app config selects, and
 * opens the entry the user taps. onCreate parses the stream into Resource's list and wraps that
 * list in an adapter. onCreateView inflates the layout, resets the action bar to a plain titled
 * bar and passes the root view to setupListView. A tap looks up the entry by position in the same
 * list the adapter draws, launches a viewer chosen by the entry's type and logs the entry's event.
 */
package com.obreno.apps.pregnancy.view.hospital;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obreno.apps.pregnancy.d.ConfigFactory;
import com.obreno.apps.pregnancy.model.Resource;
import com.obreno.apps.pregnancy.view.BaseFragment;
import com.obreno.apps.pregnancy.view.ViewCache;
import com.obreno.apps.pregnancy.view.WebViewActivity;
import com.parkwayhealth.Maternity.R;

import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

public class HospitalServiceFragment extends BaseFragment {

    public static HospitalServiceFragment newInstance() {
        HospitalServiceFragment fragment = new HospitalServiceFragment();
        return fragment;
    }

    /**
     * This is the same list instance given to the adapter, so a list position maps directly to an
     * entry here.
     */
    private List<Resource> services;

    private HospitalServiceAdapter hospitalAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The config, not this class, decides which raw file supplies the service list.
        int id = getAppComponent().getConfig().getHospitalServicesRaw();
        InputStream stream = getResources().openRawResource(id);

        // The fragment lifecycle runs onCreate before onCreateView, so the adapter built here
        // already exists when setupListView attaches it.
        Resource.loadResources(stream);
        services = Resource.getResources();
        hospitalAdapter = new HospitalServiceAdapter(getHostActivity(), services);
    }

    private void setupListView(View rootView) {

        ListView listView = (ListView) rootView.findViewById(R.id.list_view);
        listView.setAdapter(hospitalAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes services directly. This holds because the adapter draws row
                // N from services.get(N) and no header rows are added.
                Resource service = services.get(position);
                String fileName = service.getUrl();

                Resource.ResourceType type = service.getType();
                switch (type) {
                    // PDF entries pass their URL to whatever app can view it; the fragment does
                    // not render the file itself.
                    case PDF:
                        Intent pdfIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fileName));
                        startActivity(pdfIntent);
                        break;

                    case WEBVIEW:
                    case RESOURCE:
                        Intent webIntent = new Intent(getHostActivity(), WebViewActivity.class);
                        webIntent.putExtra("title", service.getTitle());

                        // RESOURCE entries pair a raw file id, resolved from the entry's url, with
                        // a base URL under the app's drawable resources. WEBVIEW entries pass the
                        // url unchanged.
                        if (type == Resource.ResourceType.RESOURCE) {
                            webIntent.putExtra("baseURL", "file:///android_res/drawable/");
                            webIntent.putExtra("resource", getRawResourceId(fileName));
                        } else {
                            webIntent.putExtra("url", fileName);
                        }
                        startActivity(webIntent);
                }

                // This runs after the switch for every tapped entry, whichever branch ran.
                ConfigFactory.getConfig().getEventTracker().logEvent(service.getEvent());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_hospital_service, container, false);
        setHasOptionsMenu(true);

        ActionBar actionBar = getActivityActionBar();
        actionBar.removeAllTabs();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.removeAllTabs();
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setCustomView(null);

        setupListView(rootView);

        // This is logged on each onCreateView, so it fires every time the view is rebuilt, not
        // once per fragment.
        ConfigFactory.getConfig().getEventTracker().logEvent("hospital_support_services");

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing removes items left by other screens. setHasOptionsMenu(true) in onCreateView is
        // what makes this callback run.
        menu.clear();
    }

    /**
     * Rows are recycled. A null convertView is inflated once, and the title and detail are rebound
     * on every call.
     */
    private class HospitalServiceAdapter extends BaseAdapter
            implements Serializable {
        private transient final Context context;
        private List<Resource> services;

        private HospitalServiceAdapter(Context context, List<Resource> services) {
            this.context = context;
            this.services = services;
        }

        @Override
        public int getCount() {
            return services.size();
        }

        @Override
        public Object getItem(int index) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                view = layoutInflater.inflate(R.layout.list_item_hospital_service, parent, false);
            }

            Resource service = services.get(position);

            ((TextView) ViewCache.findViewCached(view, R.id.title_text_view)).setText(service.getTitle());
            ((TextView) ViewCache.findViewCached(view, R.id.detail_text_view)).setText(service.getDetail());

            return view;
        }
    }
}

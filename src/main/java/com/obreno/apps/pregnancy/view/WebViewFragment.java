/*
 * Shows HTML in a WebView from one of three sources chosen by the fragment's arguments: a URL, a
 * raw resource loaded against a base URL, or a raw resource alone. The static factories write the
 * arguments, onCreate copies them into fields, and onCreateView optionally resets the action bar
 * before loadContent picks the source. Links with the tel: scheme open the dialer instead of
 * loading.
 */
package com.obreno.apps.pregnancy.view;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.parkwayhealth.Maternity.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import org.apache.commons.io.IOUtils;

public class WebViewFragment extends BaseFragment {

    private int resourceId;
    private String baseUrl;
    private String url;
    /**
     * True only when created through newInstance with true; the action bar is then left untouched.
     */
    private boolean removeActionBar;

    /**
     * The only factory that sets removeActionBar; the others leave it false, so their screens
     * reset the action bar.
     */
    public static WebViewFragment newInstance(int resourceId, boolean removeActionBar) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putInt("resource", resourceId);
        args.putBoolean("removeActionBar", removeActionBar);
        fragment.setArguments(args);
        return fragment;
    }

    public static WebViewFragment newInstanceWithBaseUrl(String baseUrl, int resourceId) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("baseURL", baseUrl);
        args.putInt("resource", resourceId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets no resource, so resourceId reads as 0 in onCreate; it is never used because a non-null
     * url is loaded first.
     */
    public static WebViewFragment newInstanceWithUrl(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    public static WebViewFragment newInstanceWithResource(int resourceId) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putInt("resource", resourceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here, so the fragment has to be created through one of the
        // factories.
        Bundle args = getArguments();
        String urlArg = args.getString("url");
        String baseUrlArg = args.getString("baseURL");
        removeActionBar = args.getBoolean("removeActionBar", false);
        // getInt returns 0 when no resource was given.
        resourceId = args.getInt("resource");
        if (urlArg != null) {
            url = urlArg;
        }
        if (baseUrlArg != null) {
            baseUrl = baseUrlArg;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadContent(View root) {
        WebView webView = (WebView) root.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // A tel: link starts a dial intent and returns true so the WebView does not load
                // it itself; the current page is then reloaded.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse(url));
                    startActivity(intent);
                    webView.reload();
                    return true;
                } else {
                    webView.loadUrl(url);
                    return false;
                }
            }
        });

        // Source precedence: url first, then the raw resource with baseUrl, then the raw resource
        // alone.
        if (url != null) {
            webView.loadUrl(url);
        } else if (baseUrl != null) {
            InputStream is = null;
            try {
                is = getResources().openRawResource(resourceId);
            } catch (Resources.NotFoundException ex) {
                // A missing resource becomes an IllegalStateException naming the resource id and
                // the default locale's display name.
                throw new IllegalStateException("Failed to load resource: " + resourceId + " for locale: "
                        + Locale.getDefault().getDisplayName());
            }

            try {
                // The whole resource is read into one string; loadDataWithBaseURL lets relative
                // references in it resolve against baseUrl.
                String contents = IOUtils.toString(is);
                webView.loadDataWithBaseURL(baseUrl, contents, "text/html", "UTF-8", null);
            } catch (IOException e) {
                // A read failure is only logged, and nothing is loaded into the WebView.
                Log.e("ERROR", "Failed to parse input stream from resource: " + resourceId, e);
            } finally {
                // Closing in finally releases the stream whether reading succeeded or failed.
                IOUtils.closeQuietly(is);
            }
        } else {
            InputStream is = null;
            try {
                is = getResources().openRawResource(resourceId);
            } catch (Resources.NotFoundException ex) {
                throw new IllegalStateException("Failed to load resource: " + resourceId + " for locale: "
                        + Locale.getDefault().getDisplayName());
            }

            try {
                String contents = IOUtils.toString(is);
                // Without a base URL the HTML goes through loadData, so relative references in it
                // have no base to resolve against.
                webView.loadData(contents, "text/html", "UTF-8");
            } catch (IOException e) {
                Log.e("ERROR", "Failed to parse input stream from resource: " + resourceId, e);
            } finally {
                IOUtils.closeQuietly(is);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_web_view, container, false);

        // When removeActionBar is false, the action bar is reset to standard mode with no tabs and
        // no custom view.
        if (!removeActionBar) {
            ActionBar actionBar = getActivityActionBar();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.removeAllTabs();
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setCustomView(null);
        }

        // Content loads during view creation, so every newly created view loads it again.
        loadContent(root);
        return root;
    }
}

/*
 * Shows a bundled FAQ page: the faq.htm asset is read into a string as UTF-8 and loaded into a
 * WebView with JavaScript and zoom controls turned on. StreamToString does the reading and can
 * also be used on its own.
 */
package com.valradex.fragments;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valradex.Constants;
import com.valradex.MainActivity;
import com.valradex.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class FAQFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.faq_fragment, container, false);
        WebView faqWeb = (WebView) rootView.findViewById(R.id.faq_webview);
        WebSettings webSetting = faqWeb.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDisplayZoomControls(true);
        String htmlFilename = "faq.htm";
        AssetManager assets = getActivity().getAssets();
        // If the asset cannot be opened or read, the exception is caught and the view is still
        // returned, with an empty page.
        try {
            // ACCESS_BUFFER asks the asset manager to suit a read of the whole file at once; the
            // stream is closed once its text has been copied.
            InputStream in = assets.open(htmlFilename, AssetManager.ACCESS_BUFFER);
            String htmlContentInStringFormat = StreamToString(in);
            in.close();
            faqWeb.loadDataWithBaseURL(null, htmlContentInStringFormat, "text/html", "utf-8", null);
        } catch (IOException e) {

        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(Constants.CUSTOMER_SIDE_MENU.FAQ);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    /**
     * Returns "" for a null stream; otherwise decodes UTF-8 in chunks of up to 1024 chars into a
     * StringWriter, so a 2500-char file takes reads of 1024, 1024 and 452 before read returns -1.
     * Encoding and read errors are caught, giving back whatever text was copied before them. The
     * stream is left open here and the caller closes it.
     */
    public static String StreamToString(InputStream in) throws IOException {
        if(in == null) {
            return "";
        }
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(in, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        }
        return writer.toString();
    }

}

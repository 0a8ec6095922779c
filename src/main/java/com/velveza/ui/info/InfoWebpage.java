package com.velveza.ui.info;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * The privacy statement (extra isPrivacy) or the terms of use, as a web page.
 */
public class InfoWebpage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        boolean isPrivacy = getIntent().getBooleanExtra("isPrivacy", true);
        webView.loadUrl(isPrivacy ? "https://www.velveza.com/privacy" : "https://www.velveza.com/terms");
    }
}

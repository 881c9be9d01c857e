/*
 * Displays a supplied WebView full screen inside a light dialog, with a button that dismisses it.
 * The constructor inflates the layout, sizes the placeholder WebView to at least the display size,
 * adds the given WebView as its child and wires the button. An exception during this setup is
 * caught, leaving the dialog as far as it got.
 */
package com.garlerix.GhostCam;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class HtmlWallAdDialog extends Dialog{

    WebView _webView = null;
    Button _dismissButt = null;
    
    public HtmlWallAdDialog(Context context, WebView adWebView) {
        super(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        
        setContentView(R.layout.html_wall_ad_dialog);
        try{
            _webView = (WebView)findViewById(R.id.webWallAd);
            _dismissButt = (Button)findViewById(R.id.dismissButt);
            // Display size in pixels comes from the passed context's resources.
            int scrW = context.getResources().getDisplayMetrics().widthPixels;
            int scrH = context.getResources().getDisplayMetrics().heightPixels;
            _webView.setMinimumHeight(scrH);
            _webView.setMinimumWidth(scrW);
            setTitle("Offers");
            _webView.addView(adWebView);
            _dismissButt.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    dismiss();
                }                
            });
        }
        catch(Exception e){
            
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

}

/*
 * Provides a WebView configured at construction with JavaScript, DOM storage, file access,
 * multiple windows and fit-to-width layout, plus a helper that calls a named JavaScript function
 * in the loaded page. callJSApi builds one string holding a log prefix with the current URL
 * followed by the script, logs all of it, then evaluates only the script part. Exceptions the
 * platform raises when over-scroll mode changes are logged rather than propagated.
 */
package com.lorlabex.tools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.StrUtil;

public class KGWebView extends WebView {

    public static final String JS_BRIDGE_PEX = "http://game.example/message";

    @SuppressLint( { "SetJavaScriptEnabled", "JavascriptInterface" } )
    public KGWebView( Context context ) {
        super( context );

        setClickable( true );

        // Settings are applied once here, so every instance starts with the same configuration
        // before any page loads.
        initWebViewSettings();
    }

    private void initWebViewSettings() {

        final WebSettings ws = getSettings();

        // enable javascript
        ws.setJavaScriptEnabled( true );

        // script open new window
        ws.setJavaScriptCanOpenWindowsAutomatically( true );

        // enable file access
        ws.setAllowFileAccess( true );

        // narrow mode
        ws.setLayoutAlgorithm( WebSettings.LayoutAlgorithm.NARROW_COLUMNS );

        // support zoom
        ws.setSupportZoom( true );
        ws.setTextZoom( 100 );

        // build-in zoom control
        ws.setBuiltInZoomControls( false );
        // zoom control-view show
        ws.setDisplayZoomControls( false );

        // Together with overview mode below, this makes the page's viewport meta tag apply and
        // zooms wide pages out to fit the view width.
        ws.setUseWideViewPort( true );

        // multiple window
        ws.setSupportMultipleWindows( true );

        ws.setLoadWithOverviewMode( true );

        ws.setDefaultTextEncodingName( "utf-8" );

        ws.setDomStorageEnabled( true );

        // enable geolocation
        ws.setGeolocationEnabled( true );

        ws.setPluginState( WebSettings.PluginState.ON_DEMAND );

        ws.setRenderPriority( WebSettings.RenderPriority.HIGH );

        ws.setCacheMode( WebSettings.LOAD_DEFAULT );

        // disable Universal Access From File URLs
        ws.setAllowUniversalAccessFromFileURLs( false );

        // allow passive mixed content (images, media), block active mixed content (scripts)
        ws.setMixedContentMode( WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE );
    }

    /**
     * invoke a Javascript function, passing args as a single string argument if present
     *
     * @param method javascript function name
     * @param args   string argument, omitted when empty
     */
    public void callJSApi( String method, String args ) {
        final String fullUrl = getUrl();
        // Capacity is the three input lengths plus 64 for the fixed text; it is only a sizing
        // hint, since the builder still grows when escaping lengthens args.
        StringBuilder builder = new StringBuilder( StrUtil.length( fullUrl ) + StrUtil.length( method ) + StrUtil.length( args ) + 64 );
        builder.append( "[KGWebView|callJSApi]==> " );
        builder.append( "url: " ).append( fullUrl ).append( '\n' );
        builder.append( "[Call_JS] --> " );

        // Marks where the script starts, so one builder serves both the log line and the evaluated
        // script.
        int offset = builder.length();
        builder.append( "javascript:" ).append( method ).append( '(' );
        if( !TextUtils.isEmpty( args ) ) {
            // escape so the argument stays inside the single-quoted JS string literal
            String escaped = args.replace( "\\", "\\\\" ).replace( "'", "\\'" )
                    .replace( "\n", "\\n" ).replace( "\r", "\\r" );
            // Backslashes are escaped first so the ones added for quotes and line breaks are not
            // doubled; with method onPay and args it's the script becomes
            // javascript:onPay('it\'s'), and null or empty args give javascript:onPay().
            builder.append( '\'' ).append( escaped ).append( '\'' );
        }
        builder.append( ')' );

        String js = builder.substring( offset );
        KGLog.i( "[sdk-log]", builder.toString() );

        // Runs in the current page; the null callback discards any result.
        evaluateJavascript( js, null );
    }

    // swallow exceptions thrown by the underlying WebView implementation
    @Override
    public void setOverScrollMode( int mode ) {
        try {
            super.setOverScrollMode( mode );
        } catch( Exception e ) {
            KGLog.w( "[sdk-log]", "[KGWebView|setOverScrollMode]", e );
        }
    }

}

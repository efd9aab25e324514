/*
 * Shows an ad landing page in a full-screen WebView and reports each step to EventAgent using one
 * shared eventParams JSON object. onCreate reads the URL and ids from the launch intent and builds
 * a SonicSession for that URL. It then wires a chrome client that drives the loading overlay and a
 * view client that hands resource requests to the session, and adds two JavaScript bridges.
 * Finally it either leaves the load to the Sonic client or calls loadUrl itself. Because every
 * callback writes into the same eventParams, keys added by one event (js_error, msg, request,
 * webtype) also go out with later events unless they are removed. AssetSessionConnection can
 * replace the network with a bundled HTML asset.
 */
package com.alrebex.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alrebex.adlibrary.RSSDKJavaScriptInterface;
import com.alrebex.Constants;
import com.alrebex.adlibrary.RsdkBrowserManager;
import com.alrebex.adlibrary.SonicWebViewClient;
import com.alrebex.constants.ErrorCodes;
import com.alrebex.open.R;
import com.alrebex.thrlibrary.tencent.sonic.sdk.SonicCacheInterceptor;
import com.alrebex.thrlibrary.tencent.sonic.sdk.SonicEngine;
import com.alrebex.thrlibrary.tencent.sonic.sdk.SonicSession;
import com.alrebex.thrlibrary.tencent.sonic.sdk.SonicSessionConfig;
import com.alrebex.thrlibrary.tencent.sonic.sdk.SonicSessionConnection;
import com.alrebex.thrlibrary.tencent.sonic.sdk.SonicSessionConnectionInterceptor;
import com.alrebex.tools.Logger2;
import com.alrebex.tools.eventagent.EventAgent;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class RBrowserActivity extends Activity {

    /**The Url that will be loaded to show*/
    public static final String extraUrlKey = "param_url";

    /**Unit id of the ad unit*/
    public static final String extraUnitIdKey = "unityid";
    /**Session id*/
    public static final String extraSessionIdKey = "session_id";
    /**Unique id passed with the launch intent*/
    public static final String extraUniquelyIdKey = "uniquely_id";
    /**
     * These host strings are matched as substrings in shouldInterceptRequest; a request URL
     * containing either one triggers a single report.
     */
    private static final String firstPortalHost = "portal-one.example";
    private static final String secondPortalHost = "portal-two.example";
    /**
     * This is null when SonicEngine creates no session; every use is guarded, and the page then
     * loads through a plain loadUrl call.
     */
    private SonicSession sonicSession;

    /**
     * This is one payload shared by all events of this activity, so a key stays in it until it is
     * overwritten or removed.
     */
    JSONObject eventParams;
    TextView progressText;
    RelativeLayout loadingLayer;
    ImageView backButton;

    /**
     * The flag is set after the first portal-host request is reported, so events 100009 and 100011
     * fire once per activity; it is atomic because WebView calls shouldInterceptRequest on a
     * background thread.
     */
    private AtomicBoolean sonicRequestHandled = new AtomicBoolean(false);

    /** true serves the bundled demo page for every ad instead of the ad's own page. */
    boolean sonicEnabled = false;

    private String unitId = "";
    private String uniquelyId = "";

    /**
     * These are checked together by hasPermissions in onCreate.
     */
    String[] permissions = new String[]{
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.INTERNET
    };
    /**
     * The list holds at most the last reported progress value, so only a change is reported: 50,
     * 50 sends one event, while 50, 70, 50 sends three.
     */
    private final List<Integer> reportedProgress = new ArrayList<>();
    boolean permissionsGranted = false;

    /**
     * This latches true the first time progress reaches 99 or more; after that the overlay stays
     * hidden even if progress later reads lower.
     */
    private boolean pageLoaded = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        eventParams = new JSONObject();

        final Intent intent = getIntent();
        final String url = intent.getStringExtra(extraUrlKey);
        unitId = intent.getStringExtra(extraUnitIdKey);
        uniquelyId = intent.getStringExtra(extraUniquelyIdKey);

        // This event is sent before the URL check with an empty payload, so it goes out even when
        // the activity closes at once.
        EventAgent.submitEvent(ErrorCodes.ERROR_CODE_100026, eventParams);

        // A null or empty URL finishes the activity before any window feature, view or session is
        // set up.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        // unitid and session_id stay in the payload for every later event.
        try {
            eventParams.put("unitid", unitId);
            eventParams.put("session_id", intent.getStringExtra(extraSessionIdKey));
        } catch (JSONException e) {
            if (Constants.DebugFlags.debug) {
                e.printStackTrace();
            }
        }

        // Only when all three permissions are already granted is event 100023 sent and
        // ACCESS_NETWORK_STATE requested with code 100110, which onRequestPermissionsResult
        // matches.
        permissionsGranted = hasPermissions(permissions);
        if(permissionsGranted){
            EventAgent.submitEvent(ErrorCodes.ERROR_CODE_100023, eventParams);
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.ACCESS_NETWORK_STATE},
                    100110
            );
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);


        // The manager is initialized before createSession and before any getJsInterface call
        // below.
        RsdkBrowserManager.init(getApplication());
        SonicSessionConfig.Builder builder = new SonicSessionConfig.Builder();
        builder.setSupportLocalServer(true);
        // With sonicEnabled false, as it is initialized, the builder keeps its default cache and
        // connection handling.
        if(sonicEnabled){
            // Returning null offers no cached page data, so the session always reads through the
            // connection below.
            builder.setCacheInterceptor(new SonicCacheInterceptor(null){
                @Override
                public String getCacheData(SonicSession session) {
                    return null;
                }
            });
            builder.setConnectionInterceptor(new SonicSessionConnectionInterceptor() {
                @Override
                public SonicSessionConnection getConnection(SonicSession session, Intent intent) {
                    // Each session connection reads the bundled asset instead of the network.
                    return new AssetSessionConnection(RBrowserActivity.this, session,intent);
                }
            });
        }
        builder.setSupportLocalServer(true);
        // createSession may return null; the null check just below then leaves sonicWebViewClient
        // null, and that selects the plain loadUrl path at the end of onCreate.
        sonicSession = SonicEngine.getInstance().createSession(url, builder.build());
        SonicWebViewClient sonicWebViewClient = null;
        if (null != sonicSession) {
            sonicWebViewClient = new SonicWebViewClient();
            sonicSession.bindClient(sonicWebViewClient);
        }
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_layout_rbrowseract);
        loadingLayer = findViewById(R.id.ic_rsdk_webview_loading_layer);
        progressText = findViewById(R.id.ic_rskd_webview_progress_bar_text_view);
        backButton = findViewById(R.id.ic_rsdk_webview_back);
        final WebView webView = findViewById(R.id.ic_rsdk_webview);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Only ERROR-level console messages act: they hide the overlay, show the back
                // button, store the text under js_error and send 100028, and js_error then stays
                // in the payload.
                if(ConsoleMessage.MessageLevel.ERROR == consoleMessage.messageLevel()){
                    loadingLayer.setVisibility(View.GONE);
                    if(backButton != null) {
                        backButton.setVisibility(View.VISIBLE);
                    }
                    try {
                        eventParams.put("js_error",consoleMessage.message());
                    } catch (JSONException e) {

                    }
                    EventAgent.submitEvent(ErrorCodes.ERROR_CODE_100028, eventParams);
                    Logger2.error(this,"onConsoleMessage -->" + consoleMessage.messageLevel() + " "
                            + consoleMessage.sourceId() + " "
                            + consoleMessage.lineNumber() + " " + consoleMessage.message(),"",null);
                }
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                Logger2.debugOnline(this,"load Progress -->" + newProgress,view.getUrl());
                progressText.setText("" + newProgress + "%");
                // For example, progress 60 before any load shows the overlay, while 99 or 100
                // hides it, shows the back button and latches pageLoaded so the overlay never
                // returns.
                if (!pageLoaded && newProgress < 99) {
                    loadingLayer.setVisibility(View.VISIBLE);
                }else{
                    if(backButton != null) {
                        backButton.setVisibility(View.VISIBLE);
                    }
                    loadingLayer.setVisibility(View.GONE);
                    pageLoaded = true;
                }
                // From 80 upward the label is replaced by 80 plus nextInt(15), a value from 80 to
                // 94, so it never shows above 94% even at 100; the real newProgress is still what
                // gets reported below.
                if(newProgress >= 80){
                    Random random = new Random();
                    int customprogress = random.nextInt(15) + 80;
                    progressText.setText(customprogress + "%");
                }

                try {
                    if(!reportedProgress.contains(newProgress)) {
                        reportedProgress.clear();
                        reportedProgress.add(newProgress);
                        eventParams.put("progress", newProgress);
                        EventAgent.submitEvent(ErrorCodes.ERROR_CODE_100032, eventParams);
                    }
                } catch (JSONException e) {
                    if (Constants.DebugFlags.debug) {
                        e.printStackTrace();
                    }
                } finally {
                    // The finally block drops progress so it never rides along on other events,
                    // even if put threw.
                    eventParams.remove("progress");
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This passes the finished URL to the Sonic session client; it is skipped when no
                // session exists.
                if (null != sonicSession) {
                    sonicSession.getSessionClient().pageFinish(url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // The numeric error code goes under msg and the request URL under request; both stay
            // in the payload afterwards, and HTTP errors below reuse the same keys and event
            // 100013.
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Logger2.error(this,"onReceivedError :" + error.getDescription()," code:" + error.getErrorCode(),null);
                try {
                    eventParams.put("msg",error.getErrorCode());
                    eventParams.put("request",request.getUrl());
                    EventAgent.submitEvent(ErrorCodes.ERROR_CODE_100013,eventParams);
                } catch (JSONException e) {
                    if(Constants.DebugFlags.debug){
                        e.printStackTrace();
                    }
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Logger2.error(this,"request:" + request.getUrl() + "   onReceivedHttpError :"+errorResponse.getStatusCode(),"",null);
                try {
                    eventParams.put("msg",errorResponse.getStatusCode());
                    eventParams.put("request",request.getUrl());
                    EventAgent.submitEvent(ErrorCodes.ERROR_CODE_100013,eventParams);
                } catch (Exception e) {
                    if(Constants.DebugFlags.debug){
                        e.printStackTrace();
                    }
                }
                // HTTP errors also notify the JS interface, with a message such as "request:<url>
                // --> error:404".
                RsdkBrowserManager.getJsInterface(RBrowserActivity.this, unitId, uniquelyId).onH5PageLoadFailed("request:" + request.getUrl() + " --> error:" + errorResponse.getStatusCode());
            }

            // This overload runs the one-time portal-host report and then delegates to the string
            // overload, so both paths share the Sonic lookup.
            @TargetApi(21)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String urlString = request.getUrl().toString();
                // Report the first request to one of the portal hosts only once
                if(!sonicRequestHandled.get() && (urlString.contains(firstPortalHost) || urlString.contains(secondPortalHost))){
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("url",urlString);
                        EventAgent.submitEvent(ErrorCodes.ERROR_CODE_100009,obj);
                        EventAgent.submitEvent(ErrorCodes.ERROR_CODE_100011,obj);
                        // The flag is set only after both submits succeed; if put throws, the next
                        // matching request tries again.
                        sonicRequestHandled.set(true);
                    } catch (JSONException e) {
                        if(Constants.DebugFlags.debug){
                            e.printStackTrace();
                        }
                    }
                }
                return shouldInterceptRequest(view,request.getUrl().toString());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (Constants.DebugFlags.debug) {
                    System.out.println("url--->" + url);
                }

				// A null return lets WebView fetch the resource itself, which happens whenever
				// there is no session or the session supplies nothing.
				if(sonicSession != null){
                	return (WebResourceResponse) sonicSession.getSessionClient().requestResource(url);
				}

                return null;
            }
        });
        WebSettings webSettings = webView.getSettings();

        // The WebView's default user agent, when non-empty, overwrites
        // Constants.WebConfig.userAgent so other code reading that field sees it.
        String ua = webView.getSettings().getUserAgentString();
        if(!TextUtils.isEmpty(ua)){
            Logger2.debugOnline(this,"new ua:" + ua,"old ua:" + Constants.WebConfig.userAgent);
            Constants.WebConfig.userAgent = ua;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上禁止https页面加载http资源(5.0以下默认允许，5.0+默认禁止)
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setJavaScriptEnabled(true);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        // The start time is written into the same intent object that is handed to
        // RSSDKJavaScriptInterface on the next line.
        intent.putExtra("loadUrlTime", System.currentTimeMillis());
        // Page script sees this bridge as "sonic"; it wraps the Sonic client, which is null when
        // no session was created.
        webView.addJavascriptInterface(new RSSDKJavaScriptInterface(sonicWebViewClient, intent), "sonic");
        // This uses the same getJsInterface call with the same unitId and uniquelyId as
        // onReceivedHttpError and onDestroy.
        webView.addJavascriptInterface(RsdkBrowserManager.getJsInterface(RBrowserActivity.this, unitId, uniquelyId), Constants.WebConfig.RJS_ON_KIT_NAME);

        webSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // This view is the way out of the page, because onKeyDown consumes the back key.
        findViewById(R.id.ic_rsdk_webview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // When a session exists, loading is left to the Sonic client after setWebView and
        // clientReady; loadUrl is called directly only on the else branch.
        if (null != sonicWebViewClient) {
            sonicWebViewClient.setWebView(webView);
            sonicWebViewClient.clientReady();
            try {
                eventParams.put("webtype","sonic");
            } catch (JSONException e) {
            }
        } else {
            try {
                eventParams.put("webtype","default");
            } catch (JSONException e) {
            }
            webView.loadUrl(url);
        }

        // Event 100027 carries webtype, which records whether the sonic or the default path was
        // taken.
        EventAgent.submitEvent(ErrorCodes.ERROR_CODE_100027,eventParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // closebyUser runs on every destroy, whether the back button or anything else ended the
        // activity.
        RsdkBrowserManager.getJsInterface(this, unitId, uniquelyId).closebyUser();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true without calling super consumes the back key, so the default back handling
        // does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only request code 100110 from onCreate is handled; any other code is ignored.
            case 100110: {
                // Every result must be granted; an empty grantResults array skips the loop, leaves
                // the flag true and sends 100025.
                permissionsGranted = true;
                for(int result : grantResults){
                    if(result != PackageManager.PERMISSION_GRANTED) {
                        permissionsGranted = false;
                        break;
                    }
                }
                if(!permissionsGranted){
                    EventAgent.submitEvent(ErrorCodes.ERROR_CODE_100024, eventParams);
                }else{
                    EventAgent.submitEvent(ErrorCodes.ERROR_CODE_100025, eventParams);
                }
                break;
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The check returns false at the first permission that is not granted; an empty array returns
     * true.
     */
    private boolean hasPermissions(String[] permissions) {
        for (String perm :
                permissions) {
            if(ContextCompat.checkSelfPermission(this, perm)!= PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }

    /** Serves the page from a bundled asset instead of the network. */
    private static class AssetSessionConnection extends SonicSessionConnection {

        /**
         * A weak reference keeps the connection from holding the activity alive; once the context
         * has been collected, internalConnect returns -1.
         */
        private final WeakReference<Context> contextRef;

        public AssetSessionConnection(Context context, SonicSession session, Intent intent) {
            super(session, intent);

            contextRef = new WeakReference<>(context);
        }

        @Override
        protected int internalConnect() {
            BufferedInputStream bis = null;
            Context context = contextRef.get();
            if (null != context) {
                try {
                    InputStream is = context.getAssets().open("rsdksonic-demo-index.html");
                    bis = new BufferedInputStream(is);
                    responseStream = bis;
                } catch (Throwable e) {
                    return -1;
                }
            } else {
                return -1;
            }
            return 0;
        }

        @Override
        protected BufferedInputStream internalGetResponseStream() {
            return responseStream;
        }

        @Override
        protected String internalGetCustomHeadFieldEtag() {
            // Every response reports the same fixed etag string.
            return "eTag";
        }

        @Override
        public void disconnect() {
            // The stream is closed only if internalConnect managed to open the asset.
            if (null != responseStream) {
                try {
                    responseStream.close();
                } catch (IOException e) {
                    // Do nothing.
                }
            }
        }

        @Override
        public int getResponseCode() {
            // The status is HTTP 200 whether or not the asset opened; the headers map below is
            // always empty and every header lookup returns an empty string.
            return HttpURLConnection.HTTP_OK;
        }

        @Override
        public Map<String, List<String>> getResponseHeaderFields() {
            return new HashMap<String, List<String>>(0);
        }

        @Override
        public String getResponseHeaderField(String name) {
            return "";
        }
    }

}

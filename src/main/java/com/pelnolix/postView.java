/*
 * Shows a web page in a WebView with JavaScript enabled, taking the address from the launching
 * intent's "mail" extra and normalising it before loading. onCreate builds the URL and hands it to
 * WebPostClient, which also keeps later link loads inside the same WebView. The back key first
 * walks the WebView history; a second back press within 2 seconds closes the activity. The timing
 * uses the static back_pressed field, which all instances share.
 */
package com.pelnolix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URL;
import java.net.URLConnection;

/** Отобразить сайт в окне */
public class postView extends Activity {
    private WebView WView;//Переменная веб вью
    /**
     * Time in ms of the last back press, 0 before any press; being static, it is kept across
     * instances of this activity.
     */
    private static long back_pressed;// запоминаем время нажатия на кнопку
    private String strUrl;//адресс
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_view);
        WView = (WebView) findViewById(R.id.WView);
        WView.setWebViewClient(new WebPostClient());
        WView.getSettings().setJavaScriptEnabled(true);
        /** Извлечь адрес сайта */
        Bundle extras = getIntent().getExtras();
        strUrl = extras.getString("mail");
        boolean dontAdd=false;
        // When dontAdd is true, both the domain suffix and the scheme prefix rewriting are
        // skipped, and the "mail" value is loaded as given.
        if(extras.containsKey("dontAdd")) dontAdd=extras.getBoolean("dontAdd");
        /** Если нет расширения .com или .ru, то прописать .com по умолчанию*/
        if(!dontAdd){
            if (!strUrl.endsWith(".com") && !strUrl.contains(".com/")
                    && !strUrl.endsWith(".ru") && !strUrl.contains(".ru/"))
                strUrl += ".com";
        }

        if(!dontAdd&&!strUrl.startsWith("http://")&&!strUrl.startsWith("https://"))strUrl=(strUrl.startsWith("www.")?"http://":"http://www.")+strUrl;
        try {
            /** Отобразить сайт */
            URL url = new URL(strUrl);
            // openConnection only builds a connection object without contacting the server, so
            // failures here mostly come from a malformed address raising an exception. A null
            // connection or any exception shows the network error dialog and closes the activity.
            URLConnection conn = url.openConnection();
            if(conn!=null)
                (new WebPostClient()).shouldOverrideUrlLoading(WView,strUrl);
            else {
                dialogs.messageAbout(this, null, getString(R.string.networkError));
                finish();
            }
        }
        catch(Exception e) {
            dialogs.messageAbout(this, null, getString(R.string.networkError));
            finish();
        }
    }
    /** обработчик нажатия на кнопки */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean f=false;
        /** Возврат, если нажата кнопка назад*/
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The page history is walked back only when the previous back press was at least 2 s
            // ago; otherwise control passes to onBackPressed, so a quick double press exits.
            if(WView.canGoBack()&&back_pressed + 2000 <= System.currentTimeMillis())
                WView.goBack();
            else onBackPressed();
            f=true;
        } else {
            f=super.onKeyDown(keyCode, event);
        }
        return f;
    }
    public void onBackPressed() {
        /** Если 2 раза жать на кнопку, то выйти полностью */
        if (back_pressed + 2000 > System.currentTimeMillis()) super.onBackPressed();
        else {
            MyToast mToast=new MyToast(getApplicationContext(),getString(R.string.twoClicks));
            mToast.MakeToast(WView);}
        back_pressed = System.currentTimeMillis();
    }
    /** Класс post клиент */
    private class WebPostClient extends WebViewClient {
        /**
         * Loads every requested URL in the same view and returns true to mark the load as handled
         * here.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            view.loadUrl(url);
            return true;
        }
    }
}

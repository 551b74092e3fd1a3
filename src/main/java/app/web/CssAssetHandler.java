/*
 * Serves one bundled app asset as an HTTP response for the async server. Each request reads the
 * asset named at construction through the application context, decodes it as UTF-8 and sends the
 * text as CSS.
 */
package app.web;

import com.player.activity.MyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

public class CssAssetHandler implements HttpServerRequestCallback {

    public String assetPath;

    public CssAssetHandler(String assetPath) {
        this.assetPath = assetPath;
    }

    @Override
    public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        StringBuffer buf = new StringBuffer();
        // The stream and reader close automatically. If opening or reading fails, the stack trace
        // is printed and whatever text was read so far, possibly none, is still sent.
        try (InputStream stream = MyApplication.appContext.getAssets().open(assetPath);
             BufferedReader in = new BufferedReader(new InputStreamReader(stream, "UTF-8"))) {
            String str;

            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A Content-Type header already set on the response wins over the CSS default.
        String contentType = response.getHeaders().get("Content-Type".toLowerCase(Locale.US));
        response.send(contentType == null ? "text/css; charset=utf-8" : contentType, buf.toString());
    }
}

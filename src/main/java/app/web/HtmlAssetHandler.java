package app.web;

import com.player.activity.MyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import c.d.a.g0.o.b_2;
import c.d.a.g0.o.c_2;
import c.d.a.g0.o.d_2;
import c.d.a.g0.o.f;

/**
 * Serves one asset file as the whole response body, read as UTF-8.
 */
public class HtmlAssetHandler implements f {

    public String assetPath;

    public HtmlAssetHandler(String assetPath) {
        this.assetPath = assetPath;
    }

    @Override
    public void a(b_2 request, c_2 response) {
        String filename = assetPath;
        StringBuffer buf = new StringBuffer();
        try {
            // If the asset can't be opened or read, the error is only printed and a response is
            // still sent, with whatever text was read, possibly empty.
            InputStream json = MyApplication.appContext.getAssets().open(filename);
            BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String str;

            // readLine strips line breaks, so all lines are joined with no separator.
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        String html = buf.toString();

        d_2 serverResponse = (d_2) response;
        // The header name is lowercased before lookup; a null result falls back to the HTML type.
        String contentType = serverResponse.a_3.a.a("Content-Type".toLowerCase(Locale.US));
        serverResponse.a(contentType == null ? "text/html; charset=utf-8" : contentType, html);
    }
}

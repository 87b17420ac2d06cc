/*
 * Sends a form-encoded UTF-8 POST built from a RequestParams and returns the first line of the
 * response body. One HttpClient is created lazily per instance and reused by later calls, and
 * close hands its shutdown to a background task. Failures are returned as a StatusResponse JSON
 * string, so callers only need to parse.
 */
package com.mivario.taxi.net;

import com.mivario.taxi.model2.StatusResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Every request is sent as a UTF-8 form POST. The method always returns a string: failures become
 * a StatusResponse JSON with status "error" instead of throwing.
 */
@SuppressWarnings("deprecation")
public class ApiClient {

    HttpClient httpClient = null;

    /**
     * The body is cut at its first newline, so a reply of {"a":1} followed by a newline and X
     * comes back as {"a":1}.
     */
    public String execute2(RequestParams param) {
        String result;
        try {
            if (param == null) {
                throw new Exception("Params not set");
            }
            if (param.getUrl() == null || param.getUrl().isEmpty()) {
                throw new Exception("URL not set");
            }
            if (httpClient == null) {
                HttpParams httpParams = new BasicHttpParams();
                // The connection timeout is 8000 milliseconds and the socket buffer is 5000 bytes.
                HttpConnectionParams.setConnectionTimeout(httpParams, 8000);
                HttpConnectionParams.setSocketBufferSize(httpParams, 5000);
                httpClient = new DefaultHttpClient(httpParams);
            }
            HttpPost httpRequest = new HttpPost(param.getUrl());
            httpRequest.setHeaders(param.buildHeaders());
            httpRequest.setEntity(new UrlEncodedFormEntity(param.getParams(), HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httpRequest);
            result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            if (result.contains("\n")) {
                result = result.substring(0, result.indexOf("\n"));
            }
            // An empty body becomes an error status, because callers parsing an empty string would
            // get null.
            if (result.isEmpty()) {
                result = new StatusResponse("error", "Нет ответа").toJSON();
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            result = new StatusResponse("error", "Ресурс не найден").toJSON();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = new StatusResponse("error", "Кодировка не поддерживается").toJSON();
        } catch (IOException e) {
            e.printStackTrace();
            result = new StatusResponse("error", "Сервис недоступен").toJSON();
        } catch (Exception e) {
            e.printStackTrace();
            result = new StatusResponse("error", "Ошибка запроса").toJSON();
        }
        return result;
    }

    // close http connection
    public void close() {
        // The shutdown runs in ShutdownTask, off the calling thread, and the httpClient field
        // keeps its value afterwards.
        if (httpClient != null) {
            new ShutdownTask(this).execute();
        }
    }

}

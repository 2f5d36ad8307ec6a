/*
 * Builds an Apache HttpClient whose scheme registry holds just two schemes: http on port 80 and
 * https on port 443.
 */
package com.valreria.setting.api;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * Client for PostFormTask: http on port 80, https on 443 through SSLSocketFactory with the
 * platform's trust store.
 */
public class HttpClientFactory {

    public static HttpClient createClient() throws Exception {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // The pooling connection manager lets this one client keep connections open for reuse and
        // serve several requests at once.
        return new DefaultHttpClient(new PoolingClientConnectionManager(registry));
    }
}

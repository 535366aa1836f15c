/*
 * Builds an Apache HttpClient with 30 second connect and read timeouts, plain and TLS schemes, a
 * thread-safe connection pool and Basic credentials for one host, then exposes it through
 * ClientHolder. The credentials are registered for that host on any port and realm, and the
 * PreemptiveAuth interceptor attaches them to requests up front instead of waiting for a 401
 * challenge.
 */
package com.zalsavo.faar.service.rest.http;

import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.user.ClientHolder;
import com.zalsavo.faar.service.user.data.CredentialsSource;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class AuthenticatedHttpClient implements ClientHolder {
    private String host;
    private DefaultHttpClient httpClient;

    /**
     * Leaves host and client null, so getClient returns null.
     */
    public AuthenticatedHttpClient() {
    }

    public AuthenticatedHttpClient(String s, CredentialsSource credsource) {
        host = s;
        // The host parameter is reused to hold the username once host has been copied.
        s = credsource.getUsername();
        String password = credsource.getPassword();
        // Parameters come from a throwaway default client, so its defaults are kept and only the
        // two timeouts are changed.
        HttpParams http = (new DefaultHttpClient()).getParams();
        HttpConnectionParams.setConnectionTimeout(http, Integer.valueOf(30000).intValue());
        HttpConnectionParams.setSoTimeout(http, Integer.valueOf(30000).intValue());
        SchemeRegistry schemeregistry = new SchemeRegistry();
        schemeregistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeregistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // The thread-safe manager lets several threads share this client at once.
        ThreadSafeClientConnManager threadsafeclientconnmanager = new ThreadSafeClientConnManager(http, schemeregistry);
        DefaultHttpClient defaulthttpclient = new DefaultHttpClient(threadsafeclientconnmanager, http);
        UsernamePasswordCredentials usernamepasswordcredentials = new UsernamePasswordCredentials(s, password);
        // Port -1 in AuthScope matches any port, so http on 80 and https on 443 for the same host
        // both find these credentials.
        defaulthttpclient.getCredentialsProvider().setCredentials(new AuthScope(host, -1, AuthScope.ANY_REALM), usernamepasswordcredentials);
        // Index 0 puts the interceptor first in the request chain.
        defaulthttpclient.addRequestInterceptor(new PreemptiveAuth(), 0);
        httpClient = defaulthttpclient;
    }


    /**
     * Fails the callback at once with code 20000 and makes no network call.
     */
    public static void rejectClientOnly(ResultCallback<?> resultcallback) {
        resultcallback.failure(20000, "Client only mode not implemented");
    }

    public final DefaultHttpClient getClient() {
        return httpClient;
    }

    /**
     * Sends the credentials with the first request (preemptive Basic authentication) instead of
     * waiting for the server's challenge.
     */
    static final class PreemptiveAuth implements HttpRequestInterceptor {
        @Override
        public void process(HttpRequest request, HttpContext context) {
            // Acts only when no scheme has been chosen yet, so an existing auth state is left
            // alone.
            AuthState authState = (AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE);
            if (authState != null && authState.getAuthScheme() == null) {
                CredentialsProvider provider = (CredentialsProvider) context.getAttribute(ClientContext.CREDS_PROVIDER);
                HttpHost target = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
                if (provider != null && target != null) {
                    // Looks up by the real target host and port, which the any-port scope set in
                    // the constructor matches.
                    Credentials credentials = provider.getCredentials(new AuthScope(target.getHostName(), target.getPort()));
                    if (credentials != null) {
                        authState.update(new BasicScheme(), credentials);
                    }
                }
            }
        }
    }
}

// Stand-in for xUtils' HttpRequest (com.lidroid.xutils.http.client), written from this app's calls:
// only the HttpMethod the app names.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    /** Request methods; the name is the HTTP method sent. */
    public enum HttpMethod {
        GET
    }
}

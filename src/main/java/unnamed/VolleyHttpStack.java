package unnamed;

import com.alibaba.android.volley.AuthFailureError;
import com.alibaba.android.volley.Request;
import com.alibaba.android.volley.toolbox.HttpStack;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * An HttpStack that performs Volley requests with an Apache HttpClient.
 */
public class VolleyHttpStack implements HttpStack
{
    protected final HttpClient httpClient;


    public VolleyHttpStack(HttpClient httpClient)
    {
        this.httpClient = httpClient;
    }


    private static void addHeaders(HttpUriRequest httpRequest, Map<String, String> headers)
    {
        for (String key : headers.keySet()) {
            httpRequest.setHeader(key, headers.get(key));
        }
    }


    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
        throws IOException, AuthFailureError
    {
        // Create Apache HttpUriRequest
        HttpUriRequest httpRequest = buildHttpRequest(request, additionalHeaders);

        // Add headers specified by the Request
        addHeaders(httpRequest, additionalHeaders);
        // This map is applied last, and setHeader replaces existing values, so its values win on a
        // name clash.
        addHeaders(httpRequest, request.h());

        // Execute the request
        prepareRequest(httpRequest);
        HttpParams httpParams = httpRequest.getParams();
        int timeoutMs = request.s();
        // The connection timeout is always 5000 ms. timeoutMs only limits how long a read waits
        // once connected.
        int connectionTimeout = 5000;

        HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
        HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);

        return httpClient.execute(httpRequest);
    }


    /**
     * Creates the appropriate subclass of HttpUriRequest for passed in request.
     */
    static HttpUriRequest buildHttpRequest(Request<?> request, Map<String, String> additionalHeaders)
        throws AuthFailureError
    {
        HttpUriRequest httpRequest;

        // Any value outside -1..3 throws IllegalStateException.
        switch (request.a()) {
            case -1: // deprecated GET or POST

                // This is the deprecated way that needs to be handled for
                // backwards compatibility. If the request's post body is null,
                // then assume the request is a GET. Otherwise, it is a POST.
                byte[] postBody = request.l();

                if (postBody != null) {
                    HttpPost postRequest = new HttpPost(request.c());
                    postRequest.addHeader("Content-Type", request.k());

                    HttpEntity entity = new ByteArrayEntity(postBody);
                    postRequest.setEntity(entity);
                    httpRequest = postRequest;
                } else {
                    httpRequest = new HttpGet(request.c());
                }
                break;

            case 0: // GET
                httpRequest = new HttpGet(request.c());
                break;

            case 3: // DELETE
                httpRequest = new HttpDelete(request.c());
                break;

            case 1: // POST
                httpRequest = new HttpPost(request.c());
                httpRequest.addHeader("Content-Type", request.o());
                setBody((HttpPost) httpRequest, request);
                break;

            case 2: // PUT
                httpRequest = new HttpPut(request.c());
                httpRequest.addHeader("Content-Type", request.o());
                setBody((HttpPut) httpRequest, request);
                break;

            default:
                throw new IllegalStateException("Unknown request method.");
        }

        return httpRequest;
    }


    private static void setBody(HttpEntityEnclosingRequestBase httpRequest, Request<?> request)
        throws AuthFailureError
    {
        byte[] body = request.p();

        // A null body leaves the entity unset, so the request is sent with its Content-Type header
        // but no body.
        if (body != null) {
            HttpEntity entity = new ByteArrayEntity(body);
            httpRequest.setEntity(entity);
        }
    }


    /**
     * Optional interface point for subclasses to customize the request object
     * prior to executing it.
     */
    protected void prepareRequest(HttpUriRequest request)
        throws IOException
    {
        // Nothing.
    }
}

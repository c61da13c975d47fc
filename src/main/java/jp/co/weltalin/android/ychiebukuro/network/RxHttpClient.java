package jp.co.weltalin.android.ychiebukuro.network;

import g.a.f_2;
import g.a.i_2;
import g.a.k.b.a_2;

import java.io.IOException;

import jp.co.weltalin.android.ychiebukuro.network.exception.ApiException;

public class RxHttpClient {
    private final HttpClient client = new HttpClient();

    private f_2<ApiResponse> request(final String url, final HttpParameters params, final HttpHeaders headers, final String method) {
        return f_2.a((i_2<ApiResponse>) emitter -> {
            try {
                ApiResponse response;
                // Any method other than "GET" is sent as POST.
                if (method.equals("GET")) {
                    response = client.get(url, params, headers);
                } else {
                    response = client.post(url, params, headers);
                }
                // Status 400 and above becomes an ApiException carrying the request and response,
                // while 2xx and 3xx are emitted as success. IOException is passed on unchanged.
                if (response.getCode() >= 400) {
                    emitter.a(new ApiException(url, params, headers, response));
                } else {
                    emitter.a(response);
                }
            } catch (IOException e) {
                emitter.a(e);
            }
        }).b(g.a.p.a_2.b()).a(a_2.a());
    }

    public f_2<ApiResponse> post(String uri, HttpParameters params, HttpHeaders headers) {
        return request(uri, params, headers, "POST");
    }

    public f_2<ApiResponse> get2(String uri, HttpParameters params, HttpHeaders headers) {
        return request(uri, params, headers, "GET");
    }

    /**
     * Only the read timeout changes; the connect timeout stays at 5000 ms.
     */
    public void setTimeout(int timeout) {
        this.client.setReadTimeout(timeout);
    }
}

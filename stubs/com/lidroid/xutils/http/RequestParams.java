/* Stand-in for xUtils 2's RequestParams (not served): headers, form fields and the body's content type. */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<String[]> headers = new ArrayList<>();
    private final List<String[]> body = new ArrayList<>();
    private String contentType;

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value == null ? "" : value});
    }

    public void addBodyParameter(String name, String value) {
        body.add(new String[]{name, value == null ? "" : value});
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public List<String[]> getHeaders() {
        return headers;
    }

    public String getContentType() {
        return contentType;
    }

    /** The fields as name=value&..., URL-encoded in UTF-8. */
    public String formBody() {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] f : body) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(f[0], "UTF-8")).append('=').append(URLEncoder.encode(f[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}

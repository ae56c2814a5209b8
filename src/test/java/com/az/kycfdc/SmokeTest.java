package com.az.kycfdc;

import static org.junit.Assert.assertTrue;

import com.az.kycfdc.url.HttpURL;

import org.junit.Test;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class SmokeTest extends AppTest {
    @Test
    public void serverAnswers() throws Exception {
        server.post("/ping", r -> server.ok(r.json));
        String body = new OkHttpClient().newCall(new Request.Builder().url(HttpURL.API + "/ping")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "{\"a\":1}")).build()).execute().body().string();
        assertTrue(body, body.contains("\"a\":1"));
    }
}

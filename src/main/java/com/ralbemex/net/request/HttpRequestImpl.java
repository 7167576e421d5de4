package com.ralbemex.net.request;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The request BaseRequest.Builder sends. The body follows what was given: a file makes a
 * multipart POST (the params as text parts, the file as "file"), params alone a form POST,
 * content or bytes a raw POST of mediaType, and nothing at all a GET.
 * <p>
 * The callers pass their parameters as headers. Header values are sent URL-encoded (UTF-8), since
 * they may hold Chinese text, which a header cannot carry as is; a null value is sent empty.
 */
public class HttpRequestImpl extends BaseRequest {

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private MediaType mediaType;
    private String content;
    private byte[] bytes;
    private File file;

    public HttpRequestImpl(String url, Object tag, Map<String, String> headers, Map<String, String> params,
                           MediaType mediaType, String content, byte[] bytes, File file) {
        super(url, tag, params, headers);
        this.mediaType = mediaType;
        this.content = content;
        this.bytes = bytes;
        this.file = file;
    }

    @Override
    protected RequestBody buildBody() {
        if (file != null) {
            MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
            builder.addFormDataPart("file", file.getName(), RequestBody.create(OCTET_STREAM, file));
            return builder.build();
        }
        if (params != null && !params.isEmpty()) {
            FormEncodingBuilder builder = new FormEncodingBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
            return builder.build();
        }
        if (content != null) {
            return RequestBody.create(mediaType, content);
        }
        if (bytes != null) {
            return RequestBody.create(mediaType, bytes);
        }
        return null;
    }

    @Override
    protected Request buildRequest() {
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        addHeaders(builder, encodeValues(headers));
        if (body == null) {
            builder.get();
        } else {
            builder.post(body);
        }
        return builder.build();
    }

    private static Map<String, String> encodeValues(Map<String, String> headers) {
        if (headers == null) {
            return null;
        }
        Map<String, String> encoded = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue();
            try {
                encoded.put(entry.getKey(), URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always there
                encoded.put(entry.getKey(), value);
            }
        }
        return encoded;
    }
}

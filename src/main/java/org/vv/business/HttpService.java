/*
 * Wraps Apache HttpClient for GET and POST requests in two styles. The static helpers build a new
 * DefaultHttpClient on every call with a 30-second read timeout, and either return the raw entity
 * (sendGet, used by saveImage) or print the body and return the cookies the server set (both
 * sendPost overloads). The instance methods share one pooled client that the constructor builds
 * through getHttpClient. They never throw the HTTP exceptions they catch: they return the body on
 * status 200, "Error Response:" plus the status line otherwise, or the exception message.
 * assembHead turns a header map into the array every request method sets.
 */
package org.vv.business;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 服务类，封装Http访问
 */
public class HttpService {

    /**
     * The one client shared by doGet and doPost, built on a pooling connection manager; each call
     * to getHttpClient replaces it with a new instance.
     */
    private HttpClient httpClient;

    /**
     * Rebuilt on each getHttpClient call and handed to the client constructor; it carries the
     * timeouts, buffer size, redirect and user-agent settings.
     */
    private HttpParams httpParams;

    public HttpService() {
        // The instance request methods dereference httpClient directly, so it has to exist before
        // any of them runs.
        getHttpClient();
    }

    /**
     * 组装Cookie头信息
     * 
     * @param cookies
     * @return
     */
    public static String assembCookies(List<Cookie> cookies) {
        // Writes each cookie as name=value followed by ';', keeping the trailing separator:
        // cookies a=1 and b=2 give "a=1;b=2;". An empty list gives "".
        StringBuffer sb = new StringBuffer();
        for (Cookie cookie : cookies) {
            sb.append(cookie.getName()).append("=").append(cookie.getValue())
                    .append(";");
        }
        return sb.toString();
    }
    
    /**
     * 组装Http请求头和值
     * 
     * @param heads
     * @return
     */
    public static Header[] assembHead(Map<String, String> heads) {
        BasicHeader[] bHeads = new BasicHeader[heads.size()];
        int i = 0;
        for (String name : heads.keySet()) {
            String value = heads.get(name);
            BasicHeader bHead = new BasicHeader(name, value);
            bHeads[i] = bHead;
            i++;
        }
        return bHeads;
    }

    /**
     * 用正则表达式获得字符串
     * 
     * @param source
     * @param pattern
     * @return
     */
    public static String getInfo(String source, String pattern) {
        // Compiles the pattern on every call and returns the whole first match (group 0), not a
        // capture group. For source "id=42;" and pattern "\\d+" the result is "42"; with no match
        // it is null.
        Pattern compile = Pattern.compile(pattern);
        Matcher matcher = compile.matcher(source);
        if (matcher.find()) {
            return matcher.group();
        } else {
            return null;
        }
    }

    /**
     * 保存图片
     *
     * @param filePath
     * @param url
     */
    public static void saveImage(String filePath, String url) throws IOException {
        // The output file is created before the request is sent, so if sendGet or the copy fails,
        // the finally block still closes it and the file keeps whatever bytes were written.
        FileOutputStream fos = new FileOutputStream(new File(filePath));
        InputStream in = null;
        try {
            in = sendGet(url, null).getContent();
            int b;
            // Copies one byte at a time until read returns -1 at end of stream.
            while ((b = in.read()) != -1) {
                fos.write(b);
            }
        } finally {
            // in is still null when sendGet threw before returning an entity.
            if (in != null) {
                in.close();
            }
            fos.close();
        }
    }

    /**
     * 发送get请求
     * 
     * @param url
     * @param heads
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     */
    public static HttpEntity sendGet(String url, Map<String, String> heads) throws ClientProtocolException, IOException {
    	// A throwaway client is used and not shut down here, so the caller can still read the
    	// content stream of the returned entity.
    	DefaultHttpClient client = new DefaultHttpClient();
    	HttpGet getMethod = new HttpGet(url);
        if (heads != null)
            getMethod.setHeaders(assembHead(heads));
        // 30 000 ms applies only to the socket read timeout; the connect timeout stays at the
        // client default.
        int timeout = 30 * 1000;
        client.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT,
                timeout);
        // The status code is not checked, so the entity of an error response is returned just like
        // a 200 body.
        HttpEntity entity = client.execute(getMethod).getEntity();
        return entity;
    }

    /**
     * 发送post请求  
     * 
     * @param host
     * @param path
     * @param pars
     * @param heads
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     * @throws URISyntaxException 
     */
    public static String sendPost(String host, String path, Map<String, String> pars,
            Map<String, String> heads) throws ClientProtocolException,
            IOException, URISyntaxException {
    	// This overload sends its parameters in the query string, not in a request body.
    	DefaultHttpClient client = new DefaultHttpClient();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (pars != null)
            for (String key : pars.keySet())
                params.add(new BasicNameValuePair(key, pars.get(key)));
        // Scheme is fixed to http and port -1 selects the scheme default. The pairs are
        // form-encoded in UTF-8, so {q:"a b"} becomes query "q=a+b".
        URI requestURI = URIUtils.createURI("http", host, -1, path, URLEncodedUtils.format(params, "UTF-8"), null);
        // No entity is attached, so the POST body is empty.
        HttpPost postMethod = new HttpPost(
        		requestURI);
        if (heads != null)
            postMethod.setHeaders(assembHead(heads));
        int timeout = 30 * 1000;
        client.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT,
                timeout);
        HttpEntity entity = client.execute(postMethod).getEntity();

        System.out.println(postMethod.getURI());// url
        // Reading the entity into a string consumes it before the connection manager is shut down
        // on the next line.
        System.out.println(EntityUtils.toString(entity));// 返回的结果
        client.getConnectionManager().shutdown();
        // The cookie store belongs to the client, not to the connection manager, so it can still
        // be read after shutdown. Cookies set by the response come back as, for example,
        // "sid=abc;".
        return assembCookies(client.getCookieStore().getCookies());// 返回Cookie
    }

    /**
     * 发送post请求  
     * 
     * @param url
     * @param pars
     * @param heads
     * @return cookie
     * @throws ClientProtocolException
     * @throws IOException
     */
    public static String sendPost(String url, Map<String, String> pars,
            Map<String, String> heads) throws ClientProtocolException,
            IOException {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpPost postMethod = new HttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (pars != null)
            for (String key : pars.keySet())
                params.add(new BasicNameValuePair(key, pars.get(key)));
        // Without an explicit charset, UrlEncodedFormEntity encodes the body as ISO-8859-1. doPost
        // passes UTF-8 instead.
        postMethod.setEntity(new UrlEncodedFormEntity(params));
        if (heads != null)
            postMethod.setHeaders(assembHead(heads));
        int timeout = 30 * 1000;
        client.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT,
                timeout);
        HttpEntity entity = client.execute(postMethod).getEntity();

        System.out.println(postMethod.getURI());// url
        System.out.println(EntityUtils.toString(entity));// 返回的结果
        client.getConnectionManager().shutdown();
        postMethod.abort();
        return assembCookies(client.getCookieStore().getCookies());// 返回Cookie
    }

    /**
     * 发送get请求
     * 
     * @param url
     * @param pars
     *            参数集合
     * @param charset
     *            编码
     * @return 响应内容
     */
    public String doGet(String url, Map<String, String> pars, String charset) {
        if (pars != null) {
            String parStr = "";
            for (Map.Entry<String, String> par : pars.entrySet()) {
                parStr = parStr + "&" + par.getKey() + "=" + par.getValue();
            }
            if (!"".equals(parStr)) {
                parStr = parStr.replaceFirst("&", "?");
                url = url + parStr;
            }
        }
        Log.i("", url);

        HttpGet get = new HttpGet(url);

        String responseStr = "";
        try {
            // Runs on the shared pooled client, so several threads can issue requests through one
            // HttpService at the same time.
            HttpResponse response = httpClient.execute(get);
            // Only 200 counts as success. Redirects are followed per getHttpClient, and any other
            // final status produces, for example, "Error Response:HTTP/1.1 404 Not Found".
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // charset is used only when the response's Content-Type names no charset.
                responseStr = EntityUtils.toString(response.getEntity(),
                        charset);
            } else {
                // 读完错误响应，连接才会还给连接池
                EntityUtils.consume(response.getEntity());
                responseStr = "Error Response:"
                        + response.getStatusLine().toString();
            }
        } catch (ClientProtocolException e) {
            // Errors come back as ordinary strings that callers cannot tell apart from a body. An
            // exception without a message makes the result null.
            responseStr = e.getMessage();
            e.printStackTrace();
        } catch (ParseException e) {
            responseStr = e.getMessage();
            e.printStackTrace();
        } catch (IOException e) {
            responseStr = e.getMessage();
            e.printStackTrace();
        }

        return responseStr;
    }

    /**
     * 发送get请求
     * 
     * @param url
     * @param pars
     *            参数集合
     * @param headers
     *            请求头
     * @param charset
     *            编码
     * @return 响应内容
     */
    public String doGet(String url, Map<String, String> pars,
            Map<String, String> headers, String charset) {
        if (pars != null) {
            String parStr = "";
            for (Map.Entry<String, String> par : pars.entrySet()) {
                parStr = parStr + "&" + par.getKey() + "=" + par.getValue();
            }
            if (!"".equals(parStr)) {
                parStr = parStr.replaceFirst("&", "?");
                url = url + parStr;
            }
        }
        Log.i("", url);

        HttpGet get = new HttpGet(url);
        // Unlike the first overload, headers goes straight to assembHead, so it must be non-null
        // here.
        get.setHeaders(assembHead(headers));

        String responseStr = "";
        try {
            HttpResponse response = httpClient.execute(get);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                responseStr = EntityUtils.toString(response.getEntity(),
                        charset);
            } else {
                // 读完错误响应，连接才会还给连接池
                EntityUtils.consume(response.getEntity());
                responseStr = "Error Response:"
                        + response.getStatusLine().toString();
            }
        } catch (ClientProtocolException e) {
            responseStr = e.getMessage();
            e.printStackTrace();
        } catch (ParseException e) {
            responseStr = e.getMessage();
            e.printStackTrace();
        } catch (IOException e) {
            responseStr = e.getMessage();
            e.printStackTrace();
        }

        return responseStr;
    }

    /**
     * Posts pars as a UTF-8 form body with the given headers and decodes a 200 response with the
     * entity's own charset, or ISO-8859-1 when it declares none. Other statuses and the caught
     * exceptions map to strings as in doGet.
     */
    public String doPost(String url, List<NameValuePair> pars,
            Map<String, String> headers) {
        String responseStr = "";
        HttpPost post = new HttpPost(url);
        try {
            // headers must be non-null. The NullPointerException it would raise is not among the
            // caught types, so it would reach the caller.
            post.setHeaders(assembHead(headers));
            post.setEntity(new UrlEncodedFormEntity(pars, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(post);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                responseStr = EntityUtils.toString(response.getEntity());
            } else {
                // 读完错误响应，连接才会还给连接池
                EntityUtils.consume(response.getEntity());
                responseStr = "Error Response:"
                        + response.getStatusLine().toString();
            }
        } catch (UnsupportedEncodingException e) {
            responseStr = e.getMessage();
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            responseStr = e.getMessage();
            e.printStackTrace();
        } catch (ParseException e) {
            responseStr = e.getMessage();
            e.printStackTrace();
        } catch (IOException e) {
            responseStr = e.getMessage();
            e.printStackTrace();
        }

        return responseStr;
    }

    /**
     * 初始化并获取httpClient
     * 
     * @return
     */
    public HttpClient getHttpClient() {
        // A fresh parameter set each call: 20 000 ms connect and read timeouts, an 8192-byte
        // socket buffer, redirects followed, and a fixed user-agent string sent with every
        // request.
        httpParams = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
        HttpConnectionParams.setSoTimeout(httpParams, 20000);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        HttpClientParams.setRedirecting(httpParams, true);

        HttpProtocolParams
                .setUserAgent(
                        httpParams,
                        "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/535.8 (KHTML, like Gecko) Chrome/17.0.942.0 Safari/535.8");

        // 各界面在多个线程中共用一个httpClient
        httpClient = new DefaultHttpClient(new PoolingClientConnectionManager(), httpParams);
        return httpClient;
    }

}

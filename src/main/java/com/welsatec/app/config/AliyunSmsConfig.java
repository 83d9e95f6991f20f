/*
 * Holds the SMS credentials, sign name and template code bound from properties under the "aliyun"
 * prefix, and sends an SMS through a signed HTTP GET to the endpoint. The public sendSms fills in
 * the configured sign name and template code. The private sendSms builds a sorted parameter map,
 * percent-encodes it, signs it with HMAC-SHA1 and sends the request. An empty string means the
 * response Code was "OK"; otherwise the response Message is returned.
 */
package com.welsatec.app.config;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "aliyun")
public class AliyunSmsConfig {

    /**
     * 阿里云控制台获取 AccessKeyId
     */
    private String accessKeyId;
    /**
     * 阿里云控制台获取 AccessKeySecret
     */
    private String accessKeySecret;
    /**
     * 阿里云控制台配置短信签名名称
     */
    private String signName;
    /**
     * 阿里云控制台配置短信模板CODE(SMS_12345)
     */
    private String templateCode;

    // 阿里云短信发送接口 url
    private String endpoint = "https://dysmsapi.aliyuncs.com";

    /**
     * URLEncoder does form encoding, so the replacements fix up its output: a space becomes %20
     * instead of "+", "*" becomes %2A, and "~" stays literal. For example "a b*~" turns into
     * "a%20b%2A~". On any exception the input comes back unencoded.
     */
    private static String specialUrlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8")
                    .replace("+", "%20")
                    .replace("*", "%2A")
                    .replace("%7E", "~");
        } catch (Exception e) {
            return value;
        }
    }

    private String sendSms(String phoneNumbers, String signName, String templateCode, JSONObject params) {
        String result = "";
        // A TreeMap keeps keys in natural String order. The signed string must list parameters
        // sorted by key, so an unordered map would give a different string and a different
        // signature.
        SortedMap<String, String> queryMap = new TreeMap<>();
        queryMap.put("AccessKeyId", getAccessKeyId());
        queryMap.put("SignatureMethod", "HMAC-SHA1");
        // A fresh random UUID per call gives each request its own nonce.
        queryMap.put("SignatureNonce", IdUtil.randomUUID());
        queryMap.put("SignatureVersion", "1.0");
        SimpleDateFormat dateFormat = DateUtil.newSimpleFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.CHINESE, TimeZone.getTimeZone("0"));
        queryMap.put("Timestamp", DateUtil.format(DateUtil.date(), dateFormat));
        queryMap.put("Format", "json");

        queryMap.put("Action", "SendSms");
        queryMap.put("Version", "2017-05-25");
        queryMap.put("RegionId", "cn-hangzhou");
        queryMap.put("PhoneNumbers", phoneNumbers);
        queryMap.put("SignName", signName);
        queryMap.put("TemplateCode", templateCode);
        // With null params the TemplateParam key is left out entirely, not sent empty.
        if (params != null) {
            queryMap.put("TemplateParam", params.toString());
        }
        // Each pair gets a leading "&", so the string starts with an extra "&", e.g.
        // "&AccessKeyId=k&Action=SendSms".
        StringBuilder sortQueryStringTmp = new StringBuilder();
        for (String key : queryMap.keySet()) {
            sortQueryStringTmp.append("&")
                    .append(specialUrlEncode(key)).append("=").append(specialUrlEncode(queryMap.get(key)));
        }
        // Dropping the first character turns "&A=1&B=2" into "A=1&B=2", which is the form that
        // gets signed.
        String sortedQueryString = sortQueryStringTmp.substring(1);//去除第一个多余的&符号

        //按照GET请求方式拼装需要签名的字符串
        String stringToSign = "GET&" + specialUrlEncode("/") + "&" + specialUrlEncode(sortedQueryString);
        // The HMAC key is the secret followed by "&", and the digest is Base64 text before it is
        // percent-encoded.
        String digest = SecureUtil.hmacSha1((getAccessKeySecret() + "&").getBytes(StandardCharsets.UTF_8)).digestBase64(stringToSign, false);
        //签名最后值 到此签名步骤结束
        String signature = specialUrlEncode(digest);
        queryMap.put("Signature", signature);
        // The builder still holds its leading "&", so appending it right after the signature gives
        // "?Signature=xyz&AccessKeyId=...". The timeout is 10000 ms.
        String response = HttpUtil.get(getEndpoint() + "?Signature=" + signature + sortQueryStringTmp, 10000);
        JSONObject respObj = JSONUtil.parseObj(response);
        // Objects.equals also treats a missing Code as not OK, and in that case the Message value
        // is returned.
        if (!Objects.equals(respObj.getStr("Code"), "OK")) {
            result = respObj.getStr("Message");
        }
        return result;
    }

    /**
     * The empty string is the success value. Anything else is the error message from the response.
     */
    public String sendSms(String phones, JSONObject params) {
        return sendSms(phones, getSignName(), getTemplateCode(), params);
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getSignName() {
        return signName;
    }

    public void setSignName(String signName) {
        this.signName = signName;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getTemplateCode() {
        return templateCode;
    }

    public void setTemplateCode(String templateCode) {
        this.templateCode = templateCode;
    }

}

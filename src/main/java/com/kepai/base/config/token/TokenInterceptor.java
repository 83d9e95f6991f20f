/*
 * Registers itself as a Spring MVC interceptor and, when built, hands the token secret and
 * lifetime to TokenParse's static state, so signing and checking use the configured values from
 * then on.
 */
package com.kepai.base.config.token;

import cn.hutool.json.JSONUtil;

import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.TokenParse;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.MediaType;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Refuses every API request without a valid token, unless its handler carries @TokenIgnore.
 * Static files (not handler methods) pass.
 */
@Configuration
public class TokenInterceptor implements HandlerInterceptor, WebMvcConfigurer {

    /**
     * expire-hours defaults to 72, which TokenParse turns into 259,200,000 ms.
     */
    public TokenInterceptor(@Value("${token.secret}") String secret, @Value("${token.expire-hours:72}") long expireHours) {
        TokenParse.configure(secret, expireHours);
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // /error is left open so the error dispatch that follows a failure is not refused again.
        registry.addInterceptor(this).excludePathPatterns("/error");
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        if (!(handler instanceof HandlerMethod)) {
            return true;
        }
        HandlerMethod method = (HandlerMethod) handler;
        // Checked on the method and on its controller class, so either placement exempts the
        // handler.
        if (method.hasMethodAnnotation(TokenIgnore.class) || method.getBeanType().isAnnotationPresent(TokenIgnore.class)) {
            return true;
        }
        if (TokenParse.verify(request.getHeader(TokenParse.HEADER)) != null) {
            return true;
        }
        response.setContentType(MediaType.APPLICATION_JSON_VALUE);
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        // The refusal is written directly with code 102, without passing through
        // ApiExceptionHandler, and the HTTP status stays as it was.
        response.getWriter().write(JSONUtil.toJsonStr(ApiResp.respCust(TokenParse.EXPIRED_CODE, "登录过期，请重新登录！")));
        // false stops the chain, so the handler never runs.
        return false;
    }
}

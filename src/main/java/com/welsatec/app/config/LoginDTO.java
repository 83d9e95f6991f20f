/*
 * Packs a service id, a source and extra data into one underscore-joined state string, and parses
 * such a string back into the three fields.
 */
package com.welsatec.app.config;

import cn.hutool.core.util.StrUtil;

import java.util.List;

public class LoginDTO {
    /**
     * 服务id
     */
    private String service;

    /**
     * 用于区分来源 ， 默认 web
     */
    private String to;

    /**
     * 应用额外参数
     */
    private String extra;

    /**
     * 转换成字符串
     *
     * @return 拼接出来一串字符串
     */
    public String toState() {
        // Empty parts become empty strings, except the source, which defaults to web. For example,
        // service "s1" with no source or extra gives "s1_web_".
        String format = StrUtil.format(
            "{}_{}_{}",
            StrUtil.emptyToDefault(this.getService(), ""),
            StrUtil.emptyToDefault(this.getTo(), "web"),
            StrUtil.emptyToDefault(this.getExtra(), "")
        );
        return format;
    }


    /**
     * 从 state 转换回去
     *
     * @param s state
     *
     * @return 可以分析出来对应的返回值
     */
    public static LoginDTO toDto(String s) {
        LoginDTO loginDTO = new LoginDTO();
        List<String> split = StrUtil.split(s, "_");
        // Only a string with exactly three parts fills the fields. A value that contains an
        // underscore therefore leaves all three fields null.
        if (split.size() == 3) {
            loginDTO.setService(split.get(0));
            loginDTO.setTo(split.get(1));
            loginDTO.setExtra(split.get(2));
        }
        return loginDTO;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }


}

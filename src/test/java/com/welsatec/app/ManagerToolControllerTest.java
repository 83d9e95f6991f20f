/*
 * Requests an image captcha from the manager tool endpoint and checks that the answer holds a PNG
 * data URL and a 32-character key, and that the program's timed cache stores a four-digit answer
 * under "image_code:" followed by that key.
 */
package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.kepai.base.utils.TimedCacheHelper;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class ManagerToolControllerTest {

    @Autowired
    MockMvc mvc;

    @Test
    @DisplayName("J07 image captcha: a PNG and a key, whose four-digit answer is held server-side")
    void imageCaptcha() throws Exception {
        String body = mvc.perform(get("/manager/tool/code/image"))
                .andExpect(jsonPath("$.code").value(200))
                .andReturn().getResponse().getContentAsString();
        JSONObject data = JSONUtil.parseObj(body).getJSONObject("data");
        assertThat(data.getStr("base64")).startsWith("data:image/png;base64,");
        assertThat(data.getStr("key")).hasSize(32);
        // The false argument reads the cached answer without renewing its last-access time, so the
        // check leaves its expiry untouched.
        assertThat(TimedCacheHelper.getTimedCache().get("image_code:" + data.getStr("key"), false)).matches("[0-9]{4}");
    }
}

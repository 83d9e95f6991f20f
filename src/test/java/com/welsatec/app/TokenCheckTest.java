/*
 * Checks the token guard through the file upload endpoint. A token from SignIn is accepted and the
 * stored file is served back, while a missing token, one signed with another key, or one with an
 * altered payload each get code 102.
 */
package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.hutool.json.JSONUtil;
import cn.hutool.jwt.JWT;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The token check in front of every endpoint without @TokenIgnore, on the upload that the imports need.
 */
@SpringBootTest
@AutoConfigureMockMvc
class TokenCheckTest {

    @Autowired
    MockMvc mvc;

    /**
     * A five-byte text file shared by every request here; its content is what the served path must
     * return.
     */
    private final MockMultipartFile file = new MockMultipartFile("file", "a.txt", "text/plain", "hello".getBytes(StandardCharsets.UTF_8));

    @Test
    @DisplayName("a signed token passes the guard; the upload is stored and served back at its /upload path")
    void validTokenUploads() throws Exception {
        String token = SignIn.admin(mvc);
        String body = mvc.perform(multipart("/tools/file/upload").file(file).header("token", token))
                .andExpect(jsonPath("$.code").value(200))
                .andReturn().getResponse().getContentAsString();
        String path = JSONUtil.parseObj(body).getStr("data");
        // Stored under a year-month folder with a 32-hex-digit name that keeps the .txt extension.
        assertThat(path).matches("/upload/\\d{4}-\\d{2}/[0-9a-f]{32}\\.txt");
        // This GET carries no token, yet the stored content comes back.
        mvc.perform(get(path)).andExpect(content().string("hello"));
    }

    @Test
    @DisplayName("no token, a token signed with another key, or a tampered one are refused with code 102")
    void missingOrForgedTokenRefused() throws Exception {
        // Carries an id and an environmentType, but is signed with a key of this test's own, so
        // its signature cannot verify.
        String forged = JWT.create().setPayload("id", "7").setPayload("environmentType", "manager")
                .setKey("another-key".getBytes(StandardCharsets.UTF_8)).sign();
        // Inserts an A right after the first dot, at the start of the payload segment, so "x.yz.s"
        // becomes "x.Ayz.s" and the signature no longer matches the content.
        String tampered = SignIn.admin(mvc).replaceFirst("\\.(.)", ".A$1");
        // No token header at all.
        mvc.perform(multipart("/tools/file/upload").file(file)).andExpect(jsonPath("$.code").value(102));
        for (String token : new String[]{forged, tampered}) {
            mvc.perform(multipart("/tools/file/upload").file(file).header("token", token))
                    .andExpect(jsonPath("$.code").value(102));
        }
    }
}

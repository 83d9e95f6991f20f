package com.welsatec.app;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.welsatec.app.utils.ExcelUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * Calls the program's endpoints as its front ends do (the token in the header `token`) and reads the
 * workbooks it takes and writes.
 */
final class Api {

    /**
     * Only static calls; nothing holds state between requests.
     */
    private Api() {
    }

    /** Sends the request, with the token unless it is null; the whole JSON answer. */
    static JSONObject call(MockMvc mvc, MockHttpServletRequestBuilder request, String token) throws Exception {
        // A null token sends no token header at all, which lets a test call a route anonymously.
        if (token != null) {
            request.header("token", token);
        }
        // The body is decoded as UTF-8 whatever the response declares, so the Chinese messages
        // compare as written.
        return JSONUtil.parseObj(mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    /** A GET with query parameters (name, value, ...). */
    static JSONObject get(MockMvc mvc, String token, String path, Object... params) throws Exception {
        MockHttpServletRequestBuilder request = MockMvcRequestBuilders.get(path);
        // Parameters go in name/value pairs; an odd trailing name without a value is dropped.
        for (int i = 0; i + 1 < params.length; i += 2) {
            // A null value is sent as the text "null".
            request.param(String.valueOf(params[i]), String.valueOf(params[i + 1]));
        }
        return call(mvc, request, token);
    }

    /** A POST of a JSON body. */
    static JSONObject post(MockMvc mvc, String token, String path, Object body) throws Exception {
        return call(mvc, MockMvcRequestBuilders.post(path).contentType(MediaType.APPLICATION_JSON).content(JSONUtil.toJsonStr(body)), token);
    }

    /** Uploads a file through the program's upload route; gives its /upload/... path. */
    static String upload(MockMvc mvc, String token, String name, byte[] content) throws Exception {
        // The part is named "file" and carries no content type.
        return call(mvc, MockMvcRequestBuilders.multipart("/tools/file/upload").file(new MockMultipartFile("file", name, null, content)), token)
                .getStr("data");
    }

    /** Writes the rows as a workbook with EasyPOI, as the import's own row class lays it out, and uploads it. */
    static String uploadWorkbook(MockMvc mvc, String token, ExportParams params, Class<?> rowClass, List<?> rows, String name) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // EasyPOI empties the list it writes: give it a copy
        try (Workbook workbook = ExcelExportUtil.exportExcel(params, rowClass, new ArrayList<>(rows))) {
            workbook.write(out);
        }
        return upload(mvc, token, name, out.toByteArray());
    }

    /** Reads a workbook the program wrote under its /upload path (a title row, then the header). */
    static <T> List<T> readWorkbook(String upload, Class<T> rowClass) throws Exception {
        // The path is resolved under static in the working directory. The two 1s skip the title
        // row and take one header row.
        return ExcelUtils.importExcel(new File(System.getProperty("user.dir"), "static" + upload).getAbsolutePath(), 1, 1, rowClass);
    }
}

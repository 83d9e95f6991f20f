/*
 * Checks the Word forms that the manager download routes build for a housing application, on a
 * real port because the code fetches the signature over HTTP from app.host. Before each test the
 * host is pointed at this port and a student is inserted, and after each test the old host is put
 * back so later tests see it unchanged. Each test writes an application row directly, downloads a
 * form, parses the saved .doc as namespace-aware XML, and reads its text and its embedded picture.
 */
package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;

import com.welsatec.app.config.AppConfig;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.w3c.dom.Element;

/**
 * Job J61: the signed forms of an application as Word files. The program fetches the signature
 * from its own host (app.host), so it runs on a real port here and the signature is uploaded first.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class HouseApplyFormsJobsTest extends HouseApplyTestBase {

    /**
     * The Word 2003 XML namespace; the root element and the binData picture element are looked up
     * in it.
     */
    private static final String WORD_XML = "http://schemas.microsoft.com/office/word/2003/wordml";

    @LocalServerPort
    int port;
    @Autowired
    AppConfig appConfig;

    String host;
    int student;

    @BeforeEach
    void pointHostHere() {
        host = appConfig.getHost();
        appConfig.setHost("http://127.0.0.1:" + port);
        // HouseApplyRows.student gives this student nationality 泰国 and passport P plus tag, which
        // the forms are expected to print.
        student = rows.student("签" + rows.tag, "133" + rows.tag, 1);
    }

    @AfterEach
    void restoreHost() {
        appConfig.setHost(host);
    }

    /** A downloaded form, a .doc that is Word XML: parsed as XML, its root a Word document. */
    private Element download(String path, int id) throws Exception {
        String upload = rows.get(path, admin, "id", id).getStr("data");
        assertThat(upload).startsWith("/upload/").endsWith(".doc");
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness the DOM leaves getNamespaceURI and getLocalName null, and
        // the root check below would fail.
        factory.setNamespaceAware(true);
        // The route answers a path under /upload, read here from the static folder relative to the
        // working directory.
        Element form = factory.newDocumentBuilder().parse(new File("static" + upload)).getDocumentElement();
        assertThat(form.getNamespaceURI() + " " + form.getLocalName()).isEqualTo(WORD_XML + " wordDocument");
        return form;
    }

    /** The picture that a form carries, read back from its base64 data. */
    private static BufferedImage picture(Element form) throws Exception {
        // Decodes the first binData element's base64 text into the PNG bytes.
        byte[] png = Base64.getDecoder().decode(form.getElementsByTagNameNS(WORD_XML, "binData").item(0).getTextContent());
        return ImageIO.read(new ByteArrayInputStream(png));
    }

    @Test
    @DisplayName("J61 the commitment and the regulations carry the passport number and the uploaded signature; the payment notice the room and amounts")
    void signedForms() throws Exception {
        // A 40 by 20 image, so the width and height read back from a form prove the uploaded
        // signature is the one embedded.
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // The same uploaded path serves as both signature and confirm_signature in the row below.
        String sign = rows.upload("sign.png", png.toByteArray(), admin);
        int room = rows.room(rows.building(1), "A" + rows.tag, 1, 1, 1);
        // Period 2026-01-01 to 2026-04-15, 3600 due and a deposit of 500, so the notice total is
        // 3600 + 500 = 4100.00.
        int id = rows.insert("INSERT INTO dm_mode_house_apply (student_id, apply_type, current_state, signature, confirm_signature, selected_house_id, "
                + "payment_time_start, payment_time_end, should_pay_amount, deposit, is_deleted, create_time) "
                + "VALUES (?, 'checkIn', 'COMPLETED', ?, ?, ?, '2026-01-01', '2026-04-15', 3600, 500, 0, '2026-01-02 10:00:00')", student + "", sign, sign, room);

        Element commitment = download("/manager/house/apply/signature/download", id);
        // The date on the commitment is the row's create_time.
        assertThat(commitment.getTextContent()).contains("住宿承诺书", "护照号码：P" + rows.tag, "日期：2026-01-02 10:00:00");
        assertThat(picture(commitment).getWidth()).isEqualTo(40);
        Element regulations = download("/manager/house/apply/confirm/signature/download", id);
        assertThat(regulations.getTextContent()).contains("住宿管理规定", "护照号码：P" + rows.tag);
        assertThat(picture(regulations).getHeight()).isEqualTo(20);

        String notice = download("/manager/house/apply/payment/download", id).getTextContent();
        assertThat(notice).contains("国籍：泰国", "房间号：A" + rows.tag, "2026 年 01 月 01 日 至 2026 年 04 月 15 日：3600.00 元",
                "应缴住宿费：3600.00 元", "合计（含押金）：4100.00 元");
    }

    @Test
    @DisplayName("J61 a check-out with nothing due gets the refund notice, split by the months of its bill; missing signatures and records are refused")
    void refundNoticeAndRefusals() throws Exception {
        // Three months of 1200, 1200 and 400 in the bill's monthlyDetails.
        String bill = "{\"monthlyDetails\":[{\"month\":\"2026-01\",\"originalAmount\":1200},{\"month\":\"2026-02\",\"originalAmount\":1200},"
                + "{\"month\":\"2026-03\",\"originalAmount\":400}]}";
        int id = rows.insert("INSERT INTO dm_mode_house_apply (student_id, apply_type, current_state, payment_time_start, payment_time_end, "
                + "check_out_time, should_pay_amount, should_refund_amount, bill_detail, is_deleted) "
                + "VALUES (?, 'checkOut', 'REFUND_SUBMIT', '2026-01-01', '2026-06-30', '2026-03-10', 0, 800, ?, 0)", student + "", bill);
        String notice = download("/manager/house/apply/payment/download", id).getTextContent();
        // Each month becomes one line; the last ends on check_out_time 2026-03-10 rather than the
        // month's end, the bill amounts print without decimals, and the refund of 800 prints with
        // two.
        assertThat(notice).contains("退宿退费通知单", "缴费截止：2026 年 06 月 30 日", "2026 年 01 月 01 日 至 2026 年 01 月 31 日：1200 元",
                "2026 年 02 月 01 日 至 2026 年 02 月 28 日：1200 元", "2026 年 03 月 01 日 至 2026 年 03 月 10 日：400 元", "应退还：800.00 元");

        // This check-out row has no signature columns, so both signature forms are refused.
        assertThat(rows.get("/manager/house/apply/signature/download", admin, "id", id).getStr("msg")).isEqualTo("没有上传签名");
        assertThat(rows.get("/manager/house/apply/confirm/signature/download", admin, "id", id).getStr("msg")).isEqualTo("没有上传签名");
        assertThat(rows.get("/manager/house/apply/payment/download", admin, "id", 999999999).getStr("msg")).isEqualTo("申请记录不存在");
    }
}

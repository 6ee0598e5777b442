/*
 * Robolectric tests of Utils input checks, phone masking, the first-start flag, deal id lookup,
 * and the DecryptUtil and CommonRequestInfo hashing. Each rejected input must both return false
 * and show one exact toast, which assertRejected reads from Robolectric's ShadowToast. The deal id
 * test edits the package meta-data and the APK path to move through each fallback in turn.
 */
package com.yp.h5game.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.yp.h5game.CommonRequestInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Only the latest toast is read, so every rejected call must raise its own toast, or a stale
     * message from an earlier check could match.
     */
    private static void assertRejected(boolean accepted, String toast) {
        assertFalse(accepted);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fieldChecksToastEachRule() {
        assertRejected(Utils.checkPhone(context, ""), "请输入手机号码");
        // Ten digits fail on length; the next case has eleven digits but a leading 2, so it fails
        // the number rule instead.
        assertRejected(Utils.checkPhone(context, "1381234567"), "请输入11位的手机号");
        assertRejected(Utils.checkPhone(context, "23812345678"), "手机号码不符合规则");
        assertTrue(Utils.checkPhone(context, "13812345678"));

        assertRejected(Utils.checkPassword(context, ""), "请输入密码");
        assertRejected(Utils.checkPassword(context, "12345"), "请输入6~32位密码");
        // Thirty-three characters, one over the 32 limit; 12345 is one under the 6 minimum.
        assertRejected(Utils.checkPassword(context, "123456789012345678901234567890123"), "请输入6~32位密码");
        assertTrue(Utils.checkPassword(context, "123456"));

        assertRejected(Utils.checkIdCardNum(context, ""), "请输入正确的身份证号码");
        // Sixteen and nineteen characters are both rejected, and only the eighteen-character
        // number passes.
        assertRejected(Utils.checkIdCardNum(context, "1101011990010112"), "请输入正确的身份证号码");
        assertRejected(Utils.checkIdCardNum(context, "1101011990010112345"), "请输入正确的身份证号码");
        assertTrue(Utils.checkIdCardNum(context, "110101199001011234"));

        assertRejected(Utils.checkRealName(context, ""), "请输入真实姓名");
        // A one-character name and a six-character name are rejected, while the two-character name
        // passes.
        assertRejected(Utils.checkRealName(context, "张"), "输入的姓名格式不对");
        assertRejected(Utils.checkRealName(context, "欧阳一二三四"), "输入的姓名格式不对");
        assertTrue(Utils.checkRealName(context, "张三"));

        // The first three and last three digits are kept and the middle five become x; a
        // three-character input comes back unchanged.
        assertEquals("138xxxxx678", Utils.makePhoneNum("13812345678"));
        assertEquals("138", Utils.makePhoneNum("138"));
    }

    @Test
    public void firstStartOnlyOnce() {
        // Within one test the first call reports 1 and any later call 0.
        assertEquals(1, Utils.isFirstStart());
        assertEquals(0, Utils.isFirstStart());
    }

    @Test
    public void dealIdFallsBackToSdkTagThenAppId() throws Exception {
        // With no sdk_tag meta-data, the expected deal id is 1000100000 and tag3 is 0.
        assertEquals("1000100000", Utils.readDealId(context));
        assertEquals(0, Utils.getTag3(context));

        // The test expects tag1 to be sdk_tag without its first three characters, abc, and tag3 to
        // be 12.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString("sdk_tag", "abc1234512XYZ");
        assertEquals("1234512XYZ", Utils.getTag1(context));
        assertEquals(12, Utils.getTag3(context));

        // The APK is replaced by a zip whose comment is only ab12, and readDealId must still fall
        // back to the sdk_tag value.
        File apk = new File(context.getCacheDir(), "short-comment.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.setComment("ab12");
        }
        context.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals("1234512XYZ", Utils.readDealId(context));
    }

    @Test
    public void encryptRoundTrips() {
        String text = "app key 密钥 123";
        String encrypted = DecryptUtil.encrypt(text);
        // The ciphertext must be lowercase hex, and the round trip must restore mixed ASCII and
        // Chinese text exactly.
        assertTrue(encrypted.matches("[0-9a-f]+"));
        assertEquals(text, DecryptUtil.decrypt(encrypted));
    }

    @Test
    public void signaturesMatchDigestsWorkedOutOutside() throws Exception {
        JSONObject fields = new JSONObject().put("appkey", "k1").put("os", "Android").put("method", "start");
        // Each expected value is a fixed 32-character hex digest, so any change to field
        // selection, ordering or key handling breaks these assertions.
        assertEquals("a17742d2b8abf983cb1afecb04dfc7dc", DecryptUtil.signature(fields, "pk"));

        Map<String, Object> params = new HashMap<>();
        params.put("time", 1700000000L);
        params.put("game_order_id", "o1");
        params.put("app_id", "10001");
        assertEquals("af94655755c7ae643e8b460cabd32aea", CommonRequestInfo.createSign(params, context));
    }
}

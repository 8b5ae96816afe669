/*
 * Calls TFNativeBridge's methods directly and checks what their promises hold. It covers the ABI
 * list and RSA encryption with a certificate's public key. It also covers the password dialog and
 * reading legacy preferences for settings, membership and votes. setUp launches the app before
 * each test so the bridge module exists, and dialog tests idle the main looper so the dialog is
 * shown.
 */
package com.cydara.tvbfun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import com.cydara.tvbfun.bridge.NativeBridgeModule;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.PromiseImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {
    // A self-signed 1024-bit RSA certificate (base64 DER) and its private exponent (base 36).
    private static final String CERT = "MIIBuDCCASGgAwIBAgIIbs1Ht6iastYwDQYJKoZIhvcNAQELBQAwDDEKMAgGA1UEAxMBdDAgFw0yNjEyMTIwODU3MjNaGA8yMTI2MTExODA4NTcyM1owDDEKMAgGA1UEAxMBdDCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAhm+Hmxsn+VwXuC9bng16hkVRgfk8HJFrHOsGq3A3e5Jkoh/yGhbcBVnhBSA6Emkj1uw59kKF8DAcVqGShcuB04sEEL9g1hDKtN5LnANHhuOenOZ1kbCfRP51jQXynN87AFTaJTsZslDs532982O4TnOzmd/+ZzgmZVGAzr83CkkCAwEAAaMhMB8wHQYDVR0OBBYEFCnEqN8FOgJN8AvyAJBPZl6omqBDMA0GCSqGSIb3DQEBCwUAA4GBAFvnJ/T5sfc7P8vP2ladGQpU8R9lBHxNwvvmqqWbwhH122S29eYk0au5d+bZTTxa7OTbmvovVg8nujBTd0+Q6pLC7qnTS5oFBfmcdv+RgYSRXIwhIP9TqcRL8f9D8c4KYjoPOUNP+nsAJsMjPASnK6tr23S62eM4pNSZ+pGBSuoa";
    private static final String D = "6kzmz6j3243p6z3krrr5oxm9jlennbkxalvsm20aoykpgw54ccnfk1twe94kkzsuje60a1tfkp3qhjxc0ngvnmnchj0karbi4owb7sahpgdxeekq7tvulsd5fcyg4oxjtppugpze0gdh6ft7c79r5otskquai2ciibfgva9flqceybj7kvnnnzyd19nxgo176cbkut";

    /**
     * A fresh module is taken from each launch, so tests do not share one instance.
     */
    private NativeBridgeModule bridge;

    @Before
    public void setUp() {
        JsSide.launch();
        bridge = JsSide.module("TFNativeBridge");
    }

    @Test
    public void supportedAbis() throws Exception {
        PromiseImpl p = new PromiseImpl();
        bridge.supportedAbisAndroid(p);
        assertEquals(Arrays.asList(Build.SUPPORTED_ABIS), p.value);
        // The ABI list comes straight from Build.SUPPORTED_ABIS and must not be empty.
        assertFalse(((List<?>) p.value).isEmpty());
    }

    @Test
    public void rsaEncryptsWithCertificateKeyAndRejectsNonCertificate() throws Exception {
        PromiseImpl p = new PromiseImpl();
        // The certificate is wrapped at 64 characters per line, so the bridge has to accept base64
        // containing line breaks.
        bridge.rsaPubEncryptPkcs1Utf8ToBase64(CERT.replaceAll("(.{64})", "$1\n"), "密碼 pass", p);
        RSAPublicKey pub = (RSAPublicKey) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(CERT))).getPublicKey();
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // The private key is rebuilt from the certificate's modulus and D. Decrypting then proves
        // the bridge used PKCS#1 padding and UTF-8, including the non-ASCII characters.
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new RSAPrivateKeySpec(pub.getModulus(), new BigInteger(D, 36))));
        assertEquals("密碼 pass", new String(cipher.doFinal(Base64.getDecoder().decode((String) p.value)), "UTF-8"));

        PromiseImpl bad = new PromiseImpl();
        // Base64 that decodes to something other than a certificate rejects the promise instead of
        // throwing.
        bridge.rsaPubEncryptPkcs1Utf8ToBase64("AAECAwQF", "text", bad);
        assertTrue(bad.rejected);
    }

    /**
     * Labels are read from the map, and the placeholder is optional; idling the main looper lets
     * the posted dialog appear.
     */
    private AlertDialog prompt(PromiseImpl p, String placeholder) {
        JavaOnlyMap labels = new JavaOnlyMap();
        labels.put("title", "Password");
        if (placeholder != null) labels.put("placeholder", placeholder);
        labels.put("ok", "OK");
        labels.put("cancel", "Cancel");
        bridge.promptPassword(labels, p);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void promptPasswordResolvesTypedText() throws Exception {
        PromiseImpl p = new PromiseImpl();
        AlertDialog dialog = prompt(p, "Your password");
        assertEquals("Password", shadowOf(dialog).getTitle().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals("Your password", input.getHint().toString());
        // The field combines text class with password variation, so the typed characters are
        // masked.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, input.getInputType());
        input.setText("s3cret");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Tapping the positive button resolves with the typed text, not a rejection.
        assertEquals("s3cret", JsSide.await(p).value);
        assertFalse(p.rejected);
    }

    @Test
    public void promptPasswordCancelAndBackResolveNull() throws Exception {
        PromiseImpl cancel = new PromiseImpl();
        // Both the negative button and the back key resolve with null, not a rejection.
        prompt(cancel, null).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(JsSide.await(cancel).settled);
        assertNull(cancel.value);

        PromiseImpl back = new PromiseImpl();
        prompt(back, null).onBackPressed();
        assertTrue(JsSide.await(back).settled);
        assertNull(back.value);

        // Destroying a newly launched activity leaves the bridge without a current activity.
        // promptPassword then resolves null at once, without idling.
        JsSide.launch().pause().stop().destroy();
        PromiseImpl noActivity = new PromiseImpl();
        bridge.promptPassword(new JavaOnlyMap(), noActivity);
        assertTrue(noActivity.settled);
        assertNull(noActivity.value);
    }

    private static Map<?, ?> storage(NativeBridgeModule bridge) {
        PromiseImpl p = new PromiseImpl();
        bridge.readLegacyAppStorage(p);
        return (Map<?, ?>) p.value;
    }

    @Test
    public void readLegacyAppStorage() throws Exception {
        // With no legacy preferences, appConfig falls back to false, "zh" and true, and memberInfo
        // is present but null.
        Map<?, ?> empty = storage(bridge);
        assertEquals(Map.of("tAndCAccepted", false, "language", "zh", "notificationEnabled", true), empty.get("appConfig"));
        assertTrue(empty.containsKey("memberInfo"));
        assertNull(empty.get("memberInfo"));

        // The legacy keys map to memberInfo: "name title" becomes gender, "the use name" becomes
        // hkidName, and "group" is a comma list.
        JsSide.prefs("com.cydara.tvbfun").edit().putBoolean("ACCEPT_TNC_16", true).putString("LANGUAGE", "en")
                .putBoolean("enable_push_notification", false).putString("Email", "a@b.c").putInt("name title", 2)
                .putString("the use name", "CHAN TAI MAN").putString("nick name", "tm").putString("SESSION_KEY", "sk")
                .putString("APP_MEMBER_ID", "m1").putString("group", "3,7,12").commit();
        Map<?, ?> full = storage(bridge);
        assertEquals(Map.of("tAndCAccepted", true, "language", "en", "notificationEnabled", false), full.get("appConfig"));
        // The group string "3,7,12" becomes the integer list [3, 7, 12].
        assertEquals(Map.of("email", "a@b.c", "gender", 2, "hkidName", "CHAN TAI MAN", "nickname", "tm",
                "sessionKey", "sk", "memberId", "m1", "groups", Arrays.asList(3, 7, 12)), full.get("memberInfo"));

        // An empty group string gives an empty list, and "3,,7" skips the blank entry to give [3,
        // 7].
        JsSide.prefs("com.cydara.tvbfun").edit().putString("group", "").commit();
        assertEquals(List.of(), ((Map<?, ?>) storage(bridge).get("memberInfo")).get("groups"));
        JsSide.prefs("com.cydara.tvbfun").edit().putString("group", "3,,7").commit();
        assertEquals(Arrays.asList(3, 7), ((Map<?, ?>) storage(bridge).get("memberInfo")).get("groups"));

        // Without "nick name" the whole memberInfo is null, not just one field.
        JsSide.prefs("com.cydara.tvbfun").edit().remove("nick name").commit();
        assertNull(storage(bridge).get("memberInfo"));

        // A non-numeric group such as "x" resolves the promise with null instead of rejecting it.
        JsSide.prefs("com.cydara.tvbfun").edit().putString("nick name", "tm").putString("group", "x").commit();
        PromiseImpl broken = new PromiseImpl();
        bridge.readLegacyAppStorage(broken);
        assertTrue(broken.settled && !broken.rejected);
        assertNull(broken.value);
    }

    @Test
    public void readLegacyVotingHistory() throws Exception {
        // Vote keys are prefixed by the item id; item 7 has only its voted flag set.
        JsSide.prefs("tvbfun_voting").edit().putInt("42_voted", 1).putString("42_user_voted_options", "[2,\"b\"]")
                .putLong("42_last_vote_time", 1500000000123L).putInt("42_last_vote_result", 11)
                .putInt("7_voted", 1).commit();
        PromiseImpl p = new PromiseImpl();
        bridge.readLegacyVotingHistory("token", 42, p);
        // The stored long time comes back as a double, and the JSON options keep both number and
        // string. A stored result of 11 gives false.
        assertEquals(Map.of("lastVotedTime", 1500000000123.0, "lastVotedOptions", Arrays.asList(2, "b"),
                "lastChoiceWasCorrect", false), p.value);

        PromiseImpl other = new PromiseImpl();
        bridge.readLegacyVotingHistory("token", 7, other);
        // With only the voted flag, the defaults are -1.0 for time, an empty options list and
        // true.
        assertEquals(Map.of("lastVotedTime", -1.0, "lastVotedOptions", List.of(), "lastChoiceWasCorrect", true),
                other.value);

        PromiseImpl none = new PromiseImpl();
        // An id with no voted flag resolves null.
        bridge.readLegacyVotingHistory("token", 43, none);
        assertTrue(none.settled);
        assertNull(none.value);

        // Options that are not valid JSON make the whole result null, not a rejection.
        JsSide.prefs("tvbfun_voting").edit().putString("42_user_voted_options", "not json").commit();
        PromiseImpl bad = new PromiseImpl();
        bridge.readLegacyVotingHistory("token", 42, bad);
        assertTrue(bad.settled);
        assertNull(bad.value);
    }
}

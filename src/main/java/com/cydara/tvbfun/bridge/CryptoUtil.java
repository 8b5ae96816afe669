/*
 * Encrypts data with the RSA public key taken from a DER-encoded X.509 certificate, using PKCS#1
 * v1.5 padding. The string entry point strips whitespace from the base64 certificate text and
 * decodes it, encodes the plaintext as UTF-8, passes both to the byte-array overload, and
 * base64-encodes the ciphertext it gets back. That overload parses the certificate into a
 * PublicKey and hands it to the private overload, which runs the Cipher.
 */
package com.cydara.tvbfun.bridge;

import com.google.common.base.CharMatcher;
import com.google.common.base.Charsets;
import com.google.common.io.BaseEncoding;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;

public class CryptoUtil {

    private static final String RSA_PKCS1 = "RSA/ECB/PKCS1Padding";

    public static String rsaPubEncryptPkcs1Utf8ToBase64(String derKeyBase64, String plaintext)
            throws GeneralSecurityException
    {
        // Whitespace is removed before decoding so base64 with line breaks still decodes; any
        // other non-base64 character makes decode throw IllegalArgumentException.
        byte[] derKey = BaseEncoding.base64().decode(CharMatcher.whitespace().removeFrom(derKeyBase64));
        byte[] plaintextBin = plaintext.getBytes(Charsets.UTF_8);
        byte[] cipherText = rsaPubEncryptPkcs1(derKey, plaintextBin);
        return BaseEncoding.base64().encode(cipherText);
    }

    public static byte[] rsaPubEncryptPkcs1(
            byte[] derKey, byte[] plaintext
    ) throws GeneralSecurityException {
        PublicKey pubKey = pubKeyFromDer(derKey);
        return rsaPubEncryptPkcs1(plaintext, pubKey);
    }

    private static byte[] rsaPubEncryptPkcs1(byte[] plaintext, PublicKey pubKey)
            throws GeneralSecurityException
    {
        Cipher cipher = Cipher.getInstance(RSA_PKCS1);
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        // PKCS#1 v1.5 padding uses 11 bytes of the block, so a 2048-bit (256-byte) key takes at
        // most 245 plaintext bytes; longer input throws here.
        return cipher.doFinal(plaintext);
    }

    private static PublicKey pubKeyFromDer(byte[] derKey) throws GeneralSecurityException {
        // The bytes must form a whole X.509 certificate, not a bare public key, or
        // generateCertificate throws CertificateException.
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        Certificate certificate = cf.generateCertificate(new ByteArrayInputStream(derKey));
        return certificate.getPublicKey();
    }
}

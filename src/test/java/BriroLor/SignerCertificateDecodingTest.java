package BriroLor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class SignerCertificateDecodingTest
{
    // A self-signed X.509 certificate written with the library's own DER encoder.
    private static byte[] selfSignedCertificate(KeyPair pair) throws Exception
    {
        BerBuffer algorithm = new BerBuffer();
        algorithm.writeOid("1.2.840.113549.1.1.11", 6);
        algorithm.writeNull(5);
        algorithm.wrapSequence();
        BerBuffer commonName = new BerBuffer();
        commonName.writeOid("2.5.4.3", 6);
        commonName.writeTagged(ByteUtils.toBytes("script signer"), 12);
        commonName.wrapSequence();
        BerBuffer rdn = new BerBuffer();
        rdn.writeBuffer(commonName);
        rdn.wrapSet();
        BerBuffer name = new BerBuffer();
        name.writeBuffer(rdn);
        name.wrapSequence();
        BerBuffer validity = new BerBuffer();
        validity.writeTagged(ByteUtils.toBytes("250101000000Z"), 23);
        validity.writeTagged(ByteUtils.toBytes("350101000000Z"), 23);
        validity.wrapSequence();
        BerBuffer version = new BerBuffer();
        version.writeInteger(2);
        version.setTag(0xa0);
        BerBuffer tbs = new BerBuffer();
        tbs.writeBuffer(version);
        tbs.writeInteger(4711);
        tbs.writeBuffer(algorithm);
        tbs.writeBuffer(name);
        tbs.writeBuffer(validity);
        tbs.writeBuffer(name);
        byte[] publicKey = pair.getPublic().getEncoded();
        tbs.writeRaw(publicKey, 0, publicKey.length, 0);
        tbs.wrapSequence();
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(tbs.toByteArray());
        byte[] signature = signer.sign();
        BerBuffer certificate = new BerBuffer();
        certificate.writeBuffer(tbs);
        certificate.writeBuffer(algorithm);
        byte[] bits = new byte[signature.length + 1];
        System.arraycopy(signature, 0, bits, 1, signature.length);
        certificate.writeTagged(bits, 3);
        certificate.wrapSequence();
        return certificate.toByteArray();
    }

    @Test
    void signingCertificateAndKeyDecode() throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        X509Certificate certificate = (X509Certificate) factory.generateCertificate(
            new ByteArrayInputStream(selfSignedCertificate(pair)));
        certificate.verify(pair.getPublic());
        assertEquals("CN=script signer", certificate.getSubjectX500Principal().getName());

        // the certificate travels in PKCS#7 signed data, as a signature file carries it
        byte[] pkcs7 = factory.generateCertPath(Collections.singletonList(certificate)).getEncoded("PKCS7");
        ContentInfo info = new ContentInfo();
        info.decode(new BerBuffer(pkcs7));
        assertEquals("1.2.840.113549.1.7.2", info.contentType.oid);
        Vector certificates = ((SignedData) info.content.content).getCertificates();
        assertEquals(1, certificates.size());
        assertArrayEquals(certificate.getEncoded(), (byte[]) certificates.get(0));

        // the signer's public key out of the certificate
        RsaKeyDecoder key = new RsaKeyDecoder(certificate.getPublicKey().getEncoded(), null);
        assertEquals(pair.getPublic(), key.getPublicKey());

        // a PEM file with the certificate and its PKCS#8 key, opened as a certificate store
        byte[] pem = ByteUtils.toBytes(ByteUtils.toText(StringUtil.encodePem(certificate.getEncoded(), "CERTIFICATE"))
            + ByteUtils.toText(StringUtil.encodePem(pair.getPrivate().getEncoded(), "PRIVATE KEY")));
        CertificateStore3 store = new CertificateStore3(7, pem, "", "script signer");
        assertEquals("CN=script signer", store.getDescription());
        assertEquals(true, store.hasPrivateKey());
        assertEquals(pair.getPrivate(), store.getPrivateKey());
        assertEquals(certificate, store.getX509Certificate());
    }

    @Test
    void truncatedKeyIsRefused()
    {
        byte[] encoded = new byte[] {0x30, 0x10, 0x02, 0x01};
        CryptoException refused = assertThrows(CryptoException.class, () -> new RsaKeyDecoder(encoded, null));
        assertEquals(280, refused.getCode());
    }
}

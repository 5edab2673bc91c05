/*
 * Signs a loaded script with a key from a PKCS#12 file and checks such a signature later. load
 * must come first: it reads the script, applies any line ending and splits a trailing signature
 * comment off into signatureText. sign and verify both derive the hashed content with canonical,
 * store its SHA-256 hash and the type, and sign or check the byte layout built by signed. verify
 * reads the comment's fields through field and checks, in order, the hash, the certificate's
 * validity, its trust chain when it is embedded, then the signature value.
 */
package BriroLor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Signs a script and verifies a signed one. The signature travels at the end of the script in an
 * XML comment, so a signed script still runs: the hash of the script without that comment, the
 * signature type, the caller's other data, the signer's certificate and the signature value.
 * The key to sign with is a PKCS#12 file, written "file" or "file;password".
 */
public class ScriptSignature {
    /**
     * Values of the sigtype field, chosen at signing and read back by verify to pick how canonical
     * prepares the script.
     */
    public static final String HASH_EXACT = "hash-exact";
    public static final String HASH_NORMALIZED = "hash-normalized";

    /**
     * The signature comment opens with MARK and closes with END; the attribute text between them
     * is what signatureText holds.
     */
    private static final String MARK = "<!-- rsb:signature ";
    private static final String END = " -->";

    /** Tells what the hash covers: the script as written, or with normalized line ends and spaces. */
    public static class HashSemantic {
        /**
         * Stays HASH_EXACT until sign or verify stores the type it used.
         */
        private String value = HASH_EXACT;

        public String getValue() {
            return value;
        }
    }

    public HashSemantic hashSemantic = new HashSemantic();

    private Provider provider;
    private String script = "";
    private String signatureText;
    private String hash;

    /** A null provider uses the platform's default ones. */
    public ScriptSignature(Provider provider) {
        this.provider = provider;
    }

    /**
     * Takes the script from the text, else from the stream, else from the file. A signature
     * already present is kept apart from the script.
     */
    public void load(String fileName, InputStream stream, String text, String charsetName, String lineEnding) throws CryptoException2 {
        try {
            if (text == null) {
                // A stream passed in is read but left open for its caller; only a file this method
                // opened is closed.
                InputStream in = stream != null ? stream : new FileInputStream(fileName);
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    in.transferTo(bytes);
                    text = new String(bytes.toByteArray(), charsetName == null ? StandardCharsets.UTF_8 : Charset.forName(charsetName));
                } finally {
                    if (stream == null) in.close();
                }
            }
        } catch (Exception e) {
            throw new CryptoException2(e);
        }
        // CRLF is first folded to LF, so lineEnding "\r\n" gives uniform CRLF rather than CRCRLF;
        // this runs before hashing, so an exact signature depends on the line ending chosen here.
        if (lineEnding != null) text = text.replace("\r\n", "\n").replace("\n", lineEnding);
        // Only the last marker counts, and only when END follows it; everything from the marker
        // on, text after END included, is dropped from the script.
        int at = text.lastIndexOf(MARK);
        if (at >= 0 && text.indexOf(END, at) > 0) {
            signatureText = text.substring(at + MARK.length(), text.indexOf(END, at));
            text = text.substring(0, at);
            // Removes the one line break sign puts before the marker, in the line ending just
            // applied, so the script hashes as it did when signed.
            String separator = lineEnding != null ? lineEnding : "\n";
            if (text.endsWith(separator)) text = text.substring(0, text.length() - separator.length());
        }
        script = text;
    }

    /** The base64 SHA-256 hash of the script as the last sign or verify computed it. */
    public String getHash() {
        return hash;
    }

    /** Signs the script with the key and gives the signed script. */
    public String sign(String signatureType, String key, String other) throws CryptoException2 {
        if (signatureType == null || signatureType.length() == 0) signatureType = HASH_EXACT;
        if (key == null || key.length() == 0) throw new CryptoException2(1, "The signing key must be specified.");
        try {
            // The first ';' splits path from password: "keys.p12;secret" opens keys.p12 with
            // password secret, and a key with no ';' uses an empty password.
            int split = key.indexOf(';');
            char[] password = (split < 0 ? "" : key.substring(split + 1)).toCharArray();
            KeyStore store = provider == null ? KeyStore.getInstance("PKCS12") : KeyStore.getInstance("PKCS12", provider);
            try (InputStream in = new FileInputStream(split < 0 ? key : key.substring(0, split))) {
                store.load(in, password);
            }
            PrivateKey privateKey = null;
            X509Certificate certificate = null;
            // Takes the first alias that holds a key entry and stops there; certificate-only
            // entries are skipped.
            for (Enumeration aliases = store.aliases(); aliases.hasMoreElements() && privateKey == null; ) {
                String alias = (String) aliases.nextElement();
                if (store.isKeyEntry(alias)) {
                    privateKey = (PrivateKey) store.getKey(alias, password);
                    certificate = (X509Certificate) store.getCertificate(alias);
                }
            }
            if (privateKey == null || certificate == null)
                throw new CryptoException2(2, "The key file holds no private key with a certificate.");
            // An unknown signature type fails here, before anything is signed, and reaches the
            // caller unwrapped through the first catch.
            String content = canonical(signatureType);
            hash = base64(MessageDigest.getInstance("SHA-256").digest(content.getBytes(StandardCharsets.UTF_8)));
            Signature signer = signature(privateKey.getAlgorithm());
            signer.initSign(privateKey);
            // The signed bytes tie the type and the other data to the content, so changing either
            // in the comment breaks the signature.
            signer.update(signed(signatureType, other, content));
            // Other data, certificate and signature value are base64, whose alphabet has no quote
            // or hyphen, so no value can end its attribute early or close the comment.
            signatureText = "sigtype=\"" + signatureType + "\" hash=\"" + hash + "\" other=\"" + base64(bytes(other))
                    + "\" certificate=\"" + base64(certificate.getEncoded()) + "\" value=\"" + base64(signer.sign()) + "\"";
            hashSemantic.value = signatureType;
            return script + "\n" + MARK + signatureText + END;
        } catch (CryptoException2 e) {
            throw e;
        } catch (Exception e) {
            throw new CryptoException2(e);
        }
    }

    /**
     * Checks the loaded script against its signature with the certificate from the file, else
     * from the bytes, else the one the signature carries, which must chain to a root the platform
     * trusts; gives the other data signed with it.
     */
    public String verify(String certificateFile, byte[] certificateBytes) throws GeneralSecurityException, java.io.IOException {
        if (signatureText == null) throw new SignatureException("The script is not signed.");
        String signatureType = field("sigtype");
        hashSemantic.value = signatureType;
        String content = canonical(signatureType);
        hash = base64(MessageDigest.getInstance("SHA-256").digest(content.getBytes(StandardCharsets.UTF_8)));
        // The hash comparison rejects a changed script before any certificate or signature work.
        if (!hash.equals(field("hash"))) throw new SignatureException("The script was changed after it was signed.");
        InputStream in;
        // Certificate source order: the named file, then the given bytes, then the certificate
        // carried in the signature.
        if (certificateFile != null && certificateFile.length() > 0) in = new FileInputStream(certificateFile);
        else in = new ByteArrayInputStream(certificateBytes != null ? certificateBytes : Base64.getDecoder().decode(field("certificate")));
        X509Certificate certificate;
        try {
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        } finally {
            in.close();
        }
        // Throws when the current time lies outside the certificate's validity period.
        certificate.checkValidity();
        // Only an embedded certificate must chain to a platform root; one supplied by file or
        // bytes is used as given.
        if ((certificateFile == null || certificateFile.length() == 0) && certificateBytes == null) {
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store makes the factory use the platform's default trust store, whose
            // accepted issuers become the anchors.
            trust.init((KeyStore) null);
            Set<TrustAnchor> roots = new HashSet<TrustAnchor>();
            for (X509Certificate root : ((X509TrustManager) trust.getTrustManagers()[0]).getAcceptedIssuers())
                roots.add(new TrustAnchor(root, null));
            PKIXParameters parameters = new PKIXParameters(roots);
            parameters.setRevocationEnabled(false);
            // The path holds only the signer's certificate, so it validates only when a trusted
            // root issued it directly; revocation lookups are turned off above.
            CertPathValidator.getInstance("PKIX").validate(CertificateFactory.getInstance("X.509").generateCertPath(List.of(certificate)), parameters);
        }
        PublicKey publicKey = certificate.getPublicKey();
        String other = new String(Base64.getDecoder().decode(field("other")), StandardCharsets.UTF_8);
        Signature verifier = signature(publicKey.getAlgorithm());
        verifier.initVerify(publicKey);
        // Rebuilds the same type, other data and content bytes that sign fed to the signer.
        verifier.update(signed(signatureType, other, content));
        if (!verifier.verify(Base64.getDecoder().decode(field("value"))))
            throw new SignatureException("The signature does not match the script.");
        return other;
    }

    private String canonical(String signatureType) throws CryptoException2 {
        if (HASH_EXACT.equals(signatureType)) return script;
        // Normalized form: CRLF folded to LF, each line trimmed, empty lines dropped and every
        // kept line ended by LF, so "  a \r\n\r\n b" hashes as "a\nb\n".
        if (!HASH_NORMALIZED.equals(signatureType)) throw new CryptoException2(3, "Unknown signature type: " + signatureType + ".");
        StringBuffer text = new StringBuffer();
        String[] lines = script.replace("\r\n", "\n").split("\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.length() > 0) text.append(line).append('\n');
        }
        return text.toString();
    }

    /**
     * Type, other data and content joined by LF; a null other counts as empty, matching the empty
     * base64 that sign stores for it.
     */
    private static byte[] signed(String signatureType, String other, String content) {
        return (signatureType + "\n" + (other == null ? "" : other) + "\n" + content).getBytes(StandardCharsets.UTF_8);
    }

    private Signature signature(String keyAlgorithm) throws GeneralSecurityException {
        // An RSA key gives SHA256withRSA and an EC key SHA256withECDSA; other algorithm names are
        // used as they stand.
        String name = "SHA256with" + ("EC".equals(keyAlgorithm) ? "ECDSA" : keyAlgorithm);
        return provider == null ? Signature.getInstance(name) : Signature.getInstance(name, provider);
    }

    private String field(String name) throws SignatureException {
        // Reads the first name="..." pair and returns the text up to the next quote.
        int at = signatureText.indexOf(name + "=\"");
        if (at < 0) throw new SignatureException("The signature has no " + name + ".");
        at += name.length() + 2;
        return signatureText.substring(at, signatureText.indexOf('"', at));
    }

    private static byte[] bytes(String text) {
        return (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
    }

    private static String base64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}

/*
 * Turns RSA components held in fields into public and private keys through a KeyFactory for the
 * named provider. buildKeys first requires a modulus and at least one exponent, then builds a
 * public key when the public exponent is set and a private key when the private exponent is set.
 * Any failure while building is reported as error 280.
 */
package BriroLor;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * Builds RSA keys from their components.
 */
abstract class RsaKeyBuilder extends KeyBuilderBase {

  protected BigInteger 
      modulus = null,
      publicExponent = null,
      privateExponent = null,
      p = null,
      q = null,
      ep = null,
      eq = null,
      u = null;
      
  protected RsaKeyBuilder() {
    keyType = 1;
  }
  
  protected void buildKeys(String provider) throws CryptoException2 {
    KeyFactory fac;
    
    // Sanity tests
    
    if ( modulus == null ) {
      throw new CryptoException2(280, 
        "RSA key data contained no modulus."
      );
    }
    
    if ( (publicExponent == null) && (privateExponent == null) ) {
      throw new CryptoException2(280, 
        "RSA key data contained no public or private values."
      );
    }
    
    try {
      fac =  getKeyFactory("RSA", provider);
      
      // Public key
      
      if ( publicExponent != null ) {
        RSAPublicKeySpec spec = 
          new RSAPublicKeySpec(modulus, publicExponent);
      
        publicKey = fac.generatePublic(spec);
      }
      
      // Private key
      
      if ( privateExponent != null ) {
        // The CRT form needs e, p and q; missing ep, eq and u are derived, e.g. p=61, q=53, d=2753
        // gives ep=53, eq=49 and u=38, since 53*38=2014=33*61+1.
        if ( (publicExponent != null) && (p != null) && (q != null) ) {
          if ( ep == null ) {
            // ep = d mod (p - 1)
            ep = privateExponent.mod(p.subtract(BigInteger.ONE));
          }
          
          if ( eq == null ) {
            // eq = d mod (q - 1)
            eq = privateExponent.mod(q.subtract(BigInteger.ONE));
          }
          
          if ( u == null ) {
            // u = (1/q) mod p
            u = q.modInverse(p);
          }
        
          RSAPrivateCrtKeySpec spec = new RSAPrivateCrtKeySpec(
            modulus, publicExponent, privateExponent, p, q, ep, eq, u 
          );
          
          privateKey = fac.generatePrivate(spec);
        }
        else {
          // Without e, p or q, only the modulus and the private exponent are used.
          RSAPrivateKeySpec spec = 
            new RSAPrivateKeySpec(modulus, privateExponent);
        
          privateKey = fac.generatePrivate(spec);
        }
      }
    } catch (Exception e) {
      // Factory, spec and modInverse failures all end up here with one message.
      throw new CryptoException2(280,   
        "Could not validate RSA key data."
      );
    }
  }
  
}

package BriroLor;

/**
 * BASE64 decoder.
 */
class Base64Codec extends BASE64Decoder
{
}

package BriroLor;

import sun.misc.BASE64Decoder;

/**
 * BASE64 decoder.
 */
class Base64Codec extends BASE64Decoder
{
}

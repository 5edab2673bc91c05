/*
 * Makes getrootpath's formatting available under the name rootpath, adding no behaviour of its
 * own.
 */
package belvomex.formatters;

public class rootpath extends getrootpath {

}

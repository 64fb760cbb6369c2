/*
 * An empty public class with no fields or methods.
 */
package android.security;

public class MessageDigest {

}

/*
 * Stand-in for the maker's crypto device session, which can't be had. JCEEncryption only takes it,
 * so it has no members.
 */
package cfca.sadk.lib.crypto;

public interface Session {
}

// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package amazon.communication.identity;

/**
 * Resolves endpoint identities (the app asks for one but calls nothing on it).
 */
public interface IdentityResolver {
}

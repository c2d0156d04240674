// Stand-in for the DP framework codec (com.dp.framework) that TComm's CommunicationFactory hands to the
// device-to-device manager; another product's library, which cannot be had. The app only creates it.
package com.dp.framework;

/**
 * Encodes message streams as hex text. The stand-in's messages stay in this process, so nothing encodes.
 */
public class HexStreamCodec {
}

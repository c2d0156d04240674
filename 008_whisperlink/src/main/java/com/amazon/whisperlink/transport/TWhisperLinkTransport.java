package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.AuthToken;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TJSONProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * A connection to one service. Before the Thrift calls, the caller sends a request naming the
 * service, itself and the protocol it speaks, and the serving side answers with a status code:
 * <pre>
 * POST /&lt;service id&gt; WPT/1.0          WPT/1.0 200 OK
 * x-amzn-dev-uuid: ...                  x-amzn-avail-prots: bp,cp,jp
 * x-amzn-prot: bp
 * </pre>
 * Each line ends in CRLF and an empty line ends each head; header values are URL-encoded. The codes
 * follow HTTP: 200 accepted, 400 bad request, 401 authentication needed, 404 no such service, 501
 * protocol not spoken (the available ones are listed), 503 service busy.
 */
public class TWhisperLinkTransport extends TLayeredTransport {
    private static final String TAG = "TWhisperLinkTransport";

    public static final String VERSION = "WPT/1.0";
    public static final String HEADER_AVAILABLE_PROTOCOLS = "x-amzn-avail-prots";
    public static final String HEADER_DEVICE_UUID = "x-amzn-dev-uuid";
    public static final String HEADER_DEVICE_NAME = "x-amzn-dev-name";
    public static final String HEADER_DEVICE_TYPE = "x-amzn-dev-type";
    public static final String HEADER_PROTOCOL = "x-amzn-prot";
    public static final String HEADER_CHANNEL = "x-amzn-channel";
    public static final String HEADER_TOKEN = "x-amzn-token";
    public static final String HEADER_ENCRYPTED = "x-amzn-encrypted";
    public static final String HEADER_ASSOCIATED_CHANNEL = "x-amzn-assoc-channel";
    public static final String HEADER_ASSOCIATED_CONN_INFO = "x-amzn-assoc-conn";
    public static final String DEFAULT_PROTOCOL = "bp";
    public static final String SUPPORTED_PROTOCOLS = "bp,cp,jp";

    public static final int CODE_OK = 200;
    public static final int CODE_BAD_REQUEST = 400;
    public static final int CODE_UNAUTHORIZED = 401;
    public static final int CODE_NOT_FOUND = 404;
    public static final int CODE_INTERNAL_ERROR = 500;
    public static final int CODE_PROTOCOL_NOT_SUPPORTED = 501;
    public static final int CODE_SERVICE_BUSY = 503;
    public static final int CODE_CORE_BUSY = 504;

    private static final int MAX_HEAD_BYTES = 16 * 1024;

    private final boolean serverSide;
    private final String associatedChannel;
    private final Description service;
    private final String localUuid;
    private final String localName;
    private final String localType;
    private final AuthToken token;
    private final String channel;
    private final String requestedProtocol;
    private final boolean encrypted;

    private int responseCode = -1;
    private final Map<String, String> responseHeaders = new HashMap<String, String>();
    private String requestedServiceId;
    private final Map<String, String> requestHeaders = new HashMap<String, String>();
    private TProtocol protocol;
    private TExternalCommunicationChannelFactory.SSLKeys publicKeys;

    public TWhisperLinkTransport(TTransport transport, String associatedChannel, Description service,
            String localUuid, String localName, String localType, AuthToken token, String channel,
            String protocol, boolean encrypted) {
        super(transport);
        this.serverSide = false;
        this.associatedChannel = associatedChannel;
        this.service = service;
        this.localUuid = localUuid;
        this.localName = localName;
        this.localType = localType;
        this.token = token;
        this.channel = channel;
        this.requestedProtocol = StringUtil.isEmpty(protocol) ? DEFAULT_PROTOCOL : protocol;
        this.encrypted = encrypted;
    }

    public TWhisperLinkTransport(TTransport transport, Description service, String localUuid,
            String localName, String localType, AuthToken token, String channel, String protocol,
            boolean encrypted) {
        this(transport, null, service, localUuid, localName, localType, token, channel, protocol, encrypted);
    }

    /**
     * The serving side of an accepted connection; {@link #readRequest()} reads what the caller sent.
     */
    TWhisperLinkTransport(TTransport accepted, String channel, boolean encrypted) {
        super(accepted);
        this.serverSide = true;
        this.associatedChannel = null;
        this.service = null;
        this.localUuid = null;
        this.localName = null;
        this.localType = null;
        this.token = null;
        this.channel = channel;
        this.requestedProtocol = null;
        this.encrypted = encrypted;
    }

    /**
     * Opens the underlying transport and asks for the service. Fails unless the answer is 200; the
     * code stays readable through {@link #getResponseCode()}.
     */
    @Override
    public void open() throws TTransportException {
        if (serverSide) {
            throw new TTransportException(TTransportException.ALREADY_OPEN, "An accepted connection is open already");
        }
        if (!underlying.isOpen()) {
            underlying.open();
        }
        StringBuilder head = new StringBuilder();
        head.append("POST /").append(encode(service == null ? "" : service.sid)).append(' ').append(VERSION).append("\r\n");
        appendHeader(head, HEADER_DEVICE_UUID, localUuid);
        appendHeader(head, HEADER_DEVICE_NAME, localName);
        appendHeader(head, HEADER_DEVICE_TYPE, localType);
        appendHeader(head, HEADER_PROTOCOL, requestedProtocol);
        appendHeader(head, HEADER_CHANNEL, channel);
        appendHeader(head, HEADER_ENCRYPTED, String.valueOf(encrypted));
        if (token != null) {
            appendHeader(head, HEADER_TOKEN, token.getToken());
        }
        appendHeader(head, HEADER_ASSOCIATED_CHANNEL, associatedChannel);
        head.append("\r\n");
        underlying.write(head.toString().getBytes(StandardCharsets.UTF_8));
        underlying.flush();

        String statusLine = readLine();
        String[] parts = statusLine.split(" ", 3);
        if (parts.length < 2 || !VERSION.equals(parts[0])) {
            throw new TTransportException("Malformed response: " + statusLine);
        }
        try {
            responseCode = Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            throw new TTransportException("Malformed response code: " + statusLine);
        }
        readHeaders(responseHeaders);
        if (responseCode != CODE_OK) {
            throw new TTransportException("Service " + (service == null ? null : service.sid)
                    + " refused the connection, code " + responseCode);
        }
    }

    /**
     * Reads the request of an accepted connection.
     *
     * @throws TTransportException when the request is malformed or the caller went away
     */
    public void readRequest() throws TTransportException {
        String requestLine = readLine();
        String[] parts = requestLine.split(" ");
        if (parts.length != 3 || !"POST".equals(parts[0]) || !parts[1].startsWith("/") || !VERSION.equals(parts[2])) {
            throw new TTransportException("Malformed request: " + requestLine);
        }
        requestedServiceId = decode(parts[1].substring(1));
        readHeaders(requestHeaders);
    }

    /**
     * Answers the request of an accepted connection.
     */
    public void sendResponse(int code, Map<String, String> headers) throws TTransportException {
        StringBuilder head = new StringBuilder();
        head.append(VERSION).append(' ').append(code).append(' ').append(code == CODE_OK ? "OK" : "Refused").append("\r\n");
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                appendHeader(head, header.getKey(), header.getValue());
            }
        }
        head.append("\r\n");
        underlying.write(head.toString().getBytes(StandardCharsets.UTF_8));
        underlying.flush();
        responseCode = code;
    }

    public String getServiceId() {
        return requestedServiceId;
    }

    /**
     * @return a header of the request of an accepted connection, or null
     */
    public String getRequestHeader(String name) {
        return requestHeaders.get(name.toLowerCase(Locale.US));
    }

    /**
     * @return the code the serving side answered (or, on the serving side, sent)
     * @throws TTransportException when no answer was read
     */
    public int getResponseCode() throws TTransportException {
        if (responseCode == -1) {
            throw new TTransportException("No response was received");
        }
        return responseCode;
    }

    /**
     * @return a header of the answer, or null
     */
    public String getResponse(String name) {
        return responseHeaders.get(name.toLowerCase(Locale.US));
    }

    public String getChannel() {
        return channel;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    /**
     * @return the protocol the two sides agreed on, over this transport
     */
    public synchronized TProtocol getClientProtocol() {
        if (protocol == null) {
            String name = serverSide ? getRequestHeader(HEADER_PROTOCOL) : requestedProtocol;
            protocol = createProtocol(StringUtil.isEmpty(name) ? DEFAULT_PROTOCOL : name, this);
        }
        return protocol;
    }

    /**
     * @return the protocol over the data channel the serving side opened for this connection, or null
     *         when none was asked for or offered
     */
    public TProtocol getAssociatedTransportProtocol() throws TTransportException {
        String connInfo = getResponse(HEADER_ASSOCIATED_CONN_INFO);
        if (serverSide || StringUtil.isEmpty(associatedChannel) || StringUtil.isEmpty(connInfo)) {
            return null;
        }
        TTransport dataTransport = TTransportManager.getTransportManager().getTransport(associatedChannel, connInfo);
        dataTransport.open();
        return createProtocol(requestedProtocol, dataTransport);
    }

    /**
     * Keeps the certificates that the peer of an encrypted connection showed.
     */
    public void setPublicKeys() throws TTransportException {
        TExternalCommunicationChannelFactory factory = PlatformManager.getPlatform().getExternalChannel(channel);
        if (factory == null) {
            throw new TTransportException("No channel " + channel + " to read the peer keys from");
        }
        publicKeys = factory.getPublicKeys(underlying);
        Log.debug(TAG, "Peer keys of channel " + channel + " kept: " + (publicKeys != null));
    }

    public TExternalCommunicationChannelFactory.SSLKeys getPublicKeys() {
        return publicKeys;
    }

    /**
     * @return whether this side speaks the named protocol
     */
    public static boolean isProtocolSupported(String name) {
        return "bp".equals(name) || "cp".equals(name) || "jp".equals(name);
    }

    /**
     * @return the protocol of the given short name ("bp", "cp" or "jp") over the transport
     */
    public static TProtocol createProtocol(String name, TTransport transport) {
        if ("cp".equals(name)) {
            return new TCompactProtocol(transport);
        }
        if ("jp".equals(name)) {
            return new TJSONProtocol(transport);
        }
        return new TBinaryProtocol(transport);
    }

    /**
     * Maps an answer code to the exception a connection throws for it.
     */
    public static WPTException getWPTExceptionByErrorCode(int code) {
        switch (code) {
            case CODE_BAD_REQUEST:
                return new WPTException(WPTException.INVALID_CONNECTION_REQUEST, "Bad request");
            case CODE_UNAUTHORIZED:
                return new WPTException(WPTException.REMOTE_DEVICE_AUTHENTICATION_ERROR, "Not authenticated");
            case CODE_NOT_FOUND:
                return new WPTException(WPTException.REMOTE_SERVICE_NOT_FOUND, "No such service");
            case CODE_INTERNAL_ERROR:
                return new WPTException(WPTException.REMOTE_SERVICE_INTERNAL_ERROR, "Service failed");
            case CODE_PROTOCOL_NOT_SUPPORTED:
                return new WPTException(WPTException.INVALID_PROTOCOL_IN_CONNECTION, "Protocol not supported");
            case CODE_SERVICE_BUSY:
                return new WPTException(WPTException.REMOTE_SERVICE_BUSY, "Service busy");
            case CODE_CORE_BUSY:
                return new WPTException(WPTException.REMOTE_WP_CORE_BUSY, "Core busy");
            default:
                return new WPTException(WPTException.UNKNOWN_ERROR, "Connection failed, code " + code);
        }
    }

    private void readHeaders(Map<String, String> into) throws TTransportException {
        while (true) {
            String line = readLine();
            if (line.isEmpty()) {
                return;
            }
            int colon = line.indexOf(':');
            if (colon <= 0) {
                throw new TTransportException("Malformed header: " + line);
            }
            into.put(line.substring(0, colon).trim().toLowerCase(Locale.US), decode(line.substring(colon + 1).trim()));
        }
    }

    private int headBytes = 0;

    private String readLine() throws TTransportException {
        StringBuilder line = new StringBuilder();
        byte[] one = new byte[1];
        while (true) {
            if (++headBytes > MAX_HEAD_BYTES) {
                throw new TTransportException("Head too long");
            }
            underlying.readAll(one, 0, 1);
            if (one[0] == '\n') {
                int end = line.length();
                if (end > 0 && line.charAt(end - 1) == '\r') {
                    line.setLength(end - 1);
                }
                return line.toString();
            }
            line.append((char) (one[0] & 0xff));
        }
    }

    private static void appendHeader(StringBuilder head, String name, String value) {
        if (value != null) {
            head.append(name).append(": ").append(encode(value)).append("\r\n");
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String value) throws TTransportException {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new TTransportException("Malformed value: " + value);
        }
    }
}

/*
 * Builds the byte payloads of messages for a remote device and reads the command name back out of
 * a received message. Each builder checks its arguments with Preconditions, starts from a named
 * command's JSON object, and adds that command's own fields. It then adds a "metricsContext"
 * object taken from the MessageContext and encodes the JSON text with String.getBytes().
 * getCommandName works in the other direction: it takes a parsed JSONObject and reads its "name"
 * field.
 */
package com.amazon.avod.messaging.internal;

import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.DeviceStatusEvent;
import com.amazon.messaging.common.MessageContext;
import com.amazon.messaging.common.internal.SequenceNumberCommand;
import com.amazon.messaging.common.internal.StatusCommand;
import com.google.common.base.Preconditions;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandHelper {
    
    public static byte[] getStartCommand(@Nonnull final String asin,
            final long startPositionMs,
            @Nonnull final UrlType urlType,
            @Nonnull final MessageContext messageContext) throws JSONException {
        
        // All checks run before any JSON is built, so a bad argument throws NullPointerException
        // or IllegalArgumentException and no message is produced; for example, a start position of
        // -5 fails with "Position must not be negative. Received -5".
        Preconditions.checkNotNull(asin, "Asin is required.");
        Preconditions.checkArgument(startPositionMs >= 0, "Position must not be negative. Received %d", startPositionMs);
        Preconditions.checkNotNull(urlType, "Url type is required.");
        Preconditions.checkNotNull(messageContext, "MessageContext is required.");
        
        final JSONObject message = PlaybackCommand.START.toJSONObject();
        message.put(PlaybackCommand.JSON_KEY_ASIN, asin);
        message.put(PlaybackCommand.JSON_KEY_START_POSITION, startPositionMs);
        // The payload does not carry the UrlType enum itself; it carries the value of its legacy
        // counterpart, obtained through UrlType.toLegacyValue and then getValue().
        message.put(PlaybackCommand.JSON_KEY_URL_TYPE, UrlType.toLegacyValue(urlType).getValue());
        // JSONObject.put replaces any existing value under the same key, so "metricsContext"
        // always holds this call's MessageContext.
        message.put("metricsContext", messageContext.toJSONObject());
        
        // String.getBytes() with no argument encodes with the platform's default charset, so the
        // receiver has to decode with a matching charset.
        return message.toString().getBytes();
    }
    
    public static byte[] getPlayCommand(@Nonnull final MessageContext messageContext) throws JSONException {
        Preconditions.checkNotNull(messageContext, "MessageContext is required.");
        
        final JSONObject command = PlaybackCommand.PLAY.toJSONObject();
        command.put("metricsContext", messageContext.toJSONObject());
        
        return command.toString().getBytes();
    }
    
    public static byte[] getPauseCommand(@Nonnull final MessageContext messageContext) throws JSONException {
        Preconditions.checkNotNull(messageContext, "MessageContext is required.");
        
        final JSONObject command = PlaybackCommand.PAUSE.toJSONObject();
        command.put("metricsContext", messageContext.toJSONObject());
        
        return command.toString().getBytes();
    }
    
    public static byte[] getSeekCommand(final long positionMs,
            @Nonnull final MessageContext messageContext) throws JSONException {
        
        // Zero is accepted as a seek target; only negative positions are rejected.
        Preconditions.checkArgument(positionMs >= 0, "Position must not be negative. Received %d", positionMs);
        Preconditions.checkNotNull(messageContext, "MessageContext is required.");
        
        final JSONObject command = PlaybackCommand.SEEK.toJSONObject();
        // Seek stores its target under the same "startPosition" key that the start command uses
        // for its initial position.
        command.put(PlaybackCommand.JSON_KEY_START_POSITION, positionMs);
        command.put("metricsContext", messageContext.toJSONObject());
        
        return command.toString().getBytes();
    }
    
    public static byte[] getStopCommand(@Nonnull final MessageContext messageContext) throws JSONException {
        Preconditions.checkNotNull(messageContext, "MessageContext is required.");
        
        final JSONObject command = PlaybackCommand.STOP.toJSONObject();
        command.put("metricsContext", messageContext.toJSONObject());
        
        return command.toString().getBytes();
    }
    
    public static byte[] getCacheCommand(@Nonnull final Set<String> asins,
            @Nonnull final String source,
            @Nonnull final MessageContext messageContext) throws JSONException {
        
        Preconditions.checkNotNull(asins, "asins is required");
        // An empty set is rejected, so the "asinList" array always has at least one entry.
        Preconditions.checkArgument(!asins.isEmpty(), "asin list must not be empty");
        Preconditions.checkNotNull(source, "source is required");
        Preconditions.checkNotNull(messageContext, "MessageContext is required.");
        
        final JSONObject command = WhisperCacheCommand.CACHE.toJSONObject();
        // The array follows the iteration order of the given Set, which depends on the Set
        // implementation the caller passes in. Because a Set holds no duplicates, each ASIN
        // appears at most once.
        final JSONArray asinList = new JSONArray();
        for (final String asin : asins) {
            asinList.put(asin);
        }
        
        command.put(WhisperCacheCommand.JSON_KEY_ASIN_LIST, asinList);
        // The caller's source string is sent under the "subEntryPoint" key.
        command.put(WhisperCacheCommand.JSON_KEY_SUB_ENTRY_POINT, source);
        command.put("metricsContext", messageContext.toJSONObject());
        
        return command.toString().getBytes();
    }
    
    public static byte[] getRequestStatusCommand(@Nonnull final MessageContext messageContext) throws JSONException {
        Preconditions.checkNotNull(messageContext, "MessageContext is required.");
        
        final JSONObject command = StatusCommand.REQUEST_STATUS.toJSONObject();
        command.put("metricsContext", messageContext.toJSONObject());
        
        return command.toString().getBytes();
    }
    
    public static byte[] getConsumeStatusCommand(@Nonnull final DeviceStatusEvent status,
            @Nonnull final MessageContext messageContext) throws JSONException {
        Preconditions.checkNotNull(status, "Device status is required.");
        Preconditions.checkNotNull(messageContext, "MessageContext is required.");
        
        final JSONObject command = StatusCommand.CONSUME_STATUS.toJSONObject();
        // The device status is nested as a JSON object under "details", built by the event's own
        // serializeToJSONObject.
        command.put("details", status.serializeToJSONObject());
        command.put("metricsContext", messageContext.toJSONObject());
        
        return command.toString().getBytes();
    }
    
    public static byte[] getRequestSequenceNumberCommand(@Nonnull final String requestId,
            @Nonnull final MessageContext messageContext) throws JSONException {
        Preconditions.checkNotNull(requestId, "Request id is required.");
        Preconditions.checkNotNull(messageContext, "MessageContext is required.");
        
        final JSONObject command = SequenceNumberCommand.REQUEST_SEQUENCE_NUMBER.toJSONObject();
        // The request and consume sequence-number commands both carry the caller's id under the
        // same "requestId" key.
        command.put("requestId", requestId);
        command.put("metricsContext", messageContext.toJSONObject());
        return command.toString().getBytes();
    }
    
    public static byte[] getConsumeSequenceNumberCommand(@Nonnull final String requestId,
            final long sequenceNumber,
            @Nonnull final MessageContext messageContext) throws JSONException {
        Preconditions.checkNotNull(requestId, "Request id is required.");
        Preconditions.checkNotNull(messageContext, "MessageContext is required.");
        
        final JSONObject command = SequenceNumberCommand.CONSUME_SEQUENCE_NUMBER.toJSONObject();
        command.put("requestId", requestId);
        // The sequence number is not range-checked, so any long value, including a negative one,
        // is written as given.
        command.put("sequenceNumber", sequenceNumber);
        command.put("metricsContext", messageContext.toJSONObject());
        
        return command.toString().getBytes();
    }
    
    /**
     * Deserializes the specified {@link org.json.JSONObject} and returns its command name (if available).
     *
     * @param jsonObject The JSONObject that is to be deserialized. Cannot be {@code null}.
     * @return The name of the specified command. Returns {@code null} if no command name is found.
     */
    public static @Nullable String getCommandName(@Nonnull final JSONObject jsonObject) {
        Preconditions.checkNotNull(jsonObject, "JSON message is required.");
        
        String commandName = null;
        try {
            // getString throws JSONException when the "name" key is absent.
            commandName = jsonObject.getString("name");
        } catch (final JSONException jex) {
            // A failed lookup is only logged, together with the whole message text; commandName
            // stays null, so callers must handle a null return instead of an exception.
            DLog.exception(jex, "No command name is found in this message" + jsonObject.toString());
        }
        
        return commandName;
    }
}

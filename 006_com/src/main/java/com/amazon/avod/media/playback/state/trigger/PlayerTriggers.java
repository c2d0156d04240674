package com.amazon.avod.media.playback.state.trigger;

import com.amazon.avod.fsm.SimpleTrigger;
import com.amazon.avod.fsm.Trigger;

/**
 * The standard triggers that carry no data, one shared instance each.
 */
public final class PlayerTriggers {
    public static final Trigger<PlayerTriggerType> PREPARED = newTrigger(StandardPlayerTriggerType.PREPARED);
    public static final Trigger<PlayerTriggerType> PLAY = newTrigger(StandardPlayerTriggerType.PLAY);
    public static final Trigger<PlayerTriggerType> PAUSE = newTrigger(StandardPlayerTriggerType.PAUSE);
    public static final Trigger<PlayerTriggerType> COMPLETED = newTrigger(StandardPlayerTriggerType.COMPLETED);
    public static final Trigger<PlayerTriggerType> SHUTDOWN = newTrigger(StandardPlayerTriggerType.SHUTDOWN);

    private PlayerTriggers() {
    }

    private static Trigger<PlayerTriggerType> newTrigger(final PlayerTriggerType type) {
        return new SimpleTrigger<>(type);
    }
}

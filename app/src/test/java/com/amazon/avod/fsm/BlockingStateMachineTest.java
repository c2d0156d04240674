package com.amazon.avod.fsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The hierarchical state machine's rules: inherited transitions, and which states are left and entered. */
public class BlockingStateMachineTest {
    private final List<String> mLog = new ArrayList<>();
    private final BlockingStateMachine<String, String> mMachine = new BlockingStateMachine<>("test");

    private final class LoggedState extends StateBase<String, String> {
        private final String mName;

        LoggedState(final String name) {
            super(mMachine);
            mName = name;
        }

        @Override
        public void enter(final Trigger<String> trigger) {
            mLog.add("+" + mName);
        }

        @Override
        public void exit(final Trigger<String> trigger) {
            mLog.add("-" + mName);
        }

        @Override
        public String getType() {
            return mName;
        }
    }

    @Test
    public void childStatesTakeTheirParentsTransitionsAndLeaveOnlyWhatTheyMust() {
        final LoggedState playing = new LoggedState("playing");
        final LoggedState buffering = new LoggedState("buffering");
        final LoggedState paused = new LoggedState("paused");
        final LoggedState stopped = new LoggedState("stopped");
        mMachine.setupState(playing).registerTransition("stop", stopped);
        mMachine.setupState(buffering, playing).registerTransition("ready", paused);
        mMachine.setupState(paused, playing).registerTransition("pause", paused);
        mMachine.setupState(stopped);

        mMachine.start(buffering);
        assertTrue(mMachine.doTrigger(new SimpleTrigger<>("ready")));
        assertTrue(mMachine.doTrigger(new SimpleTrigger<>("pause")));
        assertTrue(mMachine.doTrigger(new SimpleTrigger<>("stop")));
        assertFalse(mMachine.doTrigger(new SimpleTrigger<>("ready")));
        mMachine.shutdown();

        assertEquals(Arrays.asList("+playing", "+buffering", "-buffering", "+paused", "-paused", "+paused",
                "-paused", "-playing", "+stopped", "-stopped"), mLog);
        assertSame(null, mMachine.getCurrentState());
    }
}

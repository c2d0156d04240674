package com.amazon.avod.actionchain;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The stage runner's rules: next enters the following stage, cancel ends the chain, a transition acts once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StageRunnerTest {
    private final List<String> mLog = new ArrayList<>();
    private final List<StageTransition> mTransitions = new ArrayList<>();

    @Test
    public void eachNextEntersTheFollowingStageAndTheLastOneCompletes() {
        start("pin", "hd");
        assertEquals(Arrays.asList("enter pin"), mLog);

        mTransitions.get(0).next("passed");
        assertEquals(Arrays.asList("enter pin", "enter hd"), mLog);
        mTransitions.get(1).next("passed");
        assertEquals(Arrays.asList("enter pin", "enter hd", "complete"), mLog);
    }

    @Test
    public void aCancelEndsTheChainWithTheCancellingStageAndItsReason() {
        start("pin", "hd");
        mTransitions.get(0).cancel("Pin failed");
        assertEquals(Arrays.asList("enter pin", "cancel pin: Pin failed"), mLog);
    }

    @Test
    public void aTransitionActsOnlyOnce() {
        start("pin", "hd", "confirm");
        mTransitions.get(0).next("passed");
        mTransitions.get(0).next("passed again");
        mTransitions.get(0).cancel("too late");
        assertEquals(Arrays.asList("enter pin", "enter hd"), mLog);
    }

    private void start(final String... names) {
        final StageChain<String> chain = new StageChain<>();
        for (final String name : names) {
            chain.append(new Stage<String>() {
                @Override
                public void enterStage(final String stageData, final StageTransition transition) {
                    mLog.add("enter " + name);
                    mTransitions.add(transition);
                }

                @Override
                public String toString() {
                    return name;
                }
            });
        }
        new StageRunner<>("context").add(chain).start(() -> mLog.add("complete"),
                (stage, reason) -> mLog.add("cancel " + stage + ": " + reason));
    }
}

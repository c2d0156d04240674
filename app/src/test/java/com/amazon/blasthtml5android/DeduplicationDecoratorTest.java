package com.amazon.blasthtml5android;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** A repeated event reaches the wrapped listener once; a change, even back to an earlier value or to null, reaches it. */
public class DeduplicationDecoratorTest {
    @Test
    public void onlyChangesPassOn() {
        final List<Boolean> passed = new ArrayList<>();
        final DeduplicationDecorator<Boolean> decorator = new DeduplicationDecorator<>(passed::add);

        for (final Boolean event : Arrays.asList(null, null, true, true, false, false, true, null)) {
            decorator.onEvent(event);
        }

        assertEquals(Arrays.asList(null, true, false, true, null), passed);
    }
}

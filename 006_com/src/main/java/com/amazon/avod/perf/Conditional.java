package com.amazon.avod.perf;

/**
 * Defines a marker-based condition that can be used in metrics.
 */
public abstract class Conditional {
    /**
     * Creates a Conditional that starts when a marker is seen and proceeds in-sequence according to
     * the provided Conditionals, finishing only when the last Conditional has been met. If any Conditional
     * in the sequence fails, the sequence starts over from the first Conditional and the Conditional
     * enters a failure state.
     *
     * @param conditionals Sequence of conditionals to evaluate each time the Conditional is evaluated.
     * @return A combining conditional object.
     */
    public static final Conditional sequence(final Conditional ... conditionals) {
        // The varargs array is stored as is. Each call creates a Sequence with its own position.
        return new Sequence(conditionals);
    }

    /**
     * Creates a Conditional that either finishes if it gets past its {@code basis} Conditional, or can be
     * put into a normal state by the {@code resetCondition} Conditional. If both the 'basis' and
     * 'resetCondition' Conditionals are true in the same evaluation then the reset is used.
     *
     * @param basis Conditional that will determine whether a timer is active or not.
     * @param resetCondition Condition that resets the Conditional if it's stuck in failed/
     *                       completed state that cannot recover (for use with repeatable
     *                       event types, e.g. key presses).
     */
    public static final Conditional reset(final Conditional basis, final Conditional resetCondition) {
        return new Reset(basis, resetCondition);
    }

    /**
     * Creates a Conditional that succeeds if the current marker is this marker.
     *
     * @param marker The marker.
     * @return Conditional performing this comparison.
     */
    public static final Conditional is(final Marker marker) {
        return new Conditional() {
            @Override
            public final Result evaluate() {
                // Markers are compared by reference. A non-matching marker yields PENDING, never
                // FAILED, so a Sequence waiting on this step keeps its position.
                return (Profiler.mCurrentMarker == marker) ? Result.FINISHED : Result.PENDING;
            }

            @Override
            void reset() {
            }
        };
    }

    /**
     * Creates a Conditional that succeeds if the current marker and extra are this marker and this extra, respectively.
     *
     * @param marker The marker.
     * @param extra The extra associated with the marker.
     * @return Conditional performing this comparison.
     */
    public static final Conditional is(final Marker marker, final Extra extra) {
        return new Conditional() {
            @Override
            public final Result evaluate() {
                // Both the marker and the extra must be the same instances as the ones given.
                return (Profiler.mCurrentMarker == marker && Profiler.mCurrentExtra == extra) ? Result.FINISHED : Result.PENDING;
            }

            @Override
            void reset() {
            }
        };
    }

    /**
     * Creates a Conditional that succeeds if the current marker is the this marker and the current extra is not this extra.
     *
     * @param marker The marker.
     * @param extra The extra to compare to.
     * @return Conditional performing this comparison.
     */
    public static final Conditional isExcept(final Marker marker, final Extra extra) {
        return new Conditional() {
            @Override
            public final Result evaluate() {
                // Matches the marker with any extra except this one, including a null extra when
                // the given extra is non-null.
                return (Profiler.mCurrentMarker == marker && Profiler.mCurrentExtra != extra) ? Result.FINISHED : Result.PENDING;
            }

            @Override
            void reset() {
            }
        };
    }

    /**
     * Creates a Conditional that returns true if <em>all</em> of the contained Conditional arguments return true.
     *
     * @param conditionals Conditionals to compare to.
     * @return Conditional performing this andification.
     */
    public static final Conditional and(final Conditional ... conditionals) {
        return new Conditional() {
            @Override
            public final Result evaluate() {
                for (final Conditional cond : conditionals) {
                    // Stops at the first child that is not FINISHED and reports FAILED, not
                    // PENDING, so later children are not evaluated. With no children the result is
                    // FINISHED.
                    if (cond.evaluate() != Result.FINISHED) {
                        return Result.FAILED;
                    }
                }
                return Result.FINISHED;
            }

            @Override
            void reset() {
            }
        };
    }

    /**
     * Creates a Conditional that returns true if <em>any</em> of the contained Conditional arguments return true.
     *
     * @param conditionals Conditionals to compare to.
     * @return Conditional performing this comparison.
     */
    public static final Conditional or(final Conditional ... conditionals) {
        return new Conditional() {
            @Override
            public final Result evaluate() {
                for (final Conditional cond : conditionals) {
                    // The first FINISHED child wins and later children are skipped. With no
                    // children the result is FAILED.
                    if (cond.evaluate() == Result.FINISHED) {
                        return Result.FINISHED;
                    }
                }
                return Result.FAILED;
            }

            @Override
            void reset() {
            }
        };
    }

    /**
     * Creates a Conditional that returns true when the timer is no longer running, i.e. it has no start time.
     *
     * @param timer Metric to check for not running.
     * @return Conditional performing this not-running check.
     */
    public static final Conditional notRunning(final TimerMetric timer) {
        return new Conditional() {
            @Override
            public final Result evaluate() {
                // A negative start time means the timer is not running.
                return timer.getStartTimeMillis() < 0 ? Result.FINISHED : Result.FAILED;
            }

            @Override
            void reset() {
            }
        };
    }

    /**
     * Outcome of an evaluation: {@code START} when a sequence has just begun, {@code PENDING} while
     * waiting, {@code FINISHED} when the condition is met and {@code FAILED} when it is not.
     */
    enum Result { START, PENDING, FINISHED, FAILED }

    /**
     * Evaluates this Conditional against the current marker state.
     */
    abstract Result evaluate();

    /**
     * Resets the state of this Conditional and any Conditionals it contains.
     */
    abstract void reset();

    /**
     * Conditional that waits for the first supplied Conditional to be satisfied and then
     * for each following one in turn. If the current Conditional fails, the sequence
     * starts over and has to be reached again from the first Conditional.
     */
    private static final class Sequence extends Conditional {
        private final Conditional[] mConditionals;
        private int mConditionalPos = 0;

        private Sequence(final Conditional[] conditionals) {
            mConditionals = conditionals;
        }

        @Override
        final Result evaluate() {
            // Only the child at the current position is evaluated. The position must be below the
            // array length here. After FINISHED it equals the length until reset(). Example with
            // three children: START, then PENDING, then FINISHED.
            switch (mConditionals[mConditionalPos].evaluate()) {
                case FINISHED:
                    ++mConditionalPos;
                    return (mConditionalPos == 1) ? Result.START
                            : ((mConditionals.length != mConditionalPos) ? Result.PENDING : Result.FINISHED);
                case FAILED:
                    // Only the position goes back to the first child. The children's own state is
                    // kept.
                    mConditionalPos = 0;
                    return Result.FAILED;
                default:
                    // A PENDING or START child counts as FAILED until the first step has matched.
                    return (mConditionalPos == 0) ? Result.FAILED : Result.PENDING;
            }
        }

        @Override
        final void reset() {
            for (final Conditional conditonal : mConditionals) {
                conditonal.reset();
            }
            mConditionalPos = 0;
        }
    }

    /**
     * Wraps a basis Conditional. The reset Conditional can clear it, but only after the basis has
     * produced a non-FAILED result.
     */
    private static final class Reset extends Conditional {
        private final Conditional mConditional;
        private final Conditional mResetConditional;
        /**
         * Starting at FAILED means the reset condition is ignored until the basis first produces
         * something else.
         */
        private Result mLastResult = Result.FAILED;

        private Reset(final Conditional basis, final Conditional resetCondition) {
            mConditional = basis;
            mResetConditional = resetCondition;
        }

        @Override
        final Result evaluate() {
            // If the last result was a failure, ignore the reset evaluation
            if (mLastResult != Result.FAILED && mResetConditional.evaluate() == Result.FINISHED) {
                // Clearing happens before the basis is evaluated, so a reset and a basis match in
                // the same call resolve to the reset.
                mConditional.reset();
                mResetConditional.reset();
            }
            // Normal processing here.
            mLastResult = mConditional.evaluate();
            return mLastResult;
        }

        @Override
        final void reset() {
            // mLastResult is left unchanged here.
            mConditional.reset();
            mResetConditional.reset();
        }
    }
}

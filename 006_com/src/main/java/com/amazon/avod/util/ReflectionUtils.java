package com.amazon.avod.util;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides a handful of simple utility methods for reflection related operations.
 */
public class ReflectionUtils {

    // Whether a failed reflection lookup is expected; when true, misses are not logged.
    public static final boolean REFLECTION_MISS_EXPECTED = true;
    
    @Nullable
    public static Class<?> getClassIfExists(final String classToFind) {
        Class<?> classRef = null;

        try {
            classRef = Class.forName(classToFind);
        }
        catch (final ClassNotFoundException e) {
            DLog.exception(e, "could not find class for " + classToFind);
        }

        return classRef;
    }

    /**
     * Finds an enum constant on a class and returns it.
     * @param className The class to investigate, must contain enums.
     * @param enumConstant The enum constant to find on {@code className}.
     * @return an object of type {@link Enum} that represents the enum constant {@code enumConstant}.
     * @throws IllegalArgumentException if the className is not found or if the enum constant is not
     * found on the class.
     */
    public static Enum<?> getEnumForClassName(@Nonnull final String className, @Nonnull final String enumConstant) {

        // checkArgument is used, so null input raises IllegalArgumentException rather than
        // NullPointerException.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(className), "className cannot be null or empty.");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(enumConstant), "enum constant cannot be null or empty.");

        try {
            final Class<?> enumClass = Class.forName(className);
            // A class that is not an enum, or a missing constant, makes Enum.valueOf throw
            // IllegalArgumentException. The raw cast is needed to satisfy Enum.valueOf's type
            // bound.
            return Enum.valueOf((Class<Enum>) enumClass, enumConstant);
        }
        catch (final ClassNotFoundException ex) {
            throw new IllegalArgumentException("could not find the class with the name " + className, ex);
        }
    }
    
    /**
     * Wrapper to simplify calling a {@link java.lang.reflect.Constructor} and handling errors
     * when instantiating new instances of a target {@link java.lang.Class}.
     * 
     * @param <T> Type of {@link java.lang.Class} that this wrapper constructs.
     */
    static class ConstructorWrapperBase<T> implements ConstructorWrapper<T> {
        
        @Nonnull
        private final Constructor<T> mConstructor;
        
        @Nonnull
        private final Function<Object[], T> mFallback;
        
        ConstructorWrapperBase(@Nonnull final Constructor<T> constructor, @Nonnull final Function<Object[], T> fallback) {
            mConstructor = Preconditions.checkNotNull(constructor, "Constructor");
            mFallback = Preconditions.checkNotNull(fallback, "Fallback");
        }
        
        /**
         * Creates a new instance of the type T, or calls the fallback function
         * by applying the constructor parameters passed to mFallback, upon error
         * or exception.
         *
         * @param constructorParams Parameters used to construct instance or
         *            supply to fallback.
         * @return a new instance of T.
         */
        @Override
        public T createNewInstance(final Object... constructorParams) {

            T result = null;
            try {
                // Any of these four exceptions routes to the fallback with the same parameters.
                // This includes an exception thrown inside the constructor body, which arrives as
                // InvocationTargetException. Other exceptions and errors propagate.
                result = mConstructor.newInstance(constructorParams);
            } catch (final InstantiationException | IllegalAccessException | IllegalArgumentException
                    | InvocationTargetException e) {

                result = mFallback.apply(constructorParams);
            }
            return result;
        }
    }

    /**
     * Generic interface for constructor wrapper implementations.
     * 
     * @see ConstructorWrapperFactory
     */
    public static interface ConstructorWrapper<T> {
        
        T createNewInstance(final Object... constructorParams);
    }

    /**
     * Using reflection, find and save a {@link java.lang.reflect.Constructor}
     * that can be reused to instantiate a new instance of the {@link java.lang.Class}
     * T.  This has to be a certain constructor, but the constructor can be of any visibility.
     * 
     * If a {@link java.lang.reflect.Constructor} cannot be found, or accessed, the ConstructorWrapperFactory
     * keeps track of that failure and whatever was thrown.  
     * When a {@link ReflectionUtils.ConstructorWrapper} is created through
     * this factory, a {@link Function} can be supplied to hold the user's response when a 
     * construct attempt falls back to being called.
     *
     * @param <T> The type to construct
     */
    public static class ConstructorWrapperFactory<T> {
        
        /** Constructor, absent if something wrong happened. */
        @Nonnull
        private final Optional<Constructor<T>> mConstructor;
        
        /** If something goes wrong during construction, this will hold the
         * {@link java.lang.Exception} that triggered it. */
        @Nullable
        private final Exception mFailureCause;
        
        /**
         * @param targetClass Class that the constructor will instantiate
         * @param constructorParams Types of the instantiation parameters
         */
        public ConstructorWrapperFactory(final Class<T> targetClass, final Class<?>... constructorParams) {

            // The lookup runs once per factory, and every wrapper reuses the result.
            // getDeclaredConstructor sees only constructors declared on targetClass, of any
            // visibility. setAccessible lets private ones be called.
            Constructor<T> construct = null;
            //initialise failure to be null, return the instance if there are
            //no issues and the constructor is found and setAccessible returns without error.
            Exception failure = null;
            
            try {
                construct = targetClass.getDeclaredConstructor(constructorParams);
                construct.setAccessible(true);
            } catch (final NoSuchMethodException e) {
                failure = e;
            } catch (final SecurityException e) {
                // We failed to access the constructor, perhaps even the setAccessible;
                // drop it and set the cause.
                construct = null;
                // Cleared because getDeclaredConstructor may have succeeded before setAccessible
                // threw.
                failure = e;
            }

            mFailureCause = failure;
            // After a normal return, either the constructor is present and the cause is null, or
            // it is absent and the cause is recorded.
            mConstructor = Optional.fromNullable(construct);
        }
        
        /**
         * Any exception that occurred during construction of {@link #ConstructorWrapperFactory(Class, Class...)}
         * will be returned here.
         */
        @Nullable
        public Throwable getFailureCause() {
            return mFailureCause;
        }
        
        /**
         * Returns a {@link ReflectionUtils.ConstructorWrapper} that is ready
         * to create a new instance using reflection if the factory found the constructor,
         * otherwise one that only calls the fallback.
         * 
         * @param fallback Function to evaluate when the reflective construction fails. The 
         * fallback will have the constructor parameters applied to it.
         */
        @Nonnull
        public ConstructorWrapper<T> makeConstructorWrapper(final Function<Object[], T> fallback) {
            // Without a constructor, every call goes straight to the fallback with the given
            // parameters.
            ConstructorWrapper<T> retVal = null;
            if (!mConstructor.isPresent()) {
                retVal = new ConstructorWrapper<T>() {
                    @Override
                    public T createNewInstance(final Object... constructorParams) {
                        // apply the fallback passing the constructor parameters.
                        return fallback.apply(constructorParams);
                    }
                };
            } else {
                retVal = new ConstructorWrapperBase<T>(mConstructor.get(), fallback);
            }
            
            return retVal;
        }

        /**
         * Returns a {@link ReflectionUtils.ConstructorWrapper} that is ready
         * to create a new instance using reflection if the factory found the constructor,
         * otherwise a NullObject that returns null. Failed constructions also return null.
         */
        @Nonnull
        public ConstructorWrapper<T> makeConstructorWrapper() {

            ConstructorWrapper<T> retVal = null;
            if (!mConstructor.isPresent()) {
                retVal = new ConstructorWrapper<T>() {
                    @Override
                    public T createNewInstance(final Object... constructorParams) {
                        return null;
                    }
                };
            } else {

                // A present constructor is paired with a fallback that returns null, so failed
                // constructions also yield null.
                retVal = new ConstructorWrapperBase<T>(mConstructor.get(), new Function<Object[], T>() {
                    @Override
                    public T apply(final Object[] input) {
                        return null;
                    }
                });
            }
            
            return retVal;
        }
    }
    
    /**
     * The field wrapper is intended to assist getting and setting field 
     * values where you cannot use normal method accessors.
     * Consists of field typed via java generics.
     */
    public static class FieldWrapper<T> {
        
        private final Object instance;
        private final Field field;
        
        /**
         * @param klazz Class that holds field, can be super class.
         * @param instance of {@link Object} to hold the field, can be null
         *        if the field type is static.
         * @param fieldName of {@link String} to uniquely identify the field.
         */
        public FieldWrapper(final Class<?> klazz, final Object instance, final String fieldName) {
            // instance may be null only for static fields; for instance fields, set and get then
            // throw NullPointerException.
            this.instance = instance;
            
            try {
                // Only fields declared on klazz itself are found, not inherited ones, so pass the
                // declaring class. A missing field throws RuntimeException here, without the
                // original exception as cause.
                this.field = klazz.getDeclaredField(fieldName);
            } catch (final NoSuchFieldException e) {
                throw new RuntimeException("Required field could not be found via reflection: " + fieldName);
            }
            // Allows private and protected fields to be read and written.
            this.field.setAccessible(true);
        }
        
        /**
         * Set the declared field.
         */
        public void set(final T value) {
            try {
                // A value of the wrong type for the field throws IllegalArgumentException, which
                // is not caught here.
                field.set(instance, value);
            } catch (final IllegalAccessException e) {
                throw new RuntimeException("Required field could not be accessed: " + field.getName());
            }
        }
        
        /**
         * Get the declared field.
         */
        public T get() {
            try {
                // Unchecked cast. A field whose runtime type is not T fails with
                // ClassCastException where the caller uses the value, not here.
                return (T) field.get(instance);
            } catch (final IllegalAccessException e) {
                throw new RuntimeException("Required field could not be accessed: " + field.getName());
            }
        }
    }
    
    /**
     * A Fallback function is mostly used for reflection situations when the desired operation
     * could not be invoked, but there are some other activities that could be performed to
     * try and achieve equivalent results.
     * 
     * Implementations of Fallback functions have the ability to know what type the instance is to
     * operate against.
     * 
     * @param <R> When implemented, what is the function supposed to return.
     */
    public static interface FallbackFunction<F, R> {
        
        /**
         * MethodWrapperBase passes its own instance and the Object[] given to call() as params.
         */
        @Nullable
        R run(@Nonnull final Object instance, @Nullable final F params);
    }

    /**
     * Wraps a {@link Method} and a {@link FallbackFunction} to perform desired operation.
     *
     * When called, will first try to evaluate the desired method, and if this throws
     * an exception the fallback function will be evaluated instead.
     *
     * @param <T> Return type of the method.
     */
    static class MethodWrapperBase<T> implements MethodWrapper<T> {

        @Nonnull
        private final Object mInstance;

        @Nonnull
        private final Method mMethod;

        /**
         * FallbackFunction to evaluate when called method Reflection fails. This will have its
         * {@link FallbackFunction#run(Object, Object)} method passed the parameters supplied to {@link #call(Object...)}.
         */
        @Nonnull
        private final FallbackFunction<Object[], T> mFallback;

        /**
         * @param instance
         *            Cannot be null.
         * @param method
         *            Cannot be null.
         */
        MethodWrapperBase(@Nonnull final Object instance, @Nonnull final Method method, @Nonnull final FallbackFunction<Object[], T> fallback) {
            // Required to be non-null even for static methods, where invoke ignores it.
            mInstance = Preconditions.checkNotNull(instance, "Instance");
            mMethod = Preconditions.checkNotNull(method, "Method");
            mFallback = Preconditions.checkNotNull(fallback, "Fallback");
        }

        @Override
        public T call(final Object... params) {
            T result = null;

            try {
                // Anything the target method throws arrives as InvocationTargetException and goes
                // to the fallback. IllegalArgumentException from wrong argument types or counts
                // propagates.
                result = (T) mMethod.invoke(mInstance, params);
            } catch (final IllegalAccessException | InvocationTargetException e) {
                result = mFallback.run(mInstance, params);
            }

            return result;
        }
    }

    /**
     * Generic interface for method wrapper implementations.
     *
     * @see MethodWrapperFactory
     */
    public static interface MethodWrapper<T> {
        T call(final Object... params);
    }

    /**
     * Using reflection, find and store a {@link java.lang.reflect.Method} that
     * can reliably render and track how the existence of that method is found.
     * Any failure when looking up the target {@link java.lang.reflect.Method};
     * This factory provides a way to monitor the failure cause when attempting
     * to retrieve their Method.
     *
     * @param <T> The Type to render
     */
    public static class MethodWrapperFactory<T> {

        private final Optional<Method> mMethod;

        /** If something goes wrong during construction, this will be the cause */
        private final Exception mFailureCause;

        /**
         * A Fallback function that simply returns null, which is used by default when
         * using {@link #createForInstance} without supplying a {@link FallbackFunction}.
         */
        private final FallbackFunction<Object[], T> mNoOpFallback = new FallbackFunction<Object[], T>() {
            // Created once per factory and shared by every wrapper it makes.
            @Override
            public T run(final Object instance, final Object[] params) {
                return null;
            }
        };

        /**
         * A Wrapper that simply returns null, used by default when no fallback is supplied and
         * the related Method could not be obtained.
         */
        private final MethodWrapper<T> mNoOpMethodWrapper = new MethodWrapper<T>() {
            @Override
            public T call(final Object ... params) {
                return null;
            }
        };
        
        /**
         * @param reflectionMissExpected whether a failed lookup is expected; if false,
         *            the failure is logged.
         * @param target The class containing declared methods
         * @param methodName The name of the method to obtain via reflection
         * @param methodParameters Method parameter types used do uniquely identify the method.
         */
        public MethodWrapperFactory(final boolean reflectionMissExpected, final Class<?> target, final String methodName, final Class<?>... methodParameters) {
            Method method = null;
            //initialise failureCause to be null, return the instance if there are
            //no issues and the method is found and setAccessible returns without error.
            Exception failureCause = null;
            
            try {
                // Only methods declared on target itself are found; inherited methods are not.
                method = target.getDeclaredMethod(methodName, methodParameters);
                //set the retrieved method to be accessible, this may also fail
                //if the SecurityManager denies the operation.
                method.setAccessible(true);
            } catch (final NoSuchMethodException e) {
                failureCause = e;
            } catch (final SecurityException e) {
                //Capture the exception and drop the method.
                //SecurityException implies that the security manager cannot interrogate the methods available
                //or the {@link AccessibleObject.setAccessible} failed, this is viewed as exceptional
                //not failure, so don't use a messy throws declaration.
                method = null;
                // Cleared because getDeclaredMethod may have succeeded before setAccessible threw.
                failureCause = e;
            }

            // Misses are logged only when the caller says one is unexpected. Passing
            // REFLECTION_MISS_EXPECTED keeps them quiet.
            if (!reflectionMissExpected && (failureCause != null)) {
                DLog.exception(failureCause,
                        "Failed to find the method and set it to accessible");
            }

            mFailureCause = failureCause;
            mMethod = Optional.fromNullable(method);
        }

        /**
         * Any exception that occurred during construction of
         * {@link #MethodWrapperFactory(boolean, Class, String, Class...)} will be returned here.
         */
        @Nullable
        public Throwable getFailureCause() {
            return mFailureCause;
        }

        /**
         * Returns a {@link MethodWrapper} around the method as returned via
         * {@link Class#getDeclaredMethod(String, Class...)} otherwise return a
         * MethodWrapper NullObject delegate, if the factory fails to obtain the
         * method properly.
         *
         * @param targetInstance {@link Object} to run this method on.
         */
        @Nonnull
        public MethodWrapper<T> createForInstance(final Object targetInstance) {
            // With no method, the shared no-op wrapper returns null for any instance. With a
            // method, invocation failures also fall back to null.
            return (!mMethod.isPresent() ? mNoOpMethodWrapper : new MethodWrapperBase<T>(targetInstance, mMethod.get(), mNoOpFallback));
        }

        /**
         * Returns a {@link MethodWrapper} around the method as returned via
         * {@link Class#getDeclaredMethod(String, Class...)} otherwise return a
         * MethodWrapper delegate that runs the fallback, if the factory fails to obtain the
         * method properly.
         *
         * @param targetInstance {@link Object} to run this method on.
         * @param fallback FallbackFunction to evaluate when method reflection fails.
         */
        @Nonnull
        public MethodWrapper<T> createForInstance(final Object targetInstance, final FallbackFunction<Object[], T> fallback) {
            // When the method exists, MethodWrapperBase rejects a null targetInstance with
            // NullPointerException. When it is absent, targetInstance goes to the fallback
            // unchecked.
            return (!mMethod.isPresent() ? new MethodWrapper<T>() {
                @Override
                public T call(final Object ... params) {
                    return fallback.run(targetInstance, params);
                }
            } : new MethodWrapperBase<T>(targetInstance, mMethod.get(), fallback));
        }
    }
}
